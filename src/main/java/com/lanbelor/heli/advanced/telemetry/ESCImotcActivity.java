/*
 * Shows one slider for the ESC_IMOTC setting and keeps it in step with the profile read from the
 * unit, with the number rendered through TelemImotcProgressExTranslate. onCreate sets the title
 * and translator, requests the profile and attaches the listener. handleMessage passes the reply
 * bytes to initGuiByProfileString, which loads range and value. The slider is usable only while
 * the profile item ESC_TELEM, the setting chosen on the ESC telemetry screen, is above zero. Each
 * move of the slider is written to the unit immediately.
 */
package com.lanbelor.heli.advanced.telemetry;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.TelemImotcProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ESCImotcActivity extends BaseActivity {
	
	private final String 	TAG = "ESCImotcActivity";
	/**
	 * CODE PROFILE DISPATCHER
	 */
	private final int		PROFILE_CALL_BACK_CODE = 0x10;

	/**
	 * Parallel to formItems and formItemsTitle; index i in each array refers to the same setting.
	 */
	private final String[] protocolCode = new String[] 
		{
			"ESC_IMOTC"
		};
	
	private int[] formItems = new int[] 
        {
    		R.id.esc_imotc_id
    	};
    
	@Override
	public int[] getFormItems() {
		return formItems;
	}

	@Override
	public String[] getProtocolCode() {
		return protocolCode;
	}

    private int[] formItemsTitle = new int[] 
    	{
			R.string.esc_imotc
    	};	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.esc_imotc, TextUtils.concat("... → ", this.getString(R.string.telemetry_button_text), " → ", this.getString(R.string.esc_imotc)));
		this.initGui();
		initConfiguration();
		this.delegateListener();
	}

	@Override
	protected int getDefaultValueType() {
		return 3;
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
	 * Enables each picker unless basic mode is on and its profile item is flagged as deactivated
	 * in basic mode.
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
				ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
				DstabiProfile.ProfileItem item = this.profileCreator.getProfileItemByName(protocolCode[i]);
				picker.setEnabled(getAppBasicMode() ? !item.isDeactiveInBasicMode() : true);
		}	
	}		

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		
		@Override
		public void onChanged(ProgresEx progresEx, int number) {
			for (int i = 0; i < formItems.length; i++) {
				// The picker is matched to its protocol code by view id, and the value goes out
				// without waiting for a response.
				if (progresEx.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					if(profileItem != null) {
						profileItem.setValue(number);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
		
			initDefaultValue();						
		}
	}; 
	
	/**
	 * SET TITLES AND TRANSLATORS OF FORM ELEMENTS
	 */
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressExPicker = (ProgresEx) findViewById(formItems[i]);
			progressExPicker.setTitle(this.formItemsTitle[i]);
			// Each picker gets its own translator, which decides how the raw number is displayed.
			progressExPicker.setTranslate(new TelemImotcProgressExTranslate());
		}
	}
	/**
	 * DELEGATE EVENT CHANGE VALUE
	 */
	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
			picker.setOnChangeListener(this.numberPicekrListener);
		}
	}
	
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
		
		// Read before the form is filled; a value of 0 keeps the picker disabled.
		int telemetry = profileCreator.getProfileItemByName("ESC_TELEM").getValueInteger();
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
				picker.setEnabled((telemetry > 0));
		}		
		checkBankNumber(profileCreator);
		// initBasicMode can enable the picker again, which is why the telemetry check is repeated
		// after it in the loop below.
		initBasicMode();
		for (int i = 0; i < this.formItems.length; i++) {
			ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			picker.setRange(profileItem.getMinimum(), profileItem.getMaximum());
			// setCurrentNoNotify fills the picker without triggering the change listener, so
			// nothing is written back.
			picker.setCurrentNoNotify(profileItem.getValueInteger());
			// Applied after initBasicMode so a zero ESC_TELEM wins. Example: ESC_TELEM 0 outside
			// basic mode gives enabled false, then true, then false again.
			if(telemetry == 0) {
				picker.setEnabled(false);
			}
		}
	}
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
				
				// A new connection triggers a fresh profile read before the base class handles the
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
