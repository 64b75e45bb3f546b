/*
 * Table-driven tests of the screens behind the heli Expert list. Each SCREENS row holds a view id,
 * a unit item, a seeded value, the expected text and the value after one change. tap opens a row
 * by its index in SCREENS, so the array order must match the list order. Other tests check that
 * basic mode locks rows 8 and 9, and that rows 2 and 5 depend on the receiver value and the
 * throttle channel.
 */
package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static com.lanbelor.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.heli.advanced.expert.ExpertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExpertTest extends WithUnit {
	/** Per row of the Expert list: view id, item, the unit's value, how it shows, the value after one change. */
	private static final Object[][] SCREENS = {
			{ R.id.antigravity, "ANTIGRAVITY", 30, "30 %", 31 },
			{ R.id.cyclic_phase, "CYCLIC_PHASE", 10, "10", 11 },
			{ R.id.advanced_gov_ar_dly, "GOV_AR_DLY", 3, "3 s", 4 },
			{ R.id.pitch_pump, "PITCH_PUMP", 7, "7", 8 },
			{ R.id.pitchup, "PITCHUP", 8, "8", 9 },
			{ R.id.rpm_senzor_filter, "RPM_SENZOR_FILTER", 4, "4", 5 },
			{ R.id.rudder_intrelax, "RUDDER_IDECAY", 40, "40", 41 },
			{ R.id.rudder_stop_ccw, "RUDDER_STOP_CCW", 60, "60", 61 },
			{ R.id.sensor_filter_select_id, "SENSOR_FILTER", 2, "2", 0 },
			{ R.id.stabi_sensor_select_id, "STABI_SENSOR", 1, "1", 0 },
			{ R.id.stabi_smooth, "STABI_SMOOTH", 3, "3", 4 },
			{ R.id.stick_db, "STICK_DB", 9, "9", 10 },
			{ R.id.swash_dampening, "SWASH_DAMPENING", 45, "45", 46 },
			{ R.id.swash_integral, "SWASH_INTEGRAL", 55, "55", 56 },
	};

	public ExpertTest() {
		super(0);
	}

	@Test
	public void eachExpertScreenShowsTheUnitsValueAndSendsItsChange() throws Exception {
		// Every item is seeded before any screen opens, so each screen finds its value no matter
		// the order of the loop.
		for (Object[] row : SCREENS) connection.unit.set((String) row[1], (Integer) row[2]);
		for (int i = 0; i < SCREENS.length; i++) {
			Object[] row = SCREENS[i];
			// i is the row's position in the Expert list, so reordering SCREENS without reordering
			// the list would open the wrong screen.
			ActivityController<? extends Activity> screen = tap(connection, ExpertActivity.class, i);
			View view = screen.get().findViewById((Integer) row[0]);
			assertEquals((String) row[1], row[3], Screens.shown(view));
			Screens.change(view);
			// Sliders step up by one (ANTIGRAVITY 30 to 31), while the two spinner rows go to
			// position 0 (SENSOR_FILTER 2 to 0, STABI_SENSOR 1 to 0); row[4] carries whichever
			// applies.
			waitFor(() -> connection.unit.get((String) row[1]) == (Integer) row[4]);
			// Each screen is fully destroyed before the next tap, so only one Expert screen is
			// alive at a time.
			screen.pause().stop().destroy();
		}
	}

	/** With basic mode on, Sensor filter (row 8) and Stabi algorithm (row 9) show the unit's value locked. */
	@Test
	@SuppressWarnings("deprecation")
	public void basicModeLocksSensorFilterAndStabiAlgorithm() throws Exception {
		// commit writes the preference synchronously, so the screens opened below already see
		// basic_mode as true.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("basic_mode", true).commit();
		// Only rows 8 and 9, SENSOR_FILTER and STABI_SENSOR, are checked here.
		for (int i = 8; i <= 9; i++) {
			Object[] row = SCREENS[i];
			connection.unit.set((String) row[1], (Integer) row[2]);
			ActivityController<? extends Activity> screen = tap(connection, ExpertActivity.class, i);
			View view = screen.get().findViewById((Integer) row[0]);
			assertEquals((String) row[1], row[3], Screens.shown(view));
			assertFalse((String) row[1], view.isEnabled());
			// Opening a locked screen must leave the unit's value as seeded.
			assertEquals(row[2], connection.unit.get((String) row[1]));
			screen.pause().stop().destroy();
		}
	}

	/** Autorotation delay (row 2) and RPM sensor filter (row 5) need a receiver of at least 67 and a throttle channel. */
	@Test
	public void governorFiltersAreLockedWithoutReceiverOrThrottleChannel() throws Exception {
		// Each case names one item to override, its value and whether both rows must be enabled:
		// RECEIVER 66 locks, 67 enables, and CHANNELS_THT 7 locks even with the receiver at 68.
		Object[][] units = { { "RECEIVER", 66, false }, { "RECEIVER", 67, true }, { "CHANNELS_THT", 7, false } };
		for (Object[] unit : units) {
			// Every case starts from receiver 68 and throttle channel 0 so that only the
			// overridden item decides the outcome.
			connection.unit.set("RECEIVER", 68);
			connection.unit.set("CHANNELS_THT", 0);
			connection.unit.set((String) unit[0], (Integer) unit[1]);
			for (int[] row : new int[][] { { 2, R.id.advanced_gov_ar_dly }, { 5, R.id.rpm_senzor_filter } }) {
				ActivityController<? extends Activity> screen = tap(connection, ExpertActivity.class, row[0]);
				assertEquals(unit[0] + "=" + unit[1], unit[2], screen.get().findViewById(row[1]).isEnabled());
				screen.pause().stop().destroy();
			}
		}
	}
}
