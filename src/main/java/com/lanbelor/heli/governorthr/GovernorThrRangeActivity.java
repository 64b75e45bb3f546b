/*
 * Edits a minimum and a maximum profile value with two ProgresEx pickers and writes each change
 * straight to the connected device. onCreate first gives the pickers titles, fallback ranges and a
 * display translation, then requests the profile and binds the change listener. When the profile
 * arrives, initGuiByProfileString replaces each range with the item's own limits and sets its
 * current value. Unlike the checkbox and spinner screens, there is no lock counter; loaded values
 * go through setCurrentNoNotify.
 */
package com.lanbelor.heli.governorthr;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GovernorThrRangeProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GovernorThrRangeActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private final String TAG = "GovernorThrRangeActivity";
	
	private final int PROFILE_CALL_BACK_CODE = 0x10;
	
	/**
	 * protocolCode, formItems and formItemsTitle are parallel arrays; index i joins an item name,
	 * a picker id and its title.
	 */
	private final String[] protocolCode = {"GOVERNOR_THR_MIN", "GOVERNOR_THR_MAX"};
	private int [] formItems = {R.id.governor_thr_min, R.id.governor_thr_max};
	private int [] formItemsTitle = {R.string.governor_thr_min, R.string.governor_thr_max};

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSlideMenu(R.layout.governor_thr_range, TextUtils.concat(getTitle(), " → ", getString(R.string.governor_thr), " → ", getString(R.string.governor_thr_range)));
        	       
        // initGui runs before the profile request, so the pickers have titles and a range while
        // the read dialog is open.
        initGui();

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
            ProgresEx pe = (ProgresEx) findViewById(formItems[i]);
            DstabiProfile.ProfileItem p = profileCreator.getProfileItemByName(protocolCode[i]);

            pe.setEnabled(!(getAppBasicMode() && p.isDeactiveInBasicMode()));
        }
    }
    /**
     * GUI elementima postavlja naslove i translejte.
     * Na ovom mestu se postavljaju min i max vrednosti.
     */
    private void initGui() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx pe = (ProgresEx) findViewById(formItems[i]);

            pe.setTitle(formItemsTitle[i]);
            // Pickers are told apart by item name: the min picker gets 70 to 130 and every other
            // picker 170 to 230, until the profile supplies real limits.
            if(protocolCode[i].equals("GOVERNOR_THR_MIN")) {
	            pe.setRange(70, 130);
            } else {
            	pe.setRange(170, 230);
            }

            pe.setTranslate(new GovernorThrRangeProgressExTranslate());
        }
    }

	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {	
		@Override
		public void onChanged(ProgresEx numberPicker, int value) {			
			for (int i = 0; i < formItems.length; i++) {
				if(numberPicker.getId() == formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					// A name missing from the profile produces no write, although the info bar
					// above has already been shown.
					if(profileItem != null) {
						profileItem.setValue(value);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}		
				}
			}
	        initDefaultValue();
		}
	};
    
    /**
     * Vezuje dogadjaje za UI elemente.
     */
    private void delegateListener() {
        for (int i = 0; i < formItems.length; i++) {
            ProgresEx np = (ProgresEx) findViewById(formItems[i]);
            // Both pickers share one listener, which tells them apart by view id.
            np.setOnChangeListener(numberPicekrListener);
        }    	
    }
    
    /**
     * Ucitava profil sa uredjaja.
     */
    private void initConfiguration() {
    	showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
    }
    
    /**
     * Generisanje GUI elementa na osnovu profila.
     *
     * @param profile
     */
    @SuppressWarnings("ConstantConditions")
	private void initGuiByProfileString(byte[] profile) {
        profileCreator = new DstabiProfile(profile);

        // A damaged profile leaves the initGui ranges and any earlier values in place.
        if(!profileCreator.isValid()) {
        	errorInActivity(R.string.damage_profile);
            return;
        }

        checkBankNumber(profileCreator);
        
        initBasicMode();
        
        for (int i = 0; i < formItems.length; i++) {
        	ProgresEx np = (ProgresEx) findViewById(formItems[i]);
        		
        	DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);

            // Limits come from the profile item, so the fallback ranges from initGui apply only
            // until a valid profile is read.
            np.setRange(profileItem.getMinimum(), profileItem.getMaximum());

            // The loaded value goes through setCurrentNoNotify rather than the listener path, and
            // this screen keeps no lock counter.
            np.setCurrentNoNotify(profileItem.getValueInteger());
            // This is checked after initBasicMode, so it can only add a disable and never undo
            // one.
            if(profileCreator.getProfileItemByName("RECEIVER").getValueInteger() < 66 || profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger() == 7) {
            	np.setEnabled(false);
            }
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
		return 3;
	}
}
