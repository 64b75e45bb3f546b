/*
 * Shows one spinner for a single profile setting and keeps it in step with the unit's profile.
 * onCreate asks stabiProvider for the profile and attaches the listener. The reply comes back
 * through handleMessage, which builds a DstabiProfile, sets enabling for basic mode and moves the
 * spinner to the stored position. A selection made by the user writes the item back with
 * sendDataNoWaitForResponce. The lock counter, shared by initGuiByProfileString and the listener,
 * lets selections caused by code pass without being written.
 */
package com.lanbelor.heli.advanced.expert;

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

public class StabiAlgoActivity extends BaseActivity {
	private final String TAG = StabiAlgoActivity.class.getSimpleName();
	/**
	 * Handed to getProfile and matched against msg.what in handleMessage, which is how the profile
	 * reply is told apart from other messages.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * Parallel to formItems: index i names the profile item behind the spinner at formItems[i], so
	 * both arrays must keep the same length and order.
	 */
	private final String[] protocolCode = { "STABI_SENSOR" };
	private int[] formItems = { R.id.stabi_sensor_select_id };
	// number of selection events caused by setting spinners from code, which are ignored
	private int lock = formItems.length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSlideMenu(
				R.layout.advanced_stabi_algo,
				TextUtils.concat(getTitle(), " → ",
						getString(R.string.advanced_expert), " → ",
						getString(R.string.stabi_sensor)));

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

		// Any state other than 3 closes the screen at once; only state 3 turns the status icon
		// green and reloads defaults.
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);

			initDefaultValue();
		} else {
			finish();
		}
	}

	protected void initBasicMode() {
		// A spinner is disabled only when the app is in basic mode and its item is flagged as
		// deactivated there; outside basic mode every spinner stays enabled.
		for (int i = 0; i < formItems.length; i++) {
			((Spinner) findViewById(formItems[i])).setEnabled(!(getAppBasicMode()
					&& profileCreator.getProfileItemByName(protocolCode[i]).isDeactiveInBasicMode()));
		}
	}

	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parentView, View selectedView,
				int position, long id) {
			// Example: lock starts at 1, so the first event is dropped and lock falls to 0; a
			// later pick by the user finds 0 and is written. Math.max keeps lock from going below
			// 0.
			if (lock != 0) {
				lock = Math.max(--lock, 0);
				return;
			}
			lock = Math.max(--lock, 0);

			for (int i = 0; i < formItems.length; i++) {
				if (parentView.getId() == formItems[i]) {
					DstabiProfile.ProfileItem item = profileCreator
							.getProfileItemByName(protocolCode[i]);
					item.setValueFromSpinner(position);
					stabiProvider.sendDataNoWaitForResponce(item);
					showInfoBarWrite();
				}
			}

			initDefaultValue();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			((Spinner) findViewById(formItems[i]))
					.setOnItemSelectedListener(spinnerListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] profileTab) {
		profileCreator = new DstabiProfile(profileTab);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}

		checkBankNumber(profileCreator);

		initBasicMode();

		DstabiProfile.ProfileItem tmpItem;
		Spinner tmpSpinner;
		try {
			for (int i = 0; i < formItems.length; i++) {
				tmpSpinner = (Spinner) findViewById(formItems[i]);
				tmpItem = profileCreator.getProfileItemByName(protocolCode[i]);
				int changePosition = tmpItem.getValueForSpinner(tmpSpinner
						.getCount());
				// Counting only real position changes keeps lock equal to the number of
				// code-driven events still to be dropped.
				if (changePosition != tmpSpinner.getSelectedItemPosition())
					lock++;
				tmpSpinner.setSelection(changePosition);

			}
		} catch (IndexOutOfException e) {
			// An IndexOutOfException from the lookup is reported as a damaged profile, and
			// spinners after the failing one are left unset.
			errorInActivity(R.string.damage_profile);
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
		// Code 150 requests the profile again before the base class also handles the message.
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
		return 1;
	}
}
