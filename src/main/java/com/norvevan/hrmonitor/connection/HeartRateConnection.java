/*
 * Joins the heart-rate sources for the main screen: binds BluetoothLeService, connects the chosen
 * device, enables notifications on the heart-rate measurement characteristic once the services are
 * discovered and turns the service's broadcasts into readings and connection states. Readings and
 * states from the watch arrive through DataLayerListenerService (which only passes them on while
 * CONNECT_ONLY_WEAR is set). Everything reaches the Listener on the main thread.
 */
package com.norvevan.hrmonitor.connection;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.norvevan.hrmonitor.connection.ble.BleUuids;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;

public class HeartRateConnection implements DataLayerListenerService.DataLayerListener {

    private static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    private static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    private static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";

    /**
     * Codes as HeartbeatService.State sends them from the watch; code == ordinal.
     */
    public enum ConnectionState {
        NOT_CONNECTED(0), WAITING_FOR_RECONNECT(1), CONNECTING(2), CONNECTED(3), INITIALIZING(4),
        AUTHENTICATION_REQUIRED(5), AUTHENTICATING(6), INITIALIZED(7);

        private final int code;

        ConnectionState(int code) {
            this.code = code;
        }

        public static ConnectionState fromCode(int code) {
            for (ConnectionState state : values()) {
                if (state.code == code) {
                    return state;
                }
            }
            return NOT_CONNECTED;
        }
    }

    public interface Listener {
        void onHeartRate(int value);

        void onConnectionState(ConnectionState state, String device);
    }

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeService service;
    private String address;
    private String deviceName;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothLeService.LocalBinder) binder).getService();
            service.initialize();
            // A device chosen before the service was bound is connected now.
            if (address != null) {
                connectDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ACTION_GATT_CONNECTED:
                    listener.onConnectionState(ConnectionState.CONNECTED, deviceName);
                    break;
                case ACTION_GATT_DISCONNECTED:
                    listener.onConnectionState(ConnectionState.NOT_CONNECTED, deviceName);
                    break;
                case ACTION_GATT_SERVICES_DISCOVERED:
                    BluetoothGattService heartRateService = service.getBluetoothGatt().getService(BleUuids.heartRateService);
                    if (heartRateService != null) {
                        service.setNotification(heartRateService.getCharacteristic(BleUuids.heartRateMeasure), true);
                        listener.onConnectionState(ConnectionState.INITIALIZED, deviceName);
                    }
                    break;
                case ACTION_DATA_AVAILABLE:
                    listener.onHeartRate(Integer.parseInt(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA")));
                    break;
            }
        }
    };

    public HeartRateConnection(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GATT_CONNECTED);
        filter.addAction(ACTION_GATT_DISCONNECTED);
        filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(ACTION_DATA_AVAILABLE);
        context.registerReceiver(gattReceiver, filter);
        context.bindService(new Intent(context, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        DataLayerListenerService.setListener(this);
    }

    private void connectDevice() {
        // connect refuses while CONNECT_ONLY_WEAR is set or the address is not a Bluetooth one.
        boolean started = service.connect(address);
        listener.onConnectionState(started ? ConnectionState.CONNECTING : ConnectionState.NOT_CONNECTED, deviceName);
    }

    public void connect(String address, String name) {
        this.address = address;
        this.deviceName = name;
        if (service != null) {
            connectDevice();
        }
    }

    /**
     * Ends the connection and releases the service, the receiver and the watch listener.
     */
    public void disconnect() {
        DataLayerListenerService.setListener(null);
        context.unregisterReceiver(gattReceiver);
        if (service != null) {
            service.disconnect();
        }
        context.unbindService(serviceConnection);
    }

    @Override
    public void onHeartRate(final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHeartRate(value);
            }
        });
    }

    @Override
    public void onConnectionState(final ConnectionState state, final String device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnectionState(state, device);
            }
        });
    }

    @Override
    public void onBatteryLevel(int value) {
    }
}
