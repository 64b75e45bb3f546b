/*
 * Requests a log from stabiProvider, shows it as a list of event rows and saves it as a PDF.
 * onCreate installs an empty list, or sends the user to settings when no main_dir is set.
 * initConfiguration then shows a reading dialog and asks for the log with callback code 20.
 * handleMessage passes the returned bytes to updateGuiByLog, which decodes each 16-bit entry into
 * rows and swaps the adapter. A background thread then writes the PDF from the logListData and
 * prewLog fields that the decoding filled in.
 */
package com.lanbelor.aero.diagnostic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dorririx.ByteOperation;
import com.dorririx.LogListAdapter;
import com.lib.ChangeInProfile;
import com.lib.LogPdf;
import com.lanbelor.BaseActivity;
import com.lanbelor.PrefsActivity;
import com.lanbelor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LogActivity extends BaseActivity {

	final static String FILE_LOG_EXT = "pdf";

	/**
	 * Keys inside each row map: the title string resource id and the icon drawable id that
	 * updateGuiByLog stores for one event.
	 */
	public static Integer TITLE_FOR_LOG = 4;
	public static Integer ICO_RESOURCE_LOG = 5;

	/**
	 * Bit flags tested against each 16-bit log entry, so one entry can yield several rows;
	 * LOG_EVENT_FAILED has all 16 bits set and overrides every other flag.
	 */
	final static Integer LOG_EVENT_OK = 0x000;
	final static Integer LOG_EVENT_AIL_OUT_OF_RANGE = 0x001;
	final static Integer LOG_EVENT_ELE_OUT_OF_RANGE = 0x002;
	final static Integer LOG_EVENT_RUDD_OUT_OF_RANGE = 0x004;
	final static Integer LOG_EVENT_VIBES = 0x0008;
	final static Integer LOG_EVENT_HANG = 0x0010;
	final static Integer LOG_EVENT_RXLOSS = 0x0020;
	final static Integer LOG_EVENT_LOWVOLT = 0x0040;
	final static Integer LOG_EVENT_RXCORRUPT = 0x0100;
	final static Integer LOG_EVENT_FAILED = 0xFFFF; // ошибка

	private final String TAG = "LogActivity";
	private final int LOG_CALL_BACK_CODE = 20;

	protected final int GROUP_LOG = 4;
	protected final int LOG_REFRESH = 2;

	/**
	 * File-name timestamp: two-digit year, month and day separated by underscores, then hours,
	 * minutes and seconds with no separator.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HHmmss");
	/**
	 * List position to the rows shown for that entry; stays null until the first log is decoded,
	 * which saveLogToFile checks before saving.
	 */
	private HashMap<Integer, ArrayList<HashMap<Integer, Integer>>> logListData;
	private ListView logList;
	/**
	 * The previous-flight flag from byte 1 of the log; kept across recreation and passed into the
	 * PDF.
	 */
	private boolean prewLog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSlideMenu(R.layout.log, TextUtils.concat("... → ", getString(R.string.diagnostic_button_text), " → ",
				getString(R.string.log_button_text)));

		logList = (ListView) findViewById(R.id.logList);
		// An empty adapter keeps the list valid until the log arrives.
		LogListAdapter logListAdapter = new LogListAdapter(this, new HashMap<Integer, ArrayList<HashMap<Integer, Integer>>>());
		logList.setAdapter(logListAdapter);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Without main_dir there is nowhere to save the PDF, so the screen closes before any
		// request is sent.
		if (!prefs.contains("main_dir")) {
			Toast.makeText(getApplicationContext(), R.string.first_choose_directory, Toast.LENGTH_SHORT).show();
			Intent settings = new Intent(this, PrefsActivity.class);
			startActivity(settings);
			finish();
			return;
		}

		initConfiguration();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("prewLog", prewLog);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		prewLog = savedInstanceState.getBoolean("prewLog", false);
	}

	/**
	 * handleMessage calls sendInSuccessDialog when the reply tagged with LOG_CALL_BACK_CODE
	 * arrives.
	 */
	private void initConfiguration() {
		showDialogRead();
		stabiProvider.getLog(LOG_CALL_BACK_CODE);
	}

	/*
	 * обнавление lisview 
	 */
	protected void updateGuiByLog(byte[] log) {
		// Byte 0 counts the 16-bit entries, so doubling gives the byte length of the entry area
		// that starts at byte 2; for example, log[0] = 3 gives 6, with entries at bytes 2-3, 4-5
		// and 6-7.
		int indexOfLogBuffer = (ByteOperation.byteToUnsignedInt(log[0])) * 2;
		
		//  если есть логи от предыдущего полета
		if (indexOfLogBuffer > 1) {
			prewLog = ByteOperation.byteToUnsignedInt(log[1]) == 1;
			if (prewLog) {
				showConfirmDialog(R.string.log_from_previous_flight);
			}
		}

		logListData = new HashMap<Integer, ArrayList<HashMap<Integer, Integer>>>();
		// x steps over byte pairs and i numbers the rows; with a count of 3, x takes 2, 4 and 6,
		// and with 0 the loop is skipped and the list is empty. The array must hold 2*count+2
		// bytes.
		for (int x = 2, i = 0; x <= indexOfLogBuffer + 1; x += 2, i++) {
			byte[] bufferLog = { log[x], log[x + 1] };
			int logCode = ByteOperation.byte2ArrayToSigInt(bufferLog);
			ArrayList<HashMap<Integer, Integer>> errorData = new ArrayList<HashMap<Integer, Integer>>();

			// The first entry always opens with the calibration info row, so its size is at least
			// 1 and it can never get the OK row below.
			if (x == 2) {
				HashMap<Integer, Integer> correctData = new HashMap<Integer, Integer>();
				correctData.put(TITLE_FOR_LOG, R.string.log_event_cal);
				correctData.put(ICO_RESOURCE_LOG, R.drawable.ic_info);
				errorData.add(correctData);
			}

			if ((LOG_EVENT_AIL_OUT_OF_RANGE & logCode) != 0) {
				HashMap<Integer, Integer> ailData = new HashMap<Integer, Integer>();
				ailData.put(TITLE_FOR_LOG, R.string.aero_log_event_ail);
				ailData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn);
				errorData.add(ailData);
			}

			if ((LOG_EVENT_ELE_OUT_OF_RANGE & logCode) != 0) {
				HashMap<Integer, Integer> eleData = new HashMap<Integer, Integer>();
				eleData.put(TITLE_FOR_LOG, R.string.aero_log_event_ele);
				eleData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn);
				errorData.add(eleData);
			}

			if ((LOG_EVENT_RUDD_OUT_OF_RANGE & logCode) != 0) {
				HashMap<Integer, Integer> ruddData = new HashMap<Integer, Integer>();
				ruddData.put(TITLE_FOR_LOG, R.string.aero_log_event_rud);
				ruddData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn);
				errorData.add(ruddData);
			}

			if ((LOG_EVENT_VIBES & logCode) != 0) {
				HashMap<Integer, Integer> vibData = new HashMap<Integer, Integer>();
				vibData.put(TITLE_FOR_LOG, R.string.aero_log_event_vib);
				vibData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn2);
				errorData.add(vibData);
			}

			if ((LOG_EVENT_HANG & logCode) != 0) {
				HashMap<Integer, Integer> hangData = new HashMap<Integer, Integer>();
				hangData.put(TITLE_FOR_LOG, R.string.aero_log_event_hang);
				hangData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn2);
				errorData.add(hangData);
			}

			if ((LOG_EVENT_RXLOSS & logCode) != 0) {
				HashMap<Integer, Integer> loseData = new HashMap<Integer, Integer>();
				loseData.put(TITLE_FOR_LOG, R.string.aero_log_event_lost);
				loseData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn2);
				errorData.add(loseData);
			}

			if ((LOG_EVENT_LOWVOLT & logCode) != 0) {
				HashMap<Integer, Integer> powerLowData = new HashMap<Integer, Integer>();
				powerLowData.put(TITLE_FOR_LOG, R.string.aero_log_event_power_low);
				powerLowData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn2);
				errorData.add(powerLowData);
			}

			if ((LOG_EVENT_RXCORRUPT & logCode) != 0) {
				HashMap<Integer, Integer> receiverCorruptData = new HashMap<Integer, Integer>();
				receiverCorruptData.put(TITLE_FOR_LOG, R.string.aero_log_event_receiver_corrupted);
				receiverCorruptData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn);
				errorData.add(receiverCorruptData);
			}

			// The OK row appears only for a zero code that produced no other row.
			if ((logCode == LOG_EVENT_OK) && (errorData.size() == 0)) {
				HashMap<Integer, Integer> okData = new HashMap<Integer, Integer>();
				okData.put(TITLE_FOR_LOG, R.string.log_event_ok);
				okData.put(ICO_RESOURCE_LOG, R.drawable.ic_ok);
				errorData.add(okData);
			}

			// When all low 16 bits are set, every flag test above also matched, so the list is
			// replaced to show the save-failed row alone.
			if ((logCode & LOG_EVENT_FAILED) == LOG_EVENT_FAILED) {
				HashMap<Integer, Integer> failedData = new HashMap<Integer, Integer>();
				failedData.put(TITLE_FOR_LOG, R.string.log_event_save_failed);
				failedData.put(ICO_RESOURCE_LOG, R.drawable.ic_warn);
				errorData = new ArrayList<HashMap<Integer, Integer>>();
				errorData.add(failedData);
			}

			logListData.put(i, errorData);
		}

		// A new adapter is built on each decode instead of refilling the existing one.
		LogListAdapter logListAdapter = new LogListAdapter(this, logListData);
		logList.setAdapter(logListAdapter);
		logList.invalidate();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Any provider state other than 3 closes the screen; in state 3 the title status icon
		// turns green.
		if (stabiProvider.getState() == 3) {
			// Изменим иконку
			ImageView iv = (ImageView) findViewById(R.id.image_title_status);
			iv.setImageResource(R.drawable.green);
		} else {
			finish();
		}

	}

	/**
	 * Left empty because isEnableChangeBank returns false for this screen.
	 */
	public void changeBankOpenDialog(View v) {
	}

	@Override
	public boolean isEnableChangeBank() {
		return false;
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
		boolean isResult = true;
		switch (msg.what) {
		case LOG_CALL_BACK_CODE:
			// The log is decoded on the UI thread before the save thread starts, so logListData is
			// already filled when the PDF is written.
			sendInSuccessDialog();
			if (msg.getData().containsKey("data")) {
				updateGuiByLog(msg.getData().getByteArray("data"));
				// The PDF is written off the UI thread; saveLogToFile posts its toasts back
				// through runOnUiThread.
				new Thread() {
					public void run() {
						saveLogToFile();
					}
				}.start();
			}
			break;

		default:
			super.handleMessage(msg);
			break;
		}
		return isResult;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(GROUP_LOG, LOG_REFRESH, Menu.NONE, R.string.refresh_log);
		return true;
	}

	/**
	 * Returns false only when there is no data or no main_dir; a failed PDF write still returns
	 * true and is reported only by the toast. handleMessage ignores the result.
	 */
	private boolean saveLogToFile() {
		if (logListData == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.not_log_for_save, Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.contains("main_dir")) {
			return false;
		}
		
		// Path is main_dir, the app prefix, the "log//" folder, the timestamp, then "-log.pdf".
		String path = prefs.getString("main_dir", "") + PrefsActivity.PREF_APP_PREFIX + "log//"
				+ sdf.format(new Date()) + "-log." + FILE_LOG_EXT;

		// The PDF also receives the original profile held by the ChangeInProfile instance.
		LogPdf pdf = new LogPdf(this, logListData, prewLog, ChangeInProfile.getInstance().getOriginalProfile());
		boolean isSave = pdf.create(path);
		// Caused by: java.lang.RuntimeException: Can't create handler inside thread that has not called
		// Looper.prepare()
		if (isSave) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.save_done, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), R.string.not_save, Toast.LENGTH_SHORT).show();
				}
			});
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// Refresh repeats the dialog and request, and the reply decodes and saves a new file;
		// false is returned whichever item was chosen.
		if (item.getGroupId() == GROUP_LOG && item.getItemId() == LOG_REFRESH) {
			initConfiguration();
		}
		return false;
	}
}
