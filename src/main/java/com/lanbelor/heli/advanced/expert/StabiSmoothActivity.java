/*
 * Edits one numeric profile setting through a ProgresEx picker. onCreate sets the picker title,
 * asks stabiProvider for the profile and attaches the change listener. The profile arrives in
 * handleMessage, where initGuiByProfileString parses it, sets enabling for basic mode and loads
 * the range and value from the item. Each change made in the picker is stored in the profile item
 * and sent with sendDataNoWaitForResponce, then initDefaultValue runs.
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

public class StabiSmoothActivity extends BaseActivity {
	private final String TAG = StickDeadBandActivity.class.getSimpleName();
	/**
	 * Request code given to getProfile; handleMessage recognises the profile reply by this
	 * msg.what.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * protocolCode, formItems and formItemsTitle are indexed together, so entry i of each
	 * describes the same setting.
	 */
	private final String[] protocolCode = { "STABI_SMOOTH" };
	private int[] formItems = { R.id.stabi_smooth };
	private int[] formItemsTitle = { R.string.stabi_smooth };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSlideMenu(R.layout.advanced_stabi_smooth, TextUtils.concat("... → ",
				getString(R.string.advanced_button_text), " → ",
				getString(R.string.advanced_expert), " → ",
				getString(R.string.stabi_smooth)));

		// initGui and delegateListener look views up by id, so they run after the layout id has
		// been handed to initSlideMenu.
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

		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);

			initDefaultValue();
		} else {
			finish();
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator
					.getProfileItemByName(protocolCode[i]);
			// Enabled unless the app is in basic mode and the item is marked deactivated in basic
			// mode; for example, basic mode with an unmarked item stays enabled.
			item.setEnabled(!getAppBasicMode()
					|| !profileItem.isDeactiveInBasicMode());
		}
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

		@Override
		public void onChanged(ProgresEx pickerView, int value) {
			for (int i = 0; i < formItems.length; i++) {
				if (pickerView.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem tmpItem = profileCreator
							.getProfileItemByName(protocolCode[i]);
					// Items missing from the profile are skipped, so nothing is sent for them,
					// though initDefaultValue still runs.
					if (tmpItem != null) {
						tmpItem.setValue(value);
						stabiProvider.sendDataNoWaitForResponce(tmpItem);
					}
				}
			}

			initDefaultValue();
		}

	};

	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			((ProgresEx) findViewById(formItems[i]))
					.setTitle(formItemsTitle[i]);
		}
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++)
			((ProgresEx) findViewById(formItems[i]))
					.setOnChangeListener(numberPicekrListener);
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] profileTab) {
		profileCreator = new DstabiProfile(profileTab);
		// A profile that fails isValid stops here, leaving the bank check, enabling and picker
		// values untouched.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}

		checkBankNumber(profileCreator);

		initBasicMode();

		for (int i = 0; i < formItems.length; i++) {
			ProgresEx tmpPicker = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem tmpItem = profileCreator
					.getProfileItemByName(protocolCode[i]);

			// The range comes from the item before its value is set, so the value is placed
			// against this profile's own bounds.
			tmpPicker.setRange(tmpItem.getMinimum(), tmpItem.getMaximum());
			tmpPicker.setCurrentNoNotify(tmpItem.getValueInteger());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle bundle = null;
		byte[] data = null;

		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			bundle = msg.getData();
			if (bundle.containsKey("data")) {
				data = bundle.getByteArray("data");
				initGuiByProfileString(data);

				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		// Code 150 fetches the profile again and also passes the message on to the base class.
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

	@Override
	protected int getDefaultValueType() {
		return 3;
	}
}
