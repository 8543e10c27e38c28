/*
 * Checks HeartRateConnection end to end, against a simulated chest strap on Robolectric's GATT
 * shadow and against watch messages fed to DataLayerListenerService. The listener writes every
 * reading and every state into received as text, along with the looper it ran on. That lets a test
 * compare the exact sequence the main screen would see and check which thread it came on. setUp
 * enables the shadow Bluetooth adapter, binds BluetoothLeService and sets up the watch service
 * before each test. Most steps then idle the main looper, because results are posted there rather
 * than delivered at once.
 */
package com.norvevan.hrmonitor.connection;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.DataMap;
import com.norvevan.hrmonitor.HeartbeatService;
import com.norvevan.hrmonitor.Host;
import com.norvevan.hrmonitor.connection.HeartRateConnection.ConnectionState;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;
import com.norvevan.hrmonitor.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.norvevan.hrmonitor.Host.fromWatch;
import static com.norvevan.hrmonitor.Host.watchReading;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeartRateConnectionTest {
    private static final String STRAP_ADDRESS = "00:11:22:33:44:55";

    private Application app;
    private BluetoothLeService bleService;
    /**
     * Readings appear as the number and states as "STATE device", in the order they arrive.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Runs parallel to received: the looper of each callback, later checked to be the main one.
     */
    private final List<Looper> threads = new ArrayList<>();

    /** What the main screen gets: readings and states, as text, and the looper each arrived on. */
    private final HeartRateConnection.Listener listener = new HeartRateConnection.Listener() {
        @Override
        public void onHeartRate(int value) {
            received.add(String.valueOf(value));
            threads.add(Looper.myLooper());
        }

        @Override
        public void onConnectionState(ConnectionState state, String device) {
            received.add(state + " " + device);
            threads.add(Looper.myLooper());
        }
    };

    private DataLayerListenerService watchLink;

    @Before
    public void setUp() {
        watchLink = Robolectric.setupService(DataLayerListenerService.class);
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        bleService = Host.bindService(BluetoothLeService.class);
    }

    @Test
    public void deviceChosenBeforeTheServiceIsBoundConnectsOnceBound() {
        new HeartRateConnection(app, listener).connect(STRAP_ADDRESS, "Polar H10");
        // Nothing is reported before the main looper runs, so connecting only starts from posted
        // work.
        assertTrue(received.isEmpty());

        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("CONNECTING Polar H10"), received);
        // The strap is made only now, because it wraps the GATT that connecting has just opened.
        ChestStrap strap = new ChestStrap(bleService, STRAP_ADDRESS);
        strap.accept();
        ShadowLooper.idleMainLooper();
        // After accept() and an idle, the app has enabled notifications, and the list below shows
        // CONNECTED and then INITIALIZED before the first reading.
        assertTrue(strap.notifying());
        strap.send(99);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("CONNECTING Polar H10", "CONNECTED Polar H10", "INITIALIZED Polar H10", "99"), received);
    }

    @Test
    public void theValueFormatIsTakenFromTheMeasurementsFlags() {
        new HeartRateConnection(app, listener).connect(STRAP_ADDRESS, "Polar H10");
        ShadowLooper.idleMainLooper();
        ChestStrap strap = new ChestStrap(bleService, STRAP_ADDRESS,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_BROADCAST);
        strap.accept();
        ShadowLooper.idleMainLooper();
        // Drops the state events so that only the two readings are compared.
        received.clear();
        strap.send(99);
        // 99 arrives as an 8-bit value and 100 as a 16-bit value, each read according to its own
        // flags byte.
        strap.sendWide(100);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("99", "100"), received);
    }

    @Test
    public void aBandsAuthenticationChallengeIsAnswered() {
        new HeartRateConnection(app, listener).connect(STRAP_ADDRESS, "Mi Band 2");
        ShadowLooper.idleMainLooper();
        ChestStrap band = new ChestStrap(bleService, STRAP_ADDRESS);
        // The band's authentication service is offered before accept(), so it is among the
        // services discovered on connecting.
        band.offerAuthentication();
        band.accept();
        ShadowLooper.idleMainLooper();
        // The app's answer to this three-byte message is the last thing it wrote, compared byte
        // for byte.
        assertArrayEquals(new byte[]{0x02, 0x08}, band.authenticate((byte) 0x10, (byte) 0x01, (byte) 0x01));
    }

    @Test
    public void connectOnlyWearRefusesTheStrapAndPassesTheWatchOnOnTheMainThread() throws Exception {
        HeartRateConnection connection = new HeartRateConnection(app, listener);
        ShadowLooper.idleMainLooper();
        // While no device has been requested, a watch reading is not passed on.
        watchLink.onDataChanged(fromWatch("/heart_rate", watchReading(70)));
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());

        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", true);
        // With CONNECT_ONLY_WEAR set, connecting to a strap opens no GATT and reports
        // NOT_CONNECTED at once.
        connection.connect(STRAP_ADDRESS, "Polar H10");
        assertNull(bleService.getBluetoothGatt());
        // Watch messages arrive on another thread here, as they would from a binder thread.
        Thread binderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataMap state = new DataMap();
                state.putInt("state", 3);
                state.putString("device_name", "Watch");
                // State code 3 becomes CONNECTED with the given device name, as the list below
                // shows.
                watchLink.onDataChanged(fromWatch("/connection_state", state));
                watchLink.onDataChanged(fromWatch("/heart_rate", watchReading(71)));
            }
        });
        binderThread.start();
        binderThread.join();
        // Once the thread has ended, only the refusal has been reported; the watch events wait for
        // the main looper.
        assertEquals(Collections.singletonList("NOT_CONNECTED Polar H10"), received);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("NOT_CONNECTED Polar H10", "CONNECTED Watch", "71"), received);
        // Every callback, the refusal included, ran on the main looper.
        for (Looper looper : threads) {
            assertSame(Looper.getMainLooper(), looper);
        }
    }

    @Test
    public void disconnectReleasesTheStrapAndTheWatch() {
        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", false);
        HeartRateConnection connection = new HeartRateConnection(app, listener);
        ShadowLooper.idleMainLooper();
        connection.connect(STRAP_ADDRESS, "Polar H10");
        BluetoothGatt gatt = bleService.getBluetoothGatt();
        new ChestStrap(bleService, STRAP_ADDRESS).accept();
        ShadowLooper.idleMainLooper();
        received.clear();

        // After disconnect the GATT is closed. Neither a watch reading nor a BLE data broadcast
        // then reaches the listener, even with CONNECT_ONLY_WEAR turned on.
        connection.disconnect();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(gatt).isClosed());
        AppPrefs.putBoolean("CONNECT_ONLY_WEAR", true);
        watchLink.onDataChanged(fromWatch("/heart_rate", watchReading(72)));
        app.sendBroadcast(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")
                .putExtra("com.example.bluetooth.le.EXTRA_DATA", "73"));
        ShadowLooper.idleMainLooper();
        assertTrue(received.isEmpty());
    }

    @Test
    public void connectionStateCodesAreTheWatchsStateIds() {
        // Each watch state's id maps to the ConnectionState of the same name.
        for (HeartbeatService.State state : HeartbeatService.State.values()) {
            assertEquals(state.name(), ConnectionState.fromCode(state.id()).name());
        }
        // Codes outside the range, here 8 and -1, fall back to NOT_CONNECTED.
        assertEquals(ConnectionState.NOT_CONNECTED, ConnectionState.fromCode(8));
        assertEquals(ConnectionState.NOT_CONNECTED, ConnectionState.fromCode(-1));
    }
}
