/*
 * Shows the AERO_SIGNAL_PROCESSING profile flag of the connected unit as one checkbox and writes
 * changes back. onCreate requests the profile under callback code 16 and attaches
 * checkboxListener. handleMessage parses the returned bytes into profileCreator and sets the box
 * from it. Because setChecked fires the listener, a lock counter shared between
 * initGuiByProfileString and the listener lets these updates pass without being sent to the
 * device.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class SignalProcessingActivity extends BaseActivity {

	private final String TAG = SignalProcessingActivity.class.getSimpleName();
	
	private final int PROFILE_CALL_BACK_CODE = 16;
	
	private final String[] protocolCode = new String[]{
			"AERO_SIGNAL_PROCESSING"
	};
	
	private int[] formItems = new int[]{
			R.id.signal_processing,
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Заголовок
		
				StringBuilder sb = new StringBuilder();
				sb.append("... → ");
				sb.append(getString(R.string.sensor_filter));
				 
				
				initSlideMenu(R.layout.advanced_signal_processing, sb.toString());
		
		//~Заголовок
		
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
	
	//Наружностть(начало)->
	
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);		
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
		
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);		
			
			initDefaultValue();
		} else {
			finish();
		}	
	}
	
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {			
			CheckBox item = (CheckBox) findViewById(formItems[i]);			
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);			
			// The box is disabled only in basic mode when the item is marked inactive there.
			item.setEnabled(!(this.getAppBasicMode() && profileItem.isDeactiveInBasicMode()));					
		}
	}

	@Override
	public void onPause() {
		super.onPause();		
	}	
	
	private void initGuiByProfileString(byte[] profileString) {		
		profileCreator = new DstabiProfile(profileString);			
		// When the profile is invalid, this returns before any checkbox or the lock is touched.
		if (!profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {			
			CheckBox checkBox = (CheckBox) findViewById(formItems[i]);	
			Boolean value = profileCreator.getProfileItemByName(protocolCode[i]).getValueForCheckBox();			
			// skip the change callback caused by setting the value programmatically
			if (checkBox.isChecked() != value.booleanValue()) {
				// setChecked fires the listener only when the state actually changes, so the
				// counter is raised only then; for example, an unchecked box with profile value
				// true gives lock 1, which the resulting callback consumes.
				lock++;
			}
			checkBox.setChecked(value.booleanValue());			
		}			
	}	
	
	/**
	 * Counts pending callbacks caused by code rather than the user; it never goes below zero.
	 */
	private int lock = 0;
	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A pending change made by code is consumed here, and nothing is sent.
			if (lock != 0) {
				lock--;
				return;
			}
			lock = Math.max(lock - 1, 0);		
			int i = 0;
			for (i = 0; i < formItems.length; i++) {
				if (buttonView.getId() == formItems[i]) {
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName( protocolCode[i]);					
					// The value is stored in the cached profile item before that item is sent
					// without waiting for a reply.
					item.setValueFromCheckBox(isChecked);
					stabiProvider.sendDataNoWaitForResponce(item);
					
					showInfoBarWrite();
				}
			}		
			initDefaultValue();
		}
	};
//<-Наружностть(конец)
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
					initGuiByProfileString(msg.getData().getByteArray("data"));	
					
					// Runs even after an invalid profile made initGuiByProfileString return early.
					this.sendInSuccessDialog();
					
					this.initDefaultValue();					
			}
			break;
			
		// data refresh request
		case 150:
			
			// Requests the profile again; the box is refreshed when the new reply arrives under
			// code 16.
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

	@Override
	protected int getDefaultValueType() {
		return 2;
	}
}
