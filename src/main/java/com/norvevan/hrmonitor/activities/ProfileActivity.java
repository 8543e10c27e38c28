/*
 * Hosts ProfileFragment under a toolbar with an up arrow and returns RESULT_OK to the caller when
 * the user leaves through the toolbar. A Done menu item appears only when the launching intent
 * carries first_run set to true. It also registers GPS updates in the same way as the other
 * activities: it asks for the fine-location permission with request code 0 and registers once
 * onRequestPermissionsResult sees the permission granted.
 */
package com.norvevan.hrmonitor.activities;

import android.content.Context;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.fragments.ProfileFragment;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;
import com.norvevan.hrmonitor.utils.AppPrefs;

public class ProfileActivity extends AppCompatActivity {
    Resources resources;
    ActionBar actionBar;

    private long minTimeGps;
    private float minDistanceGps;

    LocationManager locationManager = null;
    LocationListener locationListener = null;

    /**
     * Must run after setContentView, since the toolbar is looked up in the inflated layout; the up
     * arrow is enabled only when an action bar results.
     */
    private void setupToolbar()
    {
        Toolbar tlb = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(tlb);
        actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void startLocationUpdates() {
        try {
            // Skipped without a manager or with GPS off; a missing permission is requested, and
            // registration then waits for onRequestPermissionsResult.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        setupToolbar();
        resources = getResources();
        // replace swaps out whatever fragment already sits in flContainer.
        getFragmentManager().beginTransaction().replace(R.id.flContainer, new ProfileFragment()).commit();
        // Thresholds are read before startLocationUpdates uses them; stored values must parse as
        // long, so "10" gives 10.0f metres.
        minDistanceGps = Long.parseLong(AppPrefs.getString("MIN_DISTANCE_GPS", String.valueOf(10)));
        minTimeGps = Long.parseLong(AppPrefs.getString("MIN_TIME_GPS", String.valueOf(10000)));
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = HrMonitorUtils.createGpsListener(this);
        startLocationUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // first_run true maps to 1, which inflates the Done menu and falls through to return true;
        // an absent or false extra maps to 0 and leaves the menu empty.
        switch (getIntent().getBooleanExtra("first_run", false) ? 1 : 0)
        {
            case 1:
                getMenuInflater().inflate(R.menu.profile_add_menu, menu);
            case 0:
            default:
                return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        switch (item.getItemId())
        {
            // After finishing, control falls through to the default branch and returns the
            // superclass result.
            case R.id.action_done:
                setResult(RESULT_OK);
                finish();
            default:
                return super.onOptionsItemSelected(item);
            // The up arrow sets RESULT_OK as well, so the caller sees the same result whichever
            // way the screen is left.
            case android.R.id.home:
                setResult(RESULT_OK);
                finish();
                return true;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 0:{
                // Acts on request code 0 only, and only with GPS on and the grants verified; the
                // permission is checked again before registering.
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
