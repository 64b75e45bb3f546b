/*
 * Shows one slider for the profile item STABI_THR, fills it from the device profile and sends each
 * user change straight back. onCreate sets the slider's translate and title, requests the profile
 * with callback code 16 and attaches the listener. handleMessage passes the returned bytes to
 * initGuiByProfileString, which parses and validates them into profileCreator. The parallel arrays
 * formItems, formItemsTitle and protocolCode tie slider i to its profile item, and later changes
 * edit that item in place before sending it.
 */
package com.lanbelor.aero.stabi;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.AeroSensorGainProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class StabiRescueThrottleActivity extends BaseActivity {

	private final String TAG = "LimitAilRangeActivity";

	private final int PROFILE_CALL_BACK_CODE = 16;

	/**
	 * Index i matches formItems[i] and formItemsTitle[i]; the listener and the loader both look up
	 * items through this pairing.
	 */
	private final String[] protocolCode = {"STABI_THR"};
	private int[] formItems = {R.id.rescue_throttle};
	private int[] formItemsTitle = {R.string.rescue_throttle};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.aero_rescue_throttle, TextUtils.concat(
				getTitle(), " → ", getString(R.string.stabi_button_text), " → ",
				getString(R.string.rescue_throttle)));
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
		// With state 3 the title icon goes green and the default-value display is refreshed; any
		// other state finishes the activity.
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			this.finish();
		}
	}

	/**
	 * Must run after profileCreator holds a valid profile. Its result is kept, because the loader
	 * ANDs item.isEnabled() into its own check.
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator
					.getProfileItemByName(protocolCode[i]);
			item.setEnabled(!(getAppBasicMode()
					&& profileItem.isDeactiveInBasicMode()));
		}
	}

	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setTranslate(new AeroSensorGainProgressExTranslate());
			item.setTitle(formItemsTitle[i]);
		}
	}
	
	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setOnChangeListener(numberPicekrListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] profileData) {
		profileCreator = new DstabiProfile(profileData);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		// checkBankNumber and initBasicMode run only for a valid profile, since the early return
		// above skips them.
		checkBankNumber(profileCreator);
		initBasicMode();
		int function = profileCreator.getProfileItemByName("AERO_ALT_FUNCTION")
				.getValueInteger();
		// Read once per load. A later change to the throttle channel shows only after the profile
		// is requested again, for example through message 150.
		int channelThrottle = profileCreator.getProfileItemByName("CHANNELS_THT")
				.getValueInteger();

		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setCurrentNoNotify(profileCreator.getProfileItemByName(protocolCode[i])
					.getValueInteger());
			// Editable only when AERO_ALT_FUNCTION is 66 or 67 and CHANNELS_THT is not 7, and
			// basic mode (initBasicMode above) allows it.
			item.setEnabled(item.isEnabled() && (function == 66 || function == 67) && channelThrottle != 7);
		}
	}
	
	private void showWarning(int visible) {
		findViewById(R.id.warning_header).setVisibility(visible);
		findViewById(R.id.warning).setVisibility(visible);
	}

	// ==========================================================================================
	// HANDLE MESSAGE
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// Without a data entry nothing is loaded and sendInSuccessDialog is not called.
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

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx progresPicker, int newValue) {
			for (int i = 0; i < formItems.length; i++) {
				// Matches the changed slider by view id. A missing profile item is skipped, so
				// nothing is sent for it.
				if (progresPicker.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator
							.getProfileItemByName(protocolCode[i]);
					if (profileItem != null) {
						profileItem.setValue(newValue);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			// Called after every change, whether or not a slider matched.
			initDefaultValue();
		}

	};

}
