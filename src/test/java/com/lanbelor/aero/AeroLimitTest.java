package com.lanbelor.aero;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.advanced.telemetry.ESCDividerActivity;
import com.lanbelor.aero.limit.LimitAilRangeActivity;
import com.lanbelor.aero.limit.LimitElevonRangeActivity;
import com.lanbelor.aero.limit.ServosLimitActivity;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AeroLimitTest extends WithUnit {
	public AeroLimitTest() {
		super(1);
	}

	/**
	 * Opens a new ServosLimitActivity on each call, so a TYPE set on the unit just before is what
	 * the list is built from.
	 */
	private Activity limits() {
		return Screens.open(connection, Menu.MENU_INDEX_MAIN, ServosLimitActivity.class).get();
	}

	@Test
	public void aileronRangeFromThePlaneListHoldsServoModeAndSendsAStep() {
		unit.set("LIMIT_RANGE_AILE_U", 100);
		// The controller is kept, not only the activity, so the test can pause and resume the
		// aileron screen itself.
		ActivityController<Activity> aileron = Screens.tap(connection, limits(), 0);
		Activity screen = aileron.get();
		waitFor(() -> Screens.shown(screen, R.id.aero_limit_range_ail_left).equals("100"));
		Screens.plus(screen, R.id.aero_limit_range_ail_left);
		waitFor(() -> unit.get("LIMIT_RANGE_AILE_U") == 101);
		aileron.pause();
		// While the screen is paused the unit's servo mode is expected at 255, and back at 0 once
		// it resumes.
		waitFor(() -> unit.getServoMode() == 255);
		aileron.resume();
		waitFor(() -> unit.getServoMode() == 0);

		// basic mode sends no servo mode: the step after the resume finds the unit still at 255
		aileron.pause();
		waitFor(() -> unit.getServoMode() == 255);
		// The setting is written while the screen is paused, before the resume, and the later step
		// from 101 to 102 shows that the resume has run.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("basic_mode", true).commit();
		aileron.resume();
		Screens.plus(screen, R.id.aero_limit_range_ail_left);
		waitFor(() -> unit.get("LIMIT_RANGE_AILE_U") == 102);
		assertEquals(255, unit.getServoMode());
	}

	@Test
	public void theListOffersPlaneRangesOrTheElevonRangeByModelType() {
		Activity plane = limits();
		waitFor(() -> ((ListView) plane.findViewById(R.id.listMenu)).getCount() == 3);

		// TYPE 66 cuts the list to a single row that opens the elevon range, which shows
		// LIMIT_RANGE_AILE_D, preset here to 90, on its right slider.
		unit.set("TYPE", 66);
		unit.set("LIMIT_RANGE_AILE_D", 90);
		Activity wing = limits();
		Activity elevon = Screens.tap(connection, wing, 0).get();
		assertEquals(1, ((ListView) wing.findViewById(R.id.listMenu)).getCount());
		assertTrue(elevon instanceof LimitElevonRangeActivity);
		assertEquals("Elevon range", ((TextView) elevon.findViewById(R.id.textView2)).getText().toString());
		waitFor(() -> Screens.shown(elevon, R.id.aero_limit_range_ail_right).equals("90"));
		assertTrue(elevon.findViewById(R.id.aero_limit_range_ail_right).isEnabled());
	}

	@Test
	public void theModelTypeAndTheEscTelemetryGateTheirSliders() {
		unit.set("TYPE", 66);
		unit.set("ESC_TELEM", 0);
		Activity aileron = Screens.open(connection, Menu.MENU_INDEX_SERVOLIMIT, LimitAilRangeActivity.class).get();
		// A slider that stays off shows no change to wait for, so Screens.read() is called before
		// checking it.
		Screens.read();
		assertFalse(aileron.findViewById(R.id.aero_limit_range_ail_left).isEnabled());
		Activity divider = Screens.open(connection, Menu.MENU_INDEX_ADVANCED_TELEMETRY, ESCDividerActivity.class).get();
		Screens.read();
		assertFalse(divider.findViewById(R.id.esc_divider_id).isEnabled());
	}
}
