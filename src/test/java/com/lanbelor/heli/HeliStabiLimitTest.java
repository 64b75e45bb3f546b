/*
 * Tests the stabi and limit screens opened from the main menu at places 9 to 14. Shared helpers
 * wait for a slider's text and click a plus or minus button inside it, then wait for the unit's
 * value. The tests cover the enabling driven by ALT_FUNCTION, the collective-low warning above 60,
 * the servo mode the cyclic ring holds while open, and its high and low angle warnings computed
 * from RANGE_AIL and GEOMETRY.
 */
package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeliStabiLimitTest extends WithUnit {
	/** Per stabi screen: its place in the launcher's menu, slider id, item, the unit's value, how it shows. */
	private static final Object[][] STABI = {
			{ 9, R.id.stabi_acro_delay, "STABI_ACRO_DELAY", 15, "1.5 s" },
			{ 10, R.id.stabi_alt_low, "STABI_ALT_TIM", 30, "3.0 s" },
			{ 11, R.id.stabi_alt_low, "STABI_ALT_LOW", 138, "10 m" },
			{ 12, R.id.stabi_collow, "STABI_COLLOW", 30, "30 %" },
	};

	public HeliStabiLimitTest() {
		super(0);
	}

	/**
	 * place is a position in the main menu list: 9 to 12 are the stabi screens, 13 the pitch range
	 * and 14 the cyclic ring.
	 */
	private ActivityController<? extends Activity> open(int place) {
		return Screens.open(connection, Menu.MENU_INDEX_MAIN, place);
	}

	/** Opens the screen at place and waits until its slider shows the unit's value as shown. */
	private static View slider(ActivityController<? extends Activity> screen, int id, String shown) {
		// Only looks the view up in an already open screen and waits until its text matches.
		View slider = screen.get().findViewById(id);
		waitFor(() -> shown.equals(Screens.shown(slider)));
		return slider;
	}

	private void clickAndWait(View slider, int button, String item, int value) {
		// The button id is looked up inside the slider view, so the plus or minus clicked belongs
		// to that slider and not another one on the screen.
		slider.findViewById(button).performClick();
		waitFor(() -> connection.unit.get(item) == value);
	}

	@Test
	public void eachStabiScreenShowsTheUnitsValueAndSendsItsChange() {
		// ALT_FUNCTION is set to 0x49 before any screen opens, and each row is then seeded.
		connection.unit.set("ALT_FUNCTION", 0x49);
		for (Object[] row : STABI) connection.unit.set((String) row[2], (Integer) row[3]);
		for (Object[] row : STABI) {
			ActivityController<? extends Activity> screen = open((Integer) row[0]);
			// The expected unit value after one plus is the seeded value plus one, for example
			// STABI_ACRO_DELAY 15 to 16.
			clickAndWait(slider(screen, (Integer) row[1], (String) row[4]), R.id.progres_plus, (String) row[2], (Integer) row[3] + 1);
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void theAltFunctionEnablesTheStabiItems() {
		// ALT_FUNCTION, then whether acro delay, alt duration, alt low and collective low are enabled.
		Object[][] cases = {
				{ 0x42, true, false, false, true },
				{ 0x48, true, true, true, false },
				{ 0x41, false, false, false, false },
		};
		// Every slider is seeded so slider() can wait for its text before the enabled flag is
		// read.
		for (Object[] row : STABI) connection.unit.set((String) row[2], (Integer) row[3]);
		for (Object[] c : cases) {
			connection.unit.set("ALT_FUNCTION", (Integer) c[0]);
			for (int i = 0; i < STABI.length; i++) {
				ActivityController<? extends Activity> screen = open((Integer) STABI[i][0]);
				View slider = slider(screen, (Integer) STABI[i][1], (String) STABI[i][4]);
				// c[i + 1] skips the ALT_FUNCTION in c[0]; for 0x42 only acro delay and collective
				// low are enabled.
				assertEquals("ALT_FUNCTION " + c[0] + ", screen " + i, c[i + 1], slider.isEnabled());
				screen.pause().stop().destroy();
			}
		}
	}

	@Test
	public void collectiveLowWarnsAbove60() {
		// 61 is just above the limit, so one minus step to 60 must clear the warning.
		connection.unit.set("STABI_COLLOW", 61);
		ActivityController<? extends Activity> screen = open(12);
		View slider = slider(screen, R.id.stabi_collow, "61 %");
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.warning).getVisibility());
		clickAndWait(slider, R.id.progres_minus, "STABI_COLLOW", 60);
		// The warning views go INVISIBLE, not GONE, when the value is back at 60.
		assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.warning).getVisibility());
		assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.warning_header).getVisibility());
	}

	@Test
	public void eachLimitScreenShowsTheUnitsValueAndSendsItsChange() {
		connection.unit.set("RANGE_PIT", 140);
		ActivityController<? extends Activity> pitch = open(13);
		// RANGE_PIT 140 shows as plain "140" and one plus stores 141.
		clickAndWait(slider(pitch, R.id.cyclic_pitch, "140"), R.id.progres_plus, "RANGE_PIT", 141);
		pitch.pause().stop().destroy();

		connection.unit.set("RANGE_AIL", 100);
		connection.unit.set("GEOMETRY", 60);
		ActivityController<? extends Activity> ring = open(14);
		// Degrees from the geometry: 100 * 6 / 60.
		View slider = slider(ring, R.id.limit_range_ail_left, "10.0°");
		// The unit holds its servo mode 4 while the cyclic ring is open, 255 once it is left.
		waitFor(() -> connection.unit.getServoMode() == 4);
		// The minus click runs while the mode is 4, moving RANGE_AIL from 100 to 99.
		clickAndWait(slider, R.id.progres_minus, "RANGE_AIL", 99);
		ring.pause();
		// The mode is awaited after pause, because leaving the ring returns it to 255.
		waitFor(() -> connection.unit.getServoMode() == 255);
		ring.stop().destroy();
	}

	@Test
	public void theCyclicRingWarnsOutsideItsRange() {
		// RANGE_AIL * 6 * 1.4184397 / GEOMETRY below 8 warns low, above 12 high.
		connection.unit.set("GEOMETRY", 100);
		// 142 * 6 / 100 shows "8.5°", and 142 * 6 * 1.4184397 / 100 is about 12.08, above 12, so
		// the warning is high; at 141 the result is just under 12 and the warning clears.
		connection.unit.set("RANGE_AIL", 142);
		ActivityController<? extends Activity> ring = open(14);
		View slider = slider(ring, R.id.limit_range_ail_left, "8.5°");
		TextView warning = (TextView) ring.get().findViewById(R.id.warn_text);
		assertEquals(ring.get().getString(R.string.warning_high_eagle), warning.getText().toString());
		clickAndWait(slider, R.id.progres_minus, "RANGE_AIL", 141);
		assertEquals("", warning.getText().toString());
		// GEOMETRY is changed before the ring reopens so the new screen reads it on open: 141 * 6
		// / 200 shows "4.2°", and the computed value of about 6.0 is below 8, giving the low
		// warning.
		connection.unit.set("GEOMETRY", 200);
		ring.pause().stop().destroy();
		ActivityController<? extends Activity> wide = open(14);
		slider(wide, R.id.limit_range_ail_left, "4.2°");
		assertEquals(wide.get().getString(R.string.warning_low_eagle),
				((TextView) wide.get().findViewById(R.id.warn_text)).getText().toString());
	}
}
