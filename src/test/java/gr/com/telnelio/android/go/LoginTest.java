/*
 * Runs the login screen from the launcher intent that the manifest declares. A password is typed
 * and submitted, and the outcome is read from the next started activity, the latest toast and the
 * shift stored in the shared settings. Another test checks that the login menu opens a settings
 * screen holding every expected preference key.
 */
package gr.com.telnelio.android.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    LoginActivity login(String password) throws Exception {
        // Removing the stored shift first means a read default of 0 shows that login wrote
        // nothing.
        settings().edit().remove("shift").commit();
        // the launcher, as the manifest names it
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This fails if the manifest's launcher is any activity other than LoginActivity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login).performClick();
        // The progress dialog closes once the login reply is in, so the caller's checks see the
        // outcome.
        waitFor(() -> !activity.pdialog.isShowing());
        return activity;
    }

    @Test
    public void aStaffPasswordOpensTheShiftAndTheTables() throws Exception {
        LoginActivity activity = login("1111");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TableActivity.class.getName(), next.getComponent().getClassName());
        // The stored shift must equal the server's SHIFT.
        assertEquals(SHIFT, settings().getInt("shift", 0));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = login("9999");
        // A refused password starts no activity and leaves the shift unset.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, settings().getInt("shift", 0));
    }

    @Test
    public void theMenuOpensTheSettings() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // Each key must resolve to a preference, and the key is the assertion message, so a
        // failure names the missing one.
        for (String key : new String[] {"server_address", "server_port", "api_version", "cloud_mode",
                "cloud_token", "allowReceipt", "allowPayment", "allowTransfer", "can_locked_tables"}) {
            org.junit.Assert.assertNotNull(key, settings.findPreference(key));
        }
    }
}
