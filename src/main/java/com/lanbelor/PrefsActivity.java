package com.lanbelor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** The settings: the unit's address, the folder for saved logs and basic mode. */
@SuppressWarnings("deprecation")
public class PrefsActivity extends PreferenceActivity {
	/** The app's folder under the settings' main_dir. */
	public static String PREF_APP_PREFIX = "/lanbelor/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
