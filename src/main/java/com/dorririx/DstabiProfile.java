package com.dorririx;

import com.exception.IndexOutOfException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The unit's settings profile: byte 0 the unit's mode (0 heli, 1 aero), byte 1 the active bank
 * (0..2), then one unsigned byte per item at the item's position.
 */
public class DstabiProfile {
	public static final int HEADER = 2;

	private final byte[] data;
	private final Map<String, ProfileItem> items = new LinkedHashMap<String, ProfileItem>();
	private final boolean valid;

	public DstabiProfile(byte[] data) {
		this.data = data;
		Object[][] table = data != null && data.length > 0 ? tableFor(data[0]) : null;
		valid = table != null && data.length == HEADER + table.length;
		if (valid) {
			for (int i = 0; i < table.length; i++) {
				Object[] row = table[i];
				items.put((String) row[0], new ProfileItem((String) row[0], HEADER + i, (Integer) row[1],
						(Integer) row[2], data[HEADER + i] & 0xFF, (Boolean) row[4]));
			}
		}
	}

	public boolean isValid() {
		return valid;
	}

	public boolean exists(String name) {
		return items.containsKey(name);
	}

	public ProfileItem getProfileItemByName(String name) {
		return items.get(name);
	}

	/** The unit's mode: 0 heli, 1 aero. */
	public int getMode() {
		return data[0];
	}

	public int getActiveBank() {
		return data[1];
	}

	public List<ProfileItem> getItems() {
		return new ArrayList<ProfileItem>(items.values());
	}

	/** The unit's factory settings for a mode: every item at its default. */
	public static byte[] factoryProfile(int mode) {
		Object[][] table = tableFor(mode);
		byte[] bytes = new byte[HEADER + table.length];
		bytes[0] = (byte) mode;
		for (int i = 0; i < table.length; i++) {
			bytes[HEADER + i] = (byte) ((Integer) table[i][3]).intValue();
		}
		return bytes;
	}

	private static Object[][] tableFor(int mode) {
		return mode == 0 ? HELI : mode == 1 ? AERO : null;
	}

	public static class ProfileItem {
		private final String name;
		private final int position;
		private final Integer minimum;
		private final Integer maximum;
		private Integer value;
		private final boolean deactiveInBasicMode;

		ProfileItem(String name, int position, Integer minimum, Integer maximum, Integer value,
				boolean deactiveInBasicMode) {
			this.name = name;
			this.position = position;
			this.minimum = minimum;
			this.maximum = maximum;
			this.value = value;
			this.deactiveInBasicMode = deactiveInBasicMode;
		}

		public String getName() {
			return name;
		}

		/** The item's byte index in the profile, which a write names. */
		public int getPosition() {
			return position;
		}

		public Integer getValueInteger() {
			return value;
		}

		public Integer getMinimum() {
			return minimum;
		}

		public Integer getMaximum() {
			return maximum;
		}

		public void setValue(int value) {
			this.value = value;
		}

		/** The spinner index of the value (value - minimum); throws when it is not below limit. */
		public int getValueForSpinner(int limit) throws IndexOutOfException {
			int index = value - minimum;
			if (index < 0 || index >= limit) throw new IndexOutOfException();
			return index;
		}

		public void setValueFromSpinner(int position) {
			value = position + minimum;
		}

		public boolean getValueForCheckBox() {
			return value == 1;
		}

		public void setValueFromCheckBox(boolean checked) {
			value = checked ? 1 : 0;
		}

		public boolean isDeactiveInBasicMode() {
			return deactiveInBasicMode;
		}
	}

