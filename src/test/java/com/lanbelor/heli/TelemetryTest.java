/*
 * Tests the telemetry screen against the unit behind the test connection. Each test writes profile
 * items straight into the unit, opens one TelemetryActivity row with tap, and checks the shown
 * value, the enabled state or a refusal dialog. Changes made on screen are checked by polling the
 * unit's own items with waitFor, so they prove the value was sent and not only drawn. Each opened
 * activity is paused, stopped and destroyed before the next tap.
 */
package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static com.lanbelor.Screens.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorririx.DstabiProfile;
import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.heli.advanced.telemetry.TelemetryActivity;
import com.lib.ChangeInProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest extends WithUnit {
	public TelemetryTest() {
		super(0);
	}

	@Test
	public void eachTelemetryScreenShowsTheUnitsValueAndSendsItsChange() throws Exception {
		connection.unit.set("ESC_TELEM", 2);
		connection.unit.set("ESC_IMOTC", 20);
		// The ratio at connection was 300 (low 44, high 1).
		connection.unit.set("GOVERNOR_RATIO", 44);
		connection.unit.set("GOVERNOR_RATIOH", 1);
		// The original profile is copied while the ratio is still 300, so the gear ratio view
		// later shows 300 as the original value beside the current 255.
		ChangeInProfile.getInstance().setOriginalProfile(new DstabiProfile(connection.unit.getProfile()));
		connection.unit.set("GOVERNOR_RATIO", 255);
		connection.unit.set("GOVERNOR_RATIOH", 0);

		// The last argument of tap picks the row; rows 0, 1 and 2 hold the ESC telemetry, Imotc
		// and gear ratio views found below.
		ActivityController<? extends Activity> screen = tap(connection, TelemetryActivity.class, 0);
		View view = screen.get().findViewById(R.id.esc_telem_select_id);
		assertEquals("2", Screens.shown(view));
		// Screens.change steps the value up by one, as each wait shows: 2 to 3 here, 20 to 21 for
		// Imotc.
		Screens.change(view);
		waitFor(() -> connection.unit.get("ESC_TELEM") == 3);
		screen.pause().stop().destroy();

		screen = tap(connection, TelemetryActivity.class, 1);
		view = screen.get().findViewById(R.id.esc_imotc_id);
		assertEquals("70%", Screens.shown(view));
		Screens.change(view);
		waitFor(() -> connection.unit.get("ESC_IMOTC") == 21);
		screen.pause().stop().destroy();

		// The 16-bit ratio 255 goes to 256: its low item becomes 0 and its high item 1.
		screen = tap(connection, TelemetryActivity.class, 2);
		view = screen.get().findViewById(R.id.governor_ratio);
		// The shown ratio is the 16-bit value over 20: 255 / 20 = 12.75 now, and 300 / 20 = 15.0
		// as the original.
		assertEquals("12.75", Screens.shown(view));
		assertEquals("15.0", ((TextView) view.findViewById(R.id.original_value)).getText().toString());
		Screens.change(view);
		waitFor(() -> connection.unit.get("GOVERNOR_RATIO") == 0 && connection.unit.get("GOVERNOR_RATIOH") == 1);
		screen.pause().stop().destroy();
	}

	/** Kontronik (4) needs a receiver of 67 to 69, Castle (1) a throttle channel; a refused choice falls back to 0. */
	@Test
	public void escTelemetryChoicesAreRefusedForReceiverOrThrottle() throws Exception {
		// Each case holds the item to set, its value, the spinner position to pick and the
		// expected refusal message, where 0 means the choice is accepted.
		Object[][] cases = { { "RECEIVER", 66, 4, R.string.esc_telem_kontronik }, { "CHANNELS_THT", 7, 1, R.string.esc_telem_castle },
				{ "RECEIVER", 69, 4, 0 } };
		for (Object[] c : cases) {
			// These resets undo what the previous case wrote, so every case starts from receiver
			// 68, throttle channel 0 and ESC telemetry 2.
			connection.unit.set("RECEIVER", 68);
			connection.unit.set("CHANNELS_THT", 0);
			connection.unit.set("ESC_TELEM", 2);
			connection.unit.set((String) c[0], (Integer) c[1]);
			ActivityController<? extends Activity> screen = tap(connection, TelemetryActivity.class, 0);
			Spinner spinner = (Spinner) screen.get().findViewById(R.id.esc_telem_select_id);
			spinner.setSelection((Integer) c[2]);
			// Runs the pending main-looper work, so the selection listener acts before the unit is
			// polled.
			ShadowLooper.idleMainLooper();
			int refused = (Integer) c[3];
			// An accepted choice must reach the unit (receiver 69 leaves ESC_TELEM at 4); a
			// refused one must leave it at 0.
			waitFor(() -> connection.unit.get("ESC_TELEM") == (refused == 0 ? (Integer) c[2] : 0));
			if (refused != 0) {
				assertEquals(0, spinner.getSelectedItemPosition());
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(screen.get().getString(refused),
						((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
			}
			screen.pause().stop().destroy();
		}
	}

	/** Gear settings and Imotc are locked with the ESC telemetry off; gear settings also below receiver 67. */
	@Test
	public void telemetrySettingsAreLockedWithoutEscTelemetryOrReceiver() throws Exception {
		// Each row holds the item, its value and the expected enabled state of the Imotc row and
		// then of the gear ratio row; RECEIVER 66 keeps Imotc enabled but locks the ratio.
		Object[][] units = { { "ESC_TELEM", 0, false, false }, { "RECEIVER", 66, true, false }, { "RECEIVER", 67, true, true } };
		for (Object[] unit : units) {
			connection.unit.set("ESC_TELEM", 1);
			connection.unit.set("RECEIVER", 68);
			connection.unit.set((String) unit[0], (Integer) unit[1]);
			int[][] rows = { { 1, R.id.esc_imotc_id }, { 2, R.id.governor_ratio } };
			for (int r = 0; r < rows.length; r++) {
				ActivityController<? extends Activity> screen = tap(connection, TelemetryActivity.class, rows[r][0]);
				// unit[2 + r] picks the expectation for row r, and the message names the item and
				// value of a failing case.
				assertEquals(unit[0] + "=" + unit[1], unit[2 + r], screen.get().findViewById(rows[r][1]).isEnabled());
				screen.pause().stop().destroy();
			}
		}
	}
}
