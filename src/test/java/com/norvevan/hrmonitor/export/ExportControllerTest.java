/*
 * Drives export and e-mail from the history tab. Each test records sessions into a fresh database,
 * opens the history list, selects sessions and taps the selection's action bar. It then reads the
 * files written to the shadow external storage and the toast that was shown. Dates are formatted
 * in UTC, set in setUp and restored in tearDown, so the expected file names and timestamps do not
 * depend on the machine. Payment goes through LicenseManager's billing listener. The helpers
 * chooseFormat, save, mailChooser and answerPermissionDialog follow the dialogs, the progress
 * dialog and the started intents in the order the app produces them.
 */
package com.norvevan.hrmonitor.export;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.billingclient.api.f;
import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.storage.Header;
import com.norvevan.hrmonitor.storage.HeaderDao;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.LicenseManager;
import com.norvevan.hrmonitor.utils.filebrowser.FileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.norvevan.hrmonitor.Host.shows;
import static com.norvevan.hrmonitor.Host.waitFor;
import static com.norvevan.hrmonitor.Sessions.START;
import static com.norvevan.hrmonitor.Sessions.freshDatabase;
import static com.norvevan.hrmonitor.Sessions.openHistoryList;
import static com.norvevan.hrmonitor.Sessions.recordSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export and e-mail of recorded sessions from the history tab's selection (SettingsFragment's
 * action mode, ExportController, FileDialog, TcxWriter, the export2 classes), behind the export purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TextToast.class)
public class ExportControllerTest {

    // one hour after the first session (START)
    private static final long SECOND = START + 3600000L;

    /**
     * The default time zone before the test, put back in tearDown.
     */
    private TimeZone timeZone;
    /**
     * The shadow external storage directory, where exports land unless a test picks a subfolder.
     */
    private File storage;
    /**
     * The main screen showing the history list, set by each test or by selectBothPaid.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Empties the database, so the two sessions recorded below are the only ones.
        freshDatabase();
        timeZone = TimeZone.getDefault();
        // UTC makes formatted times follow START directly, which the expected names and file
        // contents rely on.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Mounted storage and the granted write permission let exports succeed unless a test
        // changes them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPrefs.putString("PROFILE_WEIGHT", "70");
        record(START);
        // The second session starts an hour after the first, so the two file names differ by one
        // hour.
        record(SECOND);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /** A session a minute per reading: three with a GPS fix taken 2 s before, one without; with its summary. */
    private static void record(long start) {
        // Readings 100, 101, 102 and 110 come at one-minute steps, so the last is 3 minutes after
        // the first; the fourth has no GPS fix.
        recordSession(start, 60000L, new int[]{100, 101, 102, 110}, new double[][]{
                {59.9, 10.7, 20.0, 2000}, {59.901, 10.7, 21.0, 2000}, {59.902, 10.7, 22.0, 2000}, null}, true);
    }

    /** The history list with both sessions selected, the export bought. */
    private void selectBothPaid() throws Exception {
        // Two sessions are expected in the list.
        activity = openHistoryList(2);
        // Pays before selecting, so the export and mail actions go straight to their own dialogs
        // rather than to the purchase offer.
        pay();
        selectAll();
    }

    private void pay() {
        new LicenseManager(activity).getBillingListener().onPurchasesUpdated(Collections.singletonList(new f("export")));
    }

    private void selectAll() {
        // Selecting all starts the action mode whose bar tapAction searches for.
        shadowOf(activity).clickMenuItem(R.id.action_select_all);
    }

