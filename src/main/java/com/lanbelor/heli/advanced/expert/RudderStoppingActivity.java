/*
 * Screen for the two rudder stop values, RUDDER_STOP_CW and RUDDER_STOP_CCW, each on its own
 * ProgresEx picker. onCreate titles the pickers, requests the stabilizer profile with callback
 * code 16 and attaches one shared change listener. When handleMessage receives the profile bytes,
 * initGuiByProfileString parses them into profileCreator and loads each picker's enabled state,
 * range and value. Picker changes are written into the profile item and sent to the device without
 * waiting for a reply.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class RudderStoppingActivity extends BaseActivity {

	private final String TAG = RudderStoppingActivity.class.getSimpleName();
	/**
	 * Used both when requesting the profile and when recognising its reply in handleMessage.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_rudder_stopping, TextUtils.concat(
				"... \u2192 ", getString(R.string.advanced_button_text),
				" \u2192 ", getString(R.string.rudder_stopping)));
		initGui();
		initConfiguration();
		delegateListener();
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	/**
	 * Parallel arrays indexed together: entry 0 links RUDDER_STOP_CW to its view and title, entry
	 * 1 does the same for RUDDER_STOP_CCW.
	 */
	private final String[] protocolCode = { "RUDDER_STOP_CW", "RUDDER_STOP_CCW" };

	private int[] formItems = { R.id.rudder_stop_cw, R.id.rudder_stop_ccw };

	private int[] formItemsTitle = { R.string.rudder_stop_cw,
			R.string.rudder_stop_ccw };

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
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			// Reached only while the provider reports the connected state; any other state closes
			// the activity.
			final ImageView imageStatus = (ImageView) findViewById(R.id.image_title_status);
			imageStatus.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}

	private void initGui() {
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setTitle(formItemsTitle[i]);
		}
	}
	
	/**
	 * Needs profileCreator, so it is called from initGuiByProfileString after validation, never
	 * before a profile exists.
	 */
	protected void initBasicMode(){
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
			item.setEnabled( !(getAppBasicMode() && pItem.isDeactiveInBasicMode()) );
		}
    }

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx picker, int value) {
			// One listener serves both pickers: a change on R.id.rudder_stop_ccw matches i = 1 and
			// updates RUDDER_STOP_CCW. This relies on profileCreator having been set by a received
			// profile.
			for (int i = 0; i < formItems.length; ++i) {
				if (picker.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem pItem = profileCreator
							.getProfileItemByName(protocolCode[i]);
					if (pItem != null) {
						pItem.setValue(value);
						stabiProvider.sendDataNoWaitForResponce(pItem);
					}
				}
			}

			// Called after each change regardless of which picker fired.
			initDefaultValue();
		}
	};

	private void delegateListener() {
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setOnChangeListener(numberPicekrListener);
		}
	}

	/**
	 * The read dialog stays until the profile reply arrives as message 16; message 150 triggers
	 * this request again.
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/**
	 * A damaged profile stops here with an error, leaving the pickers as they were; valid profiles
	 * set each picker's range from the item's minimum and maximum before its value.
	 */
	private void initGuiByProfileString(byte[] profile) {
		profileCreator = new DstabiProfile(profile);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator
					.getProfileItemByName(protocolCode[i]);
			item.setRange(pItem.getMinimum().intValue(), pItem.getMaximum().intValue());
			item.setCurrentNoNotify(pItem.getValueInteger().intValue());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// Replies lacking the "data" key are dropped without the success dialog or default
			// refresh.
			if (msg.getData().containsKey("data")) {
				byte[] profile = msg.getData().getByteArray("data");
				initGuiByProfileString(profile);
				sendInSuccessDialog();
				initDefaultValue();
			}	
			break;
		// Message 150 reloads the profile and is then also handed to the base class.
		case 150:
			initConfiguration();
			super.handleMessage(msg);
			break;

		default:
			super.handleMessage(msg);
		}
		// Reports every message as handled.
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
