/*
 * Tests the app's shell under Robolectric against a UnitConnection's unit. It covers the
 * launcher's connect, menu and favourites per mode, its reread when it comes to the front, the
 * settings, favourites added by a long press, bank changes from detail and list screens, basic
 * mode, the original-value marks with the profile diff, and how failures are reported. Each test
 * opens its own connection in the field below. Screens that read a profile are opened through
 * open, which waits for the read dialog to close before the test looks at values.
 */
package com.lanbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorririx.Globals;
import com.lanbelor.heli.advanced.AdvancedActivity;
import com.lanbelor.heli.advanced.ColDirectionActivity;
import com.lanbelor.heli.advanced.GeometryAngleActivity;
import com.lanbelor.heli.advanced.RudderDelayActivity;
import com.lanbelor.heli.advanced.expert.ExpertActivity;
import com.lanbelor.heli.general.geolink.GeoLinkInfoActivity;
import com.lanbelor.unit.UnitStandIn;
import com.lib.ChangeInProfile;
import com.lib.menu.Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's shell: start, settings, lists, favourites, banks, basic mode, original values, errors. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class ShellTest {
	/**
	 * Closed after each test. A test that closes its own connections sets this to null so they are
	 * not closed twice.
	 */
	private UnitConnection connection;

	@After
	public void close() throws Exception {
		if (connection != null) connection.close();
	}

	private <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		Screens.read();
		return activity;
	}

	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The drawable of the title's changed mark. */
	private static int changedMark(Activity screen) {
		// Gives the resource id the mark's drawable was created from, for comparing with
		// R.drawable.equals or R.drawable.not_equal.
		return shadowOf(((ImageView) screen.findViewById(R.id.image_title_saved)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theLauncherConnectsAndListsTheTopLevelAndTheFavouritesOfTheUnitsMode() throws Exception {
		Globals.getInstance().setAppMode(0);
		// Stores the first entry of the advanced group as a favourite, keyed and valued by its
		// item id, so it belongs to mode 0's lists only.
		int heliFavourite = Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_ADVANCED)[0];
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_favourites", 0).edit()
				.putInt(String.valueOf(heliFavourite), heliFavourite).commit();
		for (int mode = 0; mode < 2; mode++) {
			connection = new UnitConnection(mode);
			// The provider is disconnected, the app mode set to the other mode and the original
			// profile cleared. The launcher must then connect, take the unit's mode and read its
			// profile itself for the asserts below to pass.
			connection.provider.disconnect();
			Globals.getInstance().setAppMode(1 - mode);
			ChangeInProfile.getInstance().setOriginalProfile(null);
			MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView menu = (ListView) launcher.findViewById(R.id.listMenu);
			UnitConnection.waitFor(() -> menu.getAdapter() != null);
			assertEquals(mode, Globals.getInstance().getAppMode());
			assertEquals(Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_MAIN).length, menu.getAdapter().getCount());
			assertEquals(mode, ChangeInProfile.getInstance().getOriginalProfile().getMode());
			// The stored favourite is listed in mode 0 and hidden in mode 1.
			assertEquals(1 - mode, ((ListView) launcher.findViewById(R.id.leftMenu)).getAdapter().getCount());
			shadowOf(menu).performItemClick(0);
			assertEquals(Menu.getInstance().getItem(Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_MAIN)[0])
					.getActivity().getName(), next(launcher).getComponent().getClassName());
			connection.close();
		}
		connection = null;
	}

	/** Back at the front while connected, the launcher reads the profile again: menu, bank and changed mark. */
	@Test
	public void theLauncherReadsTheProfileAgainWhenItComesToTheFront() throws Exception {
		connection = new UnitConnection(0);
		// With the unit silent, the launcher reports connection_error and builds no menu.
		connection.unit.setSilent(true);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		UnitConnection.waitFor(() -> getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		ListView menu = (ListView) launcher.get().findViewById(R.id.listMenu);
		assertNull(menu.getAdapter());

		connection.unit.setSilent(false);
		launcher.pause();
		// With the launcher paused and no handler set, the bank change and the changed
		// RUDDER_DELAY happen unseen. Only the reread on resume can show bank 3 and the not_equal
		// mark.
		connection.provider.setHandler(null);
		connection.provider.changeBank(2);
		UnitConnection.waitFor(() -> connection.unit.getBank() == 2);
		connection.unit.set("RUDDER_DELAY", connection.unit.get("RUDDER_DELAY") + 1);
		launcher.resume();
		UnitConnection.waitFor(() -> menu.getAdapter() != null);
		// The title shows the bank index plus one, so bank 2 reads as 3.
		assertEquals(getString(R.string.bank_short_code) + "3",
				((TextView) launcher.get().findViewById(R.id.title_banks)).getText());
		assertEquals(R.drawable.not_equal, changedMark(launcher.get()));
	}

	@Test
	public void withoutAnAddressTheLauncherOpensTheSettingsWhichHoldAddressFolderAndBasicMode() {
		// Clearing every preference removes the address, which makes the launcher start
		// PrefsActivity.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(PrefsActivity.class.getName(), next(launcher).getComponent().getClassName());
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		for (String key : new String[] { "wifi_ip", "wifi_port", "main_dir", "basic_mode" }) {
			assertNotNull(key, prefs.findPreference(key));
		}
	}

	/** The launcher's options menu opens the settings; back on the launcher a changed address is linked. */
	@Test
	public void theLaunchersSettingsItemOpensTheSettingsAndANewAddressIsUsed() throws Exception {
		connection = new UnitConnection(0);
		ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
		RoboMenu options = new RoboMenu();
		launcher.get().onCreateOptionsMenu(options);
		// Selects the options item whose title is the settings string, as a tap on it would.
		for (int i = 0; i < options.size(); i++) {
			if (getString(R.string.settings).equals(options.getItem(i).getTitle().toString())) {
				launcher.get().onOptionsItemSelected(options.getItem(i));
			}
		}
		assertEquals(PrefsActivity.class.getName(), next(launcher.get()).getComponent().getClassName());
		UnitStandIn aero = new UnitStandIn(1).start();
		try {
			// Points the settings at a mode-1 unit on a new port. After pause and resume, the app
			// mode turning 1 shows the launcher connected to the new address.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("wifi_port", String.valueOf(aero.getPort())).commit();
			launcher.pause().resume();
			UnitConnection.waitFor(() -> Globals.getInstance().getAppMode() == 1);
		} finally {
			// The second unit is closed even when the wait fails.
			aero.close();
		}
	}

	@Test
	public void aListOpensItsScreenAndALongPressAddsAFavouriteThatTheSlideOutListOpens() throws Exception {
		connection = new UnitConnection(0);
		AdvancedActivity advanced = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
		ListView list = (ListView) advanced.findViewById(R.id.listMenu);
		shadowOf(list).performItemClick(0);
		assertEquals(ColDirectionActivity.class.getName(), next(advanced).getComponent().getClassName());

		// A long press on row 0 followed by the dialog's positive button adds that row as a
		// favourite.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		advanced.findViewById(R.id.leftMenuOptionMenu).performClick();
		// The slide-out list holds the new favourite here and on another screen, and tapping it
		// opens the same screen as the row.
		assertEquals(1, ((ListView) advanced.findViewById(R.id.leftMenu)).getAdapter().getCount());
		ExpertActivity expert = Robolectric.buildActivity(ExpertActivity.class).setup().get();
		ListView favourites = (ListView) expert.findViewById(R.id.leftMenu);
		assertEquals(1, favourites.getAdapter().getCount());
		shadowOf(favourites).performItemClick(0);
		assertEquals(ColDirectionActivity.class.getName(), next(expert).getComponent().getClassName());
	}

	@Test
	public void aBankChangeRunsTheHooksAndReloadsTheNewBanksValues() throws Exception {
		connection = new UnitConnection(0);
		int factory = connection.unit.get("GEOMETRY");
		// The unit's GEOMETRY differs from the factory value before the screen reads it.
		connection.unit.set("GEOMETRY", factory + 1);
		GeometryAngleActivity screen = open(GeometryAngleActivity.class);
		// Opening the screen has left the unit's servo mode at 3.
		assertEquals(3, connection.unit.getServoMode());
		screen.findViewById(R.id.title_banks).performClick();
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing entry 1 switches to bank 1. The wait requires both the app's active bank and
		// the unit's servo mode to be back at 3.
		shadowOf(chooser).clickOnItem(1);
		UnitConnection.waitFor(() -> Globals.getInstance().getActiveBank() == 1 && connection.unit.getServoMode() == 3);
		assertEquals(1, connection.unit.getBank());
		// The reloaded bank shows the factory GEOMETRY. Only the digits are compared, since the
		// slider text may hold more than the number.
		assertEquals(String.valueOf(factory), Screens.shown(screen, R.id.geom_6deg).replaceAll("[^0-9]", ""));
		assertEquals(getString(R.string.bank_short_code) + "2", ((TextView) screen.findViewById(R.id.title_banks)).getText());

		// A list screen reads no profile: it shows the active bank, and an acknowledged change makes the bank active.
		AdvancedActivity list = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
		assertEquals(getString(R.string.bank_short_code) + "2", ((TextView) list.findViewById(R.id.title_banks)).getText());
		// Changes from bank 1 to 2 and then back to 0, so both directions are checked on a list
		// screen.
		for (int bank : new int[] { 2, 0 }) {
			list.findViewById(R.id.title_banks).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(bank);
			UnitConnection.waitFor(() -> connection.unit.getBank() == bank && Globals.getInstance().getActiveBank() == bank);
			assertEquals(getString(R.string.bank_short_code) + (bank + 1), ((TextView) list.findViewById(R.id.title_banks)).getText());
		}

		// A screen that refuses bank changes opens no chooser.
		GeoLinkInfoActivity info = open(GeoLinkInfoActivity.class);
		// An unchanged latest dialog proves no chooser opened.
		Dialog before = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.title_banks).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void basicModeDisablesTheFlaggedItems() throws Exception {
		connection = new UnitConnection(0);
		// Basic mode disables geom_6deg but leaves col_direction enabled.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("basic_mode", true).commit();
		assertFalse(open(GeometryAngleActivity.class).findViewById(R.id.geom_6deg).isEnabled());
		assertTrue(open(ColDirectionActivity.class).findViewById(R.id.col_direction).isEnabled());
	}

	@Test
	public void theOriginalValueShowsBesideTheItemAndTheProfileDiffListsAChange() throws Exception {
		connection = new UnitConnection(0);
		ColDirectionActivity direction = open(ColDirectionActivity.class);
		CheckBox box = (CheckBox) direction.findViewById(R.id.col_direction);
		TextView original = (TextView) direction.findViewById(R.id.col_direction_default);
		String before = original.getText().toString();
		assertEquals(R.drawable.equals, changedMark(direction));
		box.performClick();
		// Waits until the unit holds the box's new state as COLPITCH_REV, then checks that the
		// original value's text is unchanged while the title mark turns not_equal.
		UnitConnection.waitFor(() -> connection.unit.get("COLPITCH_REV") == (box.isChecked() ? 1 : 0));
		assertEquals(before, original.getText().toString());
		assertEquals(R.drawable.not_equal, changedMark(direction));

		RudderDelayActivity delay = open(RudderDelayActivity.class);
		int was = connection.unit.get("RUDDER_DELAY");
		Screens.plus(delay, R.id.rudder_delay);
		UnitConnection.waitFor(() -> connection.unit.get("RUDDER_DELAY") == was + 1);
		// After one plus, the unit holds was + 1 and original_value still shows was.
		assertEquals(String.valueOf(was), Screens.text(delay, R.id.original_value));
		// Opens the profile_diff item. Its dialog must list both RUDDER_DELAY and COLPITCH_REV,
		// changed on the two screens.
		delay.onOptionsItemSelected(new RoboMenu().add(6, 55, 0, R.string.profile_diff));
		UnitConnection.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		String diff = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
		assertTrue(diff, diff.contains("RUDDER_DELAY") && diff.contains("COLPITCH_REV"));
		// The credits dialog names the author_name string.
		delay.onOptionsItemSelected(new RoboMenu().add(5, 5, 0, R.string.credits));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
				.contains(getString(R.string.author_name)));
	}

	@Test
	public void aDamagedProfileATimeOutAndALostConnectionAreReportedAndTheScreenCloses() throws Exception {
		connection = new UnitConnection(0);
		// A damaged profile makes the screen finish with the damage_profile toast.
		connection.unit.damageProfile();
		ActivityController<RudderDelayActivity> damaged = Robolectric.buildActivity(RudderDelayActivity.class).setup();
		UnitConnection.waitFor(() -> damaged.get().isFinishing());
		assertEquals(getString(R.string.damage_profile), ShadowToast.getTextOfLatestToast());
		connection.close();

		// The launcher reports a connection that fails, as the screens do.
		int deadPort;
		// The port of a socket opened and closed at once, so no unit listens on it.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			deadPort = closed.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("wifi_port", String.valueOf(deadPort)).commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		UnitConnection.waitFor(() -> getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));

		connection = new UnitConnection(0);
		// A unit that never answers makes the screen finish with connection_error.
		connection.unit.setSilent(true);
		ActivityController<RudderDelayActivity> silent = Robolectric.buildActivity(RudderDelayActivity.class).setup();
		UnitConnection.waitFor(() -> silent.get().isFinishing());
		assertEquals(getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
		connection.close();

		connection = new UnitConnection(0);
		RudderDelayActivity lost = open(RudderDelayActivity.class);
		// A dropped link closes the open screen and leaves the provider out of state 3.
		connection.unit.dropConnection();
		UnitConnection.waitFor(() -> lost.isFinishing());
		assertNotEquals(3, connection.provider.getState());
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
