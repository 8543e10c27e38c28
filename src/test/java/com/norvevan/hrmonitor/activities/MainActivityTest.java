/*
 * Runs the phone's main screen end to end. setUp accepts the terms, grants fine location with GPS
 * enabled, turns the Bluetooth adapter on, binds BluetoothLeService and starts from an empty
 * database; startMain then enters through ActivityLauncher as the launcher icon would. Heart-rate
 * input comes either from a ChestStrap created against the bound service or from data events
 * handed to DataLayerListenerService. Each step idles the main looper so posted UI work runs
 * before the checks, and private fragment and chart state is read by reflection. tearDown takes
 * any screen held in controller through pause, stop and destroy.
 */
package com.norvevan.hrmonitor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.f;
import com.google.android.gms.wearable.DataMap;
import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.adapter.ChartTabsAdapter;
import com.norvevan.hrmonitor.connection.ChestStrap;
import com.norvevan.hrmonitor.connection.DataLayerListenerService;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.fragments.ChartFragment;
import com.norvevan.hrmonitor.fragments.HeartRateFragment;
import com.norvevan.hrmonitor.fragments.HeartbeatFragment;
import com.norvevan.hrmonitor.fragments.SettingsFragment;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.storage.HeartRateSummary;
import com.norvevan.hrmonitor.storage.HeartRateSummaryDao;
import com.norvevan.hrmonitor.storage.HeartRateValue;
import com.norvevan.hrmonitor.storage.HeartRateValueDao;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.LicenseManager;
import com.norvevan.hrmonitor.views.HeartbeatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.norvevan.hrmonitor.Host.fromWatch;
import static com.norvevan.hrmonitor.Host.waitFor;
import static com.norvevan.hrmonitor.Host.watchReading;
import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TextToast.class)
public class MainActivityTest {

    /**
     * The same address goes into the ScanActivity result and into the ChestStrap, so the strap
     * answers for the device the screen was told to connect to.
     */
    private static final String STRAP_ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private BluetoothLeService bleService;
    /**
     * Set by startMain, or by a test that builds the screen itself; tearDown ends that screen if
     * it is set.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With the terms accepted, the launcher goes straight to the main screen.
        AppPrefs.putBoolean("accept_condition", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is granted and the GPS provider is on, so the screen can register for GPS
        // updates as it starts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Kept because each ChestStrap is created against this service.
        bleService = Host.bindService(BluetoothLeService.class);
        // Clears DatabaseManager's static instance so sessions stored by earlier tests are not
        // seen.
        freshDatabase();
    }

    @After
    public void tearDown() {
        // Only a screen held in controller is taken down, in the order pause, stop, destroy that
        // Android follows.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the app from its launcher icon; with the terms accepted it opens the main screen. */
    private void startMain() {
        Activity launcher = Host.launch(ActivityLauncher.class);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Built from the intent the launcher started, and kept in controller for recreate and
        // tearDown.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /** Menu connect, the device chosen in ScanActivity comes back, and the strap accepts the connection. */
    private ChestStrap connectStrap() {
        click(R.id.action_connect);
        // Connect starts ScanActivity for a result; the test answers it with RESULT_OK and the
        // name and address a scan would return.
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("DEVICE_NAME", "Polar H10").putExtra("DEVICE_ADDRESS", STRAP_ADDRESS));
        // The subtitle reads the name and Connecting as soon as the result arrives, before the
        // strap has answered.
        assertEquals("Polar H10 - Connecting", subtitle());
        ChestStrap strap = new ChestStrap(bleService, STRAP_ADDRESS);
        strap.accept();
        // Idling delivers the connection callbacks, so the screen shows the strap as ready when
        // this returns.
        ShadowLooper.idleMainLooper();
        return strap;
    }

    private void click(int menuItem) {
        shadowOf(main).clickMenuItem(menuItem);
        // Each action idles so that posted UI updates land before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    private void send(ChestStrap strap, int bpm) {
        strap.send(bpm);
        ShadowLooper.idleMainLooper();
    }

    private Toolbar toolbar() {
        return (Toolbar) main.findViewById(R.id.toolbar);
    }

    private CharSequence subtitle() {
        return toolbar().getSubtitle();
    }

    private String menuTitle(int id) {
        return toolbar().getMenu().findItem(id).getTitle().toString();
    }

    private Fragment tab(int position) {
        // The pager's adapter holds the tab fragments by position: 0 the chart or heartbeat view,
        // 1 HeartRateFragment, 2 SettingsFragment, which holds the history list.
        return ((ChartTabsAdapter) ((ViewPager) main.findViewById(R.id.pager)).getAdapter()).getFragment(position);
    }

