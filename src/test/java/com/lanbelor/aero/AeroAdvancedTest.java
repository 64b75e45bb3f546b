package com.lanbelor.aero;

import static com.lanbelor.Screens.text;
import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.UnitConnection;
import com.lanbelor.WithUnit;
import com.lanbelor.heli.advanced.AdvancedActivity;
import com.lanbelor.heli.advanced.expert.StabiAlgoActivity;
import com.lib.menu.Menu;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AeroAdvancedTest extends WithUnit {
	public AeroAdvancedTest() {
		super(1);
	}

	/**
	 * Opens a new AdvancedActivity from the main menu on each call, so a test can reopen the list
	 * after changing the unit.
	 */
	private Activity advanced() {
		return Screens.open(connection, Menu.MENU_INDEX_MAIN, AdvancedActivity.class).get();
	}

	@Test
	public void advancedListsScreensShowTheUnitsValuesAndSendChanges() {
		// The four arrays run in parallel by index: the unit item, the slider that edits it, the
		// text expected for the preset and the preset itself, which one press of plus must raise
		// by exactly one.
		String[] items = { "AERO_STICK_DB", "AIL_DIFF", "FF", "ESC_DIVIDER" };
		int[] sliders = { R.id.stick_db, R.id.ail_diff, R.id.ff, R.id.esc_divider_id };
		String[] shown = { "7", "10 %", "45", "3" };
		int[] values = { 7, 137, 45, 3 };
		for (int i = 0; i < items.length; i++) unit.set(items[i], values[i]);
		unit.set("TRIM_RUD", 118);
		unit.set("AERO_SIGNAL_PROCESSING", 1);
		unit.set("AERO_STABI_ALGO", 1);
		Activity list = advanced();

		Activity trims = Screens.tap(connection, list, 0).get();
		// The trims screen shows a trim relative to 128: the preset 118 is expected as -10.
		waitFor(() -> text(trims, R.id.ch4).equals("-10"));
		assertEquals(View.VISIBLE, trims.findViewById(R.id.ch0).getVisibility());
		// rows 1..3 of the list, then the ESC divider in the telemetry list of row 6
		for (int i = 0; i < items.length; i++) {
			Activity screen = i < 3 ? Screens.tap(connection, list, 1 + i).get()
					: Screens.tap(connection, Screens.tap(connection, list, 6).get(), 0).get();
			int slider = sliders[i], value = values[i];
			String item = items[i], text = shown[i];
			// Waiting for the preset text before pressing plus makes the step start from the
			// unit's value, so the expected result is value + 1.
			waitFor(() -> Screens.shown(screen, slider).equals(text));
			Screens.plus(screen, slider);
			waitFor(() -> unit.get(item) == value + 1);
		}
		int[] boxes = { R.id.signal_processing, R.id.stabi_sensor_select_id };
		String[] boxItems = { "AERO_SIGNAL_PROCESSING", "AERO_STABI_ALGO" };
		for (int i = 0; i < 2; i++) {
			// Rows 4 and 5 each open a screen with one check box; both items are preset to 1, so
			// the box must show checked before the click clears it and the unit's item falls to 0.
			CheckBox box = (CheckBox) Screens.tap(connection, list, 4 + i).get().findViewById(boxes[i]);
			String item = boxItems[i];
			waitFor(() -> box.isChecked());
			box.performClick();
			waitFor(() -> unit.get(item) == 0);
		}
	}

	@Test
	public void trimsShowValueLess128AndHideByModelTypeAndPro() {
		unit.set("TRIM_AIL", 140);
		unit.setSerialModel(0xA0);
		Activity plane = Screens.tap(connection, advanced(), 0).get();
		waitFor(() -> text(plane, R.id.ch1).equals("12"));
		assertEquals(View.VISIBLE, plane.findViewById(R.id.t_ch4).getVisibility());
		assertEquals(View.GONE, plane.findViewById(R.id.ch0).getVisibility());
		assertEquals(View.GONE, plane.findViewById(R.id.t_ch0).getVisibility());

		unit.set("TYPE", 66);
		unit.setSerialModel(0x10);
		Activity wing = Screens.tap(connection, advanced(), 0).get();
		waitFor(() -> text(wing, R.id.ch1).equals("12"));
		for (int id : new int[] { R.id.ch2, R.id.t_ch2, R.id.ch4, R.id.t_ch4, R.id.ch0, R.id.t_ch0 }) {
			assertEquals(View.GONE, wing.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, wing.findViewById(R.id.ch3).getVisibility());
	}

	@Test
	public void heliStabiAlgorithmKeepsItsSpinnerBesideTheAeroCheckBox() throws IOException {
		// Closes the mode-1 connection from the before-step and replaces both fields, so the
		// after-step closes this mode-0 connection instead.
		connection.close();
		connection = new UnitConnection(0);
		unit = connection.unit;
		unit.set("STABI_SENSOR", 1);
		Activity screen = Screens.open(connection, Menu.MENU_INDEX_ADVANCED_EXPERT, StabiAlgoActivity.class).get();
		Spinner spinner = (Spinner) screen.findViewById(R.id.stabi_sensor_select_id);
		waitFor(() -> spinner.getSelectedItemPosition() == 1);
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		spinner.setSelection(0);
		waitFor(() -> unit.get("STABI_SENSOR") == 0);
	}
}
