/*
 * Shows one checkbox that switches the GPS_HOME_EN profile setting and sends each user change to
 * the connected unit. onCreate requests the profile with callback code 16 and attaches the
 * checkbox listener. handleMessage builds profileCreator from the returned bytes, sets the box's
 * enabled state for basic mode, then its checked state. The lock counter is shared between that
 * loading path and the listener, so programmatic state changes are not sent back to the unit as if
 * the user had clicked.
 */
package com.lanbelor.heli.general.geolink;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkAidRTHActivity extends BaseActivity {

	private final String TAG = "GeoLinkAidRTHActivity";
	
	private	final int PROFILE_CALL_BACK		= 16;
	
	/**
	 * Index i of protocolCode matches index i of formItems; adding a setting needs an entry in
	 * both at the same position.
	 */
	private final String[] protocolCode	= new String[]{
											"GPS_HOME_EN"		//0	
											};
	
	private	 int[] formItems	= new int[]{
												R.id.geolink_aid_rth					//0
										};
	
	//SYSTEM MODUL
	private int lock = 0;//it block process

	
	private android.widget.CompoundButton.OnCheckedChangeListener checkboxListener = new  android.widget.CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Example: box checked, profile value false; loading sets lock to 1, setChecked(false)
			// fires this callback, lock returns to 0 and no write happens. The user's next click
			// then passes and is sent.
			if (lock != 0){
				lock--;
				return;
			}
			lock = Math.max(lock -1, 0);
			for (int indexForm = 0; indexForm < formItems.length; indexForm++){
				// The looked-up item is used directly, so this path requires a loaded profile that
				// contains the protocolCode name.
				if (buttonView.getId() == formItems[indexForm]){
					
					//1. get profile item
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[indexForm]);
					
					//2. change value
					profileItem.setValueFromCheckBox(isChecked);
					
					//3. send value
					stabiProvider.sendDataNoWaitForResponce(profileItem);
					showInfoBarWrite();
				}	
			}
			
			//REFRESH BY PROFILE
			initDefaultValue();
		}
	};

	@Override
	protected int getDefaultValueType() {
		return 2;
	}
	
	@Override
	public int[] getFormItems() {return this.formItems;	}
	@Override
	public String[] getProtocolCode() {return this.protocolCode;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// delegateListener finds the checkbox by id in the layout given here, so it must run after
		// this call.
		initSlideMenu(R.layout.geolink_aid_rth,TextUtils.concat("... → ", getString(R.string.geolink_aid_rth)));
			
		initConfiguration();
		delegateListener();
		
	}
	
	private void initConfiguration(){
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK);
	}
	
	private void delegateListener(){

		for (int indexForm = 0; indexForm < formItems.length; indexForm++){
			((CheckBox) findViewById(formItems[indexForm])).setOnCheckedChangeListener(checkboxListener);
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}	
	
	@Override
	public void onResume() {
		// State 3 from stabiProvider keeps the screen open with a green status icon and a refresh;
		// any other state finishes the activity.
		super.onResume();
		
		// status
		if (stabiProvider.getState() == 3)
		{
			((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			//refresh defalt value when view is reanimate
			initDefaultValue();
		}
		else
		{
			finish();
		}
	}
	
	//init view
	protected void initBasicMode(){
		for (int indexForm = 0; indexForm < formItems.length; indexForm++){
			//get form item
			CheckBox chbox = (CheckBox) findViewById(formItems[indexForm]);
			// Disabled only when basic mode is on and the item is flagged inactive for it;
			// otherwise enabled.
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[indexForm]);
			//ENABLED
			chbox.setEnabled(!(getAppBasicMode() && profileItem.isDeactiveInBasicMode()));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initGuiByProfileString(byte[] data){
		
		profileCreator = new DstabiProfile(data);
		
		if (profileCreator.isValid() == false){
			errorInActivity(R.string.damage_profile);
			return;
		}
		
		// CONTROL CURRENT BANK
		checkBankNumber(profileCreator);
		
		// Called after the validity check because it reads profileCreator's items.
		initBasicMode();
				
		//creaty module by profile
		for (int indexForm = 0; indexForm < formItems.length; indexForm++){
			//get form item
			CheckBox chbox = (CheckBox) findViewById(formItems[indexForm]);
			// setChecked notifies the listener only on a real change, so lock is raised only then;
			// raising it on an unchanged box would leave a count that eats the next user click.
			Boolean value = profileCreator.getProfileItemByName(protocolCode[indexForm]).getValueForCheckBox();
			//if the checkbox state changes, the listener skips that callback
			if (chbox.isChecked() != value){
				lock++; 
			}

			chbox.setChecked(value);
		}
		
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//PROFILE RECEIVE
		case PROFILE_CALL_BACK:
			// Without a data entry nothing happens; with one, setup, sendInSuccessDialog and
			// initDefaultValue follow in that order, the last two even if the profile was invalid.
			if (msg.getData().containsKey("data"))
			{
				initGuiByProfileString(msg.getData().getByteArray("data"));
				//send intent to other activity, data is receive
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
			
		// Message 150 re-requests the profile and is also passed on to BaseActivity.
		case 150:
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}		
		// Returns true for every message.
		return true;
	}
}
