/*
 * Shows a screen with two actions: onNoQuestClick goes back and onWriteMailClick opens
 * ProblemReportActivity. While it is open, it applies the stored language before inflating, may
 * hold a screen-dim wake lock, and registers GPS updates with the stored thresholds. It asks for
 * fine location with request code 0 when that permission is missing, and
 * onRequestPermissionsResult completes the registration.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class ProblemActivity extends AppCompatActivity {

    /**
     * Read from "is_wave_lock" in loadSettings; onCreate acquires the lock and onDestroy releases
     * it only when this is true.
     */
    private boolean wakeLockEnabled;
    private PowerManager.WakeLock wakeLock;
    private float minDistance;
    private long minTimeMs;
    /**
     * Both are set by startLocationUpdates and reused when the permission result arrives.
     */
    LocationManager locationManager = null;
    LocationListener locationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);

        setContentView(R.layout.problem_activity);

        // Must run before startLocationUpdates, which passes minTimeMs and minDistance to the
        // location manager.
        loadSettings();

        if (wakeLockEnabled) {
            // The lock object exists only when the flag is on, so onDestroy checks both the flag
            // and null before releasing.
            this.wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }

        startLocationUpdates();
    }

    private void loadSettings() {
        wakeLockEnabled = AppPrefs.getBoolean("is_wave_lock", AppPrefs.DEFAULT_WAVE_LOCK.booleanValue());
        // The stored strings must parse as whole numbers; the default "10" becomes 10.0f and the
        // default "10000" is the time threshold in milliseconds.
        this.minDistance = Long.parseLong(AppPrefs.getString("MIN_DISTANCE_GPS", String.valueOf(10)));
        this.minTimeMs = Long.parseLong(AppPrefs.getString("MIN_TIME_GPS", String.valueOf(10000)));
    }

    /**
     * Looks up the manager and builds a fresh listener on every call, then registers only while
     * the GPS provider is on. Without the permission it requests code 0. Any exception is printed.
     */
    public void startLocationUpdates() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationListener = HrMonitorUtils.createGpsListener(this);
            if (locationManager != null && HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                if (PermissionUtils.hasPermission(this, ACCESS_FINE_LOCATION)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTimeMs, minDistance, locationListener);
                } else {
                    PermissionUtils.requestPermission(this, 0, ACCESS_FINE_LOCATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.wakeLockEnabled && this.wakeLock != null) {
            this.wakeLock.release();
        }
        if (PermissionUtils.hasPermission(this, ACCESS_FINE_LOCATION)) {
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
        } else {
            PermissionUtils.requestPermission(this, 0, ACCESS_FINE_LOCATION);
        }
    }

    public void onNoQuestClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles code 0 from startLocationUpdates: updates are registered only when the provider is
     * on, every result is a grant, and the permission still holds.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        if (PermissionUtils.hasPermission(this, ACCESS_FINE_LOCATION)) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance, locationListener);
                        } else {
                            PermissionUtils.requestPermission(this, 0, ACCESS_FINE_LOCATION);
                        }
                    }
                }
                break;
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

    /**
     * Opens the report screen on top of this one; this activity stays on the back stack.
     */
    public void onWriteMailClick(View view) {
        startActivity(new Intent(this, ProblemReportActivity.class));
    }
}
