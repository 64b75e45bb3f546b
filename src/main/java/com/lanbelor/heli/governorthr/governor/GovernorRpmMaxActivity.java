/*
 * Edits the governor's maximum rpm, which the profile stores as two items, a low byte and a high
 * byte, shown together as one picker. onCreate configures the picker and requests the profile, and
 * handleMessage parses the reply and combines both bytes into the picker value. Each user change
 * is split back into the two bytes and both are sent without waiting. protocolCode has two names
 * but formItems only one, so every loop runs once and the high-byte name is reached by the fixed
 * index 1.
 */
package com.lanbelor.heli.governorthr.governor;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovernorRpmMaxProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovernorRpmMaxActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	private final String TAG = "GovernorRpmMaxActivity";
	
	private final int PROFILE_CALL_BACK_CODE = 16;
	/**
	 * Index 0 pairs with the single form item; index 1 is never reached by a loop index and is
	 * read directly as the high byte.
	 */
	private final String[] protocolCode = new String[]{
		   "GOVERNOR_RPM_MAX",
		   "GOVERNOR_RPM_MAXH"
	};	
	/**
	 * One picker covers both protocol names.
	 */
	private int[] formItems = new int[] {R.id.governor_rpm_max};
	
	private int[] formItemsTitle = new int[] {R.string.governor_rpm_max};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CharSequence resultTitle = TextUtils.concat("... \u2192 " , getString(R.string.governor_thr)," \u2192 ", getString(R.string.governor), " \u2192 ", getString(R.string.governor_rpm_max));		
		initSlideMenu(R.layout.governor_rpm_max, resultTitle);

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
			element.setEnabled(!getAppBasicMode() || !profileItem.isDeactiveInBasicMode());
		}	
	}
			
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
			
		@Override
		public void onChanged(ProgresEx numberPickerEx, int value) {
			for(int i=0;i<formItems.length;i++){
					
				if(numberPickerEx.getId() == formItems[i]){
					showInfoBarWrite();					
					// the value is split into a low byte and a high byte item
					DstabiProfile.ProfileItem profileItemL =  profileCreator.getProfileItemByName(protocolCode[i]);
					if(profileItemL!=null){						
						// Keeps the low 8 bits: a picker value of 300 sends 44 here.
						profileItemL.setValue(value &0xff );
						stabiProvider.sendDataNoWaitForResponce(profileItemL);
					}

					// The high byte always comes from protocolCode[1], whatever index matched.
					DstabiProfile.ProfileItem profileItemH =  profileCreator.getProfileItemByName(protocolCode[1]);
					if(profileItemH!=null){						
						// Sends the remaining bits: 300 >> 8 gives 1, and 44 + (1 << 8) restores
						// 300 on the next read.
						profileItemH.setValue(value >> 8);
						stabiProvider.sendDataNoWaitForResponce(profileItemH);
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
			element.setTranslate( new GovernorRpmMaxProgressExTranslate());
			element.setStepLongPress(5);
			// These bounds hold only until initGuiByProfileString sets the range read from the
			// profile.
			element.setRange(0, 250);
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

		// A damaged profile stops here, so the picker keeps the bounds from initGui.
		if(!profileCreator.isValid()){
			errorInActivity(R.string.damage_profile);
			return ;
		}

		checkBankNumber(profileCreator);	
		// Basic-mode enabling comes first so the governor and receiver checks below can still
		// disable the picker.
		initBasicMode();
							
		for(int i=0;i<formItems.length;i++){

			ProgresEx element = (ProgresEx) findViewById(formItems[i]);
			
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			// The range comes from the low-byte item's minimum and maximum only.
			element.setRange(profileItem.getMinimum(), profileItem.getMaximum() );
			
			final DstabiProfile.ProfileItem profileItemH = profileCreator.getProfileItemByName(protocolCode[1]);			
			// Rebuilds the full value from both items: low 44 with high 1 shows 300. The no-notify
			// call keeps this load from reaching the listener and being sent back.
			element.setCurrentNoNotify(profileItem.getValueInteger() + (profileItemH.getValueInteger() << 8));
			
			// Disabled when GOVERNOR_ON reads 0, when RECEIVER is below 67, or when CHANNELS_THT
			// is 7.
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
