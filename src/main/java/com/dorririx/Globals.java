package com.dorririx;

/** The app's mode (0 heli, any other value aero) and the unit's active bank. */
public class Globals {
	private static final Globals instance = new Globals();
	private int appMode;
	private int activeBank;

	public static Globals getInstance() {
		return instance;
	}

	public int getAppMode() {
		return appMode;
	}

	public void setAppMode(int appMode) {
		this.appMode = appMode;
	}

	public int getActiveBank() {
		return activeBank;
	}

	public void setActiveBank(int activeBank) {
		this.activeBank = activeBank;
	}
}
