/*
 * Robolectric tests that run the aero servo screens against the simulated unit held by WithUnit.
 * Each test seeds unit items, opens a screen from the main menu and waits until a view shows the
 * seeded state. It then acts on a view and waits until the unit holds the new value. The tests
 * cover reverse checkboxes, the type spinners, the channel-0 reverse that depends on the serial
 * model, and the servo mode the subtrim screen holds while open.
 */
package com.lanbelor.aero;

import static com.lanbelor.Screens.open;
import static com.lanbelor.Screens.plus;
import static com.lanbelor.Screens.shown;
import static com.lanbelor.Screens.spinner;
import static com.lanbelor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.lanbelor.R;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.servo.ServoReverseActivity;
import com.lanbelor.aero.servo.ServosSubtrimActivity;
import com.lanbelor.aero.servo.ServosTypeActivity;
import com.lib.menu.Menu;
import com.mivaNix.picker.ProgresEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Aero servos: reverse, type and subtrim. */
@RunWith(RobolectricTestRunner.class)
public class AeroServoTest extends WithUnit {
	public AeroServoTest() {
		super(1);
	}

	@Test
	public void reverseAndTypeShowAndSend() {
		// Channel 1 is seeded reversed so its checkbox turning checked shows the screen has read
		// the unit, and the click on channel 3 then acts on loaded state rather than layout
		// defaults.
		unit.set("SERVO_REV_CH1", 1);
		ActivityController<ServoReverseActivity> r = open(connection, Menu.MENU_INDEX_MAIN, ServoReverseActivity.class);
		until(((CheckBox) r.get().findViewById(R.id.servo_rev_ch1))::isChecked);
		r.get().findViewById(R.id.servo_rev_ch3).performClick();
		until(() -> unit.get("SERVO_REV_CH3") == 1);
		// The reverse screen is taken through pause and stop before the type screen opens on the
		// same connection.
		r.pause().stop();
		unit.set("SERVO_FREQ", 3);
		ServosTypeActivity t = open(connection, Menu.MENU_INDEX_MAIN, ServosTypeActivity.class).get();
		// A stored frequency of 3 must land on spinner position 3, so here the position and the
		// stored value match one to one.
		until(() -> spinner(t, R.id.servo_frequency).getSelectedItemPosition() == 3);
		spinner(t, R.id.servo_pulse).setSelection(1);
		until(() -> unit.get("SERVO_TYPE") == 1);
	}

	/** Only a Pro unit reverses channel 0. */
	@Test
	public void reverseOfChannelZeroOnlyForPro() {
		unit.set("SERVO_REV_CH1", 1);
		// Model 0 gives the case where channel 0 stays disabled; model 0x10 below gives the case
		// where it is enabled and clickable.
		unit.setSerialModel(0);
		ActivityController<ServoReverseActivity> other = open(connection, Menu.MENU_INDEX_MAIN, ServoReverseActivity.class);
		CheckBox zero = (CheckBox) other.get().findViewById(R.id.servo_rev_ch0);
		until(((CheckBox) other.get().findViewById(R.id.servo_rev_ch1))::isChecked);
		// Read only after channel 1 shows checked, so the enabled flag reflects the loaded model
		// and not the inflated default.
		assertFalse(zero.isEnabled());
		other.pause().stop();
		unit.setSerialModel(0x10);
		ServoReverseActivity pro = open(connection, Menu.MENU_INDEX_MAIN, ServoReverseActivity.class).get();
		CheckBox proZero = (CheckBox) pro.findViewById(R.id.servo_rev_ch0);
		until(((CheckBox) pro.findViewById(R.id.servo_rev_ch1))::isChecked);
		assertTrue(proZero.isEnabled());
		proZero.performClick();
		until(() -> unit.get("SERVO_REV_CH0") == 1);
	}

	/** The unit holds servo mode 0 while the subtrim screen is open and 255 after it pauses. */
	@Test
	public void subtrimHoldsServoMode() {
		unit.set("AERO_SUBTRIM_AIL", 137);
		unit.setSerialModel(0);
		ActivityController<ServosSubtrimActivity> s = open(connection, Menu.MENU_INDEX_MAIN, ServosSubtrimActivity.class);
		ProgresEx ail = (ProgresEx) s.get().findViewById(R.id.aileron_picker);
		// A stored 137 shows as "10" on the aileron picker, and one plus step moves the stored
		// value to 138.
		until(() -> "10".equals(shown(ail)));
		assertEquals(0, unit.getServoMode());
		assertFalse(s.get().findViewById(R.id.elevator_2_picker).isEnabled());
		assertEquals(View.VISIBLE, s.get().findViewById(R.id.elevator_picker).getVisibility());
		plus(ail);
		until(() -> unit.get("AERO_SUBTRIM_AIL") == 138);
		// Pausing and then resuming checks both directions: the mode goes to 255 when the screen
		// leaves and back to 0 when it returns.
		s.pause();
		until(() -> unit.getServoMode() == 255);
		s.resume();
		until(() -> unit.getServoMode() == 0);
	}
}
