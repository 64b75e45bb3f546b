package com.lanbelor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.lib.ChangeInProfile;
import com.lib.menu.Menu;


/**
 * The launcher: connects to the unit at the address in the settings, reads its profile as the
 * original profile and lists the top-level menu of the unit's mode.
 */
public class MainActivity extends BaseActivity {
	private final int PROFILE_CALL_BACK_CODE = 16;
	private boolean originalRead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.main, getTitle());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!PreferenceManager.getDefaultSharedPreferences(this).contains("wifi_ip")) {
			startActivity(new Intent(this, PrefsActivity.class));
		} else if (stabiProvider.getState() == 0) {
			originalRead = false;
			stabiProvider.connect();
		}
	}

	private void showMenu(DstabiProfile profile) {
		if (!profile.isValid()) {
			Toast.makeText(getApplicationContext(), R.string.damage_profile, Toast.LENGTH_LONG).show();
			return;
		}
		if (!originalRead) {
			originalRead = true;
			ChangeInProfile.getInstance().setOriginalProfile(profile);
			Globals.getInstance().setAppMode(profile.getMode());
		}
		checkBankNumber(profile);
		listMenu((ListView) findViewById(R.id.listMenu), Menu.getInstance().getItemForGroup(Menu.MENU_INDEX_MAIN));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			sendInSuccessDialog();
			if (msg.getData().containsKey("data")) showMenu(new DstabiProfile(msg.getData().getByteArray("data")));
			break;
		case 1:
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(stabiProvider.getState() == 3 ? R.drawable.green : R.drawable.red);
			break;
		case 3:
			sendInError(false);
			break;
		case 150:
			showDialogRead();
			stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
		return true;
	}
}
