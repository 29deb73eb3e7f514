package gr.com.telnelio.android.go;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The server's address, port, API version and cloud mode, and the allow and lock switches.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
