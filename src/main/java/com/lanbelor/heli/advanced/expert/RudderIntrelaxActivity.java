/*
 * Screen for one stabilizer profile value, RUDDER_IDECAY, shown on a ProgresEx picker and written
 * back to the device. onCreate sets the picker title, asks stabiProvider for the profile tagged
 * with callback code 16 and attaches the change listener. The profile bytes arrive later in
 * handleMessage, which parses them into profileCreator and sets the picker's enabled state, range
 * and value. Each picker change is stored in the matching profile item and sent without waiting
 * for a reply.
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

public class RudderIntrelaxActivity extends BaseActivity {

	private final String TAG = RudderIntrelaxActivity.class.getSimpleName();
	/**
	 * Tag passed to getProfile and matched in handleMessage, so the profile reply can be told
	 * apart from other messages.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_rudder_intrelax, TextUtils.concat(
				"... \u2192 ", getString(R.string.advanced_button_text),
				" \u2192 ", getString(R.string.rudder_intrelax)));

		initGui();
		initConfiguration();
		delegateListener();
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	/**
	 * protocolCode, formItems and formItemsTitle are parallel arrays: index i ties a profile item
	 * name to a view id and a title, so all three must keep the same length and order.
	 */
	private final String[] protocolCode = { "RUDDER_IDECAY" };

	private int[] formItems = { R.id.rudder_intrelax };

	private int[] formItemsTitle = { R.string.rudder_intrelax };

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
			// The activity finishes at once when not connected, so this branch is the only way the
			// screen stays open.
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
	 * A picker is disabled only when the app is in basic mode and its profile item is flagged as
	 * inactive there; it reads profileCreator, so it runs after a valid profile is parsed.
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
			// The firing picker is matched by view id to find its protocol code; the value goes
			// into the in-memory profile item and is sent straight away. profileCreator must
			// already hold a received profile.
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

			// Runs after every change, whether or not a picker matched.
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
	 * The answer arrives asynchronously as a message whose what is 16; this is also rerun on
	 * message 150.
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/**
	 * On an invalid profile the error is reported and the pickers keep their old state; otherwise
	 * each picker takes its range and current value from the item's limits.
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
			// A reply without a "data" byte array is ignored, so no success dialog is shown.
			if (msg.getData().containsKey("data")) {
				byte[] profile = msg.getData().getByteArray("data");
				initGuiByProfileString(profile);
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
		}
		// Every message is reported as handled, including those passed to the base class.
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
