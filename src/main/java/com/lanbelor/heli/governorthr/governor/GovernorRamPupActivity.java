/*
 * Edits one profile value, the governor ramp-up, through a single stepping picker. onCreate
 * configures the picker and asks the provider for the whole profile. The reply arrives in
 * handleMessage, which parses it and loads the picker's range and current value from the matching
 * profile item. Each user change is written into the parsed profile and sent to the unit without
 * waiting, and onResume closes the screen unless the provider reports state 3. formItems,
 * formItemsTitle and protocolCode are parallel arrays matched by index.
 */
package com.lanbelor.heli.governorthr.governor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovernorRamPupProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovernorRamPupActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	private final String TAG = "GovernorRpmMaxActivity";
	
	/**
	 * Tags the profile request; handleMessage uses the same code to recognise the reply that
	 * carries the profile bytes.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final String[] protocolCode = new String[]{
		   "GOVERNOR_RAMPUP"
	};	
	private int[] formItems = new int[] {R.id.governor_rampup};
	
	private int[] formItemsTitle = new int[] {R.string.governor_rampup};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CharSequence resultTitle = TextUtils.concat("... \u2192 " , getString(R.string.governor_thr)," \u2192 ", getString(R.string.governor), " \u2192 ", getString(R.string.governor_rampup));		
		initSlideMenu(R.layout.governor_rampup, resultTitle);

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
	protected int getDefaultValueType(){
		return 3;		
	}
	
	public void onResume() {
		super.onResume();
		// state 3: connected to the unit
		if(stabiProvider.getState() == 3){		
			ImageView imgHead = (ImageView) findViewById(R.id.image_title_status);
			imgHead.setImageResource(R.drawable.green);
			initDefaultValue();
		} else finish();
	}
		
	protected void initBasicMode(){
		for(int i=0;i<formItems.length;i++){
			ProgresEx element = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// Enabled unless the app is in basic mode and the item is flagged as inactive there;
			// for example, basic mode on with a flagged item gives false.
			element.setEnabled(!getAppBasicMode() || !profileItem.isDeactiveInBasicMode());
		}	
	}
	
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
			
		@Override
		public void onChanged(ProgresEx numberPickerEx, int value) {
			for(int i=0;i<formItems.length;i++){
					
				// Only the picker whose id matches is written, and its index selects the matching
				// profile name.
				if(numberPickerEx.getId() == formItems[i]){
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem =  profileCreator.getProfileItemByName(protocolCode[i]);
					if(profileItem!=null){
						profileItem.setValue(value);
						// Each change is sent as it happens, without waiting for a reply, and the
						// parsed profile keeps the value that was sent.
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			initDefaultValue();
		}
	};	
		
	private void initGui(){

		for(int i=0;i<formItems.length;i++){
			ProgresEx element = (ProgresEx) findViewById(formItems[i]);
			element.setTitle(formItemsTitle[i]);
			element.setTranslate( new GovernorRamPupProgressExTranslate());
			element.setStepPress(10);
			element.setStepLongPress(10);
			// These bounds hold only until initGuiByProfileString sets the profile item's own
			// minimum and maximum.
			element.setRange(10, 200);
		}	
	}	
	
	private void delegateListener(){
		
		for(int i=0;i<formItems.length;i++){
			ProgresEx element = (ProgresEx) findViewById(formItems[i]);
			element.setOnChangeListener(numberPicekrListener);
		}
	}

	private void initConfiguration(){
			
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}
	
	private void initGuiByProfileString(byte[] profile){

		profileCreator = new DstabiProfile(profile);

		// A damaged profile stops here, so the picker keeps the bounds set in initGui.
		if(!profileCreator.isValid()){
			errorInActivity(R.string.damage_profile);
			return ;
		}	

		checkBankNumber(profileCreator);	
		// Basic-mode enabling runs before the loop so the governor and receiver checks below can
		// still disable the picker; those checks only disable, never re-enable.
		initBasicMode();
					
		for(int i=0;i<formItems.length;i++){

			ProgresEx element = (ProgresEx) findViewById(formItems[i]);
			
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			
			element.setRange(profileItem.getMinimum(),profileItem.getMaximum());		
			// Loaded through the no-notify call so that filling in the read value does not go
			// through numberPicekrListener and get sent back to the unit.
			element.setCurrentNoNotify(profileItem.getValueInteger());
			
			// Disabled when GOVERNOR_ON reads 0, or when RECEIVER is below 67 or CHANNELS_THT is
			// 7; for example, RECEIVER at 66 disables it even with the governor on.
			if( profileCreator.getProfileItemByName("GOVERNOR_ON").getValueInteger() == 0  ) element.setEnabled(false);
			if( profileCreator.getProfileItemByName("RECEIVER").getValueInteger() < 67  ||
					profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger()== 7 	) element.setEnabled(false);
			
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE: 
			Bundle dataBundle = msg.getData();
			if(dataBundle.containsKey("data")){
				byte[] profile = dataBundle.getByteArray("data");
				initGuiByProfileString(profile);		
				sendInSuccessDialog();
				initDefaultValue();				
			}
			break;
		// Message 150 starts a fresh profile read, and the base class still receives the message.
		case 150:
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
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
