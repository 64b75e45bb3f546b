/*
 * Runs the launcher from onResume. With no saved address it opens the settings. With an address
 * that differs from the provider's, it clears the original profile and connects. When the provider
 * reports state 3, it asks for the profile again. The profile arrives later in handleMessage under
 * PROFILE_CALL_BACK_CODE, which builds a DstabiProfile and passes it to showMenu. showMenu keeps
 * the first valid profile as the original, sets the app mode in Globals and only then lists the
 * main group, because Menu picks its group table from that mode.
 */
package com.lanbelor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.lib.ChangeInProfile;
import com.lib.menu.Menu;


/**
 * The launcher: connects to the unit at the address in the settings, reads its profile as the
 * original profile and lists the top-level menu of the unit's mode. Each time it comes to the front
 * while connected it reads the profile again.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Passed to getProfile and matched against msg.what in handleMessage, where the profile reply
	 * is handled; it must not clash with the other message codes handled there (1, 3, 150).
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * Used as both group id and item id, but onOptionsItemSelected tests only the group id.
	 */
	private static final int SETTINGS = 8;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.main, getTitle());
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With no wifi_ip key at all, only the settings open and nothing connects; the address
		// check runs on the next resume.
		if (!prefs.contains("wifi_ip")) {
			startActivity(new Intent(this, PrefsActivity.class));
		} else if (!(prefs.getString("wifi_ip", "") + ":" + prefs.getString("wifi_port", ""))
				.equals(stabiProvider.getAddress())) {
			// Not linked, or linked to an address that the settings no longer name.
			ChangeInProfile.getInstance().setOriginalProfile(null);
			// The address is compared as the string ip + ":" + port. An empty port still yields
			// the trailing colon, so both parts must match exactly.
			stabiProvider.connect();
		} else if (stabiProvider.getState() == 3) {
			showDialogRead();
			stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
		}
	}

	private void showMenu(DstabiProfile profile) {
		// A damaged profile stops here, before it can be stored as the original or change the app
		// mode.
		if (!profile.isValid()) {
			Toast.makeText(getApplicationContext(), R.string.damage_profile, Toast.LENGTH_LONG).show();
			return;
		}
		// Only the first valid profile after a reconnect is kept; later reads on each resume leave
		// it unchanged.
		if (ChangeInProfile.getInstance().getOriginalProfile() == null) {
			ChangeInProfile.getInstance().setOriginalProfile(profile);
		}
		// This must precede listMenu: getItemForGroup reads this mode to choose between the heli
		// and aero group tables.
		Globals.getInstance().setAppMode(profile.getMode());
		fillFavourites();
		checkBankNumber(profile);
		listMenu((ListView) findViewById(R.id.listMenu), Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_MAIN));
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(SETTINGS, SETTINGS, 0, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getGroupId() == SETTINGS) {
			startActivity(new Intent(this, PrefsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			sendInSuccessDialog();
			// The success dialog is sent even when the reply carries no "data"; in that case the
			// menu is not rebuilt.
			if (msg.getData().containsKey("data")) showMenu(new DstabiProfile(msg.getData().getByteArray("data")));
			break;
		case 1:
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(stabiProvider.getState() == 3 ? R.drawable.green : R.drawable.red);
			if (stabiProvider.getState() != 3) sendInError(false);
			break;
		case 3:
			sendInError(false);
			break;
		case 150:
			// Re-reads the profile, then also lets the base class handle message 150.
			showDialogRead();
			stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
		// Every message, including those passed to the base class, is reported as handled.
		return true;
	}
}
