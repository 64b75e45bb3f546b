/*
 * Shows and edits five GPS-related profile entries: one on/off checkbox and four ProgresEx
 * pickers, matched by index across protocolCode, formItems and formItemsTitle. On creation the
 * pickers get titles and value translators, a read dialog opens and the profile is requested under
 * callback code 16. handleMessage passes the returned bytes to initGuiByProfileString, which
 * validates them and loads each control. After that, each user change looks up the profile item at
 * the same index, updates it and sends it without waiting for a reply. A lock counter keeps the
 * checkbox listener from sending values that were set while loading.
 */
package com.lanbelor.heli.general.geolink;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.mivaNix.picker.ProgresEx;
import com.dorririx.DstabiProfile;
import com.lib.translate.GeoLinkALimMaxProgressExTranslate;
import com.lib.translate.StabiPichProgressExTranslate;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class GeoLinkAidALimActivity extends BaseActivity {
	private final String TAG = GeoLinkAidALimActivity.class.getSimpleName();
	/**
	 * Callback code passed to getProfile and matched in handleMessage to recognise the profile
	 * reply.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16; 
	
	// Pole nazvu polozek v profilu pro GPS setingy
	private final String[] protocolCode = {"GPS_ALT_EN","GPS_ALT_LIM","GPS_ALT_HIGH","GPS_ALT_ACC","STABI_COL"};
	// Local variable
	private int formItems[]={R.id.geolink_aid_alim,R.id.geolink_aid_altlim,R.id.geolink_aid_altmax,R.id.geolink_aid_altacc,R.id.geolink_aid_colpit};
	/**
	 * Title per form item; initGui skips index 0, the checkbox, so only indices 1 to 4 are
	 * applied.
	 */
	private int formItemsTitle[]={R.string.geolink_aid_alim,R.string.geolink_aid_altlim,R.string.geolink_aid_altmax,R.string.geolink_aid_altacc,R.string.stabi_col};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		initSlideMenu(R.layout.geolink_aid_alim,TextUtils.concat("... \u2192 ",getString(R.string.geolink_aid_alim)));
		initGui();
		initConfiguration();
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
	protected int[] getDefaultValueTypes() {
		// One entry per form item, in the same order as formItems.
		return new int[] { 2, 3, 3, 3, 3 };
	}

	private void initConfiguration(){
		this.showDialogRead();
		this.stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	// Number of programmatic checkbox changes to ignore in the listener
	private int lock = 0;
	
	private void delegateListener() {
		// Index 0 is a CheckBox and all others are ProgresEx; the casts depend on that layout
		// order.
		for (int i = 0; i < formItems.length; i++) {
			if(i==0)
				((CheckBox)findViewById(formItems[i])).setOnCheckedChangeListener(checkboxListener);
			else
				((ProgresEx)findViewById(formItems[i])).setOnChangeListener(numberPicekrListener);
		}
	}
	
	private CompoundButton.OnCheckedChangeListener checkboxListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A non-zero lock means this change came from initGuiByProfileString, so it is only
			// counted down and nothing is sent.
			if (lock == 0){
				// lock is zero in this branch, so the decrement is clamped back to zero.
				lock = Math.max(--lock, 0);
				for (int i = 0; i < formItems.length; i++) {
					if (buttonView.getId()==formItems[i]) {
						DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
						profileItem.setValueFromCheckBox(isChecked);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
						showInfoBarWrite();
					}
				}
				initDefaultValue();
			} else {
				lock = Math.max(--lock, 0);
			}
		}
	};
	
	protected ProgresEx.OnChangedListener numberPicekrListener = new ProgresEx.OnChangedListener() {
		@Override
		public void onChanged(ProgresEx picker, int newValue) {
			for (int i = 0; i < formItems.length; i++) {
				if (picker.getId()==formItems[i]) {
					showInfoBarWrite();
					DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
					// Unlike the checkbox path, the picker path skips a missing profile item
					// instead of writing it.
					if(profileItem!=null){
						profileItem.setValue(newValue);
						stabiProvider.sendDataNoWaitForResponce(profileItem);
					}
				}
			}
			initDefaultValue();
		}

	};

	private void initGui() {
		for (int i = 0; i < this.formItems.length; i++) {
			if(i==0)
				continue;
			
			ProgresEx numberPicker = (ProgresEx)findViewById(formItems[i]);
			numberPicker.setTitle(formItemsTitle[i]);
			// Indices 1 and 2 share one translator; index 3 keeps only its title.
			if (i==1||i==2) {
				numberPicker.setTranslate(new GeoLinkALimMaxProgressExTranslate());
			}
			else if (i==4) {
				numberPicker.setTranslate(new StabiPichProgressExTranslate());
				// This range is replaced by the profile's minimum and maximum once the profile has
				// loaded.
				numberPicker.setRange(0, 100,0,100);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		int state = this.stabiProvider.getState();
		// Any provider state other than 3 closes the screen; state 3 marks the title icon green
		// and refreshes the defaults.
		if(state==3){
			((ImageView)findViewById(R.id.image_title_status)).setImageResource(R.drawable.green);
			initDefaultValue();
		}else{
			this.finish();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	private void initGuiByProfileString(byte[] profileString){
		this.profileCreator = new DstabiProfile(profileString);
		if(!this.profileCreator.isValid()){
			this.errorInActivity(R.string.damage_profile);
			return;
		}
		this.checkBankNumber(this.profileCreator);
		for (int i = 0; i < this.formItems.length; i++) {
			if(i==0){
				CheckBox checkBox = (CheckBox)findViewById(formItems[i]);
				Boolean isCheck = profileCreator.getProfileItemByName(protocolCode[i]).getValueForCheckBox();
				
				// setChecked only fires the listener when the state really changes, so lock is
				// raised only then, matching the single listener call that follows.
				if (checkBox.isChecked()!=isCheck) {
					lock += 1;
				}
				checkBox.setChecked(isCheck);
			}
			else{
				ProgresEx numberPicker = (ProgresEx)findViewById(formItems[i]);
				DstabiProfile.ProfileItem profileItem = profileCreator.getProfileItemByName(protocolCode[i]);
				numberPicker.setRange(profileItem.getMinimum(),profileItem.getMaximum());
				// Sets the value without notifying numberPicekrListener, so loading the form does
				// not write back to the device.
				numberPicker.setCurrentNoNotify(profileItem.getValueInteger());
			}
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case PROFILE_CALL_BACK_CODE:
				// sendInSuccessDialog and initDefaultValue run only when the reply carries data.
				if(msg.getData().containsKey("data")){
					this.initGuiByProfileString(msg.getData().getByteArray("data"));
					this.sendInSuccessDialog();
					this.initDefaultValue();
				}
				break;
			// Message 150 re-reads the profile and is then also passed to the base class.
			case 150:
				this.initConfiguration();
				super.handleMessage(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		return true;
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	protected int getDefaultValueType() {
		return 4;
	}
}
