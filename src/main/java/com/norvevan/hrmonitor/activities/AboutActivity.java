/*
 * Shows the about screen: a toolbar with an up arrow, an optional ad banner, and a ViewPager of
 * three tabs whose titles come from a string array and whose icons are set in onCreate. onCreate
 * builds the pager before linking the TabLayout to it, then reads preferences that decide whether
 * a screen-dim wake lock is taken and what GPS update interval and distance to request. While the
 * screen exists it holds the wake lock if enabled and listens for GPS updates if that provider is
 * on and fine location is granted, and onDestroy releases the lock and removes location updates.
 */
package com.norvevan.hrmonitor.activities;

import android.Manifest;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.adapter.MainTabsAdapter;
import com.norvevan.hrmonitor.fragments.ActivityFragment;
import com.norvevan.hrmonitor.utils.AdManager;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.PermissionUtils;

public class AboutActivity extends AppCompatActivity implements ActivityFragment.Listener {
	private static final String logTag = AboutActivity.class.getSimpleName();
	ViewPager pager;
	private PowerManager.WakeLock wakeLock;
	private String[] tabTitles;
	private int[] tabIcons;
	private AdManager adBanner;
	private ActionBar actionBar;
	private long gpsMinTime;
	private float gpsMinDistance;
	LocationManager locationManager = null;
	LocationListener locationListener = null;
	private boolean wakeLockEnabled = false;
	private MainTabsAdapter pagerAdapter = null;
	private String adsDisableKey = "com.ads.disable";
	private String exportKey = "export";

	private String defaultText = "";

	/**
	 * Installs the layout's toolbar as the action bar; the title and up arrow are set only when
	 * getSupportActionBar returns non-null, and clicks on the up arrow reach onOptionsItemSelected
	 * as android.R.id.home.
	 */
	private void setupToolbar() {
		String title = getResources().getString(R.string.app_name);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(title);
		}
	}

	/**
	 * Links the tabs to the pager only after setupPager has created the adapter; called earlier,
	 * pagerAdapter is still null and no tabs are set up.
	 */
	private void setupTabs(TabLayout tabLayout) {
		if (pagerAdapter != null) {
			tabLayout.setupWithViewPager(pager);
			tabLayout.requestFocus();

		}
	}

	/**
	 * Needs tabIcons and tabTitles filled first, because the adapter receives both arrays when it
	 * is constructed.
	 */
	private void setupPager(ViewPager pager) {

		pagerAdapter = new MainTabsAdapter(this, getSupportFragmentManager(), tabIcons, tabTitles);
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Both GPS values are stored as strings and parsed with Long.parseLong, so a non-numeric
	 * stored value throws out of onCreate; the defaults 10 and 10000 are later passed to
	 * requestLocationUpdates as meters and milliseconds.
	 */
	private void loadPreferences() {
		wakeLockEnabled = AppPrefs.getBoolean("is_wave_lock", AppPrefs.DEFAULT_WAVE_LOCK.booleanValue());
		gpsMinDistance = Long.parseLong(AppPrefs.getString("MIN_DISTANCE_GPS", String.valueOf(10)));
		gpsMinTime = Long.parseLong(AppPrefs.getString("MIN_TIME_GPS", String.valueOf(10000)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set language
		HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
		setContentView(R.layout.about_activity);
		setupToolbar();
		adBanner = new AdManager(this, 0, ((RelativeLayout) findViewById(R.id
				.rlContainer)));
		tabTitles = getResources().getStringArray(R.array.about_tab_items);
		tabIcons = new int[]{R.mipmap.ic_about,
				R.drawable.group_review,
				R.drawable.group_about};
		pager = (ViewPager) findViewById(R.id.pager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		setupPager(pager);
		setupTabs(tabLayout);
		// Must run before the wake lock and GPS request below, which read wakeLockEnabled,
		// gpsMinTime and gpsMinDistance.
		loadPreferences();
		// Wake Lock
		try {
			if (wakeLockEnabled) {
				// A failure creating or acquiring the lock is only printed, so the screen still
				// opens; wakeLock may then be null, which onDestroy checks.
				wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
				wakeLock.acquire();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The banner is shown unless the user is ad-free.
		adBanner.updateAdVisibility(!AppPrefs.isAdFree(), null);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Updates are requested only when the GPS provider is enabled and fine location is granted;
		// otherwise locationListener stays null.
		if (HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
				&& PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			locationListener = HrMonitorUtils.createGpsListener(this);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsMinTime, gpsMinDistance,
					locationListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releases only a lock that was enabled and actually created; errors here are printed
			// so teardown continues.
			if (wakeLockEnabled) {
				if (wakeLock != null)
					wakeLock.release();
			}
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The toolbar's up arrow behaves like the back button and the event is reported as
			// handled.
			case android.R.id.home:
				onBackPressed();
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
