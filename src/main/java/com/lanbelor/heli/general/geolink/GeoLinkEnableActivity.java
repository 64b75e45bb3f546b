/*
 * Shows one checkbox that switches a profile item on the connected device, and writes each change
 * the user makes straight back to the device. onCreate opens a read dialog and asks the provider
 * for the profile, tagged with PROFILE_CALL_BACK_CODE. handleMessage then parses the reply, sets
 * the checkbox and closes the dialog. The checkbox listener and initGuiByProfileString share the
 * lock counter, so a check made by code while loading is swallowed and not echoed to the device.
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

public class GeoLinkEnableActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private final String TAG = "GeoLinkEnableActivity";
	
	/**
	 * handleMessage matches message.what against this value to recognise the reply to the profile
	 * request sent in initConfiguration.
	 */
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	
	/**
	 * protocolCode and formItems are parallel arrays: index i pairs a view id with the profile
	 * item name it edits, so both must keep the same length and order.
	 */
	private final String[] protocolCode = {"GPS_ENABLE"};
	private int [] formItems = {R.id.geolink_enable};
	
	/**
	 * Jako bitna promenljiva. 
	 * Prilikom postavljanja vrednosti iz devajsa, sluzi da se blokira
	 * akcija za upis vrednosti na devajs!
	 */
    private int lock = 0;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideMenu(R.layout.geolink_enable, TextUtils.concat("... → ", getString(R.string.geolink_menu_enable)));
        
        initConfiguration();
        
        delegateListener();
        
	}

	@Override
	public int [] getFormItems() {
		return formItems;
	}

	@Override
	public String [] getProtocolCode() {
		return protocolCode;
	}
	
	private void initConfiguration() {
		showDialogRead();
		// The profile arrives later as a message, so the checkbox holds no device value until
		// handleMessage runs.
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}
	
	/**
     * Vezuje dogadjaje za UI elemente.
     */
	@SuppressWarnings("ConstantConditions")
	private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            CheckBox checkBox = findViewById(formItems[i]);
            
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
					// A nonzero lock means this change came from initGuiByProfileString, so one
					// pending count is used up and nothing is written.
					if (lock != 0) {
						lock--;
			            return;
			        }
					lock = Math.max(lock - 1, 0);
									
			        // The view id is matched to its index so that the right profile item name is
			        // picked from the parallel array.
			        for (int i = 0; i < formItems.length; i++) {  	
			        	if(buttonView.getId() == formItems[i]) {
			        		DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			        		profileItem.setValueFromCheckBox(isChecked);
			        		// The item is sent without waiting for a reply, so the screen gets no
			        		// confirmation of the write from the device.
			        		stabiProvider.sendDataNoWaitForResponce(profileItem);

			        		showInfoBarWrite();
			        	}
			        }
			        initDefaultValue();
				}
            });
        }
    }

	@Override
	public void onResume() {
        super.onResume();

        ImageView stateTitle = findViewById(R.id.image_title_status);
        // Any provider state other than 3 closes the screen, because every change here is written
        // to the device.
        if (stabiProvider.getState() != 3) {
            finish();
        } else {
            stateTitle.setImageResource(R.drawable.green);
            initDefaultValue();
        }
	}
	
	 /**
     * Provera da li ima polja koja treba da budu disabled u basic modu
     */
    @SuppressWarnings("ConstantConditions")
	protected void initBasicMode() {
        for (int i = 0; i < formItems.length; i++) {
            CheckBox s = findViewById(formItems[i]);
            DstabiProfile.ProfileItem p = profileCreator.getProfileItemByName(protocolCode[i]);

            // A field is disabled only when the app is in basic mode and the item is flagged as
            // inactive there; otherwise it is enabled again.
            s.setEnabled(!(getAppBasicMode() && p.isDeactiveInBasicMode()));
        }
    }

	@Override
	public void onPause() {
		super.onPause();
    }

    /**
     * Generisanje GUI elementa na osnovu profila
     *
     * @param profile
     */
	@SuppressWarnings("ConstantConditions")
	private void initGuiByProfileString(byte[] profile) {
        // This replaces the shared profileCreator, so later listener writes use the items just
        // read.
        profileCreator = new DstabiProfile(profile);

        // A damaged profile stops here and leaves the checkbox and lock as they were.
        if(!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }

        checkBankNumber(profileCreator);

        initBasicMode();
        
        for(int i = 0; i < formItems.length; i++) {
        	CheckBox checkBox = findViewById(formItems[i]);
        	Boolean value = profileCreator.getProfileItemByName(protocolCode[i]).getValueForCheckBox();
        	
            // setChecked fires the listener only when the state really changes, so lock is raised
            // only then. For example, an unchecked box and a device value of true give lock 1; the
            // listener fires once and brings lock back to 0.
            if (checkBox.isChecked() != value) {
            	lock++;
            }
            checkBox.setChecked(value);
        }
    }
	
	@Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
        	case PROFILE_CALL_BACK_CODE:
        		// A reply without a data entry changes nothing on this screen.
        		if(message.getData().containsKey("data")) {
            		Bundle bundle = message.getData();
            		byte[] data = bundle.getByteArray("data");
            		initGuiByProfileString(data);
            		sendInSuccessDialog();
        			initDefaultValue();
            	}
        		break;
            // Message 150 requests the profile again and then still passes the message to the base
            // class.
            case 150:
                initConfiguration();
                super.handleMessage(message);
                break;
            default:
                super.handleMessage(message);
                break;             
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
	
	@Override
	protected int getDefaultValueType() {
		return 2;
	}

}
