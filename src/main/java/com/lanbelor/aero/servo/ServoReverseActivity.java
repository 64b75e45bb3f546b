package com.lanbelor.aero.servo;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dorririx.DstabiProfile;
import com.dorririx.SerialNumber;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

/**
 * 
 * Umoznuje nastavit reverz jednotlivych kanalu serv
 * 
 */
public class ServoReverseActivity extends BaseActivity {

	private final String TAG = ServoReverseActivity.class.getSimpleName();

	private final int PROFILE_CALL_BACK_CODE = 0x10;
	private final int GET_SERIAL_NUMBER = 0x76;

	/** Sada protokolovych promennych */
	private final String[] protocolCode = new String[] { "SERVO_REV_CH1", "SERVO_REV_CH2",
			"SERVO_REV_CH3", "SERVO_REV_CH4", "SERVO_REV_CH0" };

	/**
	 * Parallel to protocolCode: index i of both arrays names the same channel, so both must keep
	 * the same length and order.
	 */
	private int[] formItems = new int[] { R.id.servo_rev_ch1, R.id.servo_rev_ch2,
			R.id.servo_rev_ch3, R.id.servo_rev_ch4, R.id.servo_rev_ch0 };

	private SerialNumber serial;

	/** Zamkne, naprogramovane volani metody pri zmene checkboxu */
	private int lock = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Nastaveni menu */
		initSlideMenu(
				R.layout.aero_servo_reverse,
				TextUtils.concat(getTitle(), " \u2192 ",
						getString(R.string.servos_button_text), " \u2192 ",
						getString(R.string.reverse)));

	}

	/**
	 * 
	 * Provede vstupni konfiguraci Activity
	 * 
	 */
	private void initConfiguration() {
		/** Dialog o nacitani */
		showDialogRead();
		/** Ziskani profilu */
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/**
	 * 
	 * Delegatuje listener na objekty CheckBox
	 * 
	 */
	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			// Each id in formItems must be a CheckBox in this layout, or the cast fails.
			CheckBox cb = (CheckBox) findViewById(formItems[i]);
			cb.setOnCheckedChangeListener(checkboxListener);
		}
	}

	public void initSerialNumber(byte[] serial) {
		this.serial = new SerialNumber(serial);
		// The profile is requested only after serial is assigned here, so initGuiByProfileString
		// can read serial when reached from this call.
		this.initConfiguration();
	}

	@Override
	public void onResume() {
		super.onResume();

		/** Je pripojeno */
		if (stabiProvider.getState() == 3) {
			/** Oznameni o pripojeni */
			ImageView connectIndicatorImage = (ImageView) findViewById(R.id.image_title_status);
			connectIndicatorImage.setImageResource(R.drawable.green);

			/** Nacist sadu priznaku */
			this.initDefaultValue();

			/** Dotaz na seriove cislo */
			stabiProvider.getSerial(GET_SERIAL_NUMBER);
			/** Delegace listeneru */
			this.delegateListener();

		} else {
			/** Neni, ukonci se Activity */
			finish();
		}

	}

	/**
	 * 
	 * Inicializuje, co se update v zakladnim modu u aktualniho profilu
	 * 
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			CheckBox cb = (CheckBox) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			cb.setEnabled(!this.getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}

	private void initGuiByProfileString(byte[] data) {
		profileCreator = new DstabiProfile(data);

		if (!profileCreator.isValid()) {
			/** Chybny profil */
			errorInActivity(R.string.damage_profile);
			return;
		} else {
			/** Ok, kontrola cisla banky */
			checkBankNumber(profileCreator);
		}

		/** Nastavit zakladni mod */
		this.initBasicMode();

		/** Zjisti typ letoune */
		final int plainType = profileCreator.getProfileItemByName("TYPE").getValueInteger();

		/** Prochazi formularem based on sada protokolovych jmen */
		for (int i = 0; i < formItems.length; i++) {
			CheckBox cb = (CheckBox) findViewById(formItems[i]);
			/** Nacte i-tou polozku profilu */
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			Boolean value = item.getValueForCheckBox();

			/** Zamykani, pokud se zmeni hodnota */
			if (cb.isChecked() != value) {
				// Raised before setChecked because the listener runs inside setChecked and needs
				// this count to see the change as programmatic. setChecked with an unchanged value
				// fires no listener, so the count is raised only when the value differs.
				lock++;
			}

			cb.setChecked(value);

			/** Jedna se o plain?? */
			if (plainType == 66) {
				/** U plain nelze menit chod nekterych kanalu */
				int plainPosition = 4 ; 
				// With plainPosition 4 this disables indices 4, 3 and 1, that is SERVO_REV_CH0,
				// SERVO_REV_CH4 and SERVO_REV_CH2. It runs after initBasicMode, so it overrides
				// the enabled state set there.
				if(i == plainPosition || i == plainPosition-1 || i == plainPosition - 3) 
					cb.setEnabled(false);
				
			}
			
			/** Pokud verze neni 'PRO' , nelze nastavit chod 0. kanalu */
			if (!this.serial.isProVersion()) {
				// Index 4 is SERVO_REV_CH0 in protocolCode.
				if (i == 4) {
					cb.setEnabled(false);
				}
			}

		}
	}

	/** Listener na zmenu jednotlivych checkboxu */
	private CheckBox.OnCheckedChangeListener checkboxListener = new CheckBox.OnCheckedChangeListener() {

		// A zero lock means the user changed the box: the matching item is updated, sent to the
		// module without waiting for a reply, and default values are reloaded. Otherwise one
		// pending programmatic change is used up.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			/** Vlastni volani metody */
			if (lock == 0) {

				lock = Math.max(lock - 1, 0);

				for (int i = 0; i < formItems.length; i++) {
					/** Nastavuje koresponsive parametr */
					if (buttonView.getId() == formItems[i]) {
						DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
						item.setValueFromCheckBox(isChecked); // novy nastaveny
						// objekt
						
						/** Odeslat na modul data bez cekani na odpoved **/
						stabiProvider.sendDataNoWaitForResponce(item);
						
						/** Zobrazeni progressINfo dialogu */
						showInfoBarWrite();
						
					}
				}

				initDefaultValue();
			} else {
				/** Programova zmena, jen se snizi zamek */
				lock--;
			}

		}
	};

	@Override
	public int[] getFormItems() {
		return formItems;
	}

	@Override
	public String[] getProtocolCode() {
		return protocolCode;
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
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray("data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		case GET_SERIAL_NUMBER:
			/** Uspesna zprava */
			sendInSuccessDialog();
			if (msg.getData().containsKey("data")) {
				initSerialNumber(msg.getData().getByteArray("data"));
			}
			break;
		case 150:
			// There is no break, so after the profile is requested the message falls through and
			// the base handler also processes it.
			this.initConfiguration();
		default:
			super.handleMessage(msg);
		}
		return true;
	}

	@Override
	protected int getDefaultValueType() {
		return 2;
	}

}
