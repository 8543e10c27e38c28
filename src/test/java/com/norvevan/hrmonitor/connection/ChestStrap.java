package com.norvevan.hrmonitor.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.norvevan.hrmonitor.connection.ble.BleUuids;
import com.norvevan.hrmonitor.connection.ble.BluetoothLeService;

import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A heart-rate chest strap on the GATT connection BluetoothLeService opened, through Robolectric's
 * ShadowBluetoothGatt: it offers the heart-rate service and sends measurements. The GATT callbacks
 * reach the service later on the main looper, as Android delivers them from its binder thread
 * (the shadow would call back inside BluetoothGatt.disconnect(), which close() calls).
 */
public final class ChestStrap {
    private final String address;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic measurement;
    private final BluetoothGattCallback service;
    private BluetoothGattCharacteristic authentication;

    /** The strap behind the connection the service has just started (connect). */
    public ChestStrap(BluetoothLeService bleService, String address) {
        this(bleService, address, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** The same with its measurement characteristic's properties given. */
    public ChestStrap(BluetoothLeService bleService, String address, int properties) {
        this.address = address;
        gatt = bleService.getBluetoothGatt();
        service = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Later(service));
        measurement = new BluetoothGattCharacteristic(BleUuids.heartRateMeasure, properties, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleUuids.clientConfigDescriptor),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService heartRate = new BluetoothGattService(BleUuids.heartRateService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        heartRate.addCharacteristic(measurement);
        shadowOf(gatt).addDiscoverableService(heartRate);
    }

    public void accept() {
        shadowOf(gatt).notifyConnection(address);
    }

    public void drop() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** True when the app wrote "enable notifications" to the measurement's client configuration. */
    public boolean notifying() {
        return Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A Heart Rate Measurement notification: flags byte 0 (8-bit value), then the bpm. */
    public void send(int bpm) {
        measurement.setValue(new byte[]{0, (byte) bpm});
        service.onCharacteristicChanged(gatt, measurement);
    }

    /** The same with flags byte 1: the bpm as a 16-bit value, low byte first. */
    public void sendWide(int bpm) {
        measurement.setValue(new byte[]{1, (byte) bpm, (byte) (bpm >> 8)});
        service.onCharacteristicChanged(gatt, measurement);
    }

    /** Offers a band's authentication characteristic as well (before accept()). */
    public void offerAuthentication() {
        authentication = new BluetoothGattCharacteristic(BleUuids.vendorServiceUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        BluetoothGattService band = new BluetoothGattService(BleUuids.miBand2Service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        band.addCharacteristic(authentication);
        shadowOf(gatt).addDiscoverableService(band);
    }

    /** An authentication message from the band; returns what the app wrote last. */
    public byte[] authenticate(byte... message) {
        authentication.setValue(message);
        service.onCharacteristicChanged(gatt, authentication);
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private static final class Later extends BluetoothGattCallback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final BluetoothGattCallback target;

        Later(BluetoothGattCallback target) {
            this.target = target;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onServicesDiscovered(gatt, status);
                }
            });
        }
    }
}
