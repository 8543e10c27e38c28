/*
 * Shows one saved heart-rate session, chosen by the "headerId" intent extra, in a three-tab pager
 * with a statistics strip above it. onCreate sets the locale and layout, starts LoadRecordsTask,
 * builds the pager and tabs, reads the zone and GPS settings, takes the three fragments from the
 * adapter, then may take a screen-dim wake lock and starts GPS updates. The task reads the
 * session's values and summary off the main thread, and displayRecords feeds the values to the
 * fragments and writes the summary into the strip. The page listener keeps selectedPage as the
 * last accepted tab, and the strip texts survive recreation through the saved-instance Bundle.
 */
package com.norvevan.hrmonitor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norvevan.hrmonitor.HRMonitorApp;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.adapter.SummaryTabsAdapter;
import com.norvevan.hrmonitor.fragments.DetailsFragment;
import com.norvevan.hrmonitor.fragments.HeartRateFragment;
import com.norvevan.hrmonitor.fragments.HistoryChartFragment;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.ActivityAsyncTask;
import com.norvevan.hrmonitor.utils.AdManager;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.TrackStatsCalculator;
import com.norvevan.hrmonitor.utils.jsonZones.ZoneDeserialiser;
import com.norvevan.hrmonitor.utils.jsonZones.Zones;
import com.norvevan.hrmonitor.views.MessageDialog;
import com.norvevan.hrmonitor.views.SwipeableViewPager;

