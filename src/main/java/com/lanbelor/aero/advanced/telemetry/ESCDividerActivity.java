/*
 * Edits the ESC_DIVIDER profile value with a single number picker and sends each change to the
 * unit at once. onCreate sets the picker titles, requests the profile and attaches the change
 * listener. When the profile reply arrives, the picker gets its range and current value and is
 * enabled or locked from the profile's ESC_TELEM and RECEIVER items. Message 150 re-requests the
 * profile, so the picker follows the active bank. The listener writes through the shared
 * profileCreator, so the profile has to be loaded before a change can be stored.
 */
package com.lanbelor.aero.advanced.telemetry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.dorririx.DstabiProfile.ProfileItem;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ESCDividerActivity extends BaseActivity {

	private final String TAG = ESCDividerActivity.class.getSimpleName();
	private final int PROFILE_CALL_BACK_CODE = 16;

	/**
	 * The names, picker ids and titles are parallel arrays; index i in each refers to the same
	 * setting.
	 */
	private final String[] protocolCode = new String[] { "ESC_DIVIDER", };
	private int[] formItems = new int[] { R.id.esc_divider_id, };
	private int[] formItemsTitle = new int[] { R.string.esc_divider, };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initSlideMenu(R.layout.aero_esc_divider, TextUtils.concat("... ", "\u2192", " ",
				getString(R.string.telemetry_button_text), " ", "\u2192", " ", getString(R.string.esc_divider)));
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
	protected int getDefaultValueType() {
		return 3;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 3 = connected
		if (stabiProvider.getState() != 3) {
			finish();
			return;
		} else {
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
		}
		initDefaultValue();
	}

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {

		@Override
		public void onChanged(ProgresEx sender, int value) {

			for (int i = 0; i < formItems.length; i++) {
				// The picker is matched back to its profile item by position; if that name is not
				// in the profile, the item is null and the write is skipped.
				if (sender.getId() == formItems[i]) {
					showInfoBarWrite();
					ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					if (item != null) {
						item.setValue(value);
						// The value is sent without waiting for a reply.
						stabiProvider.sendDataNoWaitForResponce(item);
					}
				}
			}
			// Runs after every change, whether or not a picker matched.
			initDefaultValue();
		}

	};

	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx pick = (ProgresEx) findViewById(formItems[i]);
			ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			// A picker stays enabled unless the app is in basic mode and the item is marked as
			// inactive in basic mode.
			pick.setEnabled((!getAppBasicMode()) || (!item.isDeactiveInBasicMode()));
		}
	}

	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			((ProgresEx) findViewById(formItems[i])).setTitle(formItemsTitle[i]);
		}
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			((ProgresEx) findViewById(formItems[i])).setOnChangeListener(numberPicekrListener);
		}
	}

	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);
		if (profileCreator.isValid()) {

			checkBankNumber(profileCreator);
			initBasicMode();

			// The divider can be edited only while ESC_TELEM is above zero. Because this runs
			// after initBasicMode, its setEnabled result replaces the one set there.
			for (int i = 0; i < formItems.length; i++) {
				((ProgresEx) findViewById(formItems[i]))
						.setEnabled(profileCreator.getProfileItemByName("ESC_TELEM").getValueInteger() > 0);
			}

			for (int i = 0; i < formItems.length; i++) {
				ProgresEx pick = ((ProgresEx) findViewById(formItems[i]));
				ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
				pick.setRange(item.getMinimum(), item.getMaximum());
				// The range is set before the value, so the value lands within the item's bounds.
				// Setting it without notifying the listener keeps the load from sending the same
				// value back to the unit.
				pick.setCurrentNoNotify(item.getValueInteger());
				// locked for receiver type 0x43
				if (profileCreator.getProfileItemByName("RECEIVER").getValueInteger() == 0x43) {
					pick.setEnabled(false);
				}
			}
		} else {
			errorInActivity(R.string.damage_profile);
		}
	}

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
		// bank changed, reload the profile
		case 150:
			// The profile is read again before the base class handles the message, so the picker
			// shows the new bank's values.
			initConfiguration();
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
