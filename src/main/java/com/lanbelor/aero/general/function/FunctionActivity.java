/*
 * Lets the user pick a function and a channel for each of six outputs, and shows each output's
 * live value. On resume it asks the unit for its serial number. That reply starts a profile read,
 * and the profile reply fills the twelve spinners, records the channels already used by other
 * profile items, and starts two alternating 100 ms request chains that refresh the progress bars
 * and value texts. Each later spinner change writes its profile item to the unit and then checks
 * the choice against receiver, model type, version and duplicate rules. Back and some menu items
 * are refused while outputs share a channel.
 */
package com.lanbelor.aero.general.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.exception.IndexOutOfException;
import com.dorririx.ByteOperation;
import com.dorririx.DstabiProfile;
import com.dorririx.SerialNumber;
import com.lanbelor.BaseActivity;
import com.lanbelor.R;

import java.util.ArrayList;

/**
 * <h1>Sets function values by using spinner lists.</h1>
 *  
 * <p>In this activity user can assign a function and a channel
 * to each of the six outputs and watch their current values.
 * </p>
 **/

public class FunctionActivity extends BaseActivity {
	// log tag:
	private final String TAG = "FunctionActivity";
	// callback codes
	private final int GET_SERIAL_NUMBER = 118;
	/**
	 * Request codes passed to the provider; handleMessage receives each reply with the same code
	 * as msg.what and routes it by that code.
	 */
	private final int PROFILE_CALL_BACK_CODE = 16;
	private final int DIAGNOSTIC_CALL_BACK_CODE = 1221;
	private final int FUNCTION_VALUE_CALL_BACK_CODE = 1220;
	/**
	 * Set from the serial reply before the profile is requested, so the Pro-version checks in the
	 * spinner listener can use it once the form is filled.
	 */
	private SerialNumber serial;
	// profile keys:
	private final String[] protocolCode = { "AERO_FUNCTION_1",
			"AERO_FUNCTION_1_CHANEL", "AERO_FUNCTION_2",
			"AERO_FUNCTION_2_CHANEL", "AERO_FUNCTION_3",
			"AERO_FUNCTION_3_CHANEL", "AERO_FUNCTION_4",
			"AERO_FUNCTION_4_CHANEL", "AERO_FUNCTION_5",
			"AERO_FUNCTION_5_CHANEL", "AERO_FUNCTION_6",
			"AERO_FUNCTION_6_CHANEL" };
	/**
	 * Profile keys for channels assigned outside this screen; initGuiByProfileString turns those
	 * below 7 into basePositions for checkColision.
	 */
	private final String[] protocolCodeChanels = { "CHANNELS_THT",
			"CHANNELS_AIL", "CHANNELS_ELE", "AERO_CHANNELS_RUD",
			"AERO_CHANNELS_GAIN", "AERO_CHANNELS_PITH", "CHANNELS_BANK" };
	/**
	 * Spinner ids in the same order as protocolCode. Even indexes are output functions, and the
	 * odd index after each is that output's channel, so view formItems[i] always belongs to key
	 * protocolCode[i].
	 */
	private int[] formItems = { R.id.function_1, R.id.function_1_chanel,
			R.id.function_2, R.id.function_2_chanel, R.id.function_3,
			R.id.function_3_chanel, R.id.function_4, R.id.function_4_chanel,
			R.id.function_5, R.id.function_5_chanel, R.id.function_6,
			R.id.function_6_chanel };

	/**
	 * Channel values taken from the profile's other channel items and compared with the channel
	 * spinners in checkColision; rebuilt on each profile fill.
	 */
	private ArrayList<Integer> basePositions = new ArrayList<Integer>();
	/**
	 * Number of selection callbacks still to ignore; while it is nonzero a callback only
	 * decrements it instead of writing to the unit. It starts at one per spinner, and
	 * initGuiByProfileString adds one for each spinner it moves, so filling the form sends nothing
	 * back.
	 */
	private int lock = formItems.length;
	/**
	 * Counts message-3 replies for the function-value request since the last diagnostic reply; see
	 * handleMessage.
	 */
	private int counter = 0;

