/*
 * Edits the single profile parameter FF of the connected unit through one ProgresEx slider.
 * onCreate titles the slider, requests the profile with callback code 16 and attaches the
 * listener. handleMessage later parses the returned "data" bytes into profileCreator and fills in
 * the slider's limits, value and enabled state. Each change is stored in the cached profile item
 * and sent without waiting for a response.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class FFActivity extends BaseActivity {
	
	private final String TAG = FFActivity.class.getSimpleName();
	
	private final int PROFILE_CALL_BACK_CODE = 16;
	
	private final String[] protocolCode = new String[]{
			"FF"
	};
	
	private int[] formItems = new int[]{R.id.ff};
	
	private int[] formItemsTitle = new int[]{
			R.string.ff
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
			//Заголовок
			
			StringBuilder sb = new StringBuilder();
			sb.append("... → ");
			sb.append(getString(R.string.advanced_button_text));
			sb.append(" → ");
			sb.append(getString(R.string.ff));
			 
			
			initSlideMenu(R.layout.aero_advanced_ff, sb.toString());
		
			//~Заголовок
		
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
	public void onResume() {
		super.onResume();
		
		// 3 = connected
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);

			this.initDefaultValue();
		} else {
			this.finish();
		}
	}
	
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {			
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);	
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);	
			
			// The slider is disabled only when basic mode is on and the profile marks FF as
			// inactive in it; for example, with basic mode off it stays enabled whatever the flag
			// says.
			item.setEnabled(!(this.getAppBasicMode() && profileItem.isDeactiveInBasicMode()));					
		}
	} 
	
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);			
			item.setTitle(formItemsTitle[i]);
		
		}
	}

	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);
			item.setOnChangeListener(numberPicekrListener);
		}
		
	}
	
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener () {

		@Override
		public void onChanged(ProgresEx picker, int value) {
			
			for (int index = 0; index < formItems.length; index ++) {
				
				if (picker.getId() == formItems[index]) {	
					
					this.sendValue(protocolCode[index], value);
				}
			}	
			
			// Called after every change, whether or not the picker id matched.
			initDefaultValue();
		}
		
		public void sendValue(String code, int value) {
			showInfoBarWrite();
			DstabiProfile.ProfileItem profileItem;			
			profileItem = profileCreator.getProfileItemByName(code);		
			if (profileItem != null) {
				profileItem.setValue(value);
				stabiProvider.sendDataNoWaitForResponce(profileItem);
			}
		}			
	};	
	//Наружностть(начало)->
		
	private void initConfiguration() {
		this.showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);   	
	}
	
	private void initGuiByProfileString(byte[] profileString) {	
		profileCreator = new DstabiProfile(profileString);			
		// An invalid profile shows an error and returns before touching any slider, but
		// profileCreator already holds the invalid object.
		if (!profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}		
		checkBankNumber(profileCreator);	
		this.initBasicMode();			
		for (int i = 0; i < formItems.length; i++) {			
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);	

			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);			
			// The range comes from the profile item's limits before the value is set, and
			// setCurrentNoNotify keeps the load from reaching onChanged and being written back.
			item.setRange(profileItem.getMinimum(), profileItem.getMaximum());
			item.setCurrentNoNotify(profileItem.getValueInteger());		
		}			
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			// A reply without "data" changes nothing and skips sendInSuccessDialog.
			if (msg.getData().containsKey("data")) {
					initGuiByProfileString(msg.getData().getByteArray("data"));	
					
					this.sendInSuccessDialog();
					
					this.initDefaultValue();	
			}
			break;
			
		// data refresh request
		case 150:			
			// Re-reads the profile and also lets the base class handle the same message.
			initConfiguration();
			super.handleMessage(msg);
			break;
		
		default:
			super.handleMessage(msg);
			break;
		}

		// Every message is reported as handled, including those passed to the base class.
		return true;
	}
	
	//<-Наружностть(конец)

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
		return 3;
	}
}
