/*
 * Shows and edits one on/off profile setting, GOVERNOR_ON, through a single checkbox. On create it
 * shows a read dialog and asks stabiProvider for the profile under callback code 16. handleMessage
 * then parses the returned bytes, sets the checkbox and enables or disables it. When the user
 * toggles the box, the listener writes that one item back without waiting for a reply. The lock
 * counter, shared by the parser and the listener, keeps checks set by code from being sent back.
 */
package com.lanbelor.heli.governorthr.governor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovernorOnActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private final String TAG = "PiroOptimalizationActivity";

	/**
	 * Tags the profile request so handleMessage can tell its reply apart from other messages.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	/**
	 * Parallel to formItems: the entry at index i names the profile item shown by the widget at
	 * index i.
	 */
	private final String[] protocolCode = { "GOVERNOR_ON" };

	private int[] formItems = { R.id.governor_on_id };

	// number of pending check changes made by code that the listener must skip
	private int lock = 0;

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (lock != 0) {
				lock--;
				return;
			} else {
				// Reached only when lock is zero, so the pre-decrement to minus one is clamped
				// back to zero.
				lock = Math.max(--lock, 0);
			}
			for (int i = 0; i < formItems.length; i++) {
				// Finds the protocol code for the clicked widget by matching its index in
				// formItems.
				if (buttonView.getId() == formItems[i]) {
					DstabiProfile.ProfileItem pItem = profileCreator
							.getProfileItemByName(protocolCode[i]);
					pItem.setValueFromCheckBox(isChecked);
					stabiProvider.sendDataNoWaitForResponce(pItem);
					showInfoBarWrite();
				}
			}

			initDefaultValue();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(
				R.layout.governor_on,
				TextUtils.concat("... → ", getString(R.string.governor_thr),
						" → ", getString(R.string.governor), " → ",
						getString(R.string.governor_mode)));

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

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			final CheckBox item = (CheckBox) findViewById(formItems[i]);
			item.setOnCheckedChangeListener(checkboxListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 3 = connected
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			// Any state other than 3 closes the screen at once.
			finish();
		}
	}

	@Override
	protected int getDefaultValueType() {
		
		return 2;
	}

	
	protected void initBasicMode(){
		for (int i = 0; i < formItems.length; i++) {

			CheckBox item = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator
					.getProfileItemByName(protocolCode[i]);
			
			// The box is disabled only when the app is in basic mode and the item is marked
			// inactive for that mode.
			item.setEnabled(!((getAppBasicMode()) && pItem . isDeactiveInBasicMode()));
			
		
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);
		// A damaged profile reports an error and returns before any widget is touched.
		if (profileCreator.isValid() == false) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		
		for (int i = 0; i < formItems.length; i++) {

			CheckBox item = (CheckBox) findViewById(formItems[i]);
			Boolean val = profileCreator.getProfileItemByName(protocolCode[i])
					.getValueForCheckBox();
			// setChecked fires the listener only on a real change, so lock is raised only then;
			// raising it otherwise would swallow the user's next toggle.
			if (item.isChecked() != val)
				lock++;
			item.setChecked(val);
						
			// This runs after initBasicMode, so these two profile values disable the box even if
			// basic mode left it enabled.
			if ((profileCreator.getProfileItemByName("RECEIVER").getValueInteger() < 67)
					|| (profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger() == 7))
		
			{
				
				item.setEnabled(false);
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// Replies without a data byte array are ignored.
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray(
						"data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		// Message 150 reads the profile again, then the base class handles the message too.
		case 150:
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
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
}