    /** Taps an item of the selection's action bar. */
    private void tapAction(int id) {
        // The selection's actions live in the action mode bar, not in the toolbar, so the menu
        // view is searched for in the whole window.
        ActionMenuView menuView = (ActionMenuView) find(activity.getWindow().getDecorView());
        // performIdentifierAction returns true only when an item with that id handled the tap.
        assertTrue(menuView.getMenu().performIdentifierAction(id, 0));
        // Runs what the action posted, such as showing its dialog.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view) {
        // Only an ActionMenuView inside an ActionBarContextView belongs to the action mode, so the
        // toolbar's own menu view is skipped.
        if (view instanceof ActionMenuView && view.getParent() instanceof ActionBarContextView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first through the child views; the first match wins, and null means
            // no action mode bar is shown.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Export of the selection: pick the format (0 csv, 1 xml, 2 tcx) and the file dialog opens. */
    private Dialog chooseFormat(int format) {
        tapAction(R.id.export);
        AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.select_format_file_export), shadowOf(formats).getTitle().toString());
        // The format list is an AlertDialog whose title was checked above; after the click, the
        // file dialog is the latest dialog shown.
        shadowOf(formats).clickOnItem(format);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Saves under the file dialog's proposed name; returns the result toast after the progress dialog. */
    private String save(Dialog fileDialog, String name) throws Exception {
        // The name field already holds hr_export plus the chosen format's extension.
        assertEquals(name, ((EditText) fileDialog.findViewById(R.id.fileName)).getText().toString());
        // Clearing the toasts makes waitFor below stop only at this save's result.
        ShadowToast.reset();
        fileDialog.findViewById(R.id.fileSaveLoad).performClick();
        // Saving runs behind a progress dialog, which is showing at once and dismissed by the time
        // the result toast appears.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Writing finishes off the main thread, so the test polls until a toast exists.
        waitFor(ShadowToast::getLatestToast);
        assertFalse(progress.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user answers the open permission dialog; returns the permission it asked for. */
    private String answerPermissionDialog(int result) {
        Intent request = null;
        // Drains every started intent and keeps the last permission request, so earlier starts do
        // not get in the way.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                request = next;
            }
        }
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Replies with the requested names and one result, then returns the first name.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        ShadowLooper.idleMainLooper();
        return names[0];
    }

    /** The mail chooser if it was opened, else null. */
    private Intent mailChooser() {
        // Drains the started intents up to the first chooser; any intents started before it are
        // dropped.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private String exported() {
        // The success toast names the folder it wrote to, after " - ".
        return activity.getString(R.string.data_export_csv_ok) + " - " + storage.getAbsolutePath();
    }

    private static File[] files(File dir, final String extension) {
        // Keeps the files with the given ending and sorts them by name, which puts the earlier
        // session first because names carry the start time.
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(extension);
            }
        });
        Arrays.sort(files);
        return files;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void exportsCsvOneFilePerSession() throws Exception {
        selectBothPaid();
        // CSV writes one file per session, named after the proposed name with the session's start
        // time inserted before the extension.
        assertEquals(exported(), save(chooseFormat(0), "hr_export.csv"));

        File[] files = files(storage, ".csv");
        assertEquals(2, files.length);
        assertEquals("hr_export-14.07.2017 2:40:00.csv", files[0].getName());
        // The reading without a fix leaves its four GPS columns empty, and each time_gps is 2 s
        // before that reading's time.
        assertEquals("\"heart_rate\",\"lat\",\"lon\",\"alt\",\"time_gps\",\"time\"\n"
                        + "\"100\",\"59.9\",\"10.7\",\"20.0\",\"14.07.2017 2:39:58\",\"14.07.2017 2:40:00\"\n"
                        + "\"101\",\"59.901\",\"10.7\",\"21.0\",\"14.07.2017 2:40:58\",\"14.07.2017 2:41:00\"\n"
                        + "\"102\",\"59.902\",\"10.7\",\"22.0\",\"14.07.2017 2:41:58\",\"14.07.2017 2:42:00\"\n"
                        + "\"110\",\"\",\"\",\"\",\"\",\"14.07.2017 2:43:00\"\n",
                read(files[0]));
        assertEquals("hr_export-14.07.2017 3:40:00.csv", files[1].getName());
        assertTrue(read(files[1]).contains("\"100\",\"59.9\",\"10.7\",\"20.0\",\"14.07.2017 3:39:58\",\"14.07.2017 3:40:00\""));
        // an export opens no mail
        assertNull(mailChooser());
    }

    @Test
    public void exportsXmlOneFileForAll() throws Exception {
        selectBothPaid();
        // XML writes a single file for all sessions, named after the first session.
        assertEquals(exported(), save(chooseFormat(1), "hr_export.xml"));

        File[] files = files(storage, ".xml");
        assertEquals(1, files.length);
        assertEquals("hr_export-14.07.2017 2:40:00.xml", files[0].getName());
        String xml = read(files[0]);
        // time="03:00" is the 3 minutes from the first reading to the last. hrAvg 103 is
        // (100+101+102+110) / 4 = 103.25 without its fraction, and countRows is the 4 readings.
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>\n<HeartRate>\n"
                + "   <heart_rate_header date=\"14.07.2017 2:40:00\" time=\"03:00\" elevation=\"2.0\" distance=\"222.82120513916016\""
                + " hrMax=\"110\" hrMin=\"100\" hrAvg=\"103\" kcals=\"14\" countRows=\"4\">\n"
                + "      <value>\n"
                + "         <heart_rate>100</heart_rate>\n"
                + "         <lat>59.9</lat>\n"
                + "         <lon>10.7</lon>\n"
                + "         <alt>20.0</alt>\n"
                + "         <time_gps>14.07.2017 2:39:58</time_gps>\n"
                + "         <time>14.07.2017 2:40:00</time>\n"
                + "      </value>\n"));
        // The sessions follow one another in the same file, and the reading without a fix has only
        // heart_rate and time.
        assertTrue(xml.contains("      <value>\n"
                + "         <heart_rate>110</heart_rate>\n"
                + "         <time>14.07.2017 2:43:00</time>\n"
                + "      </value>\n"
                + "   </heart_rate_header>\n"
                + "   <heart_rate_header date=\"14.07.2017 3:40:00\""));
        assertTrue(xml.contains("<time>14.07.2017 3:43:00</time>\n      </value>\n   </heart_rate_header>\n</HeartRate>"));
    }

    @Test
    public void exportsTcxOneFilePerSession() throws Exception {
        selectBothPaid();
        // TCX, like CSV, writes one file per session.
        assertEquals(exported(), save(chooseFormat(2), "hr_export.tcx"));

        File[] files = files(storage, ".tcx");
        assertEquals(2, files.length);
        assertEquals("hr_export-14.07.2017 2:40:00.tcx", files[0].getName());
        String tcx = read(files[0]);
        // TotalTimeSeconds 180 is the same 3 minutes. The lap starts at the session's start, while
        // the first track point carries its GPS fix time.
        assertTrue(tcx.startsWith("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>"
                + "<TrainingCenterDatabase xmlns:ext=\"http://www.garmin.com/xmlschemas/ActivityExtension/v2\""
                + " xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\">"
                + "<Activities><Activity Sport=\"Other\"><Id>2017-07-14T02:40:00Z</Id>"
                + "<Lap StartTime=\"2017-07-14T02:40:00Z\"><TotalTimeSeconds>180</TotalTimeSeconds>"
                + "<DistanceMeters>222.82120513916016</DistanceMeters><Calories>14</Calories>"
                + "<Intensity>Active</Intensity><TriggerMethod>Manual</TriggerMethod><Track>"
                + "<Trackpoint><Time>2017-07-14T02:39:58Z</Time><Position><LatitudeDegrees>59.9</LatitudeDegrees>"
                + "<LongitudeDegrees>10.7</LongitudeDegrees></Position><AltitudeMeters>20.0</AltitudeMeters>"
                + "<DistanceMeters>0.0</DistanceMeters><HeartRateBpm><Value>100</Value></HeartRateBpm></Trackpoint>"));
        // the reading without a fix is no track point
        assertEquals(3, tcx.split("<Trackpoint>").length - 1);
        // The last track point is the third reading, at its fix time, and the lap's average and
        // maximum match the XML header.
        assertTrue(tcx.endsWith("<Time>2017-07-14T02:41:58Z</Time><Position><LatitudeDegrees>59.902</LatitudeDegrees>"
                + "<LongitudeDegrees>10.7</LongitudeDegrees></Position><AltitudeMeters>22.0</AltitudeMeters>"
                + "<DistanceMeters>222.8212</DistanceMeters><HeartRateBpm><Value>102</Value></HeartRateBpm></Trackpoint>"
                + "</Track><AverageHeartRateBpm><Value>103</Value></AverageHeartRateBpm>"
                + "<MaximumHeartRateBpm><Value>110</Value></MaximumHeartRateBpm></Lap><Notes></Notes>"
                + "</Activity></Activities></TrainingCenterDatabase>"));
        assertTrue(read(files[1]).contains("<Id>2017-07-14T03:40:00Z</Id>"));
    }

    @Test
    public void exportsIntoAFolderMadeInTheFileDialog() throws Exception {
        selectBothPaid();
        Dialog fileDialog = chooseFormat(0);
        // Creates a folder "runs" through the file dialog's new-folder dialog, which reports
        // success inside the file dialog.
        fileDialog.findViewById(R.id.newFolder).performClick();
        AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(newFolder).getView()).setText("runs");
        newFolder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(fileDialog.getWindow().getDecorView(), activity.getString(R.string.folderCreationOk)));

        ListView entries = (ListView) fileDialog.findViewById(R.id.fileList);
        // The new folder is listed at position 1, and clicking it moves the dialog into it so the
        // save goes there.
        assertEquals("runs", ((FileItem) entries.getItemAtPosition(1)).getName());
        entries.performItemClick(null, 1, 1);
        File runs = new File(storage, "runs");
        // The toast now names the subfolder, and both session files are written into it.
        assertEquals(exported() + File.separator + "runs", save(fileDialog, "hr_export.csv"));
        assertEquals(2, files(runs, ".csv").length);
    }

    @Test
    public void sendsSessionsByEmailInTheSavedFormat() throws Exception {
        // The mail format comes from the SEND_FILE_FORMAT preference, not from a format dialog.
        AppPrefs.putString("SEND_FILE_FORMAT", "tcx");
        selectBothPaid();
        tapAction(R.id.sendByEmail);
        // The test polls for the chooser, because it appears only after some delay.
        Intent chooser = waitFor(this::mailChooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(activity.getString(R.string.email_send_data_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text counts all readings: 2 sessions × 4 = 8 records.
        assertEquals(activity.getString(R.string.email_send_data_text) + "\n\t8 " + activity.getString(R.string.records_small),
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // Mail attachments are written to a Documents folder under storage, one TCX file per
        // session, and attached as file URIs.
        File documents = new File(storage, "Documents");
        File[] files = files(documents, ".tcx");
        assertEquals(2, files.length);
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attached.size());
        assertTrue(attached.contains(Uri.fromFile(files[0])));
        assertTrue(attached.contains(Uri.fromFile(files[1])));
        assertTrue(read(files[0]).contains("<Id>2017-07-14T02:40:00Z</Id>"));

        // back from the mail app the attachments are deleted 15 s later
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Stepping 14 s and then 1 s more brackets the deletion delay: the file survives the first
        // step and is gone after the second.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertTrue(files[0].exists());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, files(documents, ".tcx").length);
    }

    @Test
    public void unpaidExportAndEmailOfferThePurchaseOnly() throws Exception {
        // Without payment, both actions show the purchase offer instead of a dialog of their own.
        activity = openHistoryList(2);
        selectAll();
        String buyTitle = activity.getString(R.string.advantages_export_version);
        tapAction(R.id.sendByEmail);
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(buyTitle, shadowOf(buy).getTitle().toString());
        // The negative button only closes the offer.
        buy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        tapAction(R.id.export);
        buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(buyTitle, shadowOf(buy).getTitle().toString());
        // The positive button starts the purchase flow.
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the billing stand-in ends the purchase flow without a purchase: nothing is exported or mailed
        assertFalse(buy.isShowing());
        // No purchase arrives, so storage stays empty and no mail chooser was started.
        assertFalse(AppPrefs.isPurchased());
        assertEquals(0, storage.list().length);
        assertNull(mailChooser());
    }

    @Test
    public void sessionsWithoutReadingsGiveNothingToExport() throws Exception {
        // A third session, an hour after the second, with 0 readings, so the list below expects 3
        // entries.
        new HeaderDao().insertHeader(new Header(SECOND + 3600000L, 0));
        activity = openHistoryList(3);
        pay();
        String nothing = activity.getString(R.string.empty_collection);

        ListView list = (ListView) activity.findViewById(R.id.lvHistory);
        // Checking the first entry alone leads to the empty_collection toast, so that entry is a
        // session without readings.
        list.setItemChecked(0, true);
        assertEquals(nothing, save(chooseFormat(0), "hr_export.csv"));
        // The entry is checked again for the XML export.
        list.setItemChecked(0, true);
        assertEquals(nothing, save(chooseFormat(1), "hr_export.xml"));
        // Neither format wrote a file.
        assertEquals(0, storage.list().length);
    }

    @Test
    public void withoutStorageTheFileDialogOpensTheRootDirectoryAndSavingFails() throws Exception {
        // Storage is reported as removed, and its directory points to a folder that does not
        // exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageDirectory(new File(storage, "unmounted").toPath());
        selectBothPaid();
        Dialog fileDialog = chooseFormat(1);
        // With no usable storage, the file dialog opens at the system root directory and shows
        // that path as its title.
        assertEquals(Environment.getRootDirectory().getAbsolutePath(), shadowOf(fileDialog).getTitle().toString());
        assertEquals(activity.getString(R.string.error_save_data_to_file), save(fileDialog, "hr_export.xml"));
        // The selection is made again before the CSV attempt, which fails the same way.
        selectAll();
        assertEquals(activity.getString(R.string.error_save_data_to_file), save(chooseFormat(0), "hr_export.csv"));
    }

    @Test
    public void xmlExportKeepsTheHoursOfALongSession() throws Exception {
        // A third session with readings 20 minutes apart and no GPS, so it lasts 3 × 20 = 60
        // minutes.
        recordSession(SECOND + 3600000L, 1200000L, new int[]{100, 101, 102, 110}, null, true);
        activity = openHistoryList(3);
        pay();
        ((ListView) activity.findViewById(R.id.lvHistory)).setItemChecked(0, true);
        assertEquals(exported(), save(chooseFormat(1), "hr_export.xml"));
        // The duration stays in minutes, "60:00", rather than rolling over into hours.
        assertTrue(read(files(storage, ".xml")[0]).contains(" time=\"60:00\" "));
    }

    @Test
    public void exportWaitsForTheStoragePermission() throws Exception {
        // Without the storage permission, the app must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openHistoryList(2);
        // Opening the main screen asks for the location permission first, and it is denied here.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answerPermissionDialog(PackageManager.PERMISSION_DENIED));
        pay();
        selectAll();
        tapAction(R.id.export);
        // Choosing CSV asks for the storage permission instead of opening the file dialog, so
        // nothing is written yet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, storage.list().length);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, answering the request opens the file dialog and the
        // export goes ahead.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answerPermissionDialog(PackageManager.PERMISSION_GRANTED));
        assertEquals(exported(), save(ShadowDialog.getLatestDialog(), "hr_export.csv"));
        assertEquals(2, files(storage, ".csv").length);
    }
}
