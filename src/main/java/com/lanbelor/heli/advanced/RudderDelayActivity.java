/*
 * Edits the single RUDDER_DELAY value through one ProgresEx picker and sends each change to the
 * unit. onCreate first sets the picker title, then requests the profile with callback code 16 and
 * attaches the change listener. When handleMessage gets the profile bytes, initGuiByProfileString
 * builds profileCreator, applies basic-mode enablement and loads the item's range and current
 * value into the picker.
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

public class RudderDelayActivity extends BaseActivity {

	/**
	 * Passed to getProfile and matched in handleMessage to recognise the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final String[] protocolCode = { "RUDDER_DELAY" };
	private int[] formItems = { R.id.rudder_delay };
	/**
	 * Titles run parallel to formItems and protocolCode; all three arrays are matched by index.
	 */
	private int[] formItemsTitle = { R.string.rudder_delay };

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_rudder_delay, TextUtils.concat("... → ", getString(R.string.advanced_button_text), " → ",
				getString(R.string.rudder_delay)));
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
		// The screen stays open only in state 3; otherwise it finishes.
		if (this.stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressEx = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// Disables the picker only when basic mode is on and the item is inactive in basic
			// mode.
			if (!getAppBasicMode() || !profileItem.isDeactiveInBasicMode()) {
				progressEx.setEnabled(true);
			} else {
				progressEx.setEnabled(false);
			}
		}
	}

	/**
	 * Sets only the titles, so it can run before any profile data exists.
	 */
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			((ProgresEx) findViewById(formItems[i])).setTitle(formItemsTitle[i]);
		}
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx view, int newValue) {
			for (int i = 0; i < formItems.length; i++) {
				// The view id selects index i, which in turn selects the profile item to update.
				if (view.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					// A missing item is skipped, though showInfoBarWrite has already run and
					// initDefaultValue still runs after the loop.
					if (profileItem != null) {
						profileItem.setValue(newValue);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			initDefaultValue();
		}
	};

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx p = (ProgresEx) findViewById(formItems[i]);
			p.setOnChangeListener(numberPicekrListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);
		// A damaged profile stops here, leaving the picker with its title only and no range or
		// value.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx p = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// The range comes from the profile item before the value, and setCurrentNoNotify is
			// used rather than the listener-driven path that writes to the unit.
			p.setRange(profileItem.getMinimum().intValue(), profileItem.getMaximum().intValue());
			p.setCurrentNoNotify(profileItem.getValueInteger().intValue());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// Without the data key nothing is loaded and the success dialog is not called.
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		// Code 150 requests a fresh profile and falls through so the base class also handles the
		// message.
		case 150:
			initConfiguration();
		default:
			super.handleMessage(msg);
			break;
		}
		// Always reports the message as handled.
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
