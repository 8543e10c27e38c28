/*
 * Follows first start through the launcher, and checks its one-time migration of settings. With no
 * stored acceptance ActivityLauncher opens the terms screen and finishes. Ticking the box and
 * pressing accept shows a dialog, and choosing its negative button stores the acceptance and opens
 * the main screen.
 */
package com.norvevan.hrmonitor.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    @Test
    public void freshInstallShowsTermsAndLaterOpensMainScreen() {
        ActivityLauncher launcher = Host.launch(ActivityLauncher.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        FirstRunActivity terms = Robolectric.buildActivity(FirstRunActivity.class, next).setup().get();
        ((CheckBox) terms.findViewById(R.id.chAccept)).setChecked(true);
        terms.findViewById(R.id.btnAccept).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Acceptance is not stored when the dialog appears, only once a dialog button is chosen.
        assertFalse(AppPrefs.getBoolean("accept_condition", false));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles so the work posted by the button runs before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(AppPrefs.getBoolean("accept_condition", false));
        Intent main = shadowOf(terms).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(terms.isFinishing());
        // The BLE service is bound before the main screen is built, as in the other main-screen
        // tests; the check then shows the main screen stays open.
        Host.bindService(BluetoothLeService.class);
        assertFalse(Robolectric.buildActivity(MainActivity.class, main).setup().get().isFinishing());
    }

    @Test
    public void startMigratesOldSettingsOnce() {
        AppPrefs.putString("HR_SOUND_NOTIFICATION", "alert_level");
        AppPrefs.putInt("recording_duration", 30);
        Host.launch(ActivityLauncher.class);
        // The old notification value alert_level is renamed above_alert_level, and a 30 in
        // recording_duration becomes 30 × 60 = 1800.
        assertEquals("above_alert_level", AppPrefs.getString("HR_SOUND_NOTIFICATION", "no"));
        assertEquals(1800, AppPrefs.getInt("recording_duration", 0));

        // A second launch must not multiply again, which would give 108000.
        Host.launch(ActivityLauncher.class);
        assertEquals("minutes are converted once", 1800, AppPrefs.getInt("recording_duration", 0));
    }
}