    /** A field the screen keeps to itself (the tab fragments show their state only by drawing). */
    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The points the live chart holds, once its update task (every 500 ms on its own thread) has run. */
    private static List<Double> chartPoints(ChartFragment chart, final int expected) throws Exception {
        final org.a.b.e.e dataset = ((org.a.a.g.s) field(chart, "plot")).getDataset();
        // The update task runs on its own thread, so the test polls until series 0 holds at least
        // expected points; every point present then is copied, possibly more than expected.
        waitFor(() -> dataset.getItemCount(0) >= expected);
        List<Double> points = new ArrayList<>();
        for (int i = 0; i < dataset.getItemCount(0); i++) {
            points.add(dataset.l(0, i));
        }
        return points;
    }

    private static void deliverFromWatch(String path, DataMap map) {
        // A new service instance each time gets the data-event buffer built by Host.fromWatch, and
        // idling runs what it posts to the screen.
        Robolectric.setupService(DataLayerListenerService.class).onDataChanged(fromWatch(path, map));
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the history tab to list {@code sessions} sessions. */
    private void waitForHistoryRows(final int sessions) throws Exception {
        // The list lives in the view of tab 2, so that fragment's view must exist when this is
        // called.
        final ListView list = (ListView) tab(2).getView().findViewById(R.id.lvHistory);
        waitFor(() -> list.getCount() == sessions);
    }

    @Test
    public void mainScreenShowsToolbarMenuAndTabs() throws Exception {
        startMain();

        Menu menu = toolbar().getMenu();
        assertEquals(6, menu.size());
        assertEquals("Connect", menuTitle(R.id.action_connect));
        assertEquals("Start monitoring", menuTitle(R.id.action_monitoring));
        assertEquals("Start recording", menuTitle(R.id.action_recording));
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chart", tabs.getTabAt(0).getText());
        assertEquals("Map", tabs.getTabAt(1).getText());
        assertEquals("History", tabs.getTabAt(2).getText());
        assertTrue(tab(0) instanceof ChartFragment);
        assertTrue(tab(1) instanceof HeartRateFragment);
        // Tab 2 is titled History but holds a SettingsFragment.
        assertTrue(tab(2) instanceof SettingsFragment);
        assertNotNull(tab(0).getView().findViewById(R.id.plot));

        // Turning the device keeps the chart, which then runs one update and one prune task.
        final ChartFragment chart = (ChartFragment) tab(0);
        // recreate runs the full destroy-and-create cycle, as on rotation; the same chart instance
        // must come back.
        controller.recreate();
        main = controller.get();
        assertTrue(chart == tab(0));
        // Cancelled tasks from before the recreate may stay in the executor's queue, so only those
        // not cancelled are counted; a count of two means the recreate left no second update or
        // prune task running.
        waitFor(() -> {
            int running = 0;
            for (Runnable task : ((ScheduledThreadPoolExecutor) field(chart, "scheduler")).getQueue()) {
                running += ((Future<?>) task).isCancelled() ? 0 : 1;
            }
            return running == 2;
        });

        controller.pause().stop().destroy();
        AppPrefs.putString("SHOW_CHART", "no_show");
        startMain();
        // With SHOW_CHART set to no_show, the first tab is a HeartbeatFragment with the pulse
        // animation view.
        assertTrue(tab(0) instanceof HeartbeatFragment);
        assertNotNull(tab(0).getView().findViewById(R.id.pulseAnim));
    }

    @Test
    public void chosenStrapConnectsAndItsReadingsReachTheScreen() throws Exception {
        startMain();
        ChestStrap strap = connectStrap();

        // Once it has accepted, the strap has notifications on and the subtitle reads Ready.
        assertTrue(strap.notifying());
        assertEquals("Polar H10 - Ready", subtitle());
        click(R.id.action_monitoring);
        assertEquals("Stop monitoring", menuTitle(R.id.action_monitoring));
        send(strap, 72);

        // One reading of 72 reaches three places: the toolbar title, the map tab's heartRate field
        // and one chart point.
        assertEquals("Heart rate 72", toolbar().getTitle().toString());
        assertEquals(72, field(tab(1), "heartRate"));
        assertEquals(Collections.singletonList(72.0), chartPoints((ChartFragment) tab(0), 1));

        // Dropping the connection turns the subtitle to Not connected once the looper runs.
        strap.drop();
        ShadowLooper.idleMainLooper();
        assertEquals("Polar H10 - Not connected", subtitle());
    }

    @Test
    public void heartbeatViewPulsesWithEachReadingWhenChartIsHidden() throws Exception {
        AppPrefs.putString("SHOW_CHART", "no_show");
        startMain();
        ChestStrap strap = connectStrap();
        HeartbeatView graph = (HeartbeatView) tab(0).getView().findViewById(R.id.graph);

        click(R.id.action_monitoring);
        // Starting monitoring sets the heartbeat view drawing, and each reading then sets its
        // drawPulse flag.
        assertTrue(graph.drawing);
        send(strap, 80);
        assertEquals(true, field(graph, "drawPulse"));
        assertEquals("Heart rate 80", toolbar().getTitle().toString());
    }

    @Test
    public void watchReadingsAndStatesArriveWithConnectOnlyWear() throws Exception {
        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", true);
        startMain();

        DataMap state = new DataMap();
        state.putInt("state", 3);
        state.putString("device_name", "Watch");
        // Watch data arrives as data events: a state map with state 3 and a device name, then a
        // reading of 66, produce the subtitle and the title checked below.
        deliverFromWatch("/connection_state", state);
        deliverFromWatch("/heart_rate", watchReading(66));

        assertEquals("Watch - Connected", subtitle());
        assertEquals("Heart rate 66", toolbar().getTitle().toString());
    }

    @Test
    public void recordingStoresTheSessionWithTheGpsFixAndListsItInHistory() throws Exception {
        startMain();
        ChestStrap strap = connectStrap();
        // The simulated fix is delivered before recording starts, so both readings are stored with
        // it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setAltitude(34.0);
        fix.setTime(START);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // In permanent mode the 60 in recording_duration does not end the recording: two minutes
        // later it is still running.
        AppPrefs.putString("recording_mode", "permanent");
        AppPrefs.putInt("recording_duration", 60);

        click(R.id.action_recording);
        assertEquals("Stop recording", menuTitle(R.id.action_recording));
        send(strap, 100);
        // idleFor moves the main looper's clock two minutes, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.MINUTES);
        send(strap, 110);
        assertEquals("Stop recording", menuTitle(R.id.action_recording));
        click(R.id.action_recording);
        assertEquals("Start recording", menuTitle(R.id.action_recording));

        List<Header> headers = new HeaderDao().getAllHeaders();
        assertEquals(1, headers.size());
        long id = headers.get(0).getId();
        // Both rows carry the fix: its latitude and longitude, and a timeGps equal to the fix's
        // time START.
        List<HeartRateValue> values = new HeartRateValueDao().getValuesByHeaderId(id);
        assertEquals(2, values.size());
        assertEquals(52.52, values.get(0).getLat(), 1e-9);
        assertEquals(13.40, values.get(1).getLon(), 1e-9);
        assertEquals(Long.valueOf(START), values.get(1).getTimeGps());
        // Stopping writes a summary with two rows and a max of 110.
        HeartRateSummary summary = new HeartRateSummaryDao().getSummaryByHeaderId(id);
        assertEquals(2, summary.getCountRows());
        assertEquals(110, summary.getHrMax());
        // The map tab holds two markers for the two readings.
        assertEquals(2, ((List<?>) field(tab(1), "markers")).size());
        waitForHistoryRows(1);
    }

    @Test
    public void periodRecordingStopsAfterRecordingDurationAndStoresReadingsWithoutFix() throws Exception {
        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", true);
        startMain();
        // Set after startMain; they take effect when recording starts.
        AppPrefs.putString("recording_mode", "period");
        AppPrefs.putInt("recording_duration", 60);

        click(R.id.action_recording);
        deliverFromWatch("/heart_rate", watchReading(90));
        // In period mode recording_duration counts seconds: the recording still runs at 59 s and
        // has stopped at 60 s.
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
        assertEquals("Stop recording", menuTitle(R.id.action_recording));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Start recording", menuTitle(R.id.action_recording));

        List<Header> headers = new HeaderDao().getAllHeaders();
        assertEquals(1, headers.size());
        List<HeartRateValue> values = new HeartRateValueDao().getValuesByHeaderId(headers.get(0).getId());
        assertEquals(Integer.valueOf(90), values.get(0).getHeartRate());
        // No fix was simulated, so the reading is stored with a null latitude and a null GPS time
        // rather than zeros.
        assertNull(values.get(0).getLat());
        assertNull(values.get(0).getTimeGps());
        waitForHistoryRows(1);
    }

    @Test
    public void scheduleRecordingStartsEveryIntervalForTheMeasurementDuration() throws Exception {
        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", true);
        startMain();
        AppPrefs.putString("recording_mode", "schedule");
        // A 60 s measurement starts every 600 s.
        AppPrefs.putInt("schedule_interval_between_start_measurement", 600);
        AppPrefs.putInt("schedule_measurement_duration", 60);

        click(R.id.action_recording);
        assertTrue(main.isRecording);
        // At 60 s the measurement ends but the schedule keeps going, so the menu still offers Stop
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        assertFalse(main.isRecording);
        assertEquals("Stop recording", menuTitle(R.id.action_recording));
        // 60 + 540 = 600 s after the first start the second measurement begins, giving two
        // headers.
        shadowOf(Looper.getMainLooper()).idleFor(540, TimeUnit.SECONDS);
        assertTrue(main.isRecording);
        assertEquals(2, new HeaderDao().getAllHeaders().size());

        // Stopping ends the schedule, so an hour later nothing new has started.
        click(R.id.action_recording);
        assertFalse(main.isRecording);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.HOURS);
        assertFalse(main.isRecording);
        assertEquals(2, new HeaderDao().getAllHeaders().size());
        assertEquals("Start recording", menuTitle(R.id.action_recording));

        // A measurement still recording when the next one starts is ended and stored first.
        AppPrefs.putInt("schedule_interval_between_start_measurement", 60);
        AppPrefs.putInt("schedule_measurement_duration", 120);
        // Now 120 s measurements start every 60 s, so the one started at 0 s is still running when
        // the next starts at 60 s.
        click(R.id.action_recording);
        deliverFromWatch("/heart_rate", watchReading(61));
        deliverFromWatch("/heart_rate", watchReading(62));
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        deliverFromWatch("/heart_rate", watchReading(90));
        shadowOf(Looper.getMainLooper()).idleFor(70, TimeUnit.SECONDS);
        // Sorted by id so that list index follows start order: 0 and 1 come from the first
        // schedule, 2 started at 0 s, 3 at 60 s and 4 at 120 s.
        List<Header> headers = new ArrayList<>(new HeaderDao().getAllHeaders());
        Collections.sort(headers, (a, b) -> Long.compare(a.getId(), b.getId()));
        assertEquals(5, headers.size());
        // Header 2 was ended at 60 s with its two readings, 61 and 62, and a summary with a max of
        // 62.
        assertEquals(2, new HeartRateValueDao().getValuesByHeaderId(headers.get(2).getId()).size());
        assertEquals(62, new HeartRateSummaryDao().getSummaryByHeaderId(headers.get(2).getId()).getHrMax());
        // The reading of 90 came at 60 s into header 3, which ended at 120 s when header 4 began,
        // leaving one row in its summary.
        assertEquals(Integer.valueOf(90), new HeartRateValueDao().getValuesByHeaderId(headers.get(3).getId()).get(0).getHeartRate());
        assertEquals(1, new HeartRateSummaryDao().getSummaryByHeaderId(headers.get(3).getId()).getCountRows());
        // Header 4, started at 120 s, is still recording at 130 s.
        assertTrue(main.isRecording);
    }

