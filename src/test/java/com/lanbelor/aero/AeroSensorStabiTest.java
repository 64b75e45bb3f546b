package com.lanbelor.aero;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorririx.Globals;
import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.UnitConnection;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.senzor.GlobalSenzorSenzivityActivity;
import com.lanbelor.aero.stabi.StabiRescueInclinationActivity;
import com.lanbelor.aero.stabi.StabiRescueThrottleActivity;
import com.lib.menu.Menu;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AeroSensorStabiTest extends WithUnit {
	public AeroSensorStabiTest() {
		super(1);
	}

	@Test
	public void globalGainShowsTheUnitsGainAndSendsAStep() {
		// The preset 150 is expected to show as 50%.
		unit.set("SENSOR_SENGYRO", 150);
		Activity screen = Screens.open(connection, Menu.MENU_INDEX_MAIN, GlobalSenzorSenzivityActivity.class).get();
		waitFor(() -> Screens.shown(screen, R.id.sen_global).equals("50%"));
		Screens.plus(screen, R.id.sen_global);
		waitFor(() -> unit.get("SENSOR_SENGYRO") == 151);
	}

	/** A profile that lacks the global gain, as a unit of the other mode gives: the screen stays, the slider off. */
	@Test
	@SuppressWarnings("deprecation")
	public void globalGainWithAProfileLackingIt() throws IOException {
		// A second connection on top of the before-step's; its constructor sets the app to mode 0
		// and makes this unit's profile the original, so the next line puts mode 1 back.
		UnitConnection heli = new UnitConnection(0);
		Globals.getInstance().setAppMode(1);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("basic_mode", true).commit();
		try {
			Activity screen = Screens.open(heli, Menu.MENU_INDEX_MAIN, GlobalSenzorSenzivityActivity.class).get();
			// The slider is expected to stay off, which gives no change to wait for, so
			// Screens.read() runs before the checks.
			Screens.read();
			assertFalse(screen.isFinishing());
			assertFalse(screen.findViewById(R.id.sen_global).isEnabled());
		} finally {
			heli.close();
		}
	}

	@Test
	public void rescueInclinationWarnsBelowFourAndThrottleSendsAStep() {
		// Inclination 130 is expected as 3 % with the warning shown; after the step to 131 the
		// warning header is expected invisible.
		unit.set("STABI_INC", 130);
		unit.set("STABI_THR", 40);
		Activity inclination = Screens.open(connection, Menu.MENU_INDEX_MAIN, StabiRescueInclinationActivity.class).get();
		waitFor(() -> Screens.shown(inclination, R.id.rescue_inclination).equals("3 %"));
		assertEquals(View.VISIBLE, inclination.findViewById(R.id.warning).getVisibility());
		Screens.plus(inclination, R.id.rescue_inclination);
		waitFor(() -> unit.get("STABI_INC") == 131);
		assertEquals(View.INVISIBLE, inclination.findViewById(R.id.warning_header).getVisibility());

		Activity throttle = Screens.open(connection, Menu.MENU_INDEX_MAIN, StabiRescueThrottleActivity.class).get();
		// The throttle preset 40 is expected as 40%, and its step to 41 is sent the same way as
		// the inclination's.
		waitFor(() -> Screens.shown(throttle, R.id.rescue_throttle).equals("40%"));
		Screens.plus(throttle, R.id.rescue_throttle);
		waitFor(() -> unit.get("STABI_THR") == 41);
	}
}
