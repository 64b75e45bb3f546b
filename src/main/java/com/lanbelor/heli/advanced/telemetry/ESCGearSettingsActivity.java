/*
 * Screen for two governor settings, GOVERNOR_DIVIDER and GOVERNOR_RATIO, on ProgresEx pickers that
 * read from and write to the stabilizer profile. onCreate sets titles and default ranges, requests
 * the profile with callback code 16 and attaches the listener; handleMessage passes the returned
 * bytes to initGuiByProfileString, which loads values and disables pickers based on other profile
 * settings. The ratio is a 16-bit value held in two profile items, GOVERNOR_RATIO for the low byte
 * and GOVERNOR_RATIOH for the high byte, split on write and joined on read.
 */
package com.lanbelor.heli.advanced.telemetry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovernorgearRatioProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ESCGearSettingsActivity extends BaseActivity {

	private final String TAG = ESCGearSettingsActivity.class.getSimpleName();
	/**
	 * Shared tag for the profile request and for recognising its reply in handleMessage.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.governor_gear_settings, TextUtils.concat(
				"... \u2192 ", getString(R.string.telemetry_button_text),
				" \u2192 ", getString(R.string.esc_gear)));
		initGui();
		initConfiguration();
		delegateListener();
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	/**
	 * Parallel arrays indexed together; GOVERNOR_RATIOH has no picker of its own and is handled
	 * only through the GOVERNOR_RATIO entry.
	 */
	private final String[] protocolCode = { "GOVERNOR_DIVIDER", "GOVERNOR_RATIO" };

	private int[] formItems = { R.id.governor_divider,
			R.id.governor_ratio };

	private int[] formItemsTitle = { R.string.governor_divider, R.string.governor_ratio };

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
			// Only reached in the connected state; otherwise the activity finishes.
			final ImageView imageStatus = (ImageView) findViewById(R.id.image_title_status);
			imageStatus.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}
	
	/**
	 * Sets the basic-mode enabled state; initGuiByProfileString calls it first, so the telemetry
	 * and receiver checks there can still disable a picker but never re-enable one.
	 */
	protected void initBasicMode(){
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
			item.setEnabled( !(getAppBasicMode() && pItem.isDeactiveInBasicMode()) );
		}
    }
	
	/**
	 * Ranges set here apply before any profile is loaded: the ratio picker gets 0..480, a step of
	 * 1 on press and 2 on long press, and a translate for its display, and the divider gets 1..32.
	 * Once a profile is loaded the ratio minimum becomes 20 while the divider range stays as set
	 * here.
	 */
	private void initGui() {
		for (int i = 0; i < formItems.length; ++i) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setTitle(formItemsTitle[i]);
			
			if (protocolCode[i].equals("GOVERNOR_RATIO")) {				
				item.setRange(0, 480);
				item.setStepPress(1);
				item.setStepLongPress(2);
				item.setTranslate(new GovernorgearRatioProgressExTranslate());
			} else {
				item.setRange(1, 32);
			}
		}
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx picker, int value) {
			for (int i = 0; i < formItems.length; ++i) {
				if (picker.getId() == formItems[i]) {
					showInfoBarWrite();
					
					// the ratio is split into a low byte and a high byte item
					if (protocolCode[i].equals("GOVERNOR_RATIO")) {
						DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
						if (pItem != null) {
							// Example: a value of 300 sends 300 & 0xFF = 44 to GOVERNOR_RATIO,
							// then 300 >> 8 = 1 to GOVERNOR_RATIOH. If either item is missing from
							// the profile, only that half is skipped.
							pItem.setValue(value & 0xFF);
							stabiProvider.sendDataNoWaitForResponce(pItem);
						}

						pItem = profileCreator.getProfileItemByName("GOVERNOR_RATIOH");
						if (pItem != null) {
							pItem.setValue(value >> 8);
							stabiProvider.sendDataNoWaitForResponce(pItem);
						}
					} else {
						DstabiProfile.ProfileItem pItem = profileCreator.getProfileItemByName(protocolCode[i]);
						if (pItem != null) {
							pItem.setValue(value);
							stabiProvider.sendDataNoWaitForResponce(pItem);
						}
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
	 * The reply arrives asynchronously as message 16; message 150 repeats this request.
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/**
	 * An invalid profile is reported and loading stops, so neither picker is updated.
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
			
			// Reassembled as low + (high << 8), for example 44 + (1 << 8) = 300; the upper limit
			// comes from the low-byte item's maximum.
			if (protocolCode[i].equals("GOVERNOR_RATIO")) {
				DstabiProfile.ProfileItem pItemHigh = profileCreator.getProfileItemByName("GOVERNOR_RATIOH");
				item.setRange(20, pItem.getMaximum().intValue());
				item.setCurrentNoNotify(pItem.getValueInteger().intValue() + (pItemHigh.getValueInteger().intValue() << 8));
			} else {
				item.setCurrentNoNotify(pItem.getValueInteger().intValue());
			}
			
			// These checks sit inside the loop, so both pickers are disabled when ESC_TELEM is 0,
			// RECEIVER is below 67 or CHANNELS_THT equals 7.
			DstabiProfile.ProfileItem pItemESCTelem = profileCreator.getProfileItemByName("ESC_TELEM");
			if(pItemESCTelem.getValueInteger().intValue() == 0){
				item.setEnabled(false);
			}
			
			DstabiProfile.ProfileItem pItemReceiver = this.profileCreator.getProfileItemByName("RECEIVER");
			if(pItemReceiver.getValueInteger().intValue()<67 || 
					this.profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger().intValue()==7) {
				item.setEnabled(false);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// A reply without a "data" byte array is ignored.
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
		// Every message is reported as handled.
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
