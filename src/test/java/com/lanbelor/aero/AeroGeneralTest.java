package com.lanbelor.aero;

import static com.lanbelor.Screens.next;
import static com.lanbelor.Screens.open;
import static com.lanbelor.Screens.spinner;
import static com.lanbelor.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.lanbelor.R;
import com.lanbelor.WithUnit;
import com.lanbelor.aero.general.ChannelsActivity;
import com.lib.menu.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Aero General and Channels against the unit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeroGeneralTest extends WithUnit {
	public AeroGeneralTest() {
		super(1);
	}

	@Test
	public void generalShowsAndSendsPosition() {
		unit.set("AERO_POSITION", 5);
		GeneralActivity a = open(connection, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.aero_position_select_id).getSelectedItemPosition() == 5);
		ImageView preview = (ImageView) a.findViewById(R.id.position_preview);
		// Position 5 is expected with the pos_left_b preview and, after the change, position 2
		// with pos_bottom_f; the preview is checked by the resource it was made from.
		assertEquals(R.drawable.pos_left_b, shadowOf(preview.getDrawable()).getCreatedFromResId());
		spinner(a, R.id.aero_position_select_id).setSelection(2);
		until(() -> unit.get("AERO_POSITION") == 2);
		assertEquals(R.drawable.pos_bottom_f, shadowOf(preview.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void receiverChangeRestoresChannelsAndFunctions() {
		unit.set("AERO_POSITION", 1);
		unit.set("RECEIVER", 65);
		unit.set("CHANNELS_THT", 5);
		unit.set("AERO_CHANNELS_GAIN", 7);
		unit.set("AERO_FUNCTION_1", 2);
		unit.set("AERO_FUNCTION_1_CHANEL", 1);
		unit.set("ESC_TELEM", 1);
		GeneralActivity a = open(connection, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.aero_position_select_id).getSelectedItemPosition() == 1);
		// Spektrum puts throttle on channel 0
		spinner(a, R.id.receiver_select_id).setSelection(2);
		// ESC_TELEM falling from its preset 1 to 0 marks the receiver change as applied; RECEIVER
		// then holds 67 instead of the preset 65.
		until(() -> unit.get("ESC_TELEM") == 0);
		assertEquals(67, unit.get("RECEIVER"));
		// names and spektrum are parallel: each item's expected value after the change, whatever
		// it was preset to; function 1 and its channel end at 0.
		String[] names = { "CHANNELS_THT", "CHANNELS_AIL", "CHANNELS_ELE", "AERO_CHANNELS_RUD", "AERO_CHANNELS_GAIN",
				"AERO_CHANNELS_PITH", "CHANNELS_BANK", "AERO_FUNCTION_1", "AERO_FUNCTION_1_CHANEL" };
		int[] spektrum = { 0, 1, 2, 3, 4, 7, 7, 0, 0 };
		for (int i = 0; i < names.length; i++) assertEquals(names[i], spektrum[i], unit.get(names[i]));
		assertTrue(a.findViewById(R.id.throttle).isEnabled());
		// any other receiver leaves throttle unassigned, which disables the Throttle button
		spinner(a, R.id.receiver_select_id).setSelection(1);
		// Receiver position 1 stores 66, and CHANNELS_THT moves from 0 to 7.
		until(() -> unit.get("CHANNELS_THT") == 7);
		assertEquals(66, unit.get("RECEIVER"));
		assertFalse(a.findViewById(R.id.throttle).isEnabled());
	}

	@Test
	public void flyingWingResetsFunctionThree() {
		// Function 1 at its last position does not stop the check of the others.
		unit.set("AERO_FUNCTION_1", 10);
		// Function 3 and its channel are preset so the model change has something to clear;
		// function 2 and its channel are preset to show they are left alone.
		unit.set("AERO_FUNCTION_3", 3);
		unit.set("AERO_FUNCTION_3_CHANEL", 2);
		unit.set("AERO_FUNCTION_2", 4);
		unit.set("AERO_FUNCTION_2_CHANEL", 1);
		GeneralActivity a = open(connection, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		// Model position 1 stores TYPE 66, and it clears function 3 and its channel but leaves
		// functions 1 and 2 as they were.
		spinner(a, R.id.aero_model_select_id).setSelection(1);
		until(() -> unit.get("AERO_FUNCTION_3_CHANEL") == 0);
		assertEquals(66, unit.get("TYPE"));
		assertEquals(0, unit.get("AERO_FUNCTION_3"));
		assertEquals(10, unit.get("AERO_FUNCTION_1"));
		assertEquals(4, unit.get("AERO_FUNCTION_2"));
		assertEquals(1, unit.get("AERO_FUNCTION_2_CHANEL"));
	}

	@Test
	public void channelsOpenFromGeneralAndSend() {
		unit.set("CHANNELS_BANK", 5);
		GeneralActivity g = open(connection, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(g, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		// Channels is opened by the General screen's button, and next() returns the screen that
		// click started.
		g.findViewById(R.id.channels).performClick();
		ChannelsActivity a = next(connection, g, ChannelsActivity.class).get();
		until(() -> spinner(a, R.id.bank_select_id).getSelectedItemPosition() == 5);
		spinner(a, R.id.aile_select_id).setSelection(4);
		until(() -> unit.get("CHANNELS_AIL") == 4);
		assertEquals(5, unit.get("CHANNELS_BANK"));
	}
}
