/*
 * Shows one slider for the profile item STABI_INC, fills it from the device profile and sends each
 * user change back. onCreate sets up the slider, asks stabiProvider for the profile with callback
 * code 16 and attaches the listener. The profile arrives later in handleMessage, which parses it
 * in initGuiByProfileString. A warning block is visible whenever the value is below 131, both on
 * load and on every change.
 */
package com.lanbelor.aero.stabi;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiPichProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class StabiRescueInclinationActivity extends BaseActivity {

	private final String TAG = "LimitAilRangeActivity";

	private final int PROFILE_CALL_BACK_CODE = 16;

	/**
	 * Parallel to formItems and formItemsTitle; index i names the profile item behind slider
	 * formItems[i].
	 */
	private final String[] protocolCode = {"STABI_INC"};
	private int[] formItems = {R.id.rescue_inclination};
	private int[] formItemsTitle = {R.string.rescue_inclination};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.aero_rescue_inclination, TextUtils.concat(
				getTitle(), " → ", getString(R.string.stabi_button_text), " → ",
				getString(R.string.rescue_inclination)));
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
		// Any state other than 3 closes the screen; with state 3 the title icon turns green and
		// the default-value display is refreshed.
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			this.finish();
		}
	}

	/**
	 * Reads profileCreator, so it runs only after a valid profile has been parsed. A slider is
	 * disabled only in basic mode when its profile item is marked deactive in basic mode.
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
			item.setTranslate(new StabiPichProgressExTranslate());
			item.setOffset(-127);
			item.setRange(127, 137, 0, 10);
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
		// An invalid profile stops here with an error, and the slider gets no loaded value.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		int function = profileCreator.getProfileItemByName("AERO_ALT_FUNCTION")
				.getValueInteger();

		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			int value = profileCreator.getProfileItemByName(protocolCode[i])
					.getValueInteger();
			item.setCurrentNoNotify(value);
			// This replaces the enabled state initBasicMode set above: the slider is editable only
			// when AERO_ALT_FUNCTION is 66 or 67.
			item.setEnabled(function == 66 || function == 67);
			// Uses the same threshold of 131 as the change listener, so the warning matches the
			// value whether it was loaded or edited; for example 130 shows it and 131 hides it.
			if (value < 131) {
				showWarning(View.VISIBLE);
			} else {
				showWarning(View.INVISIBLE);
			}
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
				// Only the slider whose view id matches is written. The local profile item is
				// updated first, so profileCreator stays in step with what is sent to the device.
				if (progresPicker.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator
							.getProfileItemByName(protocolCode[i]);
					if (profileItem != null) {
						profileItem.setValue(newValue);
						if (newValue < 131) {
							showWarning(View.VISIBLE);
						} else {
							showWarning(View.INVISIBLE);
						}
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			initDefaultValue();
		}

	};

}
