/*
 * Presents the STABI_ALT_LOW profile item on one slider and transmits each edit to the connected
 * unit immediately. Start-up titles the slider, requests the profile with callback code 0x10 and
 * registers the listener. The reply arrives in handleMessage, which parses it into profileCreator
 * and applies range, current value and enabled state. formItems, formItemsTitle and protocolCode
 * are matched by index. The listener uses profileCreator, so it relies on the profile reply having
 * been handled first.
 */
package com.lanbelor.heli.stabi;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiAltLowProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

/**
 * Only one number picker in this form.
 */
public class StabiAltLowActivity extends BaseActivity {

	private final String TAG = StabiAltLowActivity.class.getSimpleName();

	private final int PROFILE_CALL_BACK_CODE = 0x10;

	/**
	 * Lines up with formItems and formItemsTitle by index; the picker at formItems[0] edits
	 * STABI_ALT_LOW.
	 */
	private final String[] protocolCode = { "STABI_ALT_LOW" };

	private int[] formItems = { R.id.stabi_alt_low };

	private int[] formItemsTitle = { R.string.stabi_alt_low };

	// #########################################################################################################
	// #Activity related
	// #########################################################################################################

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initSlideMenu(R.layout.stabi_alt_low, TextUtils.concat(this.getTitle(), " → ", this.getString(R.string.stabi_button_text), " → ", this.getString(R.string.stabi_alt_low)));
		// Titles and translator are set before the read starts; initConfiguration only issues the
		// request, and the pickers are filled when the reply is handled.
		this.initGui();
		this.initConfiguration();
		this.delegateListener();
	}

	@Override
	public int[] getFormItems() {
		return this.formItems;
	}

	@Override
	public String[] getProtocolCode() {
		return this.protocolCode;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity closes on resume unless the provider reports state 3.
		if (this.stabiProvider.getState() == 3) {
			// connection established
			((ImageView) this.findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			this.initDefaultValue();
		} else {
			// no connection
			this.finish();
		}
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
	}

	/**
	 * The only way a picker is disabled here is basic mode on plus an item flagged inactive in
	 * basic mode.
	 */
	protected void initBasicMode() {
		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx pickers = ((ProgresEx) this.findViewById(this.formItems[i]));
			DstabiProfile.ProfileItem item = this.profileCreator.getProfileItemByName(this.protocolCode[i]);
			pickers.setEnabled(!this.getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}

	// #########################################################################################################
	// #Gui
	// #########################################################################################################

	private void initGui() {
		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx pickers = ((ProgresEx) this.findViewById(this.formItems[i]));
			pickers.setTitle(this.formItemsTitle[i]);
			// Unlike the other two screens, this translator is created without a locale.
			pickers.setTranslate(new StabiAltLowProgressExTranslate());
		}
	}

	// #########################################################################################################
	// #NumberPicker event
	// #########################################################################################################

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

		@Override
		public void onChanged(ProgresEx numberPicker, int value) {
			// Matches the changed view's id to a form item, then writes the value into the profile
			// item at that index and sends it without waiting for a response.
			for (int i = 0; i < formItems.length; i++) {
				if (numberPicker.getId() == formItems[i]) {

					showInfoBarWrite();
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					if (item != null) {
						item.setValue(value);
						stabiProvider.sendDataNoWaitForResponce(item);
					}

				}
			}

			// Runs after each change regardless of whether an id matched.
			initDefaultValue();
		}

	};

	private void delegateListener() {
		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx numberPicker = ((ProgresEx) this.findViewById(this.formItems[i]));

			numberPicker.setOnChangeListener(this.numberPicekrListener);
		}
	}

	/**
	 * Also reached from handleMessage when message 150 asks for a reload.
	 */
	private void initConfiguration() {
		this.showDialogRead();
		this.stabiProvider.getProfile(this.PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] profileByte) {
		// An invalid profile triggers the damaged-profile error and returns before any picker is
		// configured.
		this.profileCreator = new DstabiProfile(profileByte);

		if (!this.profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}

		this.checkBankNumber(this.profileCreator);
		// Placed before the loop so the ALT_FUNCTION test can still disable the picker afterwards;
		// reversing the order would let basic mode re-enable it.
		this.initBasicMode();

		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx numberPicker = ((ProgresEx) this.findViewById(this.formItems[i]));
			DstabiProfile.ProfileItem item = this.profileCreator.getProfileItemByName(this.protocolCode[i]);
			// The range is applied before the value, so the value sits within the item's minimum
			// and maximum.
			numberPicker.setRange(item.getMinimum(), item.getMaximum());
			numberPicker.setCurrentNoNotify(item.getValueInteger());

			// The picker keeps its basic-mode state only when ALT_FUNCTION is 0x48 or 0x49; any
			// other value, for example 0x42, disables it.
			if (this.profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() != 0x48 && this.profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() != 0x49) {
				numberPicker.setEnabled(false);
			}
		}
	}

	// #########################################################################################################
	// #handleMessage
	// #########################################################################################################

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every message; codes other than the profile reply are handed to the
		// base class.
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// get data from callback
			if (msg.getData().containsKey("data")) {
				byte[] data = msg.getData().getByteArray("data");
				// On a reply with data, the pickers are filled, the success dialog is shown and
				// defaults are refreshed; a reply without data is ignored.
				this.initGuiByProfileString(data);
				this.sendInSuccessDialog();
				this.initDefaultValue();
			}
			break;
		case 150:
			// reload the profile
			this.initConfiguration();
			// The base class still handles message 150 after the reload request.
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
}
