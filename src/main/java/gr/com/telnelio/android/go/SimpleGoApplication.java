/*
 * Keeps one lazily built CachedSimpleService in a static field. getService builds it from the
 * default shared preferences on first use, and a change to any key in SERVER_SETTINGS clears it,
 * so the next call builds a new one from the new values. onCreate must run before getService,
 * because getService reads preferences through the static instance.
 */
package gr.com.telnelio.android.go;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gr.com.telnelio.android.go.service.CachedSimpleService;
import gr.com.telnelio.android.go.service.SimpleServiceBase;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the one service of the app, built from the settings and built again after they change.
 */
public class SimpleGoApplication extends Application implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/** The settings that the service is built from. */
	static final List<String> SERVER_SETTINGS = Arrays.asList("server_address",
			"server_port", "cloud_mode", "cloud_token", "api_version");

	private static SimpleGoApplication instance;
	private static CachedSimpleService service;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

	public static synchronized SimpleServiceBase getService() {
		if (service == null) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(instance);
			// Port and API version are stored as strings; a non-numeric value makes parseInt throw
			// out of getService. The defaults are 80 and 0.
			service = new CachedSimpleService(
					prefs.getString("server_address", ""),
					Integer.parseInt(prefs.getString("server_port", "80")),
					prefs.getBoolean("cloud_mode", false),
					prefs.getString("cloud_token", ""),
					Integer.parseInt(prefs.getString("api_version", "0")));
		}
		return service;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (SERVER_SETTINGS.contains(key)) {
			synchronized (SimpleGoApplication.class) {
				service = null;
			}
		}
	}
}
