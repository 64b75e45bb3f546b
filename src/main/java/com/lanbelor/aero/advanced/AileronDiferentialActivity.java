/*
 * Lets the user view and change the single profile parameter AIL_DIFF on the connected unit
 * through one ProgresEx slider. onCreate builds the breadcrumb title, titles the slider, asks
 * stabiProvider for the profile under callback code 16 and attaches the change listener. When
 * handleMessage gets that code with a "data" byte array, the bytes are parsed into a new
 * DstabiProfile kept in profileCreator, which then sets the slider's range, value and enabled
 * state. A slider change writes the value into that cached profile item and sends it without
 * waiting for a reply, and the screen closes on resume when the provider state is not 3.
 */
package com.lanbelor.aero.advanced;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.AilDiffProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class AileronDiferentialActivity extends BaseActivity {
	
	private final String TAG = AileronDiferentialActivity.class.getSimpleName();
	
	private final int PROFILE_CALL_BACK_CODE = 16;
	
	/**
	 * Parallel to formItems and formItemsTitle: entry i is the profile item driven by view
	 * formItems[i], so all three arrays must keep the same length and order.
	 */
	private final String[] protocolCode = new String[]{
			"AIL_DIFF"
	};
	
	private int[] formItems = new int[]{R.id.ail_diff};
	
	private int[] formItemsTitle = new int[]{
			R.string.aileron_diferential
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
			//Заголовок
			
			StringBuilder sb = new StringBuilder();
			sb.append("... → ");
			sb.append(getString(R.string.advanced_button_text));
			sb.append(" → ");
			sb.append(getString(R.string.aileron_diferential));
			 
			
			initSlideMenu(R.layout.aero_ail_diff, sb.toString());
		
			//~Заголовок
		
		initGui();
		
		// This only starts the read; the slider gets its range and value later, when the profile
		// arrives in handleMessage.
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
	
	/**
	 * Needs profileCreator, so it runs only after a valid profile is parsed, and the looked-up
	 * item is used without a null check. A slider is disabled only when the app is in basic mode
	 * and the item is marked inactive there.
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {			
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);	
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);	
			
			item.setTranslate(new AilDiffProgressExTranslate());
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
					
					// The id picks the matching protocol code, so moving ail_diff to 5 becomes
					// sendValue("AIL_DIFF", 5).
					this.sendValue(protocolCode[index], value);
				}
			}	
			
			initDefaultValue();
		}
		
		public void sendValue(String code, int value) {
			showInfoBarWrite();
			DstabiProfile.ProfileItem profileItem;			
			profileItem = profileCreator.getProfileItemByName(code);		
			// An unknown code sends nothing, though the write info bar has already been shown.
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
		if (!profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}		
		checkBankNumber(profileCreator);	
		this.initBasicMode();			
		for (int i = 0; i < formItems.length; i++) {			
			ProgresEx item = (ProgresEx) findViewById(formItems[i]);	

			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);			
			item.setRange(profileItem.getMinimum(), profileItem.getMaximum());
			item.setCurrentNoNotify(profileItem.getValueInteger());		
		}			
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
					initGuiByProfileString(msg.getData().getByteArray("data"));	
					
					this.sendInSuccessDialog();
					
					this.initDefaultValue();	
			}
			break;
			
		// data refresh request
		case 150:			
			initConfiguration();
			super.handleMessage(msg);
			break;
		
		default:
			super.handleMessage(msg);
			break;
		}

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
