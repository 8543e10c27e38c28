/*
 * Lets the user type a problem description and send it by e-mail through a chooser, with device
 * details appended to the body and a platform, language and package tag in the subject. On
 * creation it reads settings, wires a Done key that hides the keyboard, optionally holds a
 * screen-dim wake lock, and starts GPS updates. Location registration needs the fine-location
 * permission: when it is missing, startLocationUpdates asks for it with request code 0, and
 * onRequestPermissionsResult registers the listener once it is granted. The wake lock and the
 * location work are undone in onDestroy.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevan.hrmonitor.HRMonitorApp;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;
import com.norvevan.hrmonitor.utils.AppPrefs;

import java.util.Locale;
import java.util.Map;

public class ProblemReportActivity extends AppCompatActivity {
    /**
     * Read once in loadSettings, and guards both acquiring the wake lock in onCreate and releasing
     * it in onDestroy, so the two stay paired.
     */
    private boolean wakeLockEnabled;

    TextInputLayout problemLayout;
    EditText problemText;
    private PowerManager.WakeLock wakeLock;

    /**
     * Minimum interval in milliseconds and minimum distance in metres between GPS updates, passed
     * to requestLocationUpdates; both are filled in by loadSettings.
     */
    private long minTimeGps;
    private float minDistanceGps;

    LocationManager locationManager = null;
    LocationListener locationListener = null;

    private void loadSettings()
    {
        wakeLockEnabled =  AppPrefs.getBoolean("is_wave_lock", AppPrefs.DEFAULT_WAVE_LOCK.booleanValue());
        // Stored as strings and parsed as long, so "10" becomes 10.0f after widening to float; a
        // non-integer stored string throws NumberFormatException out of onCreate.
        minDistanceGps = Long.parseLong(AppPrefs.getString("MIN_DISTANCE_GPS", String.valueOf(10)));
        minTimeGps = Long.parseLong(AppPrefs.getString("MIN_TIME_GPS", String.valueOf(10000)));
    }

    public void startLocationUpdates() {
        try {
            // Does nothing when there is no manager or the GPS provider is off. If the permission
            // is missing it is only requested here, and the listener is registered later in
            // onRequestPermissionsResult; request code 0 ties the two together.
            if (locationManager != null && HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                if (!PermissionUtils.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)){
                    PermissionUtils.requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeGps, minDistanceGps, locationListener);
                }
            }
        } catch (Exception e){
            // Any failure is printed and swallowed, so the activity keeps running without location
            // updates.
            e.printStackTrace();
        }
    }

    public void onBackButtonClick(View v)
    {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
        setContentView(R.layout.problem_report_activity);

        // Must run before the wake-lock check and startLocationUpdates, which read the fields it
        // sets.
        loadSettings();

        problemLayout = (TextInputLayout) findViewById(R.id.tilTextProblem);
        problemText = (EditText) problemLayout.findViewById(R.id.etProblemText);
        // Makes the keyboard offer a Done key, which the listener below handles.
        problemText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        problemText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done is consumed, by hiding the keyboard and returning true; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(problemText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, until the lock is released in
        // onDestroy.
        if (wakeLockEnabled) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Manager and listener are set before startLocationUpdates, which would otherwise skip
        // registration on a null manager.
        locationListener = HrMonitorUtils.createGpsListener(this);
        startLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wakeLockEnabled) {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
        if (!PermissionUtils.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)){
            PermissionUtils.requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0:{
                // Runs for request code 0 only; registration follows only when GPS is on and the
                // grant results pass verifyPermissions, and the permission is checked again before
                // requestLocationUpdates.
                if (HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER) && PermissionUtils.verifyPermissions(grantResults)) {
                    if (!PermissionUtils.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)){
                        PermissionUtils.requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    } else {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeGps, minDistanceGps, locationListener);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onWriteMailSendClick(View view) {
        // The body is the typed text, a blank line, then one "key: value" line per device-info
        // entry; empty text still yields a body of device details.
        StringBuilder builderMessage = new StringBuilder(problemText.getText().toString());
        builderMessage.append("\n\n");
        HRMonitorApp application;
        application = (HRMonitorApp) getApplication();
        Map<String, String> deviceInfo = application.getDeviceInfo();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            builderMessage.append(entry.getKey() + ": " + entry.getValue() + "\n");
        }
        // For language en and package com.norvevan.hrmonitor this gives "[Android,EN,hrmonitor]",
        // which goes in front of the subject string.
        String prefix = "[Android," + Locale.getDefault().getLanguage().toUpperCase(Locale.getDefault()) + "," + this.getPackageName().replace("com.norvevan.", "")+"]";

        Intent mailIntent = new Intent(Intent.ACTION_SEND);

        mailIntent.setType("text/xml");
        // EXTRA_EMAIL takes an array of addresses; here it holds the single address from
        // resources.
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_address)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, prefix + getResources().getString(R.string.problem_mail_title));
        mailIntent.putExtra(Intent.EXTRA_TEXT, builderMessage.toString());
        // A chooser with no title lets the user pick which app sends the message.
        startActivity(Intent.createChooser(mailIntent, null));
    }
}
