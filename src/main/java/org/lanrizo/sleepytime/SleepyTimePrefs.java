package org.lanrizo.sleepytime;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; the service reads its values from the default shared preferences.
 */
public class SleepyTimePrefs extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

}
