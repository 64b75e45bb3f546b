/*
 * Edits the RUDDER_STOP profile item through one ProgresEx picker, shown under the rudder dynamic
 * title. onCreate sets the title, requests the profile with callback code 16 and attaches the
 * listener. The profile reply in handleMessage builds profileCreator, checks the bank, sets
 * basic-mode enablement and loads the range and value; afterwards each picker change updates the
 * item and is sent without waiting for a reply.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class RudderDynamicActivity extends BaseActivity {
	private final String TAG = RudderDynamicActivity.class.getSimpleName();
	/**
	 * Request tag for getProfile; handleMessage uses it to spot the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * Index 0 here pairs the view R.id.rudder_ff with item RUDDER_STOP and title rudder_dynamic;
	 * the pairing rests only on array position.
	 */
	private final String[] protocolCode = { "RUDDER_STOP" };
	private int[] formItems = { R.id.rudder_ff };
	private int[] formItemsTitle = { R.string.rudder_dynamic };

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_rudder_stop,
				TextUtils.concat("... → ", getString(R.string.advanced_button_text), " → ", getString(R.string.rudder_dynamic)));
		initGui();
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
	public void onResume() {
		super.onResume();
		// Any state other than 3 closes the screen instead of showing it.
		if (this.stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}

	/**
	 * Titles come from resources, so they are set before the profile arrives.
	 */
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			((ProgresEx) findViewById(formItems[i])).setTitle(formItemsTitle[i]);
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// Enabled unless basic mode is on and the profile marks this item as inactive in basic
			// mode.
			if (!getAppBasicMode() || !profileItem.isDeactiveInBasicMode()) {
				progressEx.setEnabled(true);
			} else {
				progressEx.setEnabled(false);
			}
		}
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx view, int newValue) {
			for (int i = 0; i < formItems.length; i++) {
				// Only the picker whose id matches an entry is written; the loop still checks
				// every entry.
				if (view.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					// When the name is not found no value is sent, but the write info bar has
					// already been shown.
					if (profileItem != null) {
						profileItem.setValue(newValue);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			// Runs after every picker change, matched or not.
			initDefaultValue();
		}
	};

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
			progressEx.setOnChangeListener(numberPicekrListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);
		// On an invalid profile the error is reported and neither range nor value is set.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// Min and max come from the profile, then the current value is placed without
			// notifying, so loading is kept apart from sending.
			progressEx.setRange(profileItem.getMinimum().intValue(), profileItem.getMaximum().intValue());
			progressEx.setCurrentNoNotify(profileItem.getValueInteger().intValue());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// A reply without the data key leaves the screen and the dialog untouched.
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		// Code 150 repeats the profile request and, with no break, also reaches the base class.
		case 150:
			initConfiguration();
		default:
			super.handleMessage(msg);
			break;
		}
		// All messages count as handled.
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
