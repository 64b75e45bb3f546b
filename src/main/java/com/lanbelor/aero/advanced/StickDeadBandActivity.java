/*
 * Shows one ProgresEx value picker tied to the profile item "AERO_STICK_DB". On create it sets the
 * picker's title, requests the profile under callback code 0x10 and registers the change listener.
 * When the profile bytes arrive in handleMessage, they are parsed, the picker's range is taken
 * from the item's minimum and maximum, and its value is set through setCurrentNoNotify. When the
 * user changes the picker, the new value is written to the matching item and sent without waiting
 * for a response. Unlike the checkbox screen, no counter is kept to filter out changes made by the
 * load.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class StickDeadBandActivity extends BaseActivity {

	private final String TAG = "StickDeadBandActivity";
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	private final String[] protocolCode = new String[] { "AERO_STICK_DB" };

	/**
	 * formItems, formItemsTitle and protocolCode are parallel arrays indexed together, so they
	 * must keep the same length and order.
	 */
	private int[] formItems = new int[] { R.id.stick_db };
	private int[] formItemsTitle = new int[] { R.string.stick_deadband };

	public StickDeadBandActivity() {
		super();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(
				R.layout.advanced_stick_deathband,
				TextUtils.concat("... \u2192 ", getString(R.string.advanced_button_text), " \u2192 ",
						getString(R.string.stick_deadband)));
		initGui();
		initConfiguration();
		delegateListener();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#getFormItems()
	 */
	@Override
	public int[] getFormItems() {
		return formItems;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#getProtocolCode()
	 */
	@Override
	public String[] getProtocolCode() {
		return protocolCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Any provider state other than 3 closes the screen instead of showing the green status
		// image.
		if (stabiProvider.getState() == 3) {
			ImageView iv = ((ImageView) findViewById(R.id.image_title_status));
			iv.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx pe = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pi = profileCreator.getProfileItemByName(protocolCode[i]);
			// A picker is disabled only when the app is in basic mode and the item is marked
			// inactive for basic mode. It reads profileCreator, so it runs after parsing.
			pe.setEnabled(!(getAppBasicMode() && pi.isDeactiveInBasicMode()));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx pc = (ProgresEx) findViewById(formItems[i]);
			pc.setTitle(formItemsTitle[i]);
		}
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx pc = (ProgresEx) findViewById(formItems[i]);
			pc.setOnChangeListener(numberPicekrListener);
		}

	}

	/**
	 * Matches the changed picker to its item by view id. The write info bar is shown before the
	 * item lookup, so it appears even when no item is found.
	 */
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx progres, int value) {
			for (int i = 0; i < formItems.length; i++) {
				if (progres.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					// If the profile has no item of that name, the value is neither stored nor
					// sent.
					if (item != null) {
						item.setValue(value);
						stabiProvider.sendDataNoWaitForResponce(item);
					}
				}
			}
			initDefaultValue();
		}
	};

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);
		// An invalid profile reports an error and returns before the range or value is applied, so
		// the picker keeps its previous state.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progres = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem proto = profileCreator.getProfileItemByName(protocolCode[i]);
			// Bounds come from the profile item, not from the layout, so the allowed range follows
			// whatever profile the unit returns.
			progres.setRange(proto.getMinimum(), proto.getMaximum());
			progres.setCurrentNoNotify(proto.getValueInteger());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#handleMessage(android.os.Message)
	 */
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
		// Re-requests the profile, then falls through so the base class also handles message 150.
		case 150:
			initConfiguration();
			// falls through to the default handling
		default:
			super.handleMessage(msg);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

}
