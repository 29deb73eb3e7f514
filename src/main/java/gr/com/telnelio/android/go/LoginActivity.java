/*
 * Logs a staff member in by password and leads on to the table list. login sends the typed
 * password to the service behind a progress dialog, and a returned shift has its id stored under
 * the "shift" preference before TableActivity opens. A null shift, a failed request or an
 * exception while starting the call each dismiss the dialog and show the wrong-password toast
 * through refused. The options menu opens SettingsActivity.
 */
package gr.com.telnelio.android.go;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import gr.telnelio.android.go.datamodel.Shift;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The start: a staff password opens the shift, which is kept under the preference "shift".
 */
public class LoginActivity extends ActionBarActivity {

	/**
	 * Created on the first login attempt and reused by later ones, so repeated taps show the same
	 * dialog.
	 */
	ProgressDialog pdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_login);
	}

	public void login(View view) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("password", ((EditText) findViewById(R.id.password))
				.getText().toString());

		if (pdialog == null) {
			pdialog = new ProgressDialog(this);
		}
		pdialog.setMessage(getString(R.string.pleaseWait));
		pdialog.show();

		try {
			// The callback runs on the UI thread.
			SimpleGoApplication.getService().login(params, new Callback<Shift>() {
				@Override
				public void success(Shift shift, Response response) {
					pdialog.dismiss();
					// The service can report success with no body, which counts as a refused
					// password rather than reaching getId.
					if (shift == null) {
						refused();
						return;
					}
					// apply writes in the background; TableActivity reads this value back when it
					// builds its adapter.
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
							.edit().putInt("shift", shift.getId()).apply();
					startActivity(new Intent(LoginActivity.this, TableActivity.class));
				}

				@Override
				public void failure(RetrofitError error) {
					pdialog.dismiss();
					refused();
				}
			});
		} catch (Exception ex) {
			// Exceptions thrown before the callback exists, for example while getService builds
			// the service, end here and look the same to the user as a wrong password.
			pdialog.dismiss();
			refused();
		}
	}

	void refused() {
		Toast.makeText(getBaseContext(), getString(R.string.wrongPassword),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
