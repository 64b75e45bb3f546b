package com.dorririx;

import android.content.Context;
import android.os.Handler;

/**
 * The app's one link to the unit. SKELETON: the link issue writes the bodies.
 */
public class StabiProvider {
	private static StabiProvider instance;

	public static synchronized StabiProvider getInstance(Context context) {
		if (instance == null) instance = new StabiProvider(context.getApplicationContext());
		return instance;
	}

	private StabiProvider(Context context) {
	}

	/** The handler of the current screen, which gets every reply and state message. */
	public void setHandler(Handler handler) {
	}

	/** Connects to the host and port in the default shared preferences (wifi_ip, wifi_port). */
	public void connect() {
	}

	public void disconnect() {
	}

	/** 0 none, 2 connecting, 3 connected. */
	public int getState() {
		return 0;
	}

	public void getProfile(int callBack) {
	}

	public void getSerial(int callBack) {
	}

	public void getLog(int callBack) {
	}

	public void getDiagnostic(int callBack) {
	}

	public void getFunctionValue(int callBack) {
	}

	public void getGeoLinkStat(int callBack) {
	}

	public void getGeoLinkHW(int callBack) {
	}

	public void getGeoLinkSen(int callBack) {
	}

	public void getGeoLinkCal(int callBack) {
	}

	public void sendDataNoWaitForResponce(DstabiProfile.ProfileItem item) {
	}

	public void sendDataNoWaitForResponce(String command, byte[] data) {
	}

	/** Switches the unit to bank (0..2); once acknowledged the screen gets 150. */
	public void changeBank(int bank) {
	}

	public void abortAll() {
	}
}
