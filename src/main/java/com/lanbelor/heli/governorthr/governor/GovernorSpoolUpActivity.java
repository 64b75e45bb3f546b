/*
 * Edits the governor spool-up setting, a profile item chosen from a spinner list. onCreate
 * requests the profile, and handleMessage parses it and moves the spinner to the position of the
 * stored value. A user selection is converted back into the item's value and sent without waiting.
 * The spinner also reports selections made from code, so the lock counter records how many
 * callbacks to swallow so that only user choices are written.
 */
package com.lanbelor.heli.governorthr.governor;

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

public class GovernorSpoolUpActivity extends BaseActivity {
	
	@SuppressWarnings("unused")
	private final String TAG = "GovernorSpoolUpActivity";
	
	/**
	 * Tags the profile request so handleMessage can pick out its reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final String[] protocolCode = new String[]{
		   "GOVERNOR_SPOOLUP"
	};	
	private int[] formItems = new int[] {R.id.governor_spoolup_select_id};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CharSequence resultTitle = TextUtils.concat("... \u2192 " , getString(R.string.governor_thr)," \u2192 ", getString(R.string.governor), " \u2192 ", getString(R.string.governor_spoolup));		
		initSlideMenu(R.layout.governor_spoolup, resultTitle);
		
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
		return 1;		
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
			Spinner element = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			element.setEnabled(!getAppBasicMode() || !profileItem.isDeactiveInBasicMode());
		}	
	}
	
	private void delegateListener(){
		
		for(int i=0;i<formItems.length;i++){
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			spinner.setOnItemSelectedListener(spinnerListener);
		}
	}

	// number of selection callbacks still to be ignored (caused by setting the selection from code)
	private int lock = formItems.length;
	
	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> spinner, View view,
				int position, long id) {
			
			// lock starts at formItems.length, one skipped callback per spinner for the selection
			// it reports when first laid out; while lock is positive, each callback only lowers it
			// and nothing is sent.
			if(lock!=0) {
				lock--;
				return ;
			}
			
			// lock is 0 on this path, so this leaves it at 0.
			lock = Math.max(--lock , 0);
			
			for(int i=0;i<formItems.length;i++){
				if(spinner.getId() == formItems[i]){
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					// Converts the spinner position back into the item's stored value before
					// sending.
					profileItem.setValueFromSpinner(position);
					stabiProvider.sendDataNoWaitForResponce(profileItem);
					showInfoBarWrite();
				}				
			}
			initDefaultValue();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private void initConfiguration(){
			
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);

	}
	
	private void initGuiByProfileString(byte[] profile){

		profileCreator = new DstabiProfile(profile);

		// A damaged profile stops here, before any selection is set or lock is raised.
		if(!profileCreator.isValid()){
			errorInActivity(R.string.damage_profile);
			return ;											
		}	

		checkBankNumber(profileCreator);
		initBasicMode();				
		
		try {
			for(int i=0;i<formItems.length;i++){
						
				Spinner spinner = (Spinner) findViewById(formItems[i]);	
				DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
				
				// getValueForSpinner may throw IndexOutOfException, which is handled below the
				// same way as an invalid profile.
				int position = profileItem.getValueForSpinner(spinner.getCount());
					
				// Moving the spinner to a different position produces one more selection callback,
				// so lock is raised before setSelection to swallow it. An unchanged position
				// produces no callback, so lock is not raised, or it would swallow the user's next
				// real choice.
				if(position != spinner.getSelectedItemPosition()) {
					lock++;
				}
				spinner.setSelection(position);
				
				// Disabled when GOVERNOR_ON reads 0, when RECEIVER is below 67, or when
				// CHANNELS_THT is 7.
				if( profileCreator.getProfileItemByName("GOVERNOR_ON").getValueInteger() == 0 ) spinner.setEnabled(false);
				if( profileCreator.getProfileItemByName("RECEIVER").getValueInteger() < 67 ||
						profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger()== 7 	) spinner.setEnabled(false);
				
			}
		} catch (IndexOutOfException e) {
			errorInActivity(R.string.damage_profile);
			return ;			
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
