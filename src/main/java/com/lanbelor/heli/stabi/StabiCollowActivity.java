/*
 * Edits one stabilizer profile value, the collective setting, through a ProgresEx slider. On
 * create it labels the slider, attaches the change listener and asks the provider for the whole
 * profile. The reply comes back through handleMessage and is parsed into profileCreator. That
 * profile then fills the slider, applies the basic-mode and alt-function locks and toggles the
 * warning views. Each slider change writes the new number into the matching profile item and sends
 * it without waiting for a response.
 */
package com.lanbelor.heli.stabi;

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

public class StabiCollowActivity extends BaseActivity {

	private final String TAG = "SenzorActivity";
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	/**
	 * Index i here matches index i in formItems and formItemsTitle, so adding a control means
	 * adding an entry to all three arrays at the same position.
	 */
	private final String[] protocolCode = { "STABI_COLLOW" };

	private int[] formItems = { R.id.stabi_collow };
	private int[] formItemsTitle = { R.string.stabi_collow };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.stabi_collow,
				TextUtils.concat(getTitle(), " \u2192 ",
						getString(R.string.stabi_button_text),
						" \u2192 ",
						getString(R.string.stabi_collow)));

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
		// state 3 = connected
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			// Any provider state other than connected closes the screen.
			finish();
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progresEx = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pi = profileCreator.getProfileItemByName(protocolCode[i]);
			// A control is disabled only when the app is in basic mode and the item is marked
			// deactive in basic mode. In every other case it is enabled.
			progresEx.setEnabled(!(getAppBasicMode() && pi.isDeactiveInBasicMode()));
		}
	}

	/** init gui */
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progresEx = (ProgresEx) findViewById(formItems[i]);
			progresEx.setTranslate(new StabiPichProgressExTranslate());
			progresEx.setTitle(formItemsTitle[i]);
		}
	}

	/** delegate listener */
	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progresEx = (ProgresEx) findViewById(formItems[i]);
			progresEx.setOnChangeListener(numberPicekrListener);
		}
	}

	/**
	 * Finds which control fired by matching its view id against formItems. It then stores the
	 * number in that profile item, so profileCreator matches what was sent. An item name missing
	 * from the profile gives null and is skipped without sending.
	 */
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

		@Override
		public void onChanged(ProgresEx view, int number) {
			for (int i = 0; i < formItems.length; i++) {
				if (view.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem pi = profileCreator.getProfileItemByName(protocolCode[i]);
					if (pi != null) {
						pi.setValue(number);
						// values above 60 show the safety warning
						if (number > 60) {
							showWarning(View.VISIBLE);
						} else {
							showWarning(View.INVISIBLE);
						}
						stabiProvider.sendDataNoWaitForResponce(pi);
					}
				}
			}
			// Runs after every change, even when no form item matched the view.
			initDefaultValue();
		}
	};

	private void initConfiguration() {
		showDialogRead();
		// The reply arrives in handleMessage with what equal to PROFILE_CALL_BACK_CODE.
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/** inicialization form by string */
	private void initGuiByProfileString(byte[] bytes) {
		// Replaces the whole profile with one parsed from the received bytes. Invalid data reports
		// a damaged profile and leaves the controls unfilled.
		profileCreator = new DstabiProfile(bytes);
		if (profileCreator.isValid()) {
			checkBankNumber(profileCreator);
			initBasicMode();
			for (int i = 0; i < formItems.length; i++) {
				ProgresEx progresEx = (ProgresEx) findViewById(formItems[i]);
				DstabiProfile.ProfileItem pi = profileCreator.getProfileItemByName(protocolCode[i]);
				// Sets the slider through setCurrentNoNotify rather than through the listener path
				// that sends data to the device.
				progresEx.setCurrentNoNotify(pi.getValueInteger());

				if (pi.getValueInteger() > 60) {
					showWarning(View.VISIBLE);
				} else {
					showWarning(View.INVISIBLE);
				}

				// these alternative functions disable the collective setting
				if(profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 65 
						|| profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 68 
						|| profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 69 
						|| profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 70 
						|| profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 71 
						|| profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() == 72) {
					// This check runs after initBasicMode, so a matching alt function disables the
					// slider even if basic mode left it enabled. Nothing here re-enables it.
					progresEx.setEnabled(false);
				}
			}
		} else {
			errorInActivity(R.string.damage_profile);
		}
	}

	private void showWarning(int type) {
		findViewById(R.id.warning_header).setVisibility(type);
		findViewById(R.id.warning).setVisibility(type);
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case PROFILE_CALL_BACK_CODE :
				// A reply without a "data" entry is ignored.
				if (msg.getData().containsKey("data")) {
					initGuiByProfileString(msg.getData().getByteArray("data"));
					sendInSuccessDialog();
					initDefaultValue();
				}
				break;
			case 150 :
				// For this message the profile is read again before the base class handles the
				// same message.
				initConfiguration();
				super.handleMessage(msg);
				break;
			default :
				super.handleMessage(msg);
		}
		// Every message counts as handled, including those passed on to the base class.
		return true;
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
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
