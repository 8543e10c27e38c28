/*
 * Android bound service that owns one BLE GATT connection to a heart-rate sensor and turns GATT
 * callbacks into broadcast intents. Clients bind to reach the instance through LocalBinder, call
 * initialize to get the adapter, then call connect with a device address. Connection, discovery,
 * read, write and notification events all return through gattCallback, which calls broadcastAction
 * or broadcastUpdate. broadcastUpdate decodes heart rate and battery values into extras and also
 * runs a Mi Band 2 authentication exchange by writing replies back to the vendor characteristic.
 * Client calls and binder callback threads share bluetoothGatt, and every assignment to it happens
 * while holding gattLock.
 */
package com.norvevan.hrmonitor.connection.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import com.norvevan.hrmonitor.utils.AppLog;
import com.norvevan.hrmonitor.utils.AppPrefs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;

public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager bluetoothManager;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothDevice bluetoothDevice;

    private BluetoothGatt bluetoothGatt;

    /**
     * Guards assignments to bluetoothGatt, which both client calls and GATT callback threads
     * touch.
     */
    private final Object gattLock = new Object();


    /**
     * Returned from onBind so clients in the same process can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }


    /**
     * Blocks the calling thread; readCharacteristic, setNotification and writeCharacteristic each
     * sleep 1000 ms first, so GATT requests made one after another from one thread are at least a
     * second apart. An interrupt ends the wait early and only prints the trace.
     */
    private void pause(int millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Implements callback methods for GATT events that the app cares about. For example, connection change and services discovered.
    public final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                // Adds the outcome to log lines, e.g. status 8 gives " (failed: 8)".
                private String statusSuffix(final int status) {
                    return status == BluetoothGatt.GATT_SUCCESS ? " (success)" : " (failed: " + status + ")";
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    final String intentAction;
                    AppLog.debug("connection state change, newState: " + newState + statusSuffix(status));

                    // Adopts the callback's gatt only when no handle is stored, for example after
                    // close has cleared it; an existing handle is never replaced here.
                    synchronized(gattLock) {
                        if(bluetoothGatt == null) {
                            bluetoothGatt = gatt;
                        }
                    }

                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
                        broadcastAction(intentAction);
                        Log.i(TAG, "Connected to GATT server.");
                        // Discovery starts right after the connected broadcast, and its result
                        // arrives in onServicesDiscovered; the log only shows whether the request
                        // was accepted.
                        Log.i(TAG, "Attempting to start service discovery:" + bluetoothGatt.discoverServices());
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                        Log.i(TAG, "Disconnected from GATT server.");
                        broadcastAction(intentAction);
                        // A disconnect releases the handle, so reconnecting needs a fresh connect
                        // call.
                        close();
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Once this is sent, getSupportedGattServices returns the discovered list;
                        // a failed discovery is only logged and sends nothing.
                        broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                    } else {
                        Log.w(TAG, "onServicesDiscovered received: " + status);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.d(TAG, "onCharacteristicRead " + characteristic.getUuid());
                    // Failed reads produce no broadcast.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_READ", characteristic);
                    }
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    Log.d(TAG, "onCharacteristicWrite " + characteristic.getUuid());
                    UUID uuidChar = characteristic.getUuid();
                    if (BleUuids.vendorServiceUuid.equals(uuidChar)) {
                        AppLog.debug("KEY AES SEND");
                    }
                    // Every write completion is broadcast whatever its status, including the
                    // authentication writes issued from broadcastUpdate.
                    broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_WRITE", characteristic);
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    UUID gattUuid = characteristic.getUuid();
                    // Only heart-rate and vendor characteristics are forwarded; notifications from
                    // any other characteristic are dropped.
                    if (BleUuids.heartRateMeasure.equals(gattUuid)) {
                        broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
                    } else if (BleUuids.vendorServiceUuid.equals(gattUuid)) {
                        AppLog.debug("AUTHENTICATION?? " + gattUuid);
                        broadcastUpdate("com.example.bluetooth.le.ACTION_AUTHENTICATION", characteristic);
                    }
                }



            };

    private void broadcastAction(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Builds one intent per event and always sends it, even when no extra was added; the
     * characteristic UUID decides which extra it carries.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final UUID gattUuid = characteristic.getUuid();
        if (BleUuids.heartRateMeasure.equals(gattUuid)) {

            int format;
            // Bit 0 of the Heart Rate Measurement flags byte selects the value width. For example,
            // value [0x00, 0x48] reads UINT8 at offset 1 and gives 72, and [0x01, 0x48, 0x00]
            // reads a little-endian UINT16 and gives 72.
            final int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if ((flags & 0x01) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Log.d(TAG, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Log.d(TAG, "Heart rate format UINT8.");
            }
            final int heartRate = characteristic.getIntValue(format, 1);

            Log.d(TAG, String.format("Received heart rate: %d", heartRate));
            // Heart rate is sent as a decimal string, while battery level is sent as an Integer
            // extra.
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        } else if (BleUuids.miBandCharacteristicFf04.equals(characteristic.getUuid())) {
            intent.putExtra("com.example.bluetooth.le.EXTRA_NAME", "user_info_response");
        } else if (BleUuids.batteryLevel.equals(characteristic.getUuid()) || BleUuids.miBandCharacteristicFf0c.equals(characteristic.getUuid())) {
            // Battery is the first byte read as unsigned; getIntValue returns null when the value
            // is empty, and then the intent goes out without EXTRA_DATA.
            final Integer battery = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            if (battery != null) {
                Log.d(TAG, "battery level: " + battery);
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", battery);
            }
        } else if (BleUuids.vendorServiceUuid.equals(gattUuid)) {
            AppLog.debug("AUTHENTICATION MI: " + gattUuid);
            try {
                byte[] datar = characteristic.getValue();

                // The first bytes of the notification choose the next step of the exchange; a
                // notification shorter than three bytes throws and is caught below.
                if (datar[0] == 0x10 && datar[1] == 0x01 && datar[2] == 0x01) {
                    // Replies on the same characteristic with the two bytes from getAuthRequest.
                    writeCharacteristic(BleUuids.miBand2Service, characteristic.getUuid(), getAuthRequest());
                } else if (datar[0] == 0x10 && datar[1] == 0x02 && datar[2] == 0x01) {
                    byte[] rand = datar;
                    byte[] secretKey = getSecretKey();
                    // encrypt uses bytes 3 to 18 of the notification, and the 16-byte result is
                    // written back with 0x03 0x08 in front of it.
                    byte[] encryptedAuthNums = encrypt(rand, secretKey);
                    byte SEND_KEY_AES_HEADER[] = new byte[]{0x03, 0x08};
                    encryptedAuthNums = ArrayUtils.addAll(SEND_KEY_AES_HEADER, encryptedAuthNums);
                    writeCharacteristic(BleUuids.miBand2Service, characteristic.getUuid(), encryptedAuthNums);
                } else if (datar[0] == 0x10 && datar[1] == 0x03) {
                    // auth status byte; the result is not acted on here
                    boolean authSuccess = datar[2] == 0x01 ? true : false;
                }
            } catch (Exception e) {
                // Index and cipher exceptions are only logged, and the intent is still sent
                // without an extra.
                AppLog.info(TAG, "Error authenticating Mi Band 2");
            }
        } else {
            // Other characteristics are reported as their bytes decoded as text, a newline, then
            // spaced hex pairs: bytes 0x41 0x42 give "AB", a newline, then "41 42 ". A null or
            // empty value adds no extra.
            byte[] datar = characteristic.getValue();
            if (datar != null && datar.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(datar.length);
                for (byte byteChar : datar)
                    stringBuilder.append(String.format("%02X ", byteChar));
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(datar) + "\n" + stringBuilder.toString());
            }
        }
        sendBroadcast(intent);
    }

    /**
     * Encrypts exactly bytes 3 to 18 of data as one AES block in ECB mode with no padding.
     * copyOfRange fills with zeros when data is shorter than 19 bytes, and init throws
     * InvalidKeyException unless the key is 16, 24 or 32 bytes.
     */
    private byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        byte[] block = Arrays.copyOfRange(data, 3, 19);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(block);
    }


    private byte[] getAuthRequest() {
        return new byte[]{0x02, 0x08};
    }

    private byte[] getSecretKey() {
        // 16-byte AES auth key
        return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    }

    /**
     * The result arrives later in onCharacteristicRead; nothing happens when no GATT handle exists
     * or initialize has not set the adapter.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = getBluetoothGatt();
        if (gatt != null) {
            if (bluetoothAdapter == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }

            pause(1000);

            if (!gatt.readCharacteristic(characteristic)) {
                Log.e(TAG, "readCharacteristic(" + characteristic.getUuid() + ") -> false");
            } else {
                Log.d(TAG, "readCharacteristic(" + characteristic.getUuid() + ") -> true");
            }
        }
    }

    /**
     * Turns on local delivery for the characteristic. For the heart-rate characteristic it also
     * writes the client configuration descriptor so the sensor starts or stops sending, while
     * other characteristics, such as the vendor one, only get the local flag.
     */
    public void setNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        pause(1000);

        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        // This is specific to Heart Rate Measurement.
        if (BleUuids.heartRateMeasure.equals(characteristic.getUuid())) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.clientConfigDescriptor));
            if (descriptor != null) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                bluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * Looks up the characteristic under the given service on the current handle and starts a write
     * whose outcome arrives in onCharacteristicWrite. getService returns null when the service was
     * not discovered, and the resulting exception is caught and logged like every other failure
     * here.
     */
    public void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        try {
            pause(1000);
            BluetoothGatt gatt = getBluetoothGatt();
            if (gatt != null) {
                BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
                if (characteristic != null) {
                    characteristic.setValue(value);
                    if (!gatt.writeCharacteristic(characteristic)) {
                        Log.e(TAG, "writeCharacteristic(" + characteristic.getUuid() + ") -> false");
                    } else {
                        Log.d(TAG, "writeCharacteristic(" + characteristic.getUuid() + ") -> true");
                    }
                }

            }
        } catch (Throwable e) {
            Log.e(TAG, "writeCharacteristic", e);
        }
    }

    /**
     * Must succeed before connect, readCharacteristic or setNotification, since each returns early
     * while bluetoothAdapter is null. Calling it again reuses the cached BluetoothManager but
     * fetches the adapter anew.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                AppLog.error(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            AppLog.error(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    public boolean connect(final String address) {
        // Any previous handle is closed first so only one GATT client stays open; disconnect takes
        // gattLock again, which Java allows because monitors are reentrant.
        synchronized(gattLock) {
            if (bluetoothGatt != null) {
                AppLog.debug("connect() requested -- disconnecting previous connection: ");
                disconnect();
            }
        }

        // Wear-only mode blocks direct BLE connections, just as DataLayerListenerService accepts
        // wearable data only in that mode.
        if (bluetoothAdapter == null || address == null || address.equals("") || AppPrefs.getBoolean("CONNECT_ONLY_WEAR", false)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        try {
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null) {
                Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }

            AppLog.debug("Attempting to connect to " + bluetoothDevice.getName());

            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            synchronized(gattLock) {
                // With autoConnect false a direct connection attempt starts, and the outcome comes
                // later through onConnectionStateChange, so true from this method only means the
                // attempt was created.
                bluetoothGatt = bluetoothDevice.connectGatt(this, false, gattCallback);
            }
            Log.d(TAG, "Trying to create a new connection.");

            return bluetoothGatt != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private ParcelUuid[] cachedUuids = null;
    /**
     * Checks the UUIDs Android has cached for the device from an earlier fetch, so false can mean
     * not yet known rather than unsupported. It also returns false when connect has not set a
     * device, and cachedUuids is overwritten on each call.
     */
    public boolean hasCachedService(UUID serviceID) {
        if (bluetoothDevice == null)  return false;

        cachedUuids = bluetoothDevice.getUuids();

        if (cachedUuids == null) {
            return false;
        } else if (cachedUuids.length == 0) {
            AppLog.debug("no cached services available for " + this);
            return false;
        }
        for (ParcelUuid parcelUuid : cachedUuids) {
            if (parcelUuid != null && serviceID.equals(parcelUuid.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the handle the same way as close; it logs and returns early when no handle exists.
     */
    public void disconnect() {
        AppLog.debug("disconnect()");
        synchronized(gattLock) {
            if (bluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            close();
            Log.d(TAG, "Disconnecting BtLE from GATT device");
        }
    }

    /**
     * Disconnects, releases and clears the handle so the next connect creates a new one; a call
     * with no handle does nothing.
     */
    public void close() {
        synchronized(gattLock) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
        }
    }

    /**
     * Returns null before connect or after close, and an empty list until discovery has completed.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT connection, so a client that binds again must also reconnect.
        close();
        return super.onUnbind(intent);
    }
}
