package com.lanbelor.aero.servo;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.exception.IndexOutOfException;
import com.dorririx.DstabiProfile;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

public class ServosTypeActivity extends BaseActivity {

	private final String TAG = ServosTypeActivity.class.getSimpleName();
	private final int PROFILE_CALL_BACK_CODE = 0x10;

	private final String[] protocolCode = new String[] { "SERVO_TYPE", "SERVO_FREQ" };
	/**
	 * Parallel to protocolCode by index. lock starts at one per spinner, so selection callbacks
	 * that arrive without user action after the listeners are set are counted down and not sent to
	 * the module.
	 */
	private int[] formItems = new int[] { R.id.servo_pulse, R.id.servo_frequency };

	/** Zamkne, naprogramovane volani metody pri zmene vyberu */
	private int lock = formItems.length;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The profile is requested at creation without waiting for a serial number. Listeners are
		// attached once here, while onResume only reloads default values.
		super.onCreate(savedInstanceState);
		/** Nastaveni menu */
		initSlideMenu(
				R.layout.aero_servos_type,
				TextUtils.concat(getTitle(), " \u2192 ",
						getString(R.string.servos_button_text), " \u2192 ", getString(R.string.type)));
		/** Inicializace kontextu Activity */
		initConfiguration();
		/** Nahodit listeners pro jednotlive komponenty */
		delegateListener();
	}

	/**
	 * 
	 * Listener na odchytavani jednotlivych vyberu
	 * 
	 */
	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		// Only a zero lock marks a user choice. Then the item takes the new position and is sent
		// without waiting for a reply.
		public void onItemSelected(AdapterView<?> parent, final View view, final int position,
				long id) {

			/** Vlastni volani metody */
			if (lock == 0) {

				lock = Math.max(lock - 1, 0);

				for (int i = 0; i < formItems.length; i++) {
					/** Nastavuje koresponsive parametr */
					if (parent.getId() == formItems[i]) {
						DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
						
						/** Nastavi novou hodnotu **/
						item.setValueFromSpinner(position);

						Log.d(TAG, "odesilam spinner");
						
						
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

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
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
	public void onResume() {
		super.onResume();

		/** Je pripojeno */
		if (stabiProvider.getState() == 3) {
			/** Oznameni o pripojeni */
			ImageView connectIndicatorImage = (ImageView) findViewById(R.id.image_title_status);
			connectIndicatorImage.setImageResource(R.drawable.green);

			/** Nacist sadu priznaku */
			this.initDefaultValue();

		} else {
			/** Neni, ukonci se Activity */
			this.finish();
		}
	}

	/**
	 * 
	 * Inicializuje, co se update v zakladnim modu u aktualniho profilu
	 * 
	 */
	protected void initBasicMode() {
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);
			spinner.setEnabled(!this.getAppBasicMode() || !item.isDeactiveInBasicMode());
		}
	}

	/**
	 * 
	 * Delegace listeneru
	 * 
	 */
	private void delegateListener() {
		for (int i = 0; i < formItems.length; i++) {
			Spinner spinner = (Spinner) findViewById(formItems[i]);
			spinner.setOnItemSelectedListener(spinnerListener);
		}
	}

	/**
	 * 
	 * Vstupni inicializace Activity
	 * 
	 */
	private void initConfiguration() {
		/** Dialog o nacitani */
		showDialogRead();
		/** Ziskani profilu */
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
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

		/** Prochazi formularem */
		for (int i = 0; i < formItems.length; i++) {
			try {
				Spinner spinner = (Spinner) findViewById(formItems[i]);
				DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(protocolCode[i]);

				// Throws IndexOutOfException when the stored value does not fit the spinner's item
				// count. The catch then treats the whole profile as damaged and leaves the
				// remaining spinners unchanged.
				int position = item.getValueForSpinner(spinner.getCount());
				
				/** Zamykani, pokud se zmeni hodnota */
				if (position != spinner.getSelectedItemPosition()) {
					// Raised before setSelection because a Spinner reports only a selection that
					// differs from the current one, and that callback must find the count already
					// raised to be ignored.
					lock++;
				}

				spinner.setSelection(position);
			} catch (IndexOutOfException e) {
				errorInActivity(R.string.damage_profile);
				return;
			}

		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {

				initGuiByProfileString(msg.getData().getByteArray("data"));
				initDefaultValue();
				sendInSuccessDialog();
			}
			
			break;
			/** Vyslan prikaz pro aktualizaci kontextu */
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
