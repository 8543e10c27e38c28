/*
 * Drives the settings screen under Robolectric the way a user would. Each test taps a preference
 * row and answers its dialog through the PreferenceRows helpers. It then checks what AppPrefs
 * stored, what the row's summary and enabled state show, and whether the activity finished with a
 * result. setUp builds a fresh SettingsActivity before each test, and open() rebuilds it whenever
 * a test needs the screen as it would be created now, for example after a language change. The
 * language test goes further and hands the result back to a live MainActivity to check that the
 * main screen is relabelled.
 */
package com.norvevan.hrmonitor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.android.billingclient.api.f;
import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.billing.BillingHelper;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.preference.EditTextPreference;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.LicenseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.norvevan.hrmonitor.activities.PreferenceRows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The activity under test, replaced by open() and by chooseLanguageFromMain, so the tests
     * always act on the latest one.
     */
    private SettingsActivity activity;
    /**
     * The preference fragment of activity, kept in step with it so that lookups by key hit the
     * screen now shown.
     */
    private PreferenceFragment settings;

    private void open() {
        // setup() runs create, start and resume, so the fragment's rows exist when the helpers
        // look them up.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings = fragment(activity);
    }

    @Before
    public void setUp() {
        open();
    }

    /** Main screen -> Settings -> Language -> entry {@code which}; the main screen gets the result. */
    private void chooseLanguageFromMain(ActivityController<MainActivity> main, int which) {
        // Opens settings from the main screen's menu and takes the intent it started for a result,
        // so the settings screen below is built from that request.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Building SettingsActivity from that request intent is what lets its result be delivered
        // back against the same request below.
        activity = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        settings = fragment(activity);
        tap(settings, "language");
        pick(which);
        press(DialogInterface.BUTTON_POSITIVE);
        // Runs the main looper 100 ms ahead, so work the screen posted after the confirmation,
        // including short delays, has run before the finishing checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The "preference" extra names the key that changed.
        assertEquals("language", shadowOf(activity).getResultIntent().getStringExtra("preference"));
        // Delivers the settings result to MainActivity by hand, with the same request, code and
        // intent.
        shadowOf(main.get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // Lets the main screen run whatever it posted in reaction, such as relabelling its menu
        // and tabs.
        ShadowLooper.idleMainLooper();
    }

    private static String mainTexts(MainActivity main) {
        // Joins with ", " the titles of two toolbar items and of the first and third tab, so one
        // string shows whether the main screen changed language.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        return menu.findItem(R.id.action_settings).getTitle() + ", " + menu.findItem(R.id.action_recording).getTitle()
                + ", " + tabs.getTabAt(0).getText() + ", " + tabs.getTabAt(2).getText();
    }

    @Test
    public void languageClosesTheScreenWithItsResultAndTheAppUsesIt() {
        // Binds BluetoothLeService through Host before the main screen is built and set up.
        Host.bindService(BluetoothLeService.class);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Settings, Start recording, Chart, History", mainTexts(main.get()));

        // Entry 1 of the language list is German, as the stored "de" and the German titles below
        // show.
        chooseLanguageFromMain(main, 1);
        assertEquals("de", AppPrefs.getString("language", "en"));
        assertEquals("Einstellungen, Aufzeichnung starten, Diagramm, Verlauf", mainTexts(main.get()));
        // A fresh settings screen is needed to see titles created in the new language, since the
        // one that returned the result has finished.
        open();
        assertEquals("Sprache", settings.findPreference("language").getTitle());
        assertEquals("Maximale Herzfrequenz", settings.findPreference("hr_max").getTitle());

        // Entry 0 switches back to English, checked both on the main screen and on a new settings
        // screen.
        chooseLanguageFromMain(main, 0);
        assertEquals("Settings, Start recording, Chart, History", mainTexts(main.get()));
        open();
        assertEquals("Language", settings.findPreference("language").getTitle());
        // Runs the main screen through to destroy so that it releases what it set up.
        main.pause().stop().destroy();
    }

    @Test
    public void soundNotificationEnablesTheAlertLevelOnlyForAboveOrBelow() {
        // With the default "no", the alert level row starts disabled.
        assertFalse(settings.findPreference("ALERT_LEVEL").isEnabled());
        tap(settings, "HR_SOUND_NOTIFICATION");
        // Entry 1 stores "above_alert_level" and turns the alert level row on, and entry 0 below
        // turns it off again.
        pick(1);
        assertEquals("above_alert_level", AppPrefs.getString("HR_SOUND_NOTIFICATION", "no"));
        assertEquals("Above the alert level", summary(settings, "HR_SOUND_NOTIFICATION"));
        assertTrue(settings.findPreference("ALERT_LEVEL").isEnabled());

        tap(settings, "HR_SOUND_NOTIFICATION");
        pick(0);
        assertFalse(settings.findPreference("ALERT_LEVEL").isEnabled());
    }

    @Test
    public void maximumHeartRateAndAlertLevelAreStoredAndShown() {
        tap(settings, "hr_max");
        // Confirming empty input keeps the stored value, so the summary still shows the default
        // 190.
        type("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("190", summary(settings, "hr_max"));
        tap(settings, "hr_max");
        type("220");
        press(DialogInterface.BUTTON_POSITIVE);
        tap(settings, "HR_SOUND_NOTIFICATION");
        // Entry 2 also enables the alert level row, which must be enabled before its dialog can be
        // opened.
        pick(2);
        tap(settings, "ALERT_LEVEL");
        // Empty input for the alert level likewise leaves the default 150 in place.
        type("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(150, AppPrefs.getInt("ALERT_LEVEL", 150));
        tap(settings, "ALERT_LEVEL");
        type("120");
        press(DialogInterface.BUTTON_POSITIVE);

        // Both values are read back as ints, while the summaries show them as text.
        assertEquals(220, AppPrefs.getInt("hr_max", 0));
        assertEquals("220", summary(settings, "hr_max"));
        assertEquals(120, AppPrefs.getInt("ALERT_LEVEL", 0));
        assertEquals("120", summary(settings, "ALERT_LEVEL"));
    }

    @Test
    public void recordingModeEnablesTheDurationOrTheSchedule() {
        tap(settings, "recording_mode");
        // Entry 1 is "period", which enables only the duration row; entry 2 below swaps that over
        // to the schedule row.
        pick(1);
        assertEquals("period", AppPrefs.getString("recording_mode", ""));
        assertEquals("For a set period", summary(settings, "recording_mode"));
        assertTrue(settings.findPreference("recording_duration").isEnabled());
        assertFalse(settings.findPreference("recording_schedule").isEnabled());

        tap(settings, "recording_mode");
        pick(2);
        assertFalse(settings.findPreference("recording_duration").isEnabled());
        assertTrue(settings.findPreference("recording_schedule").isEnabled());
    }

    @Test
    public void recordingDurationIsSetWithThePickers() {
        tap(settings, "recording_mode");
        pick(1);
        tap(settings, "recording_duration");
        // The minutes picker opens at 30 before the user changes it.
        assertEquals(30, ((NumberPicker) dialog().findViewById(R.id.minutes)).getValue());
        ((NumberPicker) dialog().findViewById(R.id.hours)).setValue(1);
        ((NumberPicker) dialog().findViewById(R.id.minutes)).setValue(15);
        // One hour and fifteen minutes is stored in seconds: 1 × 3600 + 15 × 60 = 4500.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(4500, AppPrefs.getInt("recording_duration", 0));
    }

    @Test
    public void sendFileFormatShowsTheEntry() {
        tap(settings, "SEND_FILE_FORMAT");
        // Entry 2 stores the lowercase value "tcx", while the summary shows the entry's label
        // "TCX".
        pick(2);

        assertEquals("tcx", AppPrefs.getString("SEND_FILE_FORMAT", ""));
        assertEquals("TCX", summary(settings, "SEND_FILE_FORMAT"));
    }

    @Test
    public void chartDisplayAsksBeforeTheRestart() {
        tap(settings, "SHOW_CHART");
        // Entry 2, "line", applies without a restart, so the screen stays open.
        pick(2);
        assertEquals("line", AppPrefs.getString("SHOW_CHART", ""));
        assertFalse(activity.isFinishing());

        tap(settings, "SHOW_CHART");
        // Entry 0, "no_show", needs a restart, so a warning asks first; confirming it stores the
        // value and closes the screen with SHOW_CHART as its result.
        pick(0);
        assertEquals(activity.getString(R.string.warning_system_restart_message_show_shart), message());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("no_show", AppPrefs.getString("SHOW_CHART", ""));
        assertTrue(activity.isFinishing());
        assertEquals("SHOW_CHART", shadowOf(activity).getResultIntent().getStringExtra("preference"));
    }

    @Test
    public void chartRangeAndConnectionSettingsAreStored() {
        tap(settings, "visible_range_interval_chart");
        // Entry 1 stores the range in milliseconds as text, "30000", and the summary shows it as
        // "30 seconds".
        pick(1);
        tap(settings, "CONNECTION_TYPE");
        pick(1);
        // Each tap on a check box row flips it, so these two end up opposite to the defaults
        // passed to getBoolean below.
        tap(settings, "is_show_zones");
        tap(settings, "CONNECT_ONLY_WEAR");

        assertEquals("30000", AppPrefs.getString("visible_range_interval_chart", ""));
        assertEquals("30 seconds", summary(settings, "visible_range_interval_chart"));
        assertEquals("ble", AppPrefs.getString("CONNECTION_TYPE", ""));
        assertEquals("Bluetooth Smart", summary(settings, "CONNECTION_TYPE"));
        assertFalse(AppPrefs.getBoolean("is_show_zones", true));
        assertTrue(AppPrefs.getBoolean("CONNECT_ONLY_WEAR", false));
    }

    @Test
    public void profileAndScheduleRowsOpenTheirScreens() {
        tap(settings, "_profile_show");
        // The profile screen is started for a result, and the schedule screen with a plain start.
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        tap(settings, "recording_mode");
        // The schedule row is enabled only in mode 2, so that mode is chosen before the row is
        // tapped.
        pick(2);
        tap(settings, "recording_schedule");
        assertEquals(RecordingScheduleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The toolbar's home arrow closes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyingGoesToBillingWhichAnswersUnpaid() throws Exception {
        final List<String> skus = new ArrayList<>();
        // Swaps the activity's private billingHelper by reflection for one that records every SKU
        // passed to launchPurchase and then carries on as usual.
        Field field = SettingsActivity.class.getDeclaredField("billingHelper");
        field.setAccessible(true);
        field.set(activity, new BillingHelper(activity, new LicenseManager(activity).getBillingListener()) {
            @Override
            public void launchPurchase(String sku) {
                skus.add(sku);
                super.launchPurchase(sku);
            }
        });
        // Lets work that the new helper posted on the main looper run before the rows are tapped.
        ShadowLooper.idleMainLooper();

        tap(settings, "purchases");
        ((RadioButton) dialog().findViewById(R.id.rbExport)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(settings, "purchases");
        ((RadioButton) dialog().findViewById(R.id.rbLicensed)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);

        // The export choice launches the "export" SKU and the licensed choice "com.ads.disable",
        // in that order.
        assertEquals(Arrays.asList("export", "com.ads.disable"), skus);
        // The purchase flow ends without a purchase, so nothing is marked bought and the summary
        // still reads "No purchases".
        assertFalse(AppPrefs.isExportPurchased());
        assertFalse(AppPrefs.isLicensedPurchased());
        assertEquals("No purchases", summary(settings, "purchases"));
    }

    @Test
    public void aPurchaseShowsInTheSummaryAndCannotBeBoughtAgain() {
        // Hands the billing listener a one-item list built from "export", the way a finished
        // purchase would reach it.
        new LicenseManager(activity).getBillingListener().onPurchasesUpdated(Collections.singletonList(new f("export")));

        assertEquals("Bought: export", summary(settings, "purchases"));
        tap(settings, "purchases");
        // A bought item's radio button is disabled in the purchase dialog, while the other one
        // stays selectable.
        assertFalse(dialog().findViewById(R.id.rbExport).isEnabled());
        assertTrue(dialog().findViewById(R.id.rbLicensed).isEnabled());
    }

    @Test
    public void heartRateOver220AsksAndNoPutsTheOldValueBack() {
        tap(settings, "hr_max");
        type("230");
        // A value above 220 first shows a warning. Its negative button puts the old value back in
        // AppPrefs, in the summary and in the row's own text.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.warning_message_upper_value_heart_rate), message());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AppPrefs.DEFAULT_HR_MAX, AppPrefs.getInt("hr_max", 0));
        assertEquals("190", summary(settings, "hr_max"));
        assertEquals("190", ((EditTextPreference) settings.findPreference("hr_max")).getText());

        tap(settings, "hr_max");
        type("230");
        press(DialogInterface.BUTTON_POSITIVE);
        // Two positive presses are needed: the first confirms the entry and the second the
        // warning, after which 230 is stored.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(230, AppPrefs.getInt("hr_max", 0));
        assertEquals("230", summary(settings, "hr_max"));
    }

    @Test
    public void alertLevelOver220AsksAndNoPutsTheOldValueBack() {
        tap(settings, "HR_SOUND_NOTIFICATION");
        // The alert level row must be enabled first, which entry 1 does.
        pick(1);
        tap(settings, "ALERT_LEVEL");
        type("250");
        press(DialogInterface.BUTTON_POSITIVE);
        // Declining the warning keeps the default 150, while confirming it below stores 250.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(150, AppPrefs.getInt("ALERT_LEVEL", 0));
        assertEquals("150", summary(settings, "ALERT_LEVEL"));

        tap(settings, "ALERT_LEVEL");
        type("250");
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(250, AppPrefs.getInt("ALERT_LEVEL", 0));
        assertEquals("250", summary(settings, "ALERT_LEVEL"));
    }

    @Test
    public void choosingTheSameLanguageKeepsTheScreen() {
        tap(settings, "language");
        // Entry 0 is the language already in use, so confirming changes nothing: the screen stays
        // open and sets no result.
        pick(0);
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
