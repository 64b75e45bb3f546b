/*
 * Lets the user pick one profile value from a spinner and writes each pick straight to the
 * connected device. The profile is requested in onCreate and arrives through handleMessage.
 * initGuiByProfileString then parses it, selects the matching entry, and may disable the spinner
 * depending on two other profile items. spinnerListener and initGuiByProfileString share the lock
 * counter, so selections made by code are not sent back to the device.
 */
package com.lanbelor.heli.governorthr;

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

public class GovernorFreqActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private final String TAG = "GovernorFreqActivity";
	
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	
	/**
	 * protocolCode and formItems are parallel arrays indexed together; the listener and the
	 * loaders rely on matching order.
	 */
	private final String[] protocolCode = {"GOVERNOR_FREQ"};
	private int [] formItems = {R.id.governor_freq_select_id};
	
	/**
	 * Jako bitna promenljiva. 
	 * Prilikom postavljanja vrednosti iz devajsa, sluzi da se blokira
	 * akcija za upis vrednosti na devajs!
	 */
	private int lock = formItems.length;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideMenu(R.layout.governor_freq, TextUtils.concat(getTitle(), " → ", getString(R.string.governor_thr), " → ", getString(R.string.governor_freq)));
        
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

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onResume() {
        super.onResume();

        ImageView stateTitle = findViewById(R.id.image_title_status);
        // Any provider state other than 3 closes the screen, since it only edits device values.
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
            Spinner s = findViewById(formItems[i]);
            DstabiProfile.ProfileItem p = profileCreator.getProfileItemByName(protocolCode[i]);

            s.setEnabled(!(getAppBasicMode() && p.isDeactiveInBasicMode()));
        }
    }
	
	 /**
	  * One listener instance serves every spinner in formItems; the view id decides which profile
	  * item is updated.
	  */
	 protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long id) {
				// lock starts at one per spinner, which absorbs the selection event a Spinner
				// reports after its listener is attached. After that it counts the selections made
				// by initGuiByProfileString.
				if (lock != 0) {
		            lock--;
		            return;
		        }
				
				lock = Math.max(lock - 1, 0);
	        	
	        	for (int i = 0; i < formItems.length; i++) {  	
		        	if(adapterView.getId() == formItems[i]) {
		        		DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
		        		// The profile item itself turns the list position into the stored value.
		        		profileItem.setValueFromSpinner(position);
		        		stabiProvider.sendDataNoWaitForResponce(profileItem);

		        		showInfoBarWrite();
		        	}
		        }
		        initDefaultValue();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {}
		};
   
    /**
     * Vezuje dogadjaje za UI elemente.
     */
    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            Spinner spinnerView = findViewById(formItems[i]);
            // Each spinner gets the shared listener object, not its own copy.
            spinnerView.setOnItemSelectedListener(this.spinnerListener);
        }
    }
    
    private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

    /**
     * Generisanje GUI elementa na osnovu profila
     *
     * @param profile
     */
    @SuppressWarnings("ConstantConditions")
	private void initGuiByProfileString(byte[] profile) {
        profileCreator = new DstabiProfile(profile);

        if(!profileCreator.isValid()) {
            errorInActivity(R.string.damage_profile);
            return;
        }

        checkBankNumber(profileCreator);

        initBasicMode();
        
        try {
	        for(int i = 0; i < formItems.length; i++) {
	        	Spinner spinnerView = findViewById(formItems[i]);
	        	// getValueForSpinner receives the entry count; the catch below treats an
	        	// IndexOutOfException from it as a damaged profile.
	        	int val = profileCreator.getProfileItemByName(protocolCode[i]).getValueForSpinner(spinnerView.getCount());
	
	            // Only a selection that moves the spinner raises lock, matching the one event the
	            // spinner then reports; reselecting the current position adds nothing.
	            if (val != spinnerView.getSelectedItemPosition()) {
	            	lock++;
	            }
	
	            spinnerView.setSelection(val);
	            // This runs after initBasicMode, so it can disable a spinner that basic mode left
	            // enabled but never enables one. The RECEIVER and CHANNELS_THT values are compared
	            // exactly as read.
	            if(profileCreator.getProfileItemByName("RECEIVER").getValueInteger() < 66 || profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger() == 7) {
	            	spinnerView.setEnabled(false);
	            }
	        }
        } catch (IndexOutOfException e) {
            // The loop stops at the first failing item, so any later spinners keep their old
            // selection.
            errorInActivity(R.string.damage_profile);
        }
    }
	
	@Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
        	case PROFILE_CALL_BACK_CODE:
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
		return 1;
	}

}
