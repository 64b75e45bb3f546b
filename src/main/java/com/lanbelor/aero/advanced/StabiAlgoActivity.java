/*
 * Shows one checkbox tied to the profile item "AERO_STABI_ALGO" and keeps it matched with the
 * connected unit. On create it requests the profile under callback code 0x10, and handleMessage
 * passes the returned bytes to initGuiByProfileString, which parses them, applies basic-mode
 * enabling and sets each box. A user toggle writes the matching item and sends it without waiting
 * for a reply. The lock counter is shared by the profile load and the listener, so that checkbox
 * changes made by the load are not sent back to the unit.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class StabiAlgoActivity extends BaseActivity {

	private final String TAG = "StabiAlgoActivity";
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	private final String[] protocolCode = new String[] { "AERO_STABI_ALGO" };

	/**
	 * Parallel to protocolCode: view id at index i is paired with item name at index i, so both
	 * arrays must keep the same length and order.
	 */
	private int[] formItems = new int[] { R.id.stabi_sensor_select_id, };
	// number of pending programmatic checkbox changes the listener must ignore
	private int lock = 0;

	public StabiAlgoActivity() {
		super();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(
				R.layout.aero_advanced_stabi_algo,
				TextUtils.concat("... \u2192 ", getString(R.string.stabi_sensor)));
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

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox box = (CheckBox) findViewById(formItems[i]);
			box.setOnCheckedChangeListener(checkboxListener);
		}
	}

	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			// Each pending programmatic change uses up one unit of lock and is dropped. For
			// example, if a load flipped the box, lock is 1, the listener fires, lock falls to 0
			// and nothing is sent.
			if (lock != 0) {
				lock--;
				return;
			}
			// Lock is 0 at this point, so the pre-decrement gives -1 and Math.max brings it back
			// to 0.
			lock = Math.max(--lock, 0);
			for (int i = 0; i < formItems.length; i++) {
				if (buttonView.getId() == formItems[i]) {
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					item.setValueFromCheckBox(isChecked);
					stabiProvider.sendDataNoWaitForResponce(item);
					showInfoBarWrite();
				}
			}
			initDefaultValue();
		}
	};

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
		return 2;
	}

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox cb = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem pi = profileCreator.getProfileItemByName(protocolCode[i]);
			// A box is disabled only when the app is in basic mode and the item is marked inactive
			// for basic mode. This reads profileCreator, so it must run after a profile has been
			// parsed.
			cb.setEnabled(!(getAppBasicMode() && pi.isDeactiveInBasicMode()));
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

	private void initGuiByProfileString(final byte[] data) {
		profileCreator = new DstabiProfile(data);
		// An invalid profile reports an error and returns before any widget is touched, so the
		// boxes keep their previous state.
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			CheckBox box = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem proto = profileCreator.getProfileItemByName(protocolCode[i]);
			Boolean flag = proto.getValueForCheckBox();
			// setChecked fires the listener only when the state actually changes, so lock is
			// counted only then. Counting an unchanged box would leave lock above zero and swallow
			// the user's next toggle.
			if (box.isChecked() != flag) {
				lock++;
			}
			box.setChecked(flag);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanbelor.BaseActivity#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(final Message msg) {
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
