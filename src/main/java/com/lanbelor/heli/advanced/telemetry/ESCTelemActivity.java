/*
 * Lets the user pick the ESC telemetry mode from a spinner and writes the choice to the unit as
 * profile item ESC_TELEM. The profile is requested in onCreate and loaded in handleMessage, where
 * initGuiByProfileString maps the stored value to a spinner position. Setting a spinner's
 * selection in code also raises a selection event, so the counter lock tells the listener how many
 * of those events to skip. Before any write, validate checks the choice against the RECEIVER and
 * CHANNELS_THT items and may reset it to position 0 with a dialog.
 */
package com.lanbelor.heli.advanced.telemetry;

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

import java.util.ArrayList;

public class ESCTelemActivity extends BaseActivity {

	private final String TAG = "ESCTelemActivity";

	/**
	 * CODE PROFILE DISPATCHER
	 */
	private final int		PROFILE_CALL_BACK_CODE = 0x10;
	
	private final String[] protocolCode = new String[] 
	    {
			"ESC_TELEM"
		};
	
	private int[] formItems = new int[] 
        {
    		R.id.esc_telem_select_id
    	};
	// number of spinner selection events to ignore (programmatic changes)
	private int lock = formItems.length;
	@Override
	public int[] getFormItems() {
		return formItems;
	}

	@Override
	public String[] getProtocolCode() {
		return protocolCode;
	}	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.esc_telem, TextUtils.concat("... → ", this.getString(R.string.telemetry_button_text), " → ", this.getString(R.string.esc_telem)));
		this.initConfiguration();
		this.delegateListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			ImageView imageConn = (ImageView) this.findViewById(R.id.image_title_status);
			imageConn.setImageResource(R.drawable.green);
			initDefaultValue();
		} else {
			finish();
		}
	}
	
	/**
	 * Returns false when position 4 is chosen while RECEIVER is not 67, 68 or 69, or when position
	 * 1 is chosen while CHANNELS_THT is 7. In either case it also resets the spinner to 0 and
	 * shows a dialog. Any other position passes. Example: RECEIVER 12 with position 4 gives false.
	 */
	public boolean validate() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			int intFromSpinner = spinner.getSelectedItemPosition();
			selected.add(intFromSpinner);
			
			int receiver = profileCreator.getProfileItemByName("RECEIVER").getValueInteger();
			if ((intFromSpinner == 4) && (receiver != 67) && (receiver != 68) && (receiver != 69)) {
				// This reset is not counted in lock, so the selection event it raises runs through
				// validate again and position 0 is written like a user choice.
				spinner.setSelection(0);
				showConfirmDialog(String.format(getResources().getString(R.string.esc_telem_kontronik)));
				return false;
			}
			else if((intFromSpinner == 1) && (profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger() == 7)){
				spinner.setSelection(0);
				showConfirmDialog(String.format(getResources().getString(R.string.esc_telem_castle)));
				return false;
			}
		}
		return true;
	}
	
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = this.profileCreator.getProfileItemByName(protocolCode[i]);
			spinner.setEnabled(getAppBasicMode() ? !item.isDeactiveInBasicMode() : true);
		}		
	}		
	@Override
	protected int getDefaultValueType() {
		return 1;
	}
	/**
	 * DELEGATE EVENT CHANGE VALUE
	 */
	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			spinner.setOnItemSelectedListener(spinnerListener);
		}
	}
	/**
	 * INIT
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}
	/**
	 * DELEGATE DATA FROM Profile TO FORM ELEMENTS
	 */
	private void initGuiByProfileString(byte[] sData) {
		profileCreator = new DstabiProfile(sData);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		
		try {
			for (int i = 0; i < this.formItems.length; i++) {
				Spinner spinner = (Spinner) findViewById(formItems[i]);
				DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
				
				// Maps the stored value to a position within the spinner's item count.
				int setup = profileItem.getValueForSpinner(spinner.getCount());
				// setSelection raises an event only when the position changes, so lock grows only
				// in that case. Example: stored position 2 against current 0 gives lock 1, and
				// that one event is swallowed.
				if(setup != spinner.getSelectedItemPosition()) {
					this.lock++;
				}
				spinner.setSelection(setup);
			}
		} 
		catch(IndexOutOfException e) {
			// A mapping failure is reported like an invalid profile.
			errorInActivity(R.string.damage_profile);
			return;		
		}
	}

	/**
	 * SPINNER LISTENER
	 */
	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> srcSpinner, View view, int spinnerPosition, long arg3) {
			// Swallows the events counted in lock. The else branch always leaves lock at 0, since
			// it was 0 and is clamped back after the decrement.
			if(lock != 0) {
				lock--;
				return;
			}
			else {
				lock--;
				lock = Math.max(lock, 0);
			}
			for (int i = 0; i < formItems.length; i++)
				if (srcSpinner.getId() == formItems[i]) {
						// ######## SET ESC TELEMETRY ########
					if(validate()) {
						DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
						profileItem.setValueFromSpinner(spinnerPosition);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
						showInfoBarWrite();
					}
				}
			
			initDefaultValue();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case PROFILE_CALL_BACK_CODE:
				Bundle b = msg.getData();			
				// Without a "data" key the message is ignored.
				if(b.containsKey("data")) {
					byte[] sData = b.getByteArray("data");
					this.initGuiByProfileString(sData);
					sendInSuccessDialog();
					initDefaultValue();
				}
				break;
			// connection established
			case 150:
				
				// On a new connection the profile is read again before the base class handles the
				// message.
				this.initConfiguration();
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
}
