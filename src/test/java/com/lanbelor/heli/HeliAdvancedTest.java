/*
 * Builds the Advanced list directly with Robolectric and taps each of its rows in order. Each
 * opened screen must show the seeded value and send one change to the unit. For the geometry
 * screen, the test also checks the servo mode while it is open and after it pauses.
 */
package com.lanbelor.heli;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.heli.advanced.AdvancedActivity;
import com.lanbelor.heli.advanced.GeometryAngleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeliAdvancedTest extends WithUnit {
	/** Per row of the Advanced list: view id, item, the unit's value, how it shows, the value after one + or click. */
	private static final Object[][] SCREENS = {
			{ R.id.col_direction, "COLPITCH_REV", 1, "true", 0 },
			{ R.id.cyclicff, "CYCLIC_FF", 60, "60", 61 },
			{ R.id.e_filter, "E_FILTER", 25, "2.5 Hz", 26 },
			{ R.id.geom_6deg, "GEOMETRY", 120, "120", 121 },
			{ R.id.pirouette_const, "PIROUETTE_CONST", 70, "70", 71 },
			{ R.id.rotor_rotation, "ROTOR_ROTATION", 1, "true", 0 },
			{ R.id.rudder_delay, "RUDDER_DELAY", 10, "10", 11 },
			{ R.id.rudder_ff, "RUDDER_STOP", 7, "7", 8 },
			{ R.id.rudder_revomix, "RUDDER_REVOMIX", 133, "5", 134 },
	};

	public HeliAdvancedTest() {
		super(0);
	}

	@Test
	public void eachAdvancedScreenShowsTheUnitsValueAndSendsItsChange() throws Exception {
		for (Object[] row : SCREENS) connection.unit.set((String) row[1], (Integer) row[2]);
		// setup() takes the list through create, start and resume, so it can be tapped without
		// going through the menu.
		Activity list = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
		for (int i = 0; i < SCREENS.length; i++) {
			Object[] row = SCREENS[i];
			ActivityController<? extends Activity> screen = Screens.tap(connection, list, i);
			View view = screen.get().findViewById((Integer) row[0]);
			// Text is awaited because values arrive after opening: for example E_FILTER 25 shows
			// "2.5 Hz" and RUDDER_REVOMIX 133 shows "5".
			waitFor(() -> row[3].equals(Screens.shown(view)));
			Screens.change(view);
			waitFor(() -> connection.unit.get((String) row[1]) == (Integer) row[4]);
			// The geometry screen is picked out by the opened activity's class rather than by row
			// index.
			boolean geometry = screen.get() instanceof GeometryAngleActivity;
			// The servo mode is 3 while the geometry screen is open and 255 once it is left.
			if (geometry) assertEquals(3, connection.unit.getServoMode());
			// Pause comes before the 255 wait because the mode is expected to change when the
			// screen leaves, and stop and destroy follow only after that.
			screen.pause();
			if (geometry) waitFor(() -> connection.unit.getServoMode() == 255);
			screen.stop().destroy();
		}
	}
}
