/*
 * Checks DstabiProfile against its factory byte arrays for modes 0 and 1. It covers how items turn
 * between raw values and spinner indexes or checkbox states, how the header gives mode, active
 * bank and item positions, when a profile counts as invalid, which items each mode has, and that
 * every factory value lies within its item's range. The last test ties each spinner item's range
 * to the length of its string array, which needs the resources that Robolectric loads.
 */
package com.dorririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorririx.DstabiProfile.ProfileItem;
import com.exception.IndexOutOfException;
import com.lanbelor.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DstabiProfileTest {
	/**
	 * Wraps a fresh copy of the mode's factory bytes, so no test sees another test's changes.
	 */
	private static DstabiProfile factory(int mode) {
		return new DstabiProfile(DstabiProfile.factoryProfile(mode));
	}

	@Test
	public void spinnerIndexIsValueMinusMinimumAndBack() throws IndexOutOfException {
		// The argument of getValueForSpinner bounds the index. The factory TYPE reads as index 0,
		// and index 1 stores 66, one above the minimum, which reads back as 1.
		DstabiProfile aero = factory(1);
		ProfileItem type = aero.getProfileItemByName("TYPE");
		assertEquals(0, type.getValueForSpinner(2));
		type.setValueFromSpinner(1);
		assertEquals(66, type.getValueInteger().intValue());
		assertEquals(1, type.getValueForSpinner(type.getMaximum()));
		// channels have minimum 0: index == raw channel, 7 = not assigned
		ProfileItem bank = aero.getProfileItemByName("CHANNELS_BANK");
		assertEquals(7, bank.getValueForSpinner(99));
	}

	@Test
	public void spinnerIndexOutsideLimitThrows() {
		ProfileItem receiver = factory(0).getProfileItemByName("RECEIVER");
		// Both values must raise IndexOutOfException under the bound 5. The fail message names the
		// value that did not.
		for (int value : new int[] { 64, 70 }) {
			receiver.setValue(value);
			try {
				receiver.getValueForSpinner(5);
				fail("value " + value);
			} catch (IndexOutOfException expected) {
			}
		}
	}

	@Test
	public void checkboxIsCheckedForOne() {
		ProfileItem gps = factory(0).getProfileItemByName("GPS_ENABLE");
		// The checkbox state stores 1 for checked and 0 for unchecked, and reading it back gives
		// true only for 1.
		gps.setValueFromCheckBox(true);
		assertEquals(1, gps.getValueInteger().intValue());
		assertTrue(gps.getValueForCheckBox());
		gps.setValueFromCheckBox(false);
		assertEquals(0, gps.getValueInteger().intValue());
		assertFalse(gps.getValueForCheckBox());
	}

	@Test
	public void damagedProfileIsInvalid() {
		// A profile is valid only when its length and byte 0 fit one mode. One byte short, empty,
		// a mode-0 array marked 1, and mode 2 all fail.
		byte[] heli = DstabiProfile.factoryProfile(0);
		byte[] aero = DstabiProfile.factoryProfile(1);
		assertTrue(new DstabiProfile(heli).isValid());
		assertFalse(new DstabiProfile(Arrays.copyOf(heli, heli.length - 1)).isValid());
		assertFalse(new DstabiProfile(new byte[0]).isValid());
		byte[] wrongMode = heli.clone();
		wrongMode[0] = 1;
		assertFalse(new DstabiProfile(wrongMode).isValid());
		aero[0] = 2;
		assertFalse(new DstabiProfile(aero).isValid());
	}

	@Test
	public void unknownNameGivesNull() {
		DstabiProfile heli = factory(0);
		// A name absent from the mode gives null rather than throwing, and exists agrees with it.
		assertNull(heli.getProfileItemByName("TYPE"));
		assertFalse(heli.exists("TYPE"));
		assertTrue(factory(1).exists("TYPE"));
	}

	@Test
	public void headerGivesModeBankAndItemPositions() {
		byte[] bytes = DstabiProfile.factoryProfile(1);
		// Byte 1 holds the active bank, byte 0 the mode, and the first item sits right after the
		// header at DstabiProfile.HEADER.
		bytes[1] = 2;
		bytes[DstabiProfile.HEADER] = (byte) 7;
		DstabiProfile profile = new DstabiProfile(bytes);
		assertEquals(1, profile.getMode());
		assertEquals(2, profile.getActiveBank());
		ProfileItem first = profile.getItems().get(0);
		assertEquals(DstabiProfile.HEADER, first.getPosition());
		assertEquals(7, first.getValueInteger().intValue());
		// Item bytes are read unsigned: 0xC8 gives 200, not -56.
		bytes[first.getPosition()] = (byte) 0xC8;
		assertEquals(200, new DstabiProfile(bytes).getItems().get(0).getValueInteger().intValue());
	}

	@Test
	public void factoryProfilesHoldTheScreensItemsWithinRange() {
		String[][] names = {
				{ "CHANNELS_THT", "RECEIVER", "ESC_TELEM", "FUNCTION_6_CHANEL", "GOVERNOR_RATIOH",
						"GOVERNOR_RPM_MAXH", "ALT_FUNCTION", "GEOMETRY", "GPS_VER_GAIN", "SWASH_INTEGRAL" },
				{ "CHANNELS_THT", "RECEIVER", "ESC_TELEM", "TYPE", "AERO_FUNCTION_6_CHANEL",
						"AERO_ALT_FUNCTION", "SERVO_REV_CH0", "TRIM_ELE2", "AERO_STABI_ALGO", "LIMIT_RANGE_RUD_D" } };
		for (int mode = 0; mode < 2; mode++) {
			DstabiProfile profile = factory(mode);
			// The first list is mode 0's, the second mode 1's. Each name must resolve, and the
			// message names the missing one.
			for (String name : names[mode]) assertNotNull(name, profile.getProfileItemByName(name));
			for (ProfileItem item : profile.getItems()) {
				int value = item.getValueInteger();
				assertTrue(item.getName(), item.getMinimum() <= value && value <= item.getMaximum());
			}
		}
	}

	@Test
	public void spinnerArraysHaveOneEntryPerValue() {
		// Each row holds the item name, the mode whose factory profile holds it, and the string
		// array its spinner shows.
		Object[][] spinners = {
				{ "AERO_POSITION", 1, R.array.aero_position_values },
				{ "TYPE", 1, R.array.aero_model_values },
				{ "RECEIVER", 1, R.array.receiver_values },
				{ "AERO_FUNCTION_1", 1, R.array.aero_general_function_values },
				{ "AERO_FUNCTION_1_CHANEL", 1, R.array.aero_general_function_channels_values },
				{ "CHANNELS_THT", 1, R.array.channels_values },
				{ "SERVO_TYPE", 1, R.array.cyclic_pulse_value },
				{ "SERVO_FREQ", 1, R.array.cyclic_frequency_value },
				{ "FUNCTION_1", 0, R.array.general_function_values },
				{ "FUNCTION_1_CHANEL", 0, R.array.general_function_channels_values },
				{ "ESC_TELEM", 0, R.array.esc_telem_values },
				{ "STABI_SENSOR", 0, R.array.stabi_sensortype },
				{ "SENSOR_FILTER", 0, R.array.sensor_filtertype },
				{ "GOVERNOR_FREQ", 0, R.array.governor_freq_values },
				{ "GOVERNOR_SPOOLUP", 0, R.array.governor_spoolup_values } };
		for (Object[] row : spinners) {
			ProfileItem item = factory((Integer) row[1]).getProfileItemByName((String) row[0]);
			int entries = RuntimeEnvironment.getApplication().getResources().getStringArray((Integer) row[2]).length;
			// A spinner needs one entry per value: a range 0..7 needs 8 strings.
			assertEquals((String) row[0], item.getMaximum() - item.getMinimum() + 1, entries);
		}
		// The bank chooser offers three banks.
		assertEquals(3, RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bank_values).length);
	}
}
