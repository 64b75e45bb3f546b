package com.lanbelor.aero;

import static com.lanbelor.UnitConnection.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lanbelor.R;
import com.lanbelor.UnitConnection;
import com.lanbelor.aero.general.ChannelsActivity;
import com.lib.menu.Menu;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Aero General (job 17) and Channels (job 18) against the unit stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AeroGeneralTest {
	UnitConnection c;

	@Before
	public void connect() throws Exception {
		c = new UnitConnection(1);
	}

	@After
	public void close() throws Exception {
		c.close();
	}

	/** Opens cls from its entry in the menu group, as the app's lists do. */
	static <T extends Activity> ActivityController<T> open(UnitConnection c, int group, Class<T> cls) {
		for (Integer i : Menu.getInstance().getItemForGroup(group)) {
			if (Menu.getInstance().getItem(i).getActivity() == cls) return show(c, cls, new Intent());
		}
		fail(cls + " not in the menu");
		return null;
	}

	/** Opens the screen the last click started. */
	static <T extends Activity> ActivityController<T> next(UnitConnection c, Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return show(c, cls, intent);
	}

	/** The unit answers once the screen is drawn, as a unit over the air does. */
	private static <T extends Activity> ActivityController<T> show(UnitConnection c, Class<T> cls, Intent intent) {
		synchronized (c.unit) {
			return Robolectric.buildActivity(cls, intent).setup();
		}
	}

	/** Waits for condition, then lets the views report what the code selected meanwhile. */
	static void until(BooleanSupplier condition) {
		waitFor(condition);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	@Test
	public void generalShowsAndSendsPosition() {
		c.unit.set("AERO_POSITION", 5);
		GeneralActivity a = open(c, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.aero_position_select_id).getSelectedItemPosition() == 5);
		ImageView preview = (ImageView) a.findViewById(R.id.position_preview);
		assertEquals(R.drawable.pos_left_b, shadowOf(preview.getDrawable()).getCreatedFromResId());
		spinner(a, R.id.aero_position_select_id).setSelection(2);
		until(() -> c.unit.get("AERO_POSITION") == 2);
		assertEquals(R.drawable.pos_bottom_f, shadowOf(preview.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void receiverChangeRestoresChannelsAndFunctions() {
		c.unit.set("AERO_POSITION", 1);
		c.unit.set("RECEIVER", 65);
		c.unit.set("CHANNELS_THT", 5);
		c.unit.set("AERO_CHANNELS_GAIN", 7);
		c.unit.set("AERO_FUNCTION_1", 2);
		c.unit.set("AERO_FUNCTION_1_CHANEL", 1);
		c.unit.set("ESC_TELEM", 1);
		GeneralActivity a = open(c, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.aero_position_select_id).getSelectedItemPosition() == 1);
		// Spektrum puts throttle on channel 0
		spinner(a, R.id.receiver_select_id).setSelection(2);
		until(() -> c.unit.get("ESC_TELEM") == 0);
		assertEquals(67, c.unit.get("RECEIVER"));
		String[] names = { "CHANNELS_THT", "CHANNELS_AIL", "CHANNELS_ELE", "AERO_CHANNELS_RUD", "AERO_CHANNELS_GAIN",
				"AERO_CHANNELS_PITH", "CHANNELS_BANK", "AERO_FUNCTION_1", "AERO_FUNCTION_1_CHANEL" };
		int[] spektrum = { 0, 1, 2, 3, 4, 7, 7, 0, 0 };
		for (int i = 0; i < names.length; i++) assertEquals(names[i], spektrum[i], c.unit.get(names[i]));
		assertTrue(a.findViewById(R.id.throttle).isEnabled());
		// any other receiver leaves throttle unassigned, which disables the Throttle button
		spinner(a, R.id.receiver_select_id).setSelection(1);
		until(() -> c.unit.get("CHANNELS_THT") == 7);
		assertEquals(66, c.unit.get("RECEIVER"));
		assertFalse(a.findViewById(R.id.throttle).isEnabled());
	}

	@Test
	public void flyingWingResetsFunctionThree() {
		// Function 1 at its last position does not stop the check of the others.
		c.unit.set("AERO_FUNCTION_1", 10);
		c.unit.set("AERO_FUNCTION_3", 3);
		c.unit.set("AERO_FUNCTION_3_CHANEL", 2);
		c.unit.set("AERO_FUNCTION_2", 4);
		c.unit.set("AERO_FUNCTION_2_CHANEL", 1);
		GeneralActivity a = open(c, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(a, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		spinner(a, R.id.aero_model_select_id).setSelection(1);
		until(() -> c.unit.get("AERO_FUNCTION_3_CHANEL") == 0);
		assertEquals(66, c.unit.get("TYPE"));
		assertEquals(0, c.unit.get("AERO_FUNCTION_3"));
		assertEquals(10, c.unit.get("AERO_FUNCTION_1"));
		assertEquals(4, c.unit.get("AERO_FUNCTION_2"));
		assertEquals(1, c.unit.get("AERO_FUNCTION_2_CHANEL"));
	}

	@Test
	public void channelsOpenFromGeneralAndSend() {
		c.unit.set("CHANNELS_BANK", 5);
		GeneralActivity g = open(c, Menu.MENU_INDEX_MAIN, GeneralActivity.class).get();
		until(() -> spinner(g, R.id.receiver_select_id).getSelectedItemPosition() == 3);
		g.findViewById(R.id.channels).performClick();
		ChannelsActivity a = next(c, g, ChannelsActivity.class).get();
		until(() -> spinner(a, R.id.bank_select_id).getSelectedItemPosition() == 5);
		spinner(a, R.id.aile_select_id).setSelection(4);
		until(() -> c.unit.get("CHANNELS_AIL") == 4);
		assertEquals(5, c.unit.get("CHANNELS_BANK"));
	}
}
