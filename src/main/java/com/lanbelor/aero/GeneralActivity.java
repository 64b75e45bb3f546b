/*
 * Shows three spinners for the general settings of a connected unit, fills them from a profile
 * read through stabiProvider, and writes each change back one item at a time. onResume requests
 * the profile; handleMessage receives its bytes; initGuiByProfileString builds profileCreator and
 * sets the spinners. spinnerListener sends each user pick and flags a receiver or type change. The
 * next message of what 4 then runs restoreByChangeReceiver or restoreByChangeType, which rewrite
 * related channel and function items. The lock counter and isPosibleSendData are shared by these
 * paths.
 */
package com.lanbelor.aero;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.exception.IndexOutOfException;
import com.dorririx.DstabiProfile;
import com.dorririx.Globals;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;
import com.lanbelor.aero.general.ChannelsActivity;
import com.lanbelor.aero.general.ThrActivity;

public class GeneralActivity extends BaseActivity {

	private final String TAG = "GeneralActivity"; 
	// Message type of the profile read callback
	private final int PROFILE_CALL_BACK_CODE = 0x10;

	/**
	 * Index-aligned with formItems: entry i of both arrays belongs to the same spinner. Other code
	 * relies on index 0 being position, 1 type and 2 receiver.
	 */
	protected String[] protocolCode = {
		"AERO_POSITION",
		"TYPE",
		"RECEIVER",
	};
	
	protected int[] formItems = {
			R.id.aero_position_select_id,
			R.id.aero_model_select_id,
			R.id.receiver_select_id,		
	};
	
	/**
	 * Number of onItemSelected callbacks to ignore. It starts at the spinner count and grows by
	 * one for each selection set from code, so those events are not sent back to the unit.
	 */
	private int lock = formItems.length;
	
	
	/**
	 * Cleared by a message of what 3. A restore loop checks it before each send, so the loop stops
	 * at the next item and sets it back to true.
	 */
	private Boolean isPosibleSendData = true;
	/**
	 * Set by spinnerListener when the receiver or type spinner changes. Read and cleared on the
	 * next message of what 4.
	 */
	private Boolean needRestoreByChangeReceiver = false;
	private Boolean needRestoreByChangeType = false;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        initSlideMenu(R.layout.aero_general,
    			TextUtils.concat(getTitle(), " \u2192 ", getString(R.string.general_button_text)));
        