	/**
	 * Posts the delayed diagnostic and function-value requests; onStop removes any that are still
	 * pending.
	 */
	final private Handler delayHandle = new Handler();
	// True while the polling chains run: from the first complete fill until the screen stops.
	private boolean polling = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the title as app title → general → function.
		initSlideMenu(R.layout.aero_function,
				TextUtils.concat(getTitle(), " \u2192 ",
						getString(R.string.general_button_text), " \u2192 ",
						getString(R.string.function)));
	}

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
		// The screen loads only when the provider state is 3; in any other state it closes at
		// once.
		if (stabiProvider.getState() == 3) {
			((ImageView) findViewById(R.id.image_title_status))
					.setImageResource(R.drawable.green);
			// Resets defaults, shows the read dialog and asks for the serial number; loading
			// continues from the GET_SERIAL_NUMBER reply in handleMessage.
			initDefaultValue();
			showDialogRead();
			stabiProvider.getSerial(GET_SERIAL_NUMBER);
			// Listeners are attached only here, and lock decides which of their callbacks count as
			// user changes.
			delegateListener();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// actions by pressed back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// check servo position collision
			if (!checkColision()) {
				// Returning without calling super keeps the activity open until the collision
				// shown in the dialog is resolved.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// check collision in array positions
	public boolean checkColision() {
		// Maps each channel spinner to a number comparable with basePositions: position 0 stays 0
		// (no channel), and any other position p becomes p + 3, so position 2 gives 5.
		ArrayList<Integer> selectedPosition = new ArrayList<Integer>();
		for (int i = 1; i < formItems.length; i += 2) {
			Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
			int antiBug = serv_chanel.getSelectedItemPosition()
					+ ((serv_chanel.getSelectedItemPosition() != 0) ? 3 : 0);
			selectedPosition.add(antiBug);
		}
		Log.d(TAG, "---- check Collision --");
		Log.d(TAG, selectedPosition.toString());
		// Two outputs on the same nonzero channel fail. The dialog shows the channel one-based, so
		// value 5 is reported as 6.
		for (int i = 0; i < selectedPosition.size(); i++) {
			for (int j = 0; j < selectedPosition.size(); j++) {
				if (selectedPosition.get(i) == selectedPosition.get(j)
						&& i != j
						&& selectedPosition.get(j) != 0) {
					showConfirmDialog(String.format(
							getResources().getString(
									R.string.channelColision), String
									.valueOf(selectedPosition.get(j) + 1)));
					return false;
				}
			}
		}
		// Then each nonzero output channel is matched against the channels used by the profile's
		// other channel items.
		for (int i = 0; i < selectedPosition.size(); i++) {
			for (int j = 0; j < basePositions.size(); j++) {
				if (selectedPosition.get(i) == basePositions.get(j)
						&& selectedPosition.get(i) != 0) {
					showConfirmDialog(String.format(
							getResources().getString(
									R.string.channelColision), String
									.valueOf(basePositions.get(j) + 1)));
					return false;
				}
			}
		}
		// True lets the caller go on with the back key or menu action.
		return true;
	}

	// deactivate item of page in basic mode
	protected void initBasicMode() {
		// Covers all twelve spinners; a spinner is disabled only when the app is in basic mode and
		// its profile item is marked inactive there.
		for (int i = 0; i < formItems.length; i++) {
			Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
			DstabiProfile.ProfileItem item = profileCreator.getProfileItemByName(
					protocolCode[i]);
			serv_chanel.setEnabled(!(getAppBasicMode() && item
					.isDeactiveInBasicMode()));
		}
	}

	// set spinner listener
	private void delegateListener() {
		// One listener serves every spinner and finds the changed one by comparing the parent view
		// id with formItems.
		for (int i = 0; i < formItems.length; i++) {
			((Spinner) findViewById(formItems[i]))
					.setOnItemSelectedListener(spinnerListener);
		}
	}

	/**
	 * The PROFILE_CALL_BACK_CODE reply fills the form. Called from the serial reply and from
	 * message 150.
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getProfile(PROFILE_CALL_BACK_CODE);
	}

	/**
	 * Shows six function-value bytes, data[0] to data[5], one per output, formatted by that
	 * output's selected function. Positions 1, 2, 3, 6 and 9 show a percentage, and position 4
	 * shows ten times the value as a percentage, so 7 gives "70 %". Any other position shows the
	 * bare number.
	 */
	protected void updateByFunctionValueGui(byte[] data) {
		Spinner serv1 = (Spinner) findViewById(formItems[0]);
		Spinner serv2 = (Spinner) findViewById(formItems[2]);
		Spinner serv3 = (Spinner) findViewById(formItems[4]);
		Spinner serv4 = (Spinner) findViewById(formItems[6]);
		Spinner serv5 = (Spinner) findViewById(formItems[8]);
		Spinner serv6 = (Spinner) findViewById(formItems[10]);
		int val = ByteOperation.byteToUnsignedInt(data[0]);
		switch (serv1.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_1_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_1_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_1_progress_text))
					.setText(String.valueOf(val));
			break;
		}
		val = ByteOperation.byteToUnsignedInt(data[1]);
		switch (serv2.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_2_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_2_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_2_progress_text))
					.setText(String.valueOf(val));
			break;
		}
		val = ByteOperation.byteToUnsignedInt(data[2]);
		switch (serv3.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_3_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_3_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_3_progress_text))
					.setText(String.valueOf(val));
			break;
		}
		val = ByteOperation.byteToUnsignedInt(data[3]);
		switch (serv4.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_4_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_4_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_4_progress_text))
					.setText(String.valueOf(val));
			break;
		}
		val = ByteOperation.byteToUnsignedInt(data[4]);
		switch (serv5.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_5_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_5_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_5_progress_text))
					.setText(String.valueOf(val));
			break;
		}
		val = ByteOperation.byteToUnsignedInt(data[5]);
		switch (serv6.getSelectedItemPosition()) {
		case 1:
		case 2:
		case 3:
		case 6:
		case 9:
			((TextView) findViewById(R.id.function_6_progress_text))
					.setText(String.valueOf(val) + " %");
			break;
		case 4:
			((TextView) findViewById(R.id.function_6_progress_text))
					.setText(String.valueOf(val * 10) + " %");
			break;
		default:
			((TextView) findViewById(R.id.function_6_progress_text))
					.setText(String.valueOf(val));
			break;
		}
	}

	/**
	 * Takes the two-byte values that twoByteToSigInt builds from diagnostic bytes 14 to 25, one
	 * pair per output. Each is scaled by 100/340 with integer division and shifted by 100 for the
	 * bar, so 340 gives 200, 0 gives 100 and -170 gives 50.
	 */
	protected void updateGui(byte[] data) {
		int chanel_val = (((ByteOperation.twoByteToSigInt(data[14], data[15])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_1_progress))
				.setProgress(chanel_val + 100);
		chanel_val = (((ByteOperation.twoByteToSigInt(data[16], data[17])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_2_progress))
				.setProgress(chanel_val + 100);
		chanel_val = (((ByteOperation.twoByteToSigInt(data[18], data[19])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_3_progress))
				.setProgress(chanel_val + 100);
		chanel_val = (((ByteOperation.twoByteToSigInt(data[20], data[21])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_4_progress))
				.setProgress(chanel_val + 100);
		chanel_val = (((ByteOperation.twoByteToSigInt(data[22], data[23])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_5_progress))
				.setProgress(chanel_val + 100);
		chanel_val = (((ByteOperation.twoByteToSigInt(data[24], data[25])) * 100) / 340);
		((ProgressBar) findViewById(R.id.function_6_progress))
				.setProgress(chanel_val + 100);
	}

	// fill the form from the profile read from unit
	private void initGuiByProfileString(byte[] data) {
		// A damaged profile leaves the spinners unfilled and polling not started.
		profileCreator = new DstabiProfile(data);
		if (!profileCreator.isValid()) {
			errorInActivity(R.string.damage_profile);
			return;
		}
		checkBankNumber(profileCreator);
		initBasicMode();
		try {
			for (int i = 0; i < formItems.length; i++) {
				Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
				int positionFromProfile = profileCreator.getProfileItemByName(
						protocolCode[i]).getValueForSpinner(
						serv_chanel.getCount());
				// Only spinners that really move get an extra lock count, since selecting the
				// current position again raises no callback.
				if (positionFromProfile != serv_chanel
						.getSelectedItemPosition()) {
					lock++;
				}
				serv_chanel.setSelection(positionFromProfile);
			}

			// Channel items at spinner value 7 or above are left out, so they never count as
			// collisions.
			basePositions = new ArrayList<Integer>();
			for (int i = 0; i < protocolCodeChanels.length; i++) {
				if (profileCreator.getProfileItemByName(protocolCodeChanels[i])
						.getValueForSpinner(99) < 7) {
					basePositions.add(profileCreator.getProfileItemByName(
							protocolCodeChanels[i]).getValueForSpinner(99));
				}
			}

			// enable sub servo by profile
			for (int i = 0; i < formItems.length; i += 2) {
				// Reads only the function spinners. The paired channel spinner is enabled only
				// when the output has a function, and is otherwise reset to channel 0.
				Spinner serv = (Spinner) findViewById(formItems[i]);
				int servPosition = profileCreator.getProfileItemByName(
						protocolCode[i]).getValueForSpinner(serv.getCount());
				// get and enable sub servo
				Spinner subServ = (Spinner) findViewById(formItems[i + 1]);
				subServ.setEnabled(servPosition > 0);

				// check not enabled sub servo
				if (servPosition <= 0) {
					subServ.setSelection(0);
				}

			}

		} catch (IndexOutOfException e) {
			// A profile item the lookup cannot serve stops the fill with the damaged-profile error
			// before polling starts.
			errorInActivity(R.string.damage_profile);
			return;
		}

		// Polling starts only after a complete fill, and only once: a reload keeps the running
		// chains. Each diagnostic reply requests function values, and each function-value reply
		// requests diagnostics, each after 100 ms, until the screen stops.
		if (!polling) {
			// Set before the two calls, because both request methods post only while it is true.
			polling = true;
			getPositionFromUnit();
			getFunctionValueFromUnit();
		}
	}

	protected void getPositionFromUnit() {
		// Posts one diagnostic request 100 ms later. Its reply updates the bars and schedules the
		// function-value request, which schedules this again.
		if (polling) delayHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				stabiProvider.getDiagnostic(DIAGNOSTIC_CALL_BACK_CODE);
			}
		}, 100);
	}
	
	protected void getFunctionValueFromUnit() {
		// Posts one function-value request 100 ms later; its reply updates the value texts and
		// calls getPositionFromUnit, closing the loop.
		if (polling) delayHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				stabiProvider.getFunctionValue(FUNCTION_VALUE_CALL_BACK_CODE);
			}
		}, 100);
	}

	// get serial number
	public void initSerialNumber(byte[] serialBytes) {
		// The profile is requested only from here, so the serial is always set before the form is
		// filled.
		serial = new SerialNumber(serialBytes);
		initConfiguration();
	}

	// listener on function and channel spinners
	protected AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Callbacks counted in lock come from filling the form, not from the user, so they are
			// dropped.
			if (lock != 0) {
				lock--;
			} else {
				lock = Math.max(lock - 1, 0);
				// On a match, the new position is written into the spinner's profile item and sent
				// without waiting for a reply, then the rules below run. A rule that resets a
				// spinner with setSelection(0) raises another callback, and with lock at 0 that
				// callback sends value 0 too.
				for (int i = 0; i < formItems.length; i++) {
					if (parent.getId() == formItems[i]) {
						DstabiProfile.ProfileItem itemByName = profileCreator
								.getProfileItemByName(protocolCode[i]);
						itemByName.setValueFromSpinner(position);
						stabiProvider.sendDataNoWaitForResponce(itemByName);
						if (protocolCode[i] == "CHANNELS_BANK") {
							checkBankNumber(profileCreator);
						}
						// For a function spinner, the paired channel spinner is enabled only when
						// a function is chosen, and is otherwise set back to channel 0.
						if (i == 0 || i == 2 || i == 4 || i == 6 || i == 8
								|| i == 10) {
							Spinner serv_chanel = (Spinner) findViewById(formItems[i + 1]);
							serv_chanel.setEnabled(position > 0);
							if (position <= 0) {
								serv_chanel.setSelection(0);
							}
						}
						// With TYPE 66, function position 3 is rejected on any output.
						if (profileCreator.getProfileItemByName("TYPE")
								.getValueInteger() == 66
								&& (i == 0 || i == 2 || i == 4 || i == 6
										|| i == 8 || i == 10)) {
							// function not allowed in flying wing
							if (position == 3) {
								Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
								serv_chanel.setSelection(0);
								showConfirmDialog(getResources().getString(
										R.string.aeroNotAllowedForFlyingWing));
							}
						}
						// With RECEIVER 65, a channel position above 3 on a Pro serial, or above 2
						// otherwise, is reset to 0.
						if (profileCreator.getProfileItemByName("RECEIVER").getValueInteger() == 65 
								&& (i == 1 || i == 3 || i == 5 || i == 7
								|| i == 9 || i == 11)) {
							// PWM receiver allows only a limited set of channels
							if (serial.isProVersion()) {
								if (position > 3) {
									Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
									serv_chanel.setSelection(0);
									showConfirmDialog(getResources().getString(
											R.string.aeroAllowedPWMChannelsPro));
								}
							} else {
								if (position > 2) {
									Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
									serv_chanel.setSelection(0);
									showConfirmDialog(getResources().getString(
											R.string.aeroAllowedPWMChannels));
								}
							}
						}

						// With RECEIVER 66, a channel position above 4 is reset to 0.
						if (profileCreator.getProfileItemByName("RECEIVER").getValueInteger() == 66
								&& (i == 1 || i == 3 || i == 5 || i == 7
										|| i == 9 || i == 11)) {
							// PPM receiver allows only a limited set of channels
							if (position > 4) {
								Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
								serv_chanel.setSelection(0);
								showConfirmDialog(getResources().getString(
										R.string.aeroAllowedPPMChannels));
							}
						}

						// function 10 is available only in the Pro version
						if (!serial.isProVersion()
								&& (i == 0 || i == 2 || i == 4 || i == 6
								|| i == 8 || i == 10) && position == 10) {
							// Function position 10 is reset to 0 unless the serial reports the Pro
							// version.
							Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
							serv_chanel.setSelection(0);
							showConfirmDialog(getResources().getString(
									R.string.onlyPro));
						}

						// same function selected on two outputs
						if (i == 0 || i == 2 || i == 4 || i == 6 || i == 8
								|| i == 10) {
							// Checks every other function spinner; if one already shows the same
							// nonzero function, the changed spinner is reset to 0 and the dialog
							// is shown.
							Spinner serv_chanel = (Spinner) findViewById(formItems[i]);
							for (int j = 0; j < protocolCode.length; j += 2) {
								Spinner temp = (Spinner) findViewById(formItems[j]);
								if (temp.getSelectedItemPosition() == position
										&& i != j) {
									if (position > 0) {
										serv_chanel.setSelection(0);
										showConfirmDialog(getResources()
												.getString(
														R.string.functionColision));
									}
								}
							}
						}

						showInfoBarWrite();
						// Stops the search after the matching index, so the rules run once per
						// callback.
						break;
					}
				}
				// Runs after every processed callback, whether or not an index matched.
				initDefaultValue();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// detected change in options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Group 5 item 5 is the credits entry added in onCreateOptionsMenu. Both it and group 3
		// item 4 pass the collision check first, and a collision stops the menu action.
		if (item.getGroupId() == 5 && item.getItemId() == 5) {
			// credits menu
			if (!checkColision()) {
				return false;
			}
		}
		if (item.getGroupId() == 3 && item.getItemId() == 4) {
			if (!checkColision()) {
				return false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
			// For message 3 about the function-value request, with a valid profile, the first such
			// message since the last diagnostic reply restarts polling by requesting diagnostics.
			// Later ones, and any other message 3, go to the base handler.
			int callBack = 0;
			if (msg.getData().containsKey("callBack")) {
				callBack = msg.getData().getInt("callBack");
			}
			if (profileCreator != null && profileCreator.isValid() && callBack == FUNCTION_VALUE_CALL_BACK_CODE) {
				if (counter < 1) {
					getPositionFromUnit();
					counter++;
				} else {
					super.handleMessage(msg);
				}
			} else {
				super.handleMessage(msg);
			}
			break;
		case 150:
			// Message 150 requests the profile again before the base handling.
			initConfiguration();
			super.handleMessage(msg);
			break;
		case DIAGNOSTIC_CALL_BACK_CODE:
			// A diagnostic reply without data schedules no further request.
			if (msg.getData().containsKey("data")) {
				updateGui(msg.getData().getByteArray("data"));
				getFunctionValueFromUnit();
				// Resetting here allows one more restart from message 3 after each diagnostic
				// reply that has data.
				counter = 0;
			}
			break;
		case FUNCTION_VALUE_CALL_BACK_CODE:
			// A function-value reply without data schedules no diagnostic request.
			if (msg.getData().containsKey("data")) {
				updateByFunctionValueGui(msg.getData().getByteArray("data"));
				getPositionFromUnit();
			}
			break;
		case PROFILE_CALL_BACK_CODE:
			if (msg.getData().containsKey("data")) {
				initGuiByProfileString(msg.getData().getByteArray(
						"data"));
				sendInSuccessDialog();
				initDefaultValue();
			}
			break;
		case GET_SERIAL_NUMBER:
			sendInSuccessDialog();
			if (msg.getData().containsKey("data")) {
				initSerialNumber(msg.getData().getByteArray(
						"data"));
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
		// Every message counts as handled, including those passed to the base handler.
		return true;
	}

	// create option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds group 6 item 55 with the profile_diff label, and group 5 item 5 for credits, which
		// onOptionsItemSelected checks for collisions.
		menu.add(6, 55, 0, R.string.profile_diff);
		menu.add(5, 5, 0, R.string.credits);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the polling chains; the profile read on resume starts them again.
		polling = false;
		// Passing null removes every pending request posted by either chain.
		delayHandle.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean isEnableChangeBank() {
		return false;
	}

	@Override
	protected int getDefaultValueType() {
		return 1;
	}

}