	// Item tables: name, minimum, maximum, default, deactivated in basic mode. An item's position is
	// its row index plus HEADER.
	private static final Object[][] HELI = {
			// general: function outputs; a channel position p > 0 stands for input channel 4, 6 or 7
			{ "FUNCTION_1", 0, 35, 0, false },
			{ "FUNCTION_1_CHANEL", 0, 3, 0, false },
			{ "FUNCTION_2", 0, 35, 0, false },
			{ "FUNCTION_2_CHANEL", 0, 3, 0, false },
			{ "FUNCTION_3", 0, 35, 0, false },
			{ "FUNCTION_3_CHANEL", 0, 3, 0, false },
			{ "FUNCTION_4", 0, 35, 0, false },
			{ "FUNCTION_4_CHANEL", 0, 3, 0, false },
			{ "FUNCTION_5", 0, 35, 0, false },
			{ "FUNCTION_5_CHANEL", 0, 3, 0, false },
			{ "FUNCTION_6", 0, 35, 0, false },
			{ "FUNCTION_6_CHANEL", 0, 3, 0, false },
			// input channels, 0-based; 7 = not assigned
			{ "CHANNELS_THT", 0, 7, 0, false },
			{ "CHANNELS_AIL", 0, 7, 1, false },
			{ "CHANNELS_ELE", 0, 7, 2, false },
			{ "CHANNELS_RUD", 0, 7, 3, false },
			{ "CHANNELS_GAIN", 0, 7, 4, false },
			{ "CHANNELS_PITH", 0, 7, 5, false },
			{ "CHANNELS_BANK", 0, 7, 7, false },
			// 65 PWM, 66 PPM, 67 Spektrum, 68 and 69 further serial receivers
			{ "RECEIVER", 65, 69, 68, false },
			// telemetry: 0 off, 1 Castle, 4 Kontronik
			{ "ESC_TELEM", 0, 4, 1, false },
			{ "ESC_IMOTC", 0, 100, 50, false },
			{ "GOVERNOR_DIVIDER", 1, 32, 1, false },
			// the ratio is 16-bit (low item + high item); the low item's maximum is the 16-bit one
			{ "GOVERNOR_RATIO", 0, 480, 170, false },
			{ "GOVERNOR_RATIOH", 0, 1, 0, false },
			// governor and throttle
			{ "GOVERNOR_RPM_MAX", 0, 250, 100, false },
			{ "GOVERNOR_RPM_MAXH", 0, 0, 0, false },
			{ "GOVERNOR_ON", 0, 1, 1, false },
			{ "GOVERNOR_RAMPUP", 10, 200, 50, false },
			{ "GOVERNOR_SPOOLUP", 0, 2, 1, false },
			{ "GOVERNOR_FREQ", 0, 2, 0, false },
			{ "GOVERNOR_THR_MIN", 70, 130, 110, false },
			{ "GOVERNOR_THR_MAX", 170, 230, 190, false },
			{ "GOVERNOR_THR_REVERSE", 0, 1, 0, false },
			// its screen decides its enabled state by receiver and throttle alone, not by basic mode
			{ "GOV_AR_DLY", 0, 6, 2, false },
			// stabilisation: ALT_FUNCTION 65..73 (0x41..0x49)
			{ "ALT_FUNCTION", 65, 73, 73, false },
			{ "STABI_ACRO_DELAY", 0, 50, 10, false },
			{ "STABI_ALT_TIM", 0, 100, 30, false },
			{ "STABI_ALT_LOW", 128, 228, 138, false },
			{ "STABI_COLLOW", 0, 100, 30, false },
			{ "STABI_COL", 0, 100, 40, false },
			// limits and geometry
			{ "RANGE_AIL", 32, 255, 110, false },
			{ "RANGE_PIT", 32, 255, 128, false },
			{ "GEOMETRY", 50, 200, 100, true },
			// advanced
			{ "RUDDER_REVOMIX", 128, 138, 128, false },
			{ "RUDDER_CYCMIX", 0, 20, 0, false },
			{ "ANTIGRAVITY", 0, 100, 20, true },
			// as GOV_AR_DLY: receiver and throttle decide
			{ "RPM_SENZOR_FILTER", 1, 10, 5, false },
			{ "E_FILTER", 0, 100, 20, false },
			{ "CYCLIC_FF", 0, 100, 40, false },
			{ "PIROUETTE_CONST", 0, 100, 50, false },
			{ "RUDDER_DELAY", 0, 20, 5, false },
			{ "RUDDER_STOP", 0, 10, 5, false },
			{ "RUDDER_IDECAY", 0, 100, 50, true },
			{ "RUDDER_STOP_CW", 0, 100, 50, true },
			{ "RUDDER_STOP_CCW", 0, 100, 50, true },
			{ "SWASH_INTEGRAL", 0, 100, 50, true },
			{ "SWASH_DAMPENING", 0, 100, 50, true },
			{ "STICK_DB", 0, 50, 5, true },
			{ "STABI_SMOOTH", 0, 10, 5, true },
			{ "CYCLIC_PHASE", 0, 90, 0, true },
			{ "PITCHUP", 0, 20, 5, true },
			{ "PITCH_PUMP", 0, 20, 5, true },
			{ "COLPITCH_REV", 0, 1, 0, false },
			{ "ROTOR_ROTATION", 0, 1, 0, false },
			{ "STABI_SENSOR", 0, 1, 0, true },
			{ "SENSOR_FILTER", 0, 2, 1, true },
			// GeoLink
			{ "GPS_ENABLE", 0, 1, 1, false },
			{ "GPS_HOLD_EN", 0, 1, 0, false },
			{ "GPS_HOME_EN", 0, 1, 0, false },
			{ "GPS_ALT_EN", 0, 1, 0, false },
			{ "GPS_ALT_LIM", 10, 250, 100, false },
			{ "GPS_ALT_HIGH", 10, 250, 120, false },
			{ "GPS_ALT_ACC", 0, 100, 50, false },
			{ "GPS_ALT_LOW", 128, 228, 148, false },
			{ "GPS_HOR_GAIN", 0, 100, 50, false },
			{ "GPS_VER_GAIN", 0, 100, 50, false },
	};

