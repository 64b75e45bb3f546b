package com.lanbelor.aero;

import static com.lanbelor.Screens.open;
import static com.lanbelor.Screens.spinner;
import static com.lanbelor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.general.function.FunctionActivity;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Aero functions: assignment, the live readout and the model's and unit's rules. */
@RunWith(RobolectricTestRunner.class)
public class AeroFunctionTest extends WithUnit {
	public AeroFunctionTest() {
		super(1);
	}

	@Test
	public void functionsShowLiveOutputsAndSend() {
		unit.set("AERO_FUNCTION_1", 1);
		// With function 1 preset to 1 and channel 7 at 340, the test expects 100 % as function 1's
		// text and 200 as its bar's progress.
		unit.setChannel(7, 340);
		FunctionActivity a = open(connection, Menu.MENU_INDEX_MAIN, FunctionActivity.class).get();
		TextView output = (TextView) a.findViewById(R.id.function_1_progress_text);
		ProgressBar input = (ProgressBar) a.findViewById(R.id.function_1_progress);
		until(() -> "100 %".equals(output.getText().toString()) && input.getProgress() == 200);
		assertEquals(1, spinner(a, R.id.function_1).getSelectedItemPosition());
		spinner(a, R.id.function_2).setSelection(2);
		until(() -> unit.get("AERO_FUNCTION_2") == 2);
	}

	@Test
	public void functionsPollTheUnitOnlyWhileShown() {
		Screens.pollsOnlyWhileShown(connection, open(connection, Menu.MENU_INDEX_MAIN, FunctionActivity.class),
				R.id.function_1_progress);
	}

	/** A flying wing refuses function 3, a unit other than Pro function 10; the unit keeps none. */
	@Test
	public void functionsRefusedForFlyingWingAndNonPro() {
		// TYPE 66 and serial model 0 set up both refusals; function 4's preset of 5 is waited for
		// first, so no selection is made before the screen has loaded.
		unit.set("TYPE", 66);
		unit.set("AERO_FUNCTION_4", 5);
		unit.setSerialModel(0);
		FunctionActivity a = open(connection, Menu.MENU_INDEX_MAIN, FunctionActivity.class).get();
		until(() -> spinner(a, R.id.function_4).getSelectedItemPosition() == 5);
		spinner(a, R.id.function_1).setSelection(3);
		until(() -> message().equals(a.getString(R.string.aeroNotAllowedForFlyingWing)));
		spinner(a, R.id.function_2).setSelection(10);
		until(() -> message().equals(a.getString(R.string.onlyPro)));
		spinner(a, R.id.function_3).setSelection(1);
		until(() -> unit.get("AERO_FUNCTION_3") == 1);
		// The refused selections leave both items at 0 on the unit and function 1's spinner back
		// at position 0, while the allowed selection for function 3 is sent.
		assertEquals(0, unit.get("AERO_FUNCTION_1"));
		assertEquals(0, unit.get("AERO_FUNCTION_2"));
		assertEquals(0, spinner(a, R.id.function_1).getSelectedItemPosition());
	}

	/**
	 * Returns an empty string while no alert dialog has yet been shown, so until() can poll it
	 * before the first refusal appears.
	 */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