        delegateListener();
    }
    
    @Override
    public int[] getFormItems() {
    	return this.formItems;
    }
        
    @Override
    public String[] getProtocolCode() {
    	return this.protocolCode;
    }
    
    @Override
    protected int getDefaultValueType() {
		return 1;
	}
        
    public void openChannelsActivity(View v) {
    	// In basic mode the button does nothing.
    	if(!this.getAppBasicMode()){
			Intent myIntent = new Intent(this, ChannelsActivity.class);
			startActivity(myIntent);
    	}
    }
    
    public void openThrottleActivity(View v) {
    	if(!this.getAppBasicMode()){
			Intent myIntent = new Intent(this, ThrActivity.class);
			startActivity(myIntent);
    	}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// 3 = connected
        if(stabiProvider.getState() == 3) {
        	((ImageView) findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
        	// The profile read is asynchronous: spinners are filled later, when handleMessage gets
        	// PROFILE_CALL_BACK_CODE.
        	initConfiguration();
        	initDefaultValue();
        	((Button) findViewById(R.id.channels)).setEnabled(!this.getAppBasicMode());
        	// Runs before the profile arrives, so it uses the null-profile branch if nothing has
        	// been read yet.
        	checkThrButton();
        } else {
        	// The screen closes when the provider is not in state 3.
        	this.finish();
        }
	}

	/**
	 * A spinner stays enabled unless the app is in basic mode and its profile item is flagged as
	 * deactive in basic mode.
	 */
	protected void initBasicMode() {
		for( int i = 0; i<formItems.length; i++ ) {
			Spinner item = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
			item.setEnabled( !this.getAppBasicMode() || !profileItem.isDeactiveInBasicMode());
		}
	}
	
	private void delegateListener() {

		for( int i = 0; i<formItems.length; i++ ) {
			Spinner item = (Spinner) findViewById(formItems[i]);
			item.setOnItemSelectedListener(	spinnerListener	);
		}
	}
	
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	
	/**
	 * A profile that fails isValid reports an error and leaves the spinners untouched. Otherwise
	 * the bank check and basic-mode enabling run before the selections are set.
	 */
	private void initGuiByProfileString( byte[] data ) {
				
		profileCreator = new DstabiProfile(data);
		
		if(!profileCreator.isValid()) {
			this.errorInActivity(R.string.damage_profile);
			return;
		}
		
		checkBankNumber(profileCreator);
		
		initBasicMode();
		
		try {
			for( int i = 0; i<formItems.length; i++ ) {
				
				Spinner item = (Spinner) findViewById(formItems[i]);
				// The spinner count is passed so the profile value is turned into a position
				// within this spinner.
				int value = profileCreator.getProfileItemByName(protocolCode[i]).getValueForSpinner(item.getCount());
				
				// Only a real change of selection fires onItemSelected, so lock is raised just for
				// those. For example, if two of three spinners move, lock grows by 2.
				if(value != item.getSelectedItemPosition())
					lock++;
				
				// Index 0 is the position spinner, whose picture follows the chosen value.
				if( i == 0 ) {
					ImageView position_preview = (ImageView) findViewById(R.id.position_preview);
					position_preview.setImageResource(getImagePreview(value));
				}
				
				item.setSelection(value);
			}
			
			checkThrButton();
			
		} catch (IndexOutOfException e) {
			// An item value that cannot be mapped to a spinner position is reported as a damaged
			// profile. Spinners set before the failing one keep their new selection.
			errorInActivity(R.string.damage_profile);
		}
		
	}
	
	/**
	 * Positions 0 to 7 each have their own picture. Any other value falls back to the picture for
	 * position 0.
	 */
	private int getImagePreview(int value) {
		switch (value) {
			case 0: return R.drawable.pos_top_f;
			case 1: return R.drawable.pos_top_b;
			case 2: return R.drawable.pos_bottom_f;
			case 3: return R.drawable.pos_bottom_b;
			case 4: return R.drawable.pos_left_f;
			case 5: return R.drawable.pos_left_b;
			case 6: return R.drawable.pos_right_f;
			case 7: return R.drawable.pos_right_b;
			default: return R.drawable.pos_top_f;
		}
	}
	
	/**
	 * With a profile loaded, throttle is disabled when CHANNELS_THT is 7 or the active bank is 1
	 * or 2. For example, THT 3 on bank 0 enables it. Without a profile, only basic mode disables
	 * it.
	 */
	private void checkThrButton() {
		
		if(profileCreator != null) {
		
			final Integer aeroChannelsThr = profileCreator.getProfileItemByName("CHANNELS_THT").getValueInteger();
			
			if(aeroChannelsThr == 7 || Globals.getInstance().getActiveBank() == 1 || Globals.getInstance().getActiveBank() == 2)
				((Button) findViewById(R.id.throttle)).setEnabled(false);
			else
				((Button) findViewById(R.id.throttle)).setEnabled(true);
		
		} else {
			((Button) findViewById(R.id.throttle)).setEnabled(!this.getAppBasicMode());
		}		
	}
		
	/**
	 * Rewrites channel assignments for the new receiver type. Type 2 gets THT 0; every other type
	 * gets THT 7. Both then zero ESC telemetry and all three function slots, and send the 14 items
	 * in names. Returns early without sending when not connected or no profile is loaded.
	 */
	protected void restoreByChangeReceiver(int type) {
		
		isPosibleSendData = true;
		
		if(stabiProvider.getState() != 3) {
        	Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
        	return;
        }
		
		if(profileCreator == null) {
			return;
		}
		
		final String names[] = {
				"CHANNELS_THT",
				"CHANNELS_AIL",
				"CHANNELS_ELE",
				"AERO_CHANNELS_RUD",
				"AERO_CHANNELS_GAIN",
				"AERO_CHANNELS_PITH",
				"CHANNELS_BANK",
				"AERO_FUNCTION_1",
				"AERO_FUNCTION_1_CHANEL",
				"AERO_FUNCTION_2",
				"AERO_FUNCTION_2_CHANEL",
				"AERO_FUNCTION_3",
				"AERO_FUNCTION_3_CHANEL",
				"ESC_TELEM",
		};
		
			// spectrum
			switch (type) {
				case 2: {

					Log.d(TAG, "spectrum");
					profileCreator.getProfileItemByName("CHANNELS_THT").setValue(0);
					profileCreator.getProfileItemByName("CHANNELS_AIL").setValue(1);
					profileCreator.getProfileItemByName("CHANNELS_ELE").setValue(2);
					profileCreator.getProfileItemByName("AERO_CHANNELS_RUD").setValue(3);
					profileCreator.getProfileItemByName("AERO_CHANNELS_GAIN").setValue(4);
					profileCreator.getProfileItemByName("AERO_CHANNELS_PITH").setValue(7);
					profileCreator.getProfileItemByName("CHANNELS_BANK").setValue(7);
					
				} break;
				// other
				default: {
					Log.d(TAG, "other");
					profileCreator.getProfileItemByName("CHANNELS_THT").setValue(7);
					profileCreator.getProfileItemByName("CHANNELS_AIL").setValue(1);
					profileCreator.getProfileItemByName("CHANNELS_ELE").setValue(2);
					profileCreator.getProfileItemByName("AERO_CHANNELS_RUD").setValue(3);
					profileCreator.getProfileItemByName("AERO_CHANNELS_GAIN").setValue(4);
					profileCreator.getProfileItemByName("AERO_CHANNELS_PITH").setValue(7);
					profileCreator.getProfileItemByName("CHANNELS_BANK").setValue(7);
				}
			}
		

		// null glide
		profileCreator.getProfileItemByName("ESC_TELEM").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_1").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_2").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_3").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_1_CHANEL").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_2_CHANEL").setValue(0);
		profileCreator.getProfileItemByName("AERO_FUNCTION_3_CHANEL").setValue(0);

		// Each item is sent without waiting for a reply. A message of what 3 between sends clears
		// isPosibleSendData and stops the loop.
		for(String code : names) {
			
			if(isPosibleSendData) {
				showInfoBarWrite();
				stabiProvider.sendDataNoWaitForResponce(profileCreator.getProfileItemByName(code));
			} else {
				if(!isPosibleSendData) isPosibleSendData = true;
				break;
			}
		}

		// After the default branch THT is 7, so the throttle button ends up disabled.
		checkThrButton();
		
		//Show dialog success
		checkChange(profileCreator);
		
	}
	
	/**
	 * Only type 1 is handled; any other type returns before anything is sent. For type 1, each
	 * function whose spinner index is 3 is reset to 0 together with its channel. All six function
	 * items are then sent, whether changed or not.
	 */
	protected void restoreByChangeType(int type) {
		
		isPosibleSendData = true;
		
		if(stabiProvider.getState() != 3) {
        	Toast.makeText(getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
        	return;
        }
		
		if(profileCreator == null) {
			return;
		}
		
		final String names[] = {
				"AERO_FUNCTION_1",
				"AERO_FUNCTION_1_CHANEL",
				"AERO_FUNCTION_2",
				"AERO_FUNCTION_2_CHANEL",
				"AERO_FUNCTION_3",
				"AERO_FUNCTION_3_CHANEL",
		};
		
		// heli
		switch (type) {
			case 1: {
				try {
					// The count passed is maximum + 1, so every value from 0 to the maximum maps
					// to its own index.
					if(profileCreator.getProfileItemByName("AERO_FUNCTION_1").getValueForSpinner(profileCreator.getProfileItemByName("AERO_FUNCTION_1").getMaximum() + 1)==3) {
						profileCreator.getProfileItemByName("AERO_FUNCTION_1").setValue(0);
						profileCreator.getProfileItemByName("AERO_FUNCTION_1_CHANEL").setValue(0);
					}
					if(profileCreator.getProfileItemByName("AERO_FUNCTION_2").getValueForSpinner(profileCreator.getProfileItemByName("AERO_FUNCTION_2").getMaximum() + 1)==3) {
						profileCreator.getProfileItemByName("AERO_FUNCTION_2").setValue(0);
						profileCreator.getProfileItemByName("AERO_FUNCTION_2_CHANEL").setValue(0);
					}
					if(profileCreator.getProfileItemByName("AERO_FUNCTION_3").getValueForSpinner(profileCreator.getProfileItemByName("AERO_FUNCTION_3").getMaximum() + 1)==3) {
						profileCreator.getProfileItemByName("AERO_FUNCTION_3").setValue(0);
						profileCreator.getProfileItemByName("AERO_FUNCTION_3_CHANEL").setValue(0);
					}
				} catch (IndexOutOfException e) {
					// A mapping failure is only printed; the sends below still run.
					e.printStackTrace();
				}

			} break;
		default:
			return;
		}
		
		for(String code : names) {
			
			if(isPosibleSendData) {
				showInfoBarWrite();
				stabiProvider.sendDataNoWaitForResponce(profileCreator.getProfileItemByName(code));
			} else {
				if(!isPosibleSendData) isPosibleSendData = true;
				break;
			}
		}

		checkThrButton();
		
		//Show dialog success
		checkChange(profileCreator);
		
	}
	
	/**
	 * Needs profileCreator to be loaded. The parent view id picks the matching entry of
	 * protocolCode, the position is stored in that item, and the item is sent at once. Every
	 * handled pick ends with initDefaultValue.
	 */
	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		
        @Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        	// Swallows one pending callback per decrement. Callbacks run through the sends only
        	// once lock reaches 0.
        	if(lock != 0){
        		lock--;
        		return;
        	} else
        		lock = Math.max(lock - 1, 0);
        		
        	for( int i = 0; i<formItems.length; i++ ) {

        		if(parent.getId() == formItems[i]) {
        			DstabiProfile.ProfileItem posibleItem = profileCreator.getProfileItemByName(protocolCode[i]);
        			posibleItem.setValueFromSpinner(position);

        			stabiProvider.sendDataNoWaitForResponce(posibleItem);
        			
        			showInfoBarWrite();
        			
        			if( i == 0 ) {
        				ImageView position_preview = (ImageView) findViewById(R.id.position_preview);
        				position_preview.setImageResource(getImagePreview(position));
        			}
        			
        			if( i== 2 ) {
        				// A receiver change also asks for confirmation; the restore itself waits
        				// for the next response message.
        				showConfirmDialog(R.string.receiver_was_change);
        				needRestoreByChangeReceiver = true;
        			}
        			
        			if( i== 1 ) {
        				needRestoreByChangeType = true;
        			}
        		}
        	}

        	initDefaultValue();
        	
        }

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        // Aborts every queued send and tells any running restore loop to stop.
        case 3:
        	isPosibleSendData = false;
        	stabiProvider.abortAll();
			super.handleMessage(msg);
        	break;
        // Pending restores run only here, after the unit has answered. Each flag is cleared first,
        // so each change is restored once.
        case 4:
        	Log.d(TAG, "response");
        	
        	super.handleMessage(msg);
        	
        	if(needRestoreByChangeReceiver) {
				needRestoreByChangeReceiver = false;
        		
				if(profileCreator != null)
					try {
						// The item's maximum is passed as the spinner count when reading the
						// receiver type.
						restoreByChangeReceiver(profileCreator.getProfileItemByName("RECEIVER").getValueForSpinner(profileCreator.getProfileItemByName("RECEIVER").getMaximum()));
					} catch (IndexOutOfException e) {
						e.printStackTrace();
					}
        	}
        	
			if(needRestoreByChangeType) {
				needRestoreByChangeType = false;
        		
				if(profileCreator != null)
					try {
						restoreByChangeType(profileCreator.getProfileItemByName("TYPE").getValueForSpinner(profileCreator.getProfileItemByName("TYPE").getMaximum()));
					} catch (IndexOutOfException e) {
						e.printStackTrace();
					}
        	}
        	
        	break;
        // Re-reads the whole profile and refreshes both buttons.
        case 150:
            initConfiguration();
            super.handleMessage(msg);
            ((Button) findViewById(R.id.channels)).setEnabled(!this.getAppBasicMode());
            checkThrButton();
            break;
        case PROFILE_CALL_BACK_CODE:
			// A callback without a data bundle entry is ignored, and no success dialog is shown.
			if(msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				initDefaultValue();
				
				sendInSuccessDialog();
			}
			
			break;
		default:
			super.handleMessage(msg);
		}
		// Every message counts as handled, including those passed to the superclass.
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
