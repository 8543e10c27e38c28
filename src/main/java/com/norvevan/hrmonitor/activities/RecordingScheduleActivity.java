/*
 * Shows ScheduleFragment under a toolbar titled from the recording_schedule string, with an up
 * arrow that acts as back, inside the reused settings_activity layout. When wakeLockEnabled is
 * true it holds a wake lock for the activity's life. It starts GPS updates like the other
 * activities, requesting the fine-location permission with code 0 and registering after the grant
 * arrives in onRequestPermissionsResult.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.fragments.ScheduleFragment;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;
import com.norvevan.hrmonitor.utils.AppPrefs;

public class RecordingScheduleActivity extends AppCompatActivity {
    /**
     * Guards both taking the wake lock in onCreate and releasing it in onDestroy.
     */
    private boolean wakeLockEnabled;
    private ActionBar actionBar;
    private PowerManager.WakeLock wakeLock;

    /**
     * Minimum time in milliseconds and distance in metres between GPS updates, passed to
     * requestLocationUpdates.
     */
    private long minTimeGps;
    private float minDistanceGps;

    LocationManager locationManager = null;
    LocationListener locationListener = null;

    private void setupToolbar()
    {
        // The title is read from resources after the locale call in onCreate, so it uses whatever
        // that call put in place.
        String activityTitle = getResources().getString(R.string.recording_schedule);
        Toolbar tlb = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(tlb);
        this.actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(activityTitle);
        }
    }

    public void startLocationUpdates() {
        try {
            // Skipped without a manager or with GPS off; a missing permission is requested, and
            // registration waits for onRequestPermissionsResult.
            if (locationManager != null && HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                if (!PermissionUtils.hasPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION)){
                    PermissionUtils.requestPermission(this, 0, android.Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeGps, minDistanceGps, locationListener);
                }
            }
        } catch (Exception e){
            // Errors are printed and dropped, leaving no updates registered.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView so whatever locale it applies is in place when the layout
        // and strings load; "en" is used when no language is stored.
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
        setContentView(R.layout.settings_activity);
        setupToolbar();
        // newInstance builds the fragment, and replace swaps out any fragment already in
        // flContainer.
        getFragmentManager().beginTransaction().replace(R.id.flContainer, ScheduleFragment.newInstance()).commit();
        if(wakeLockEnabled)
        {
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }
        // Manager and listener must exist before startLocationUpdates, which skips registration on
        // a null manager.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = HrMonitorUtils.createGpsListener(this);
        startLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wakeLockEnabled)
        {
            // The null check covers the case where the lock was never created.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // The up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0:{
                // Request code 0 matches the one used by startLocationUpdates; registration needs
                // GPS on, verified grants and a fresh permission check.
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
}