import org.apache.commons.lang3.time.DurationFormatUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    /**
     * Log tag, used when the location permission result is a refusal.
     */
    private final String tag = HistoryActivity.class.getSimpleName();
    /**
     * Reads the stored summary for headerId, both in the background load and again in
     * displayRecords.
     */
    private HeartRateSummaryDao statisticsDao;
    public HeaderDao headerDao;
    /**
     * Parsed from the zone JSON in loadSettings; it can be null when the stored string is empty,
     * since Gson returns null for empty input.
     */
    public ArrayList<Zones> zones;
    public HeartRateValueDao recordDao;
    private HeartRateFragment heartRateFragment;
    private DetailsFragment detailsFragment;
    private HistoryChartFragment chartFragment;
    SummaryTabsAdapter pagerAdapter;
    SwipeableViewPager pager;
    int[] tabIcons;
    ActionBar actionBar;
    Resources resources;
    /**
     * Filled by LoadRecordsTask.doInBackground and cleared in onDestroy.
     */
    List<HeartRateValue> records = null;
    private AdManager adBanner;
    /**
     * Stays -1 when the intent carries no extras or no "headerId", and both DAO queries are then
     * run with -1.
     */
    long headerId = -1;
    TextView countRowsView, minValueView, maxValueView, avgValueView, elevationValueView, distanceValueView, caloriesValueView;
    RelativeLayout statisticsLayout;
    TextView timeView;
    LocationManager locationManager = null;
    LocationListener locationListener = null;
    /**
     * Mirrors the result of the most recent checkLocationPermission call.
     */
    boolean hasLocationPermission;
    /**
     * Passed as the distance threshold to requestLocationUpdates; the stored string is parsed as a
     * long, so the default "10" becomes 10.0f.
     */
    private float minDistance;
    /**
     * Passed as the time threshold to requestLocationUpdates; the default "10000" is read as
     * milliseconds by that call.
     */
    private long minTimeMs;
    private String[] tabTitles;
    private PowerManager.WakeLock wakeLock;
    /**
     * Preference flag read in loadSettings; onCreate acquires the lock and onDestroy releases it
     * only when this is true, so a release is always paired with an acquire.
     */
    private boolean wakeLockEnabled = false;
    /**
     * Index of the last tab that onPageSelected accepted; the offline branch leaves it unchanged
     * so the pager can be sent back to it.
     */
    private int selectedPage = 0;

    /**
     * Posts the switch 50 ms later instead of calling setCurrentItem at once, so the
     * page-selection callback that is running can finish before the pager moves again; the switch
     * is animated.
     */
    private void selectPageDelayed(final int page) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(page, true);
            }
        }, 50);
    }

    /**
     * Must run after setupViewPager, because setupWithViewPager builds the tabs from the adapter
     * already set on the pager.
     */
    private void setupTabLayout(TabLayout tabLayout) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(pager);
        tabLayout.requestFocus();
    }

    private void setupViewPager(ViewPager pager) {
        pagerAdapter = new SummaryTabsAdapter(this, getSupportFragmentManager(), tabIcons, tabTitles);
        pager.setAdapter(pagerAdapter);

        // With three pages, a limit of 2 keeps every page alive whichever one is shown, so all
        // three fragments stay available to displayRecords.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Picks the five-zone JSON under "zones" when "HRZONE_TYPE" is "hrzone_type_5", or when that
     * key is unset. Any other type value reads "zones3". The text is parsed with ZoneDeserialiser
     * into a list of Zones. The GPS thresholds are stored as strings and must parse as whole
     * numbers.
     */
    private void loadSettings() {
        wakeLockEnabled = AppPrefs.getBoolean("is_wave_lock", AppPrefs.DEFAULT_WAVE_LOCK.booleanValue());
        Type type = new TypeToken<ArrayList<Zones>>() {
        }.getType();

        String json = "";
        if (AppPrefs.getString("HRZONE_TYPE", "hrzone_type_5").equals("hrzone_type_5")) {
            json = AppPrefs.getString("zones", "");
        } else {
            json = AppPrefs.getString("zones3", "");
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(Zones.class, new ZoneDeserialiser()).create();
        zones = gson.fromJson(json, type);
        minDistance = Long.parseLong(AppPrefs.getString("MIN_DISTANCE_GPS", String.valueOf(10)));
        minTimeMs = Long.parseLong(AppPrefs.getString("MIN_TIME_GPS", String.valueOf(10000)));
    }

    /**
     * Warns that no network is available; it closes only through its Close button.
     */
    private void showInternetDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitle(getResources().getString(R.string.inet_disable_title));
        messageDialog.setMessage(getResources().getString(R.string.inet_disable_message));
        messageDialog.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = messageDialog.show();
        // The message view is looked up only after show(), once the dialog's layout exists, so its
        // text can be centred.
        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alert.show();
    }

    /**
     * Returns the fine-location grant state and also stores it in hasLocationPermission.
     */
    private boolean checkLocationPermission() {
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
            return true;
        } else {
            hasLocationPermission = false;
            return false;
        }
    }

    /**
     * Asks only when the system says no rationale is needed; when a rationale should be shown,
     * nothing is requested. Request code 0 is the code onRequestPermissionsResult handles.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (!shouldProvideRationale) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    /**
     * Needs locationManager and locationListener set first, which onCreate does just before
     * calling this. It does nothing while the GPS provider is off, and any exception is printed
     * rather than thrown.
     */
    public void startLocationUpdates() {
        try {
            if (locationManager != null && HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                if (checkLocationPermission()) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance, locationListener);
                } else {
                    requestLocationPermission();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Tabs 0 and 1 show the statistics strip and tab 2 hides it. Tab 1 is accepted only
            // while a network is available.
            switch (position) {
                case 0:
                    selectedPage = position;
                    statisticsLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    boolean isOffline = !HrMonitorUtils.isNetworkAvailable(HistoryActivity.this);
                    // selectedPage is not updated here, so the scheduled switch returns to the
                    // previous tab. For example, choosing tab 1 from tab 0 while offline brings
                    // the pager back to tab 0 after about 100 ms (two chained 50 ms posts) and
                    // shows the dialog.
                    if (isOffline) {
                        scheduleSelectedPage();
                        showInternetDialog();
                    } else {
                        selectedPage = position;
                        statisticsLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    selectedPage = position;
                    statisticsLayout.setVisibility(View.GONE);
                    break;
                // The adapter has three pages, so no other position is handled.
                default:

            }
        }

        // Switches back to the last accepted page
        private void scheduleSelectedPage() {
            // This post adds a second 50 ms delay in front of selectPageDelayed's own post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectPageDelayed(selectedPage);
                }
            }, 50);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Applies the stored language again, default "en", after every configuration change, the same
     * way onCreate does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
    }

    /**
     * The order of steps matters here. The locale is set before inflating so resources use it. The
     * pager and its adapter must exist before getFragment is called. loadSettings must run before
     * startLocationUpdates, which reads minTimeMs and minDistance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the inflated layout and the strings read below use the
        // chosen language.
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);

        setContentView(R.layout.history_preview_activity);

        setupToolbar();

        this.adBanner = new AdManager(this, 0, ((RelativeLayout) findViewById(R.id.rlContainer)));
        tabIcons = new int[]{R.mipmap.ic_chart, R.mipmap.ic_gps, R.mipmap.ic_comment};
        tabTitles = getResources().getStringArray(R.array.tab_menu_history);
        resources = getResources();
        headerDao = new HeaderDao();
        recordDao = new HeartRateValueDao();
        statisticsDao = new HeartRateSummaryDao();

        statisticsLayout = (RelativeLayout) findViewById(R.id.rlStatisticInfo);

        countRowsView = (TextView) findViewById(R.id.tvCountRows);
        minValueView = (TextView) findViewById(R.id.tvMinValue);
        maxValueView = (TextView) findViewById(R.id.tvMaxValue);
        avgValueView = (TextView) findViewById(R.id.tvAvgValue);
        elevationValueView = (TextView) findViewById(R.id.tvElevationValue);
        distanceValueView = (TextView) findViewById(R.id.tvDistanceValue);
        caloriesValueView = (TextView) findViewById(R.id.tvCaloriesValue);
        timeView = (TextView) findViewById(R.id.tvTime);

        // headerId picks the session that every DAO query below loads.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.headerId = extras.getLong("headerId", -1);
        }

        // The task loads data only on a fresh start. On recreation the strip is refilled from the
        // Bundle in onRestoreInstanceState instead. Its onPostExecute runs on the main thread
        // after onCreate returns, so the fragment fields assigned below are already set when
        // displayRecords uses them.
        if (savedInstanceState == null) {
            new LoadRecordsTask(this).execute();
        }
        pager = (SwipeableViewPager) findViewById(R.id.pager);
        pager.setPagingEnabled(false);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        setupViewPager(pager);
        setupTabLayout(tabLayout);

        loadSettings();

        // Indices 0 to 2 follow the adapter's page order; the casts depend on that order.
        chartFragment = (HistoryChartFragment) pagerAdapter.getFragment(0);
        heartRateFragment = (HeartRateFragment) pagerAdapter.getFragment(1);
        detailsFragment = (DetailsFragment) pagerAdapter.getFragment(2);

        heartRateFragment.setRetainInstance(true);

        // The lock object is always created, but it is acquired only when the wake-lock preference
        // is on.
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        if (wakeLockEnabled) {
            wakeLock.acquire();
        }

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Ads get visibility true for non-premium users, both for the container in rlContainer and
        // for the second AdManager.
        adBanner.updateAdVisibility(!AppPrefs.isPremium(), null);

        AdManager adInterstitial = new AdManager(this, 1, null);
        adInterstitial.updateAdVisibility(!AppPrefs.isPremium(), null);


        // Both fields must be set before startLocationUpdates and before any permission result
        // arrives, since both paths use them.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = HrMonitorUtils.createGpsListener(this);
        startLocationUpdates();
    }

    /**
     * Any exception during cleanup is printed and not rethrown, because super.onDestroy has
     * already run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releases only when the flag was on at creation, matching the acquire in onCreate.
            if (this.wakeLockEnabled && this.wakeLock != null) {
                this.wakeLock.release();
            }
            if (checkLocationPermission()) {
                if (locationManager != null) {
                    locationManager.removeUpdates(locationListener);
                }
            } else {
                requestLocationPermission();
            }

            // Clears the loaded values and zones and resets the tab index.
            this.records = null;
            this.zones = null;
            this.selectedPage = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The up arrow goes to the parent activity and consumes the event; any other item is left to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    NavUtils.navigateUpFromSameTask(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 0 is the one sent by requestLocationPermission. Updates are registered only if
            // the GPS provider is on, the first result is a grant, and the permission still holds;
            // otherwise the refusal is logged.
            case 0: {
                if (HrMonitorUtils.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (checkLocationPermission()) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistance, locationListener);
                        } else {
                            requestLocationPermission();
                        }
                    } else {
                        Log.e(tag, "Permission Not Granted.");
                    }
                }
                break;
            }
        }
    }

    /**
     * Fills the strip from the keys written in onSaveInstanceState. A missing key gives "---", or
     * an empty time.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ((HRMonitorApp) getApplication()).restoreActivityState(this);

        this.countRowsView.setText(savedInstanceState.getString("tvCountRowsText", "---"));

        this.avgValueView.setText(savedInstanceState.getString("tvAvgHRText", "---"));
        this.maxValueView.setText(savedInstanceState.getString("tvMaxHRText", "---"));
        this.minValueView.setText(savedInstanceState.getString("tvMinHRText", "---"));

        this.timeView.setText(savedInstanceState.getString("tvTimeText", ""));

        this.caloriesValueView.setText(savedInstanceState.getString("tvCaloriesText", "---"));
        this.distanceValueView.setText(savedInstanceState.getString("tvDistanceText", "---"));
        this.elevationValueView.setText(savedInstanceState.getString("tvElevationText", "---"));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * These keys must match the ones read in onRestoreInstanceState; an exception here is printed
     * so the base state is still saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            ((HRMonitorApp) getApplication()).saveActivityState(this);

            outState.putString("tvCountRowsText", countRowsView.getText().toString());

            outState.putString("tvAvgHRText", avgValueView.getText().toString());
            outState.putString("tvMaxHRText", maxValueView.getText().toString());
            outState.putString("tvMinHRText", minValueView.getText().toString());
            outState.putString("tvTimeText", timeView.getText().toString());

            outState.putString("tvCaloriesText", caloriesValueView.getText().toString());
            outState.putString("tvDistanceText", distanceValueView.getText().toString());
            outState.putString("tvElevationText", elevationValueView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the session on a background thread, shows a progress dialog while it runs, then hands
     * the result to displayRecords. The onActivityReady and onActivityMissing hooks and the
     * activity field come from ActivityAsyncTask.
     */
    public class LoadRecordsTask extends ActivityAsyncTask<Void, Void, List<HeartRateValue>> {
        ProgressDialog progressDialog;
        /**
         * Written by loadRecords on the background thread and read later by displayRecords on the
         * main thread; it stays null if the summary query fails.
         */
        HeartRateSummary statistics = null;

        public LoadRecordsTask(Activity context) {
            super(context);
        }

        /**
         * The dialog is not cancelable, so it stays until it is dismissed in onPostExecute or
         * onActivityMissing; each call replaces the stored reference.
         */
        private void showProgressDialog() {
            progressDialog = new ProgressDialog(HistoryActivity.this);
            progressDialog.setMessage(HistoryActivity.this.getResources().getString(R.string.load_data_title));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * If the values query throws, the empty list is returned and statistics stays null. If
         * only the summary query throws, the values are still returned.
         */
        private List<HeartRateValue> loadRecords() {
            List<HeartRateValue> result = new ArrayList<>();
            try {
                result = recordDao.getValuesByHeaderId(headerId);
                statistics = statisticsDao.getSummaryByHeaderId(headerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onActivityReady() {
            showProgressDialog();
        }

        @Override
        protected List<HeartRateValue> doInBackground(Void... params) {
            // Also stores the list in the activity's records field.
            records = loadRecords();
            return records;
        }

        /**
         * Drops the progress dialog and clears the reference.
         */
        @Override
        protected void onActivityMissing() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPostExecute(final List<HeartRateValue> records) {
            super.onPostExecute(records);
            // The threshold comparison is strict: with a limit of N, exactly N rows are drawn at
            // once, while N+1 rows first ask for confirmation. Cancel leaves through
            // onBackPressed; Yes shows a toast and draws.
            if (activity != null) {
                // Large data sets take a while to draw, so ask the user first
                if (records != null && records.size() > getResources().getInteger(R.integer.min_count_rows_for_building_data)) {
                    progressDialog.dismiss();
                    MessageDialog messageDialog = new MessageDialog(HistoryActivity.this);
                    messageDialog.setTitle(getResources().getString(R.string.attention));
                    messageDialog.setIcon(android.R.drawable.ic_dialog_info);
                    messageDialog.setMessage(getResources().getString(R.string.building_some_time));
                    messageDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    });
                    messageDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HrMonitorUtils.showToast(getResources().getString(R.string.building), Toast.LENGTH_LONG);
                            // Drawing waits 80 ms after the toast is shown and the dialog is
                            // dismissed, so those are handled before the long draw starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    displayRecords(records);
                                }
                            }, 80);
                            dialog.dismiss();
                        }
                    });
                    messageDialog.show();
                } else {
                    displayRecords(records);
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        /**
         * Does nothing for a null list. A missing summary is read again only when
         * TrackStatsCalculator.saveSummary returns a positive id. The fragments get the values only
         * while they are added to the activity.
         */
        public void displayRecords(List<HeartRateValue> records) {
            if (records != null) {
                if (statistics == null) {
                    TrackStatsCalculator calcs = new TrackStatsCalculator();
                    calcs.loadTrack(headerId);
                    long summaryId = calcs.saveSummary();
                    if (summaryId > 0) {
                        statistics = statisticsDao.getSummaryByHeaderId(headerId);
                    }
                }
                if (heartRateFragment != null && heartRateFragment.isAdded()) {
                    heartRateFragment.addMarkers(records);
                }
                if (chartFragment != null && chartFragment.isAdded()) {
                    chartFragment.addSamples(records);
                }
                // The comment fragment is called even when statistics is still null.
                if (detailsFragment != null) {
                    detailsFragment.setComment(statistics, headerId);
                }
                // Without a summary, the strip keeps whatever text it already has.
                if (statistics != null) {
                    countRowsView.setText(String.valueOf(statistics.getCountRows()));
                    avgValueView.setText(String.valueOf(statistics.getHrAvg()));
                    minValueView.setText(String.valueOf(statistics.getHrMin()));
                    maxValueView.setText(String.valueOf(statistics.getHrMax()));

                    // The session time is shown in "mm:ss" form; an hour or more counts on in the minutes.
                    timeView.setText(DurationFormatUtils.formatDuration(statistics.getTime(), "mm:ss"));
                    if (statistics.getElevation() == null) {
                        elevationValueView.setText("---");
                    } else {
                        // getDistanceWithUnit returns a map with "value" and "unit"; "#.##" keeps
                        // at most two decimals with no padding, so 1.456 shown with unit "km"
                        // becomes "1.46km".
                        HashMap elevation = HrMonitorUtils.getDistanceWithUnit(statistics.getElevation(), false);
                        elevationValueView.setText(String.format("%s%s", new DecimalFormat("#.##").format(elevation.get("value")), elevation.get("unit")));
                    }
                    if (statistics.getCalories() == null) {
                        caloriesValueView.setText("---");
                    } else {
                        // Integer division by 1000 drops the remainder before formatting, for
                        // example 2599 becomes "2" followed by the kcal string.
                        caloriesValueView.setText(String.format("%s%s", new DecimalFormat("#").format(statistics.getCalories().intValue() / 1000), resources.getString(R.string.kcal)));
                    }
                    if (statistics.getDistance() == null) {
                        distanceValueView.setText("---");
                    } else {
                        // Same value-and-unit formatting as elevation, for example 12.5 with "km"
                        // shows "12.5km".
                        HashMap distance = HrMonitorUtils.getDistanceWithUnit(statistics.getDistance(), false);
                        distanceValueView.setText(String.format("%s%s", new DecimalFormat("#.##").format(distance.get("value")), distance.get("unit")));
                    }


                }
            }
        }


    }
}
