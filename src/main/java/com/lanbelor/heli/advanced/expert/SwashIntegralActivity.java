/*
 * Shows one slider for the swash integral setting and keeps it in step with the profile read from
 * the connected unit. onCreate titles the slider, asks stabiProvider for the profile with
 * PROFILE_CALL_BACK_CODE and attaches the change listener. The reply reaches handleMessage, which
 * parses the bytes into profileCreator and loads the slider's range and value. Each later move of
 * the slider is written back to the unit at once. The screen closes itself in onResume when the
 * provider state is not 3.
 */
package com.lanbelor.heli.advanced.expert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class SwashIntegralActivity extends BaseActivity {

	private final String TAG = "SwashIntegralActivity";

	/**
	 * CODE PROFILE DISPATCHER
	 */
	private final int		PROFILE_CALL_BACK_CODE = 0x10;
	
	/**
	 * Parallel to formItems and formItemsTitle: index i in each array names the same setting, so
	 * all three must keep the same length and order.
	 */
	private final String[] protocolCode = new String[] 
		{
			"SWASH_INTEGRAL"
		};
	
	private int[] formItems = new int[] 
        {
    		R.id.swash_integral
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
			R.string.swash_integral
    	};
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.advanced_swash_integral, TextUtils.concat("... → ", this.getString(R.string.swash_integral)));
		this.initGui();
		this.initConfiguration();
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
	 * In basic mode a picker is disabled when its profile item is flagged as deactivated there;
	 * outside basic mode every picker is enabled. profileCreator must already hold a parsed
	 * profile.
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
				// The slider is matched to its protocol code by view id. The value is sent without
				// waiting for an answer, so no reply is checked here.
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
	 * SET TITLES OF FORM ELEMENTS
	 */
	private void initGui() {
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx progressExPicker = (ProgresEx) findViewById(formItems[i]);
			progressExPicker.setTitle(this.formItemsTitle[i]);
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
		checkBankNumber(profileCreator);
		initBasicMode();
		for (int i = 0; i < formItems.length; i++) {
			ProgresEx picker = (ProgresEx) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			picker.setRange(profileItem.getMinimum(), profileItem.getMaximum());
			// setCurrentNoNotify keeps the listener silent, so loading the profile does not send
			// the same value straight back to the unit.
			picker.setCurrentNoNotify(profileItem.getValueInteger());
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			
			case PROFILE_CALL_BACK_CODE:
				Bundle b = msg.getData();			
				// A reply with no "data" key leaves the form untouched.
				if(b.containsKey("data")) {
					byte[] sData = b.getByteArray("data");
					this.initGuiByProfileString(sData);
					sendInSuccessDialog();
					initDefaultValue();
				}
				break;
			// connection established
			case 150:
				
				// A fresh connection re-reads the whole profile before the base class handles the
				// message.
				this.initConfiguration();
				super.handleMessage(msg);
				break;
			default:
				super.handleMessage(msg);
		};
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
