/*
 * Edits the input channel of seven functions, each held in a spinner. formItems[i] shows the
 * profile item named protocolCode[i]. onCreate asks the unit for its profile, and the reply fills
 * every spinner from a new DstabiProfile. A user selection writes that one item back to the unit
 * without waiting for a reply. lock counts the selection callbacks caused by the code itself so
 * that they are not sent. The screen closes on resume unless the provider is in state 3, and
 * message 150 reads the profile again.
 */
package com.lanbelor.aero.general;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.exception.IndexOutOfException;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

/**
 * The input channel of each function: the channel items that GeneralActivity restores after a
 * receiver change.
 */
public class ChannelsActivity extends BaseActivity {

	/**
	 * The code given to getProfile and matched as msg.what in handleMessage.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;

	/** Parallel to formItems by index. */
	private final String[] protocolCode = new String[] { "CHANNELS_THT", "CHANNELS_AIL", "CHANNELS_ELE",
			"AERO_CHANNELS_RUD", "AERO_CHANNELS_GAIN", "AERO_CHANNELS_PITH", "CHANNELS_BANK" };

	/**
	 * The order must match protocolCode, because the two arrays are joined only by index.
	 */
	private int[] formItems = new int[] { R.id.tht_select_id, R.id.aile_select_id, R.id.ele_select_id,
			R.id.run_select_id, R.id.gain_select_id, R.id.pitch_select_id, R.id.bank_select_id };

	/** Selection callbacks made by the code, which must not be sent to the unit. */
	private int lock = formItems.length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.aero_channels,
				TextUtils.concat(getTitle(), " \u2192 ", getString(R.string.general_button_text), " \u2192 ",
						getString(R.string.channels)));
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
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			// Reached only while connected; otherwise the screen closes before showing any values.
			initDefaultValue();
		} else {
			finish();
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			// A spinner is disabled only when basic mode is on and its item is marked inactive in
			// basic mode; with basic mode off, every spinner is enabled.
			spinner.setEnabled(!getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			((Spinner) findViewById(formItems[i])).setOnItemSelectedListener(spinnerListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data) {
		// Replaces the profile that the listener edits, so later selections change the freshly
		// read items.
		profileCreator = new DstabiProfile(data);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		// The bank check runs before the spinners are filled; an invalid profile returns earlier
		// and fills nothing.
		checkBankNumber(profileCreator);
		initBasicMode();
		try {
			for (int i = 0; i < formItems.length; i++) {
				Spinner spinner = (Spinner) findViewById(formItems[i]);
				// getValueForSpinner maps the item's value to a position among the spinner's
				// entries. If that mapping fails it throws IndexOutOfException, and the catch
				// reports a damaged profile, leaving the remaining spinners unfilled.
				int position = profileCreator.getProfileItemByName(protocolCode[i]).getValueForSpinner(spinner.getCount());
				// A spinner reports only a changed selection, so only then is one callback swallowed.
				if (position != spinner.getSelectedItemPosition()) {
					// For example, if two spinners move and five keep their position, lock rises
					// by 2, so the next two callbacks are swallowed.
					lock++;
				}
				// Called even when the position is unchanged; per the comment above, that case
				// adds no callback to swallow.
				spinner.setSelection(position);
			}
		} catch (IndexOutOfException e) {
			errorInActivity(R.string.damage_profile);
		}
	}

	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// lock starts at formItems.length (7), so the first seven callbacks are swallowed, one
			// for each spinner.
			if (lock != 0) {
				lock--;
				return;
			}
			// Matches the spinner by view id. The item is changed in profileCreator itself, so the
			// in-memory profile follows what was sent.
			for (int i = 0; i < formItems.length; i++) {
				if (parent.getId() == formItems[i]) {
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					item.setValueFromSpinner(position);
					stabiProvider.sendDataNoWaitForResponce(item);
					showInfoBarWrite();
				}
			}
			// Runs only after a user selection, since swallowed callbacks return above.
			initDefaultValue();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
				// A reply without "data" is ignored entirely, including the success dialog.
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
		}
		return true;
	}

	@Override
	protected int getDefaultValueType() {
		return 1;
	}

}
