/*
 * Adjusts the profile item GEOMETRY through one slider and, around that, sends command "O" to the
 * unit with value 3 or 255. At creation the profile is requested under code 16; handleMessage
 * parses it into profileCreator and uses it to set enablement, range and value. User changes write
 * the item and send it without awaiting a reply. onResume sends 3 outside basic mode, while
 * onPause and beforeChangeBank send 255. afterChangeBank sends 3 again outside basic mode, so a
 * bank switch is bracketed by the two values.
 */
package com.lanbelor.heli.advanced;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeometryAngleActivity extends BaseActivity{
	

	private final String TAG = "GeometryAngleActivity";     

	/**
	 * Passed to getProfile and matched in handleMessage so that the profile reply is recognised.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;	
	
	/**
	 * Index-aligned with formItems and formItemsTitle; all three must keep equal lengths for the
	 * shared loops.
	 */
	private final String [] protocolCode = {"GEOMETRY"};

	private int[] formItems  =  {R.id.geom_6deg};
	
	private int[] formItemsTitle  =  {R.string.geom_6deg_tune};
	
	//********************************** Generic Method **********************************************//
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		//******************************************************************//
		
        super.onCreate(savedInstanceState);
        initSlideMenu(R.layout.advanced_geom_angle,TextUtils.concat("... → ",getString(R.string.advanced_button_text)," → ",getString(R.string.geom_6deg)));
        initGui();
        // The profile request is sent before the listener is attached, and both come after
        // initSlideMenu has been given the layout.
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
	 * this listener will invoked when values changed by user will decide which widget has been changed 
	 * set it to profile updater and send it.
	 * 
	 */
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener(){


		@Override
		public void onChanged(ProgresEx progress, int newVal) {
			
			 for ( int i=0; i <formItems.length; i++){
				 		 
				 // The view id selects the item; a widget that is not listed causes no send,
				 // though initDefaultValue below still runs.
				 if (progress.getId() == formItems[i]){
					showInfoBarWrite();
					DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
					// Skips storing and sending when the item is null.
					if (null != item ){
						item.setValue(newVal);
						stabiProvider.sendDataNoWaitForResponce(item);
					}
				 }
			 }
			 initDefaultValue();
		
			}
		};
	/**
	     * delegate handle pick number widgets change event to general execute method
	     */
		private void delegateListener(){
			
			for ( int i=0; i < formItems.length; i++){
				ProgresEx progress = ((ProgresEx)findViewById(formItems[i]));
				progress.setOnChangeListener(this.numberPicekrListener);	
				
			}
			
		}

		@Override
		public void onResume() {
			
			super.onResume();
			// 3 = connected
			if (stabiProvider.getState() ==  3){
				
				((ImageView)findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
				// Only while connected and outside basic mode; this send happens before
				// initDefaultValue.
				if (!this.getAppBasicMode()){
					stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(3));
				}
				
				this.initDefaultValue();
			}else{
				
				// When not connected, the screen closes without sending anything.
				finish();
			}
			
		}
		
		/**
		 * Prevent widgets to be changed
		 */
		protected void initBasicMode(){
			

			for ( int i=0; i < formItems.length; i++){
				
				ProgresEx	picker = (ProgresEx) this.findViewById(formItems[i]);
				
				// Requires profileCreator to be loaded, so this is only called from
				// initGuiByProfileString after validation.
				DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
				//if app in the basic mode
				//if item deactivated in the basic mode
				boolean isDisable =  true;
				if (this.getAppBasicMode()){
					// Example: in basic mode, a flagged item gives setEnabled(false); outside
					// basic mode it gives true regardless of the flag.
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

		@Override
		public void onPause() {
			
			super.onPause();
			
			// Sent on every pause, whatever the mode, so it goes out even when no 3 was sent on
			// resume.
			stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));
			
		}
		
		@Override
		protected void beforeChangeBank(int newBankIndex) {
			
			// Sent before the bank changes, with the same value as on pause.
			stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(255));

		}
		
		
		@Override
		protected void afterChangeBank(int newBankIndex) {
			
			// Restores the value 3 after the switch, under the same basic-mode condition as
			// onResume.
			if (!this.getAppBasicMode()){
				stabiProvider.sendDataNoWaitForResponce("O", ByteOperation.intToByteArray(3));
			}

		}

		

		 /**
		     * initialize gui according to data received configuration profile string
		     *
		     */
		    private void initGuiByProfileString(byte[] data){		        
		    	// The shared field is replaced before validation; if invalid, the method returns
		    	// after errorInActivity and the widgets keep their old state.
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
					// Bounds come from the item before its stored integer is placed on the slider.
					progres.setRange(item.getMinimum(), item.getMaximum());			
					progres.setCurrentNoNotify(item.getValueInteger());
				}
				
				
			}
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case PROFILE_CALL_BACK_CODE:

					if (msg.getData().containsKey("data")){	
						
						// Only a reply that carries a data entry rebuilds the GUI; after that come
						// success and default-value handling.
						this.initGuiByProfileString(msg.getData().getByteArray("data"));
						this.sendInSuccessDialog();
						this.initDefaultValue();
					}
					break;

				// reconnect
				case 150:
					// Requests the profile again, then passes the message on to the base class
					// too.
					initConfiguration();
					super.handleMessage(msg);
					break;
				default:

					super.handleMessage(msg);
				}
				
				// Returns true for all messages.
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
				// Fixed 3 handed to the base class, the same value the other screens here return.
				return 3;
			}
}
