/*
 * Edits the single profile item CYCLIC_FF on the connected unit through one slider. onCreate
 * titles the widget, requests the profile under code 16 and attaches the change listener. The
 * reply reaches handleMessage, which parses the bytes into profileCreator and loads the slider's
 * enablement, range and value from it. Each user change is written into the matching profile item
 * and sent without waiting for a response. The arrays formItems, protocolCode and formItemsTitle
 * are read in parallel by index, and profileCreator is the state the loader and the listener
 * share.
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

public class CyclicFFActivity extends BaseActivity{
	

	private final String TAG = "CyclicFFActivity";     

	/**
	 * Request code passed to getProfile and matched again in handleMessage, so the profile reply
	 * can be told apart from other messages.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;	
	
	/**
	 * Entry i names the profile item edited by the widget at formItems[i] and titled by
	 * formItemsTitle[i]; all three arrays must keep the same length or the index loops below run
	 * past the shorter one.
	 */
	private final String [] protocolCode = {"CYCLIC_FF"};

	private int[] formItems  =  {R.id.cyclicff};
	
	private int[] formItemsTitle  =  {R.string.cyclic_ff};
	
	//********************************** Generic Method **********************************************//
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		//******************************************************************//
		
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.advanced_cyclic_ff,TextUtils.concat("... → ",getString(R.string.advanced_button_text)," → ",getString(R.string.cyclic_ff)));
        // Titling and listener hookup look widgets up by id, so they come after initSlideMenu is
        // handed the layout; the listener is attached only after the profile request has gone out.
        initGui();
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
			
			// Reads from profileCreator, so this must run only after initGuiByProfileString has
			// stored a valid profile.
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			//if app in the basic mode
			//if item deactivated in the basic mode
			boolean isDisable =  true;
			// The flag only matters in basic mode: with basic mode on and isDeactiveInBasicMode
			// true, setEnabled gets false; with basic mode off, it gets true whatever the flag
			// says.
			if (this.getAppBasicMode()){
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
	    	// The shared field is replaced before validation, so the listener uses this profile
	    	// from now on; an invalid one ends the method after the error report and leaves the
	    	// widgets unchanged.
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
				// The item's minimum and maximum are applied before its stored integer is placed
				// on the slider.
				progres.setRange(item.getMinimum(), item.getMaximum());			
				progres.setCurrentNoNotify(item.getValueInteger());
			}
			
			
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			
			case PROFILE_CALL_BACK_CODE:

				if (msg.getData().containsKey("data")){	
					
					// A profile reply without a data entry is ignored; otherwise the GUI is
					// rebuilt, then success and default-value handling follow in that order.
					this.initGuiByProfileString(msg.getData().getByteArray("data"));
					this.sendInSuccessDialog();
					this.initDefaultValue();
				}
				break;

		// reconnect
		case 150:
			// Requests the profile again before the base class also sees the message.
			initConfiguration();
			super.handleMessage(msg);
			break;
		default:

			super.handleMessage(msg);
		}
			
			// Returns true for every message, including those passed to the base class.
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
					 		 
					 // Matches the changed widget to its profile item by view id; for a widget not
					 // listed, nothing is sent, but initDefaultValue still runs after the loop.
					 if (progress.getId() == formItems[i]){
						showInfoBarWrite();
						DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);

						// A null item is skipped, so no value is stored or sent.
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
				// Fixed value returned to the base class; each screen in this package returns the
				// same 3.
				return 3;
			}
			

}
