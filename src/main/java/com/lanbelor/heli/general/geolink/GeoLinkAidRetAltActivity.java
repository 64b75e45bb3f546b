/*
 * Shows one slider for the GPS_ALT_LOW profile value of the connected unit and writes each slider
 * change back to it. onCreate sets the slider title, requests the profile with callback code 16
 * and attaches the change listener. handleMessage builds profileCreator from the returned bytes
 * and sets the slider's range and value from the matching profile item. The arrays give each
 * slider one shared index used by the listener, the loading code and BaseActivity's getFormItems
 * and getProtocolCode.
 */
package com.lanbelor.heli.general.geolink;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.StabiAltLowProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkAidRetAltActivity extends BaseActivity {

	private final String TAG = "GeoLinkAidRetAltActivity";
	
	private	final int PROFILE_CALL_BACK		= 16;
	
	/**
	 * protocolCode, formItems and formItemsTitle are read with the same index and must stay equal
	 * in length and order.
	 */
	private final String[] protocolCode	= new String[]{
											"GPS_ALT_LOW"		//0	
											};
	
	private	 int[] formItems	= new int[]{
												R.id.geolink_aid_altret					//0
										};
		
	private	 int[] formItemsTitle	= new int[]{
												R.string.geolink_aid_altret				//0
										};

	/**
	 * Matches the slider by view id to get its index, stores newValue in that profile item and
	 * sends it without waiting for a reply; if the profile lacks the name, nothing is sent, but
	 * initDefaultValue still runs.
	 */
	protected ProgresEx.OnChangedListener numberPicekrListener= new ProgresEx.OnChangedListener() {
		public void onChanged( ProgresEx pickView, int newValue) {

			for (int indexForm = 0; indexForm < formItems.length; indexForm++){
				if (pickView.getId() == formItems[indexForm]){
					showInfoBarWrite();
					//get profile item
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[indexForm]);
					
					if (profileItem != null){
						profileItem.setValue(newValue);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}	
			}
			//REFRESH BY PROFILE
			initDefaultValue();
		}
	};

	@Override
	protected int getDefaultValueType() {
		return 3;
	}
	
	@Override
	public int[] getFormItems() {return this.formItems;	}
	@Override
	public String[] getProtocolCode() {return this.protocolCode;}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout passed here contains the slider, so initGui and delegateListener, which find
		// it by id, run after this call.
		initSlideMenu(R.layout.geolink_aid_altret,TextUtils.concat("... → ", getString(R.string.geolink_aid_altret)));
	
		initGui();
		initConfiguration();
		delegateListener();	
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
	
	//KONFIGUROVANI GUI
	private void initGui(){

		for (int indexForm = 0; indexForm < formItems.length; indexForm++){
			((ProgresEx) findViewById(formItems[indexForm])).setTitle(formItemsTitle[indexForm]);
		}
	
	}
	
	private void delegateListener(){

		for (int indexForm = 0; indexForm < formItems.length; indexForm++){
			((ProgresEx) findViewById(formItems[indexForm])).setOnChangeListener(this.numberPicekrListener);
		}
		
	}
	
	private void initConfiguration(){
		showDialogRead();
		// The reply comes back as a message with what equal to PROFILE_CALL_BACK, handled in
		// handleMessage.
		stabiProvider.getProfile(PROFILE_CALL_BACK);
	}
	
	private void initGuiByProfileString(byte[] data){
		
		profileCreator = new DstabiProfile(data);
		
		// An invalid profile is reported and the slider is left as it was.
		if (profileCreator.isValid() == false){
			errorInActivity(R.string.damage_profile);
			return;
		}
		
		// CONTROL CURRENT BANK
		checkBankNumber(profileCreator);
		
		//creaty module by profile
		for (int indexForm = 0; indexForm < formItems.length; indexForm++){

			ProgresEx mNumPick = (ProgresEx) findViewById(formItems[indexForm]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[indexForm]);
			
				// Bounds and stored value come from the profile item with the same index, and
				// values are shown through StabiAltLowProgressExTranslate.
				mNumPick.setRange(profileItem.getMinimum(), profileItem.getMaximum());
				mNumPick.setCurrentNoNotify(profileItem.getValueInteger());
				mNumPick.setTranslate(new StabiAltLowProgressExTranslate());
		}
		
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//PROFILE RECEIVE
		case PROFILE_CALL_BACK:
			// A message without a data entry is ignored; with one, setup, sendInSuccessDialog and
			// initDefaultValue run in that order, the last two even when the profile was invalid.
			if (msg.getData().containsKey("data"))
			{
				initGuiByProfileString(msg.getData().getByteArray("data"));
				//send intent to other activity, data is receive
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
			
		case 150:
			// Message 150 requests the profile again and is then handled by BaseActivity too.
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}		
		// Every message is reported as handled.
		return true;
	}
}
