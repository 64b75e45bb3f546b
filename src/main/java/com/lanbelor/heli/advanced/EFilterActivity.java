/*
 * Edits the single profile item E_FILTER on the connected unit through one slider, and gives that
 * slider a locale-aware EFilterExTranslate. Creation titles the widget, requests the profile under
 * code 16 and wires up the listener. The reply reaches handleMessage, which parses the bytes into
 * profileCreator and then sets enablement, translator, range and value. Every user change updates
 * the matching item and is sent without awaiting a response. profileCreator is the state the
 * loader and the listener share.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.EFilterExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.Locale;

public class EFilterActivity extends BaseActivity{
	

	private final String TAG = "EFilterActivity";     

	/**
	 * The same code is given to getProfile and checked in handleMessage to pick out the profile
	 * reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;	
	
	/**
	 * Parallel to formItems and formItemsTitle by index; a length mismatch breaks the loops that
	 * walk them together.
	 */
	private final String [] protocolCode = {"E_FILTER"};

	private int[] formItems  =  {R.id.e_filter};
	
	private int[] formItemsTitle  =  {R.string.e_filter};
	
	//********************************** Generic Method **********************************************//
	
	@Override
	
    public void onCreate(Bundle savedInstanceState) {
		
		//******************************************************************//
		
        super.onCreate(savedInstanceState);
	    initSlideMenu(R.layout.advanced_e_filter,TextUtils.concat("... → ",getString(R.string.advanced_button_text)," → ",getString(R.string.e_filter)));
        initGui();
        // Widget lookups follow initSlideMenu, which receives the layout, and the change listener
        // is set only after the profile request.
        initConfiguration();
        delegateListener();
        
    }
	
	//**************************************** Base Class Implementation ***************************//	
	
	@Override
	public int[] getFormItems() {

		return formItems;
	}

	//**************************************** Base Class Implementation ***************************//
	
	@Override
	
	public String[] getProtocolCode() {

		return protocolCode;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// 3 = connected
		if (stabiProvider.getState() ==  3){
			
			((ImageView)findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			
			this.initDefaultValue();
			
		}else{
			
			finish();
		}
		
	}
	
	/**
	 * Prevent widgets to be changed
	 */
	protected void initBasicMode(){
		

		for ( int i=0; i < formItems.length; i++){
			
			ProgresEx	picker = (ProgresEx) this.findViewById(formItems[i]);
			
			// Needs profileCreator already loaded, so this runs only from initGuiByProfileString
			// after validation.
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			//if app in the basic mode
			//if item deactivated in the basic mode
			boolean isDisable =  true;
			if (this.getAppBasicMode()){
				// Example: basic mode on with the item flagged gives setEnabled(false); basic mode
				// off always gives setEnabled(true).
				isDisable = !item.isDeactiveInBasicMode();
			}
			
			picker.setEnabled(isDisable);

		}
		
	}

	/** 
	 * Applies the title to each widget.
	 */

	private void initGui() {
		
		for ( int i=0; i < formItems.length; i++){
			ProgresEx progress = ((ProgresEx)findViewById(formItems[i]));
			progress.setTitle(formItemsTitle[i]);
			
		}
	}

	/**
	 * delegate handle pick number widgets change event to general execute method
	 */
	private void delegateListener(){
		
		for ( int i=0; i < formItems.length; i++){
			ProgresEx progress = ((ProgresEx)findViewById(formItems[i]));
			progress.setOnChangeListener(this.numberPicekrListener);	
		}
	}
		

	/**
	 * initiate request connfigration setting 
	 * 
	 */
	 private void initConfiguration() {
		this.showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}
		
	 //******************************** END - Base Activity Implemintation *********************************

	 /**
	     * initialize gui according to data received configuration profile string
	     *
	     */
	    private void initGuiByProfileString(byte[] data){		        
	    	// Replaced before the validity check, so even an invalid profile becomes what the
	    	// listener works on; in that case the method returns after errorInActivity, without
	    	// touching the widgets.
	    	profileCreator =  new DstabiProfile(data);
			
			if (!(profileCreator.isValid()) ){

				errorInActivity(R.string.damage_profile);
				return;

			}
			this.checkBankNumber(profileCreator);
			
			this.initBasicMode();
			for ( int i=0; i < formItems.length; i++){
				
				ProgresEx	progres = (ProgresEx) this.findViewById(formItems[i]);
				DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
				// Takes the first locale of the current configuration; Configuration.getLocales
				// needs API level 24 or higher.
				Locale currentLocale = getResources().getConfiguration().getLocales().get(0);
				// A new translator is built for each widget on every profile load and attached
				// before range and value are applied.
				progres.setTranslate(new EFilterExTranslate(currentLocale));
				progres.setRange(item.getMinimum(), item.getMaximum());			
				progres.setCurrentNoNotify(item.getValueInteger());
			}
			
			
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			case PROFILE_CALL_BACK_CODE:

				if (msg.getData().containsKey("data")){	
					
					// Runs only when the reply carries a data entry; the GUI is built before the
					// success dialog and default-value handling.
					this.initGuiByProfileString(msg.getData().getByteArray("data"));
					this.sendInSuccessDialog();
					this.initDefaultValue();
				}
				break;

		// reconnect
		case 150:
			// Issues a fresh profile request, then lets the base class handle the same message.
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:

			super.handleMessage(msg);
		}
			
			// Every message is reported as handled.
			return true;
		}
				
		
		/**
		 * The number picker listener apply to all widgets in this activity:
		 * sets the new value into the profile item and sends it to the hardware.
		 */
		protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener(){


			@Override
			public void onChanged(ProgresEx progress, int newVal) {
				
				 for ( int i=0; i <formItems.length; i++){
					 		 
					 // Finds the item by view id; initDefaultValue runs after the loop even when
					 // no id matched.
					 if (progress.getId() == formItems[i]){
						showInfoBarWrite();
						DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);

						// A null item gets no value and sends nothing.
						if (null != item ){
							item.setValue(newVal);
							stabiProvider.sendDataNoWaitForResponce(item);
						}
					 }
				 }
				 initDefaultValue();
			
				}
				
				
			};

			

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
				// Constant handed to the base class, identical across the screens in this package.
				return 3;
			}
}