	private static final Object[][] AERO = {
			// general: 65 normal plane, 66 flying wing; receiver as in heli
			{ "AERO_POSITION", 0, 7, 0, false },
			{ "TYPE", 65, 66, 65, false },
			{ "RECEIVER", 65, 69, 68, false },
			// input channels, 0-based; 7 = not assigned
			{ "CHANNELS_THT", 0, 7, 0, false },
			{ "CHANNELS_AIL", 0, 7, 1, false },
			{ "CHANNELS_ELE", 0, 7, 2, false },
			{ "AERO_CHANNELS_RUD", 0, 7, 3, false },
			{ "AERO_CHANNELS_GAIN", 0, 7, 7, false },
			{ "AERO_CHANNELS_PITH", 0, 7, 7, false },
			{ "CHANNELS_BANK", 0, 7, 7, false },
			// function outputs; a channel position p > 0 stands for input channel p + 3
			{ "AERO_FUNCTION_1", 0, 10, 0, false },
			{ "AERO_FUNCTION_1_CHANEL", 0, 4, 0, false },
			{ "AERO_FUNCTION_2", 0, 10, 0, false },
			{ "AERO_FUNCTION_2_CHANEL", 0, 4, 0, false },
			{ "AERO_FUNCTION_3", 0, 10, 0, false },
			{ "AERO_FUNCTION_3_CHANEL", 0, 4, 0, false },
			{ "AERO_FUNCTION_4", 0, 10, 0, false },
			{ "AERO_FUNCTION_4_CHANEL", 0, 4, 0, false },
			{ "AERO_FUNCTION_5", 0, 10, 0, false },
			{ "AERO_FUNCTION_5_CHANEL", 0, 4, 0, false },
			{ "AERO_FUNCTION_6", 0, 10, 0, false },
			{ "AERO_FUNCTION_6_CHANEL", 0, 4, 0, false },
			{ "ESC_TELEM", 0, 4, 1, false },
			// 100 = 0 %
			{ "SENSOR_SENGYRO", 0, 200, 130, false },
			{ "THR_MIN", 70, 130, 110, false },
			{ "THR_MAX", 170, 230, 190, false },
			{ "THR_REV", 0, 1, 0, false },
			// servos
			{ "SERVO_TYPE", 0, 1, 0, true },
			{ "SERVO_FREQ", 0, 4, 0, true },
			{ "SERVO_REV_CH1", 0, 1, 0, false },
			{ "SERVO_REV_CH2", 0, 1, 0, false },
			{ "SERVO_REV_CH3", 0, 1, 0, false },
			{ "SERVO_REV_CH4", 0, 1, 0, false },
			{ "SERVO_REV_CH0", 0, 1, 0, false },
			{ "AERO_SUBTRIM_AIL", 0, 254, 127, false },
			{ "AERO_SUBTRIM_ELE", 0, 254, 127, false },
			{ "AERO_SUBTRIM_PIT", 0, 254, 127, false },
			{ "AERO_SUBTRIM_RUD", 0, 254, 127, false },
			{ "AERO_SUBTRIM_ELE_2", 0, 254, 127, false },
			{ "LIMIT_RANGE_AILE_U", 32, 255, 128, false },
			{ "LIMIT_RANGE_AILE_D", 32, 255, 128, false },
			{ "LIMIT_RANGE_ELE_U", 32, 255, 128, false },
			{ "LIMIT_RANGE_ELE_D", 32, 255, 128, false },
			{ "LIMIT_RANGE_RUD_U", 32, 255, 128, false },
			{ "LIMIT_RANGE_RUD_D", 32, 255, 128, false },
			// stabilisation: AERO_ALT_FUNCTION 66 and 67 are the rescue functions
			{ "STABI_INC", 127, 137, 132, false },
			{ "STABI_THR", 0, 100, 40, false },
			{ "AERO_ALT_FUNCTION", 65, 67, 66, false },
			// advanced
			{ "ESC_DIVIDER", 1, 32, 1, false },
			{ "TRIM_AIL", 0, 255, 128, false },
			{ "TRIM_ELE", 0, 255, 128, false },
			{ "TRIM_AIL2", 0, 255, 128, false },
			{ "TRIM_RUD", 0, 255, 128, false },
			{ "TRIM_ELE2", 0, 255, 128, false },
			{ "AERO_STICK_DB", 0, 50, 5, true },
			// 127 = 0 %
			{ "AIL_DIFF", 27, 227, 127, true },
			{ "FF", 0, 100, 40, true },
			{ "AERO_SIGNAL_PROCESSING", 0, 1, 0, true },
			{ "AERO_STABI_ALGO", 0, 1, 0, true },
	};
}
