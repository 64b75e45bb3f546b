/*
 * Edits the single profile item PIROUETTE_CONST through one slider on the connected unit. onCreate
 * titles the widget, requests the profile under code 16 and attaches the listener. The reply comes
 * back through handleMessage, which parses it into profileCreator and fills in the slider's
 * enablement, range and value. Every user change writes the matching item and sends it without
 * waiting for a response. The three parallel arrays are read by a shared index, and profileCreator
 * is the state the loader and the listener have in common.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class PirouetteConsistencyActivity extends BaseActivity{
	

	private final String TAG = "PirouetteConsistencyActivity";     

	/**
	 * Given to getProfile and compared in handleMessage to single out the profile reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;	
	
	/**
	 * Index i ties this name to formItems[i] and formItemsTitle[i]; differing lengths would break
	 * the loops over formItems.
	 */
	private final String [] protocolCode = {"PIROUETTE_CONST"};
	
	private int[] formItems  =  {R.id.pirouette_const};
	
	private int[] formItemsTitle  =  {R.string.pirouette_consistency};
	
	//********************************** Generic Method **********************************************//
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		//******************************************************************//
		
        super.onCreate(savedInstanceState);
        // The breadcrumb here goes straight to this screen's title, without the advanced-menu step
        // the sibling screens include.
        initSlideMenu(R.layout.advanced_pirouette_const,TextUtils.concat("... → ",getString(R.string.pirouette_consistency)));
        initGui();
        initConfiguration();
        // Lookups by id follow initSlideMenu, which is handed the layout; the listener is attached
        // after the profile request.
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
			
			// Relies on profileCreator, so this runs only after a valid profile is stored in
			// initGuiByProfileString.
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			//if app in the basic mode
			//if item deactivated in the basic mode
			boolean isDisable =  true;
			if (this.getAppBasicMode()){
				// With basic mode on and the item flagged, setEnabled receives false; with basic
				// mode off, it always receives true.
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
	    	// Replaces the shared profile before validation; an invalid profile ends the method
	    	// after errorInActivity and leaves the widgets as they were.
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
				// Minimum and maximum are applied before the item's integer value is placed.
				progres.setRange(item.getMinimum(), item.getMaximum());			
				progres.setCurrentNoNotify(item.getValueInteger());
			}
			
			
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			case PROFILE_CALL_BACK_CODE:

				if (msg.getData().containsKey("data")){	
					
					// Skipped when the reply has no data entry; otherwise the GUI is built first,
					// then success and default-value handling.
					this.initGuiByProfileString(msg.getData().getByteArray("data"));
					this.sendInSuccessDialog();
					this.initDefaultValue();
				}
				break;

		// reconnect
		case 150:
			// A new profile request is issued, and the base class also handles the message.
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:

			super.handleMessage(msg);
		}
			
			// Reports every message as handled.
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
					 		 
					 // The view id picks the item; initDefaultValue runs after the loop whether or
					 // not an id matched.
					 if (progress.getId() == formItems[i]){
						showInfoBarWrite();
						DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);

						// A null item is neither updated nor sent.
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
				// Constant returned to the base class, matching the other screens in this package.
				return 3;
			}
			

}
