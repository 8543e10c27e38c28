/*
 * Tests the device scan screen with Robolectric's Bluetooth support. setUp grants fine location
 * and turns the adapter on, and each test then opens the screen and drives it through its toolbar
 * menu items. Bluetooth scanning is checked by sending device-found and discovery-finished
 * broadcasts and by moving the looper clock forward to reach the 30 second limit. A tapped device
 * row closes the screen with RESULT_OK and the device's name and address as extras; the ANT+ scan,
 * turning Bluetooth on and the permission request each have their own test.
 */
package com.norvevan.hrmonitor.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norvevan.hrmonitor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * A well-formed hardware address for getRemoteDevice; the tests check it comes back unchanged
     * in the row and in the result.
     */
    private static final String STRAP_ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private BluetoothAdapter adapter;
    private ScanActivity scan;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted so that opening the screen does not stop at a permission request; the permission
        // test takes it away again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Turned on so the screen does not ask to enable Bluetooth; the Bluetooth-off test
        // switches it off before opening.
        shadowOf(adapter).setEnabled(true);
    }

    private void open() {
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Runs work posted during start-up before the test starts clicking.
        ShadowLooper.idleMainLooper();
    }

    private void click(int menuItem) {
        shadowOf(scan).clickMenuItem(menuItem);
        ShadowLooper.idleMainLooper();
    }

    private String menuTitle(int id) {
        return ((Toolbar) scan.findViewById(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }

    private static void idleFor(long seconds) {
        // Moves the main looper's clock forward and runs the delayed tasks that fall due, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void bluetoothScanListsFoundDevicesAndTheTappedOneGoesBack() {
        open();
        click(R.id.action_scan_bt);
        assertTrue(adapter.isDiscovering());
        // While discovery runs, the menu item's title changes to the stop label.
        assertEquals("Stop Bluetooth scan", menuTitle(R.id.action_scan_bt));

        BluetoothDevice strap = adapter.getRemoteDevice(STRAP_ADDRESS);
        shadowOf(strap).setName("Polar H10");
        // The broadcast goes through the activity's registered receiver, which handles it only
        // once the looper is idled.
        scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, strap));
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) scan.findViewById(R.id.scanList);
        assertEquals(1, list.getAdapter().getItemCount());
        // With one device found, child 0 is its row.
        View row = list.getChildAt(0);
        assertEquals("Polar H10", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals(STRAP_ADDRESS, ((TextView) row.findViewById(R.id.device_address)).getText().toString());

        row.performClick();
        ShadowActivity shadow = shadowOf(scan);
        // A single tap sets the result, finishes the screen and cancels discovery.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Polar H10", shadow.getResultIntent().getStringExtra("DEVICE_NAME"));
        assertEquals(STRAP_ADDRESS, shadow.getResultIntent().getStringExtra("DEVICE_ADDRESS"));
        assertTrue(scan.isFinishing());
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void bluetoothScanEndsAfterThirtySecondsOrWhenDiscoveryFinishes() {
        open();
        click(R.id.action_scan_bt);
        // At 29 s discovery is still running; one more second ends it, so the limit is exactly 30
        // s and the title returns to the start label.
        idleFor(29);
        assertTrue(adapter.isDiscovering());
        idleFor(1);
        assertFalse(adapter.isDiscovering());
        assertEquals("Scan Bluetooth", menuTitle(R.id.action_scan_bt));

        // A second scan is ended early by the discovery-finished broadcast, and the title resets
        // without waiting for the limit.
        click(R.id.action_scan_bt);
        scan.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertEquals("Scan Bluetooth", menuTitle(R.id.action_scan_bt));
    }

    @Test
    public void leavingTheScreenStopsTheScan() {
        // The controller is kept so the test can drive the lifecycle through to destroy.
        ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class).setup();
        scan = screen.get();
        ShadowLooper.idleMainLooper();
        click(R.id.action_scan_bt);
        // The test checks only that discovery is off after destroy, not which lifecycle step stops
        // it.
        screen.pause().stop().destroy();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void antScanEndsNotAvailableWithTheEmptyHint() {
        open();
        View emptyHint = scan.findViewById(R.id.tvEmptyList);
        click(R.id.action_scan_ant);
        assertEquals("Stop ANT+ scan", menuTitle(R.id.action_scan_ant));
        // The empty-list hint is hidden while an ANT+ scan runs.
        assertEquals(View.GONE, emptyHint.getVisibility());

        // After 30 s the ANT+ scan ends with no devices; the title resets, the hint shows again
        // and the list stays empty.
        idleFor(30);
        assertEquals("Scan ANT+", menuTitle(R.id.action_scan_ant));
        assertEquals(View.VISIBLE, emptyHint.getVisibility());
        assertEquals(0, ((RecyclerView) scan.findViewById(R.id.scanList)).getAdapter().getItemCount());
    }

    @Test
    public void bluetoothOffIsTurnedOnBeforeTheScan() {
        // Turned off before opening, so the screen asks to enable Bluetooth as it starts.
        shadowOf(adapter).setEnabled(false);
        open();
        ShadowActivity.IntentForResult enable = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

        // The adapter does not turn itself on when the request is answered, so the test enables it
        // before sending RESULT_OK; a scan then starts normally.
        shadowOf(adapter).setEnabled(true);
        shadowOf(scan).receiveResult(enable.intent, Activity.RESULT_OK, null);
        click(R.id.action_scan_bt);
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void locationPermissionIsAskedWhenMissing() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        // Only fine location is requested, and only when it is missing.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(scan).getLastRequestedPermission().requestedPermissions);
    }
}