    @Test
    public void alertToneSoundsForReadingsPastTheAlertLevel() throws Exception {
        AppPrefs.putInt("ALERT_LEVEL", 150);
        startMain();
        ChestStrap strap = connectStrap();
        click(R.id.action_monitoring);

        // With no sound notification set yet, a reading of 170 plays nothing.
        send(strap, 170);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        AppPrefs.putString("HR_SOUND_NOTIFICATION", "above_alert_level");
        // above_alert_level is strict: 150, equal to the level, plays no tone, and 151 plays one.
        send(strap, 150);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        send(strap, 151);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        AppPrefs.putString("HR_SOUND_NOTIFICATION", "below_alert_level");
        // With below_alert_level, 160 plays nothing and 149 plays the second tone.
        send(strap, 160);
        send(strap, 149);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void gpsIsAskedForAndUsedOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only create runs here, so the permission request made at creation can be checked before
        // the rest of the lifecycle.
        controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(Host.launch(ActivityLauncher.class)).getNextStartedActivity()).create();
        main = controller.get();
        // The screen asks as it is created (the map tab asks later for itself).
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        controller.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission, the screen does not register for GPS updates.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is answered by calling the callback directly with request code 0, the code the
        // screen used.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void menuOpensSettingsAboutAndProblemReport() {
        startMain();

        click(R.id.action_settings);
        // Settings is started for a result, while About and the problem report are plain starts.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.action_problem);
        assertEquals(ProblemActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adBannerStaysUntilLicensedAndExportPurchaseEndsUnpaid() {
        startMain();
        View banner = main.findViewById(R.id.bannerId);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The export action on its own neither marks export as bought nor hides the banner.
        main.handleExportAction(AppPrefs.PrefKey.EXPORT);
        ShadowLooper.idleMainLooper();
        assertFalse(AppPrefs.isExportPurchased());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The purchases update with the item shown hides the banner at once, with no looper idle
        // in between.
        new LicenseManager(main).getBillingListener().onPurchasesUpdated(Arrays.asList(new f("com.ads.disable")));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
