/*
 * Table-driven tests of the screens behind the Governor/throttle list, opened by tapping row i of
 * GovernorThrActivity. The first test checks each screen's text and sends one change, confirming
 * the throttle-reverse dialog on row 2. The second test resets a baseline unit state, overrides
 * one item and checks which rows are editable. The last test checks that a reverse is sent only
 * after the confirm and not after a cancel.
 */
package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static com.lanbelor.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.heli.governorthr.GovernorThrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GovernorTest extends WithUnit {
	/** Per row of the Governor/throttle list: view id, item, the unit's value, how it shows, the value after one change. */
	private static final Object[][] SCREENS = {
			{ R.id.governor_thr_min, "GOVERNOR_THR_MIN", 100, "1000 \u03bcs", 101 },
			{ R.id.governor_freq_select_id, "GOVERNOR_FREQ", 1, "1", 2 },
			{ R.id.thr_reverse, "GOVERNOR_THR_REVERSE", 0, "false", 1 },
			{ R.id.governor_on_id, "GOVERNOR_ON", 0, "false", 1 },
			{ R.id.governor_rpm_max, "GOVERNOR_RPM_MAX", 120, "2700 RPM", 121 },
			{ R.id.governor_rampup, "GOVERNOR_RAMPUP", 50, "50 \u03bcs", 60 },
			{ R.id.governor_spoolup_select_id, "GOVERNOR_SPOOLUP", 2, "2", 0 },
	};

	public GovernorTest() {
		super(0);
	}

	@Test
	public void eachGovernorScreenShowsTheUnitsValueAndSendsItsChange() throws Exception {
		// All seven items are seeded before the loop; GOVERNOR_ON starts at 0 and is switched to 1
		// by row 3's own change.
		for (Object[] row : SCREENS) connection.unit.set((String) row[1], (Integer) row[2]);
		for (int i = 0; i < SCREENS.length; i++) {
			Object[] row = SCREENS[i];
			ActivityController<? extends Activity> screen = tap(connection, GovernorThrActivity.class, i);
			View view = screen.get().findViewById((Integer) row[0]);
			assertEquals((String) row[1], row[3], Screens.shown(view));
			// The governor is switched on at row 3, so the rows after it are editable.
			assertTrue((String) row[1], view.isEnabled());
			Screens.change(view);
			// Row 2 is throttle reverse: its change opens a confirm dialog, and the value is sent
			// only after the positive button.
			if (i == 2) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Most rows move by one, but rampup goes 50 to 60 and the spoolup spinner goes 2 to 0,
			// as row[4] records.
			waitFor(() -> connection.unit.get((String) row[1]) == (Integer) row[4]);
			screen.pause().stop().destroy();
		}
	}

	/** Per unit state, whether each row of the list is editable: range, frequency, reverse need receiver 66, the governor rows 67 and the governor on. */
	@Test
	public void governorScreensAreLockedByReceiverThrottleChannelAndGovernor() throws Exception {
		// Per case, one item override and the expected enabled state of the seven SCREENS rows:
		// RECEIVER 66 enables rows 0 to 2, GOVERNOR_ON 0 also enables row 3 (the switch itself)
		// but not rows 4 to 6, and CHANNELS_THT 7 locks all.
		Object[][] units = {
				{ "RECEIVER", 65, new boolean[] { false, false, false, false, false, false, false } },
				{ "RECEIVER", 66, new boolean[] { true, true, true, false, false, false, false } },
				{ "GOVERNOR_ON", 0, new boolean[] { true, true, true, true, false, false, false } },
				{ "CHANNELS_THT", 7, new boolean[] { false, false, false, false, false, false, false } },
		};
		for (Object[] unit : units) {
			// Receiver 68, throttle channel 0 and governor on form the baseline restored before
			// each case, so each case differs from it by one item.
			connection.unit.set("RECEIVER", 68);
			connection.unit.set("CHANNELS_THT", 0);
			connection.unit.set("GOVERNOR_ON", 1);
			connection.unit.set((String) unit[0], (Integer) unit[1]);
			for (int i = 0; i < SCREENS.length; i++) {
				ActivityController<? extends Activity> screen = tap(connection, GovernorThrActivity.class, i);
				// The message names the item, value and row, so a failure points to the exact cell
				// of the table.
				assertEquals(unit[0] + "=" + unit[1] + " row " + i, ((boolean[]) unit[2])[i],
						screen.get().findViewById((Integer) SCREENS[i][0]).isEnabled());
				screen.pause().stop().destroy();
			}
		}
	}

	@Test
	public void throttleReverseIsSentOnlyAfterTheConfirm() throws Exception {
		ActivityController<? extends Activity> screen = tap(connection, GovernorThrActivity.class, 2);
		CheckBox reverse = (CheckBox) screen.get().findViewById(R.id.thr_reverse);
		reverse.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling and idling the main looper lets the dialog's handlers run; the box must fall
		// back to unchecked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(false, reverse.isChecked());
		reverse.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The second click must open a fresh dialog, not reuse the dismissed one.
		assertTrue(confirm != dialog && confirm.isShowing());
		// The sleep and idle give any early send time to reach the unit, so the check that the
		// unit still holds 0 would catch a send made before the confirm.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		assertEquals(0, connection.unit.get("GOVERNOR_THR_REVERSE"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> connection.unit.get("GOVERNOR_THR_REVERSE") == 1);
	}
}
