/*
 * Shows one checkbox tied to the ROTOR_ROTATION profile item and writes each user toggle straight
 * to the unit. onCreate asks stabiProvider for the profile with callback code 16 and attaches the
 * listener. handleMessage receives the profile bytes, rebuilds profileCreator, sets the checkbox
 * state and its basic-mode enablement, then calls sendInSuccessDialog. The lock counter is shared
 * between initGuiByProfileString and the listener so that checkbox changes made while loading are
 * not sent back.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class RotorRotationActivity extends BaseActivity {
	private final String TAG = RotorRotationActivity.class.getSimpleName();
	/**
	 * Tag passed to getProfile; the reply carrying the profile bytes comes back to handleMessage
	 * with this what value.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * Parallel to formItems: index i pairs a view id with the profile item name it edits, so both
	 * arrays must keep the same length and order.
	 */
	private final String[] protocolCode = { "ROTOR_ROTATION" };
	private int[] formItems = { R.id.rotor_rotation };

	// number of pending check changes made by the code itself, which the listener skips
	private int lock = 0;

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A non-zero lock means this change came from setChecked in initGuiByProfileString;
			// consuming one count and returning keeps the loaded value from being written back.
			if (lock != 0) {
				--lock;
				return;
			}
			// On a user change lock is 0, so these two lines leave it at 0: the decrement gives -1
			// and Math.max restores 0.
			--lock;
			lock = Math.max(lock, 0);

			for (int i = 0; i < formItems.length; i++) {
				if (buttonView.getId() == formItems[i]) {
					// Index i links the toggled view to its profile item; the item is updated
					// locally, then sent without waiting for a reply.
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					profileItem.setValueFromCheckBox(isChecked);
					stabiProvider.sendDataNoWaitForResponce(profileItem);
					showInfoBarWrite();
				}
			}
			initDefaultValue();
		}
	};

	@Override
	protected int getDefaultValueType() {
		return 2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_rotor_rotation,
				TextUtils.concat("... → ", getString(R.string.rotor_rotation)));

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

	private void initConfiguration() {
		showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox checkBox = (CheckBox) findViewById(formItems[i]);
			checkBox.setOnCheckedChangeListener(checkboxListener);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only state 3 keeps the screen open; in any other state the activity finishes at once.
		if (this.stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox checkBox = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// The checkbox is disabled only when the app is in basic mode and its item is marked
			// inactive there; every other case enables it.
			if (!getAppBasicMode() || !profileItem.isDeactiveInBasicMode()) {
				checkBox.setEnabled(true);
			} else {
				checkBox.setEnabled(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initGuiByProfileString(byte[] data) {
		// The new profile replaces profileCreator, which the listener and initBasicMode read; an
		// invalid one is reported and the method returns before touching any view.
		profileCreator = new DstabiProfile(data);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			CheckBox checkBox = (CheckBox) findViewById(formItems[i]);
			Boolean value = profileItem.getValueForCheckBox();

			// CompoundButton.setChecked notifies only on an actual change, so lock is raised only
			// then: an unchecked box with value true gives lock 1, and the callback that follows
			// lowers it to 0 without sending.
			if (checkBox.isChecked() != value) {
				++lock;
			}
			checkBox.setChecked(value);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// A reply without the data key is ignored, so sendInSuccessDialog is not called.
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		// Code 150 requests the profile again and then falls through to default, so the base class
		// also handles it.
		case 150:
			initConfiguration();
		default:
			super.handleMessage(msg);
			break;
		}

		// Every message is reported as handled, including those passed on to the base class.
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
