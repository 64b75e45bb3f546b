/*
 * Shows one slider for the STABI_ACRO_DELAY profile item and writes each change straight to the
 * connected unit. onCreate titles the slider, asks stabiProvider for the profile under callback
 * code 0x10 and attaches the change listener. The profile bytes come back later in handleMessage,
 * which builds profileCreator and fills the slider's range and value. formItems, formItemsTitle
 * and protocolCode are parallel arrays matched by index. Picker changes look items up in
 * profileCreator, so writes need a profile that has already been parsed.
 */
package com.lanbelor.heli.stabi;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiAcroDelayProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class StabiAcroDelayActivity extends BaseActivity {

	private final String TAG = StabiAcroDelayActivity.class.getSimpleName();

	/**
	 * Passed to getProfile and matched in handleMessage so the profile reply can be told apart
	 * from other messages.
	 */
	private final int PROFILE_CALL_BACK_CODE = 0x10;

	/**
	 * Entry i names the profile item edited by the picker formItems[i]; adding a picker means
	 * adding an entry at the same index here, in formItems and in formItemsTitle.
	 */
	private final String[] protocolCode = { "STABI_ACRO_DELAY" };

	private int[] formItems = { R.id.stabi_acro_delay };

	private int[] formItemsTitle = { R.string.acro_delay };

	// #########################################################################################################
	// #Activity related
	// #########################################################################################################

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initSlideMenu(R.layout.stabi_acro_delay, TextUtils.concat(this.getTitle(), " → ", this.getString(R.string.stabi_button_text), " → ", this.getString(R.string.acro_delay)));
		// Titles and translators are set before the profile is requested; initConfiguration only
		// starts the read, and the reply is handled later in handleMessage.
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
		// On resume the form is kept only while the provider reports state 3; any other state
		// closes the activity.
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
	 * A picker is disabled only when basic mode is on and its item is flagged as deactivated in
	 * basic mode; every other combination enables it. Reads profileCreator, so it runs only after
	 * a profile has been parsed.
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
		Configuration config = getResources().getConfiguration();
		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx pickers = ((ProgresEx) this.findViewById(this.formItems[i]));
			pickers.setTitle(this.formItemsTitle[i]);
			// The translator is given the current configuration locale.
			pickers.setTranslate(new StabiAcroDelayProgressExTranslate(config.locale));
		}
	}

	// #########################################################################################################
	// #NumberPicker event
	// #########################################################################################################

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

		@Override
		public void onChanged(ProgresEx numberPicker, int value) {
			// The firing picker is found by comparing view ids, and the same index selects the
			// profile item; the value is stored in the local profile and sent without waiting for
			// a reply.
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

			// Runs after every change, whether or not an id matched.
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
	 * The same request path is used both at start-up and when message 150 asks for a reload.
	 */
	private void initConfiguration() {
		this.showDialogRead();
		this.stabiProvider.getProfile(this.PROFILE_CALL_BACK_CODE);
	}

	/**
	 * An invalid profile reports a damaged profile and returns before any picker is touched.
	 */
	private void initGuiByProfileString(byte[] profileByte) {
		this.profileCreator = new DstabiProfile(profileByte);

		if (!this.profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}

		// Basic-mode enabling runs before the loop so that the ALT_FUNCTION test below can still
		// disable the picker; in the reverse order initBasicMode would enable it again.
		this.checkBankNumber(this.profileCreator);
		this.initBasicMode();

		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx numberPicker = ((ProgresEx) this.findViewById(this.formItems[i]));
			DstabiProfile.ProfileItem item = this.profileCreator.getProfileItemByName(this.protocolCode[i]);
			// The range is set before the current value, so the value is placed against the item's
			// own minimum and maximum.
			numberPicker.setRange(item.getMinimum(), item.getMaximum());
			numberPicker.setCurrentNoNotify(item.getValueInteger());

			// The picker stays as initBasicMode left it only when ALT_FUNCTION holds 0x42, 0x48 or
			// 0x49; any other value, for example 0x40, disables it.
			if (this.profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() != 0x42 && this.profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() != 0x48 && this.profileCreator.getProfileItemByName("ALT_FUNCTION").getValueInteger() != 0x49) {
				numberPicker.setEnabled(false);
			}
		}
	}

	// #########################################################################################################
	// #handleMessage
	// #########################################################################################################

	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every message; anything other than the profile reply is passed on to
		// the base class.
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// get data from callback
			if (msg.getData().containsKey("data")) {
				// Once the pickers are filled, the success dialog is shown and defaults are
				// refreshed; a reply without a data key changes nothing.
				byte[] data = msg.getData().getByteArray("data");
				this.initGuiByProfileString(data);
				this.sendInSuccessDialog();
				this.initDefaultValue();
			}
			break;
		case 150:
			// reload the profile
			this.initConfiguration();
			// After the reload request starts, the base class still gets message 150.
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
