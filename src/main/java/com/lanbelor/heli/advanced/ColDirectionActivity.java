/*
 * Shows one checkbox for the profile item COLPITCH_REV, sets it from the device profile and sends
 * the new value whenever the user toggles it. onCreate requests the profile with callback code 16
 * and attaches the listener, and handleMessage passes the returned bytes to
 * initGuiByProfileString. Setting the checkbox from the profile also fires the listener, so the
 * lock counter marks those programmatic changes and they are not sent back to the device.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ColDirectionActivity extends BaseActivity {

	private final String TAG = ColDirectionActivity.class.getSimpleName();

	private final int PROFILE_CALL_BACK_CODE = 16;

	private final String[] protocolCode = { "COLPITCH_REV" };
	private int[] formItems = { R.id.col_direction };

	// number of pending programmatic checkbox changes to ignore in the listener
	private int lock = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_col_direction, TextUtils.concat(
				"... → ", getString(R.string.col_direction)));
		initConfiguration();
		delegateListener();
	}

	@Override
	public int[] getFormItems() {
		return formItems;
	}

	@Override
	public String[] getProtocolCode() {
		return protocolCode;
	}
	
	@Override
	protected int getDefaultValueType() {
		return 2;
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox item = (CheckBox) findViewById(formItems[i]);
			item.setOnCheckedChangeListener(checkboxListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			this.finish();
		}

	}

	/**
	 * Needs a parsed profile. The checkbox is disabled only in basic mode when its item is marked
	 * deactive in basic mode.
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox item = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator
					.getProfileItemByName(protocolCode[i]);
			item.setEnabled(!(getAppBasicMode() && profileItem
					.isDeactiveInBasicMode()));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initGuiByProfileString(byte[] profileData) {
		profileCreator = new DstabiProfile(profileData);
		// On an invalid profile the checkbox is left as it is and lock is not changed.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();

		for (int i = 0; i < formItems.length; i++) {
			CheckBox item = (CheckBox) findViewById(formItems[i]);
			Boolean value = profileCreator.getProfileItemByName(protocolCode[i])
					.getValueForCheckBox();
			// setChecked fires the listener only when the state changes, so lock is raised only
			// then. For example, an unchecked box and a true value give lock 1, and the resulting
			// callback consumes it without sending.
			if (item.isChecked() != value)
				this.lock++;
			item.setChecked(value);
		}
	}

	// ==========================================================================================
	// HANDLE MESSAGE
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		case 150:
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// A pending programmatic change is consumed here: lock drops by one and nothing is
			// sent or refreshed.
			if (lock != 0) {
				lock--;
				return;
			}
			lock = Math.max(lock - 1, 0);
			for (int i = 0; i < formItems.length; i++) {
				// For a user toggle the profile item is updated, sent without waiting for a reply,
				// and the write info bar is shown.
				if (buttonView.getId() == formItems[i]) {
					DstabiProfile.ProfileItem item = profileCreator
							.getProfileItemByName(protocolCode[i]);
					item.setValueFromCheckBox(isChecked);
					stabiProvider.sendDataNoWaitForResponce(item);
					showInfoBarWrite();
				}
			}
			initDefaultValue();
		}

	};

}
