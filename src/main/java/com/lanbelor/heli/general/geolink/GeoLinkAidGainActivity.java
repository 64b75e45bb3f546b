/*
 * Shows two sliders for the GPS_HOR_GAIN and GPS_VER_GAIN profile values of the connected unit and
 * writes each slider change back to it. onCreate sets the slider titles, asks stabiProvider for
 * the profile with callback code 16, and attaches one shared change listener. The profile bytes
 * come back through handleMessage, which builds profileCreator and fills each slider's range and
 * current value. The listener, the loading code and BaseActivity, through getFormItems and
 * getProtocolCode, all rely on the arrays sharing one index per slider.
 */
package com.lanbelor.heli.general.geolink;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.AeroSensorGainProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkAidGainActivity extends BaseActivity {

	private final String TAG = "GeoLinkAidGainActivity";
	
	private	final int PROFILE_CALL_BACK		= 16;
	
	/**
	 * Entry i here, in formItems and in formItemsTitle names the same setting, so the three arrays
	 * must keep equal length and matching order; for example index 1 pairs GPS_VER_GAIN with
	 * geolink_aid_vcor and its title.
	 */
	private final String[] protocolCode	= new String[]{
											"GPS_HOR_GAIN"		//0	
											,"GPS_VER_GAIN"		//1
											};
	
	private	 int[] formItems	= new int[]{
												R.id.geolink_aid_hcor					//0
												,R.id.geolink_aid_vcor					//1
										};
		
	private	 int[] formItemsTitle	= new int[]{
												R.string.geolink_aid_hcor				//0
												,R.string.geolink_aid_vcor				//1
										};

	/**
	 * Finds the slider's index by matching its view id against formItems, writes newValue into the
	 * profile item at that index and sends it without waiting for a reply. A name the profile
	 * lacks gives null and nothing is sent, but initDefaultValue still runs.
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
		
		// The layout passed here holds the sliders, so initGui and delegateListener, which look
		// them up by id, run after this call.
		initSlideMenu(R.layout.geolink_aid_gain,TextUtils.concat("... → ", getString(R.string.geolink_aid_gain)));
	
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
		// Only when stabiProvider reports state 3 does the screen refresh and show the green
		// status icon; any other state closes the activity.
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
		// The profile arrives later as a message whose what equals PROFILE_CALL_BACK, handled in
		// handleMessage.
		stabiProvider.getProfile(PROFILE_CALL_BACK);
	}
	
	private void initGuiByProfileString(byte[] data){
		
		profileCreator = new DstabiProfile(data);
		
		// On an invalid profile the error is reported and the sliders keep whatever range and
		// value they had.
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
			
			// Each slider takes its bounds and stored value from the profile item with the same
			// index, and shows values through AeroSensorGainProgressExTranslate.
			mNumPick.setRange(profileItem.getMinimum(), profileItem.getMaximum());
			mNumPick.setCurrentNoNotify(profileItem.getValueInteger());
			mNumPick.setTranslate(new AeroSensorGainProgressExTranslate());
		}
		
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//PROFILE RECEIVE
		case PROFILE_CALL_BACK:
			// A message without a data entry is ignored; with one, slider setup,
			// sendInSuccessDialog and initDefaultValue run in that order, the last two even when
			// initGuiByProfileString returned early.
			if (msg.getData().containsKey("data"))
			{
				initGuiByProfileString(msg.getData().getByteArray("data"));
				//send intent to other activity, data is receive
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
			
		case 150:
			// Message 150 requests the profile again, then BaseActivity handles it as well.
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:
			super.handleMessage(msg);
			break;
		}		
		// Every message is reported as handled, whatever its what value.
		return true;
	}
}
