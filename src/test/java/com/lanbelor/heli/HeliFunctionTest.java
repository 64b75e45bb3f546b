package com.lanbelor.heli;

import static com.lanbelor.Screens.text;
import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.lanbelor.R;
import com.lanbelor.Screens;
import com.lanbelor.WithUnit;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HeliFunctionTest extends WithUnit {
	public HeliFunctionTest() {
		super(0);
	}

	/** The functions screen from its entry in the launcher's menu, once its profile is shown. */
	private Activity open() {
		Activity screen = Screens.open(connection, Menu.MENU_INDEX_MAIN, 0).get();
		Spinner first = (Spinner) screen.findViewById(R.id.function_1);
		int value = connection.unit.get("FUNCTION_1");
		waitFor(() -> first.getSelectedItemPosition() == value);
		return screen;
	}

	/** Selects position in a spinner as the user does, and waits until the unit holds value for item. */
	private void select(Activity screen, int id, int position, String item, int value) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		waitFor(() -> connection.unit.get(item) == value);
	}

	private static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsTheAssignmentsAndLiveOutputsAndSendsAChange() {
		connection.unit.set("FUNCTION_1", 3);
		connection.unit.set("FUNCTION_1_CHANEL", 1);
		connection.unit.set("FUNCTION_2", 6);
		connection.unit.set("FUNCTION_3", 8);
		connection.unit.setChannel(7, 170);
		connection.unit.setChannel(8, -340);
		connection.unit.setChannel(12, 340);
		Activity screen = open();
		assertEquals(1, ((Spinner) screen.findViewById(R.id.function_1_chanel)).getSelectedItemPosition());
		assertEquals(6, ((Spinner) screen.findViewById(R.id.function_2)).getSelectedItemPosition());
		// Channels 7..12 of the 11-bit diagnostic drive the bars: -340..340 as 0..200.
		ProgressBar first = (ProgressBar) screen.findViewById(R.id.function_1_progress);
		waitFor(() -> first.getProgress() == 150);
		assertEquals(0, ((ProgressBar) screen.findViewById(R.id.function_2_progress)).getProgress());
		assertEquals(200, ((ProgressBar) screen.findViewById(R.id.function_6_progress)).getProgress());
		// The unit's function values, as the selected function shows them.
		waitFor(() -> text(screen, R.id.function_1_progress_text).equals("75 %"));
		assertEquals("0 %", text(screen, R.id.function_2_progress_text));
		assertEquals("5.0 s", text(screen, R.id.function_3_progress_text));
		select(screen, R.id.function_4, 9, "FUNCTION_4", 9);
	}

	@Test
	public void pollsTheUnitOnlyWhileShown() {
		Screens.pollsOnlyWhileShown(connection, Screens.open(connection, Menu.MENU_INDEX_MAIN, 0),
				R.id.function_1_progress);
	}

	@Test
	public void refusesAFunctionTheModelLacksAndAChannelTheReceiverLacks() {
		connection.unit.setSerialModel(0xa0);
		connection.unit.set("RECEIVER", 0x41);
		connection.unit.set("FUNCTION_1", 5);
		connection.unit.set("FUNCTION_2", 7);
		connection.unit.set("FUNCTION_2_CHANEL", 1);
		Activity screen = open();
		// Function 21 needs a Pro, GT or GTR unit: the slot goes back to off.
		select(screen, R.id.function_1, 21, "FUNCTION_1", 0);
		assertEquals(0, ((Spinner) screen.findViewById(R.id.function_1)).getSelectedItemPosition());
		assertEquals(screen.getString(R.string.onlyPro), dialog());
		// A PWM receiver on a unit other than Pro has one function channel.
		select(screen, R.id.function_2_chanel, 2, "FUNCTION_2_CHANEL", 0);
		assertEquals(screen.getString(R.string.allowedPWMChannels), dialog());
	}

	@Test
	public void refusesToLeaveWhileTwoFunctionsOrABaseChannelShareAChannel() {
		connection.unit.set("CHANNELS_GAIN", 6);
		connection.unit.set("FUNCTION_1", 5);
		connection.unit.set("FUNCTION_1_CHANEL", 1);
		connection.unit.set("FUNCTION_2", 7);
		connection.unit.set("FUNCTION_2_CHANEL", 1);
		Activity screen = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Channel position 1 is channel 4, shown as 5.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(String.format(screen.getString(R.string.channelColision), "5"), dialog());
		// Position 2 is channel 6, which the gain channel holds.
		select(screen, R.id.function_2_chanel, 2, "FUNCTION_2_CHANEL", 2);
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(String.format(screen.getString(R.string.channelColision), "7"), dialog());
		select(screen, R.id.function_2_chanel, 3, "FUNCTION_2_CHANEL", 3);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
	}
}
