/*
 * Runs as a bound service on the watch that reads the heart-rate sensor and pushes readings and
 * connection states to connected nodes over the Wearable data layer. onCreate connects a
 * GoogleApiClient and subscribes to incoming messages. The bound activity passes itself in as
 * OnChangeListener through HeartbeatServiceBinder, turns the sensor on with registerSensors, and
 * then receives each changed reading through onValueChanged. Every forwarded reading is also
 * written as a data item under the heart-rate path, followed by a CONNECTED state item, while
 * sendConnState(NOT_CONNECTED) additionally stops the sensor. Incoming messages can open
 * WearActivity, ask a bound listener to stop measuring, or ask it for the battery level, which
 * goes back as a message; with no listener bound the last two are ignored.
 */
package com.norvevan.hrmonitor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class HeartbeatService extends Service implements SensorEventListener, MessageApi.MessageListener {
    private static final String  TAG = HeartbeatService.class.getSimpleName();
    private static final String  LOG_TAG = "MyHeart";

    /**
     * Message paths matched in onMessageReceived; READ_BATTERY_LEVEL is also the path of the reply
     * that sendBatteryLevel sends back.
     */
    private static final String START_ACTIVITY_PATH = "/start-activity";
    private static final String STOP_MEASURE = "/stop-measure";
    private static final String READ_BATTERY_LEVEL = "/read-battery-level";

    /**
     * Data item paths; a later put at the same path overwrites the earlier item, so receivers see
     * the latest state and the latest reading.
     */
    private static final String WEARABLE_DATA_PATH_CONNECTION_STATE = "/connection_state";
    private static final String WEARABLE_DATA_PATH_HR_CHANGE = "/heart_rate";

    private SensorManager mSensorManager;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Set only through the binder; it is null until the activity has bound, and while it is null
     * onSensorChanged sends nothing anywhere.
     */
    private OnChangeListener onChangeListener;
    /**
     * Last non-zero rounded reading; used to drop repeats so only changes are forwarded.
     */
    private int currentValue = 0;
    private IBinder binder = new HeartbeatServiceBinder();

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default returns false, so onRebind is not called when a client binds again.
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // connect() returns before the connection is made; the listener is registered right after,
        // and a failure there is caught and printed so the service still starts.
        mGoogleApiClient.connect();
        try {
            Wearable.MessageApi.addListener(mGoogleApiClient, this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops the sensor first, then disconnects the client and removes the message
            // listener; an exception in one step skips the steps after it.
            unregisterSensor();
            mGoogleApiClient.disconnect();
            Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks the service makes into its bound client: readings, a request to start or stop
     * measuring, and a battery query.
     */
    public interface OnChangeListener {
        void onValueChanged(int newValue);
        void startStopMeasure(boolean isStart);
        int getBatteryLevel();
    }

    /**
     * Connection states are sent in the state data item as their numeric id; ids run 0 to 7 in
     * declaration order.
     */
    public enum State{
        NOT_CONNECTED(0),
        WAITING_FOR_RECONNECT(1),
        CONNECTING(2),
        CONNECTED(3),
        INITIALIZING(4),
        AUTHENTICATION_REQUIRED(5),
        AUTHENTICATING(6),
        INITIALIZED(7);

        private int mValue;

        State(int value){
            mValue = value;
        }

        /**
         * Linear search over values(); an unknown id falls back to NOT_CONNECTED instead of
         * failing, so fromId(9) gives NOT_CONNECTED.
         */
        public static State fromId(int value) {
            for (State status : values()) {
                if (status.mValue == value) {
                    return status;
                }
            }
            return NOT_CONNECTED;
        }

        public int id() {
            return mValue;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only heart-rate events count, and an event with an empty values array is ignored.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_HEART_RATE) {
            if(sensorEvent.values.length <= 0){
                return;
            }
            // Rounds the float reading, so 72.6 becomes 73. A rounded 0 is never forwarded, and a
            // value equal to currentValue is dropped, so 73 followed by 73.2 sends nothing the
            // second time.
            final int newValue = Math.round(sensorEvent.values[0]);
            if (currentValue != newValue && newValue != 0) {
                // currentValue is updated even when no listener is bound, so a reading taken
                // before binding suppresses the same value afterwards.
                currentValue = newValue;
                if (onChangeListener != null) {
                    Log.d(LOG_TAG, "sending new value to listener: " + newValue);
                    onChangeListener.onValueChanged(newValue);

                    DataMap dataMap = new DataMap();
                    dataMap.putInt("value", newValue);
                    // Each send runs on its own thread because SendToDataLayerThread blocks on
                    // await(); a CONNECTED state item follows every forwarded reading.
                    new SendToDataLayerThread(mGoogleApiClient, WEARABLE_DATA_PATH_HR_CHANGE, dataMap).start();

                    sendConnState(State.CONNECTED);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Asynchronous counterpart of SendToDataLayerThread: the node list arrives in a callback, and
     * the string is sent as its default-charset bytes to every connected node. When no node is
     * connected, nothing is sent.
     */
    private void sendMessageToHandheld(final String path, final String message) {
        if (mGoogleApiClient != null) {
            Log.d(LOG_TAG, "sending a message to handheld: " +  message);
            PendingResult<NodeApi.GetConnectedNodesResult> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient);
            nodes.setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                @Override
                public void onResult(NodeApi.GetConnectedNodesResult result) {
                    final  List<Node> nodes = result.getNodes();
                    if (nodes != null) {
                        for (int i = 0; i < nodes.size(); i++) {
                            Node node = nodes.get(i);
                            Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, message.getBytes());
                        }
                    }
                }
            });
        }
    }

    /**
     * Background thread that blocks on await() for the node list and for each put, so it must not
     * run on the main thread.
     */
    static class SendToDataLayerThread extends Thread {
        GoogleApiClient mGoogleApiClient;
        DataMap dataMap;
        String path;

        // Constructor for sending data objects to the data layer
        SendToDataLayerThread(GoogleApiClient googleApiClient, final String path, DataMap data) {
            mGoogleApiClient = googleApiClient;
            this.path = path;
            dataMap = data;
        }

        public void run() {
            if(mGoogleApiClient != null) {
                // Construct a DataRequest and send over the data layer
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                // The put is repeated once per connected node, although the request itself names
                // no node; with no connected node nothing is put.
                for (Node node : nodes.getNodes()) {
                    PutDataMapRequest putDMR = PutDataMapRequest.create(path);
                    // putAll copies the caller's entries into each new request map, so the same
                    // DataMap serves every node.
                    putDMR.getDataMap().putAll(dataMap);
                    PutDataRequest request = putDMR.asPutDataRequest();
                    DataApi.DataItemResult result = Wearable.DataApi.putDataItem(mGoogleApiClient, request).await();
                    if (result.getStatus().isSuccess()) {
                        Log.v("myTag", "DataMap: " + dataMap + " sent to: " + node.getDisplayName());
                    } else {
                        // Log an error
                        Log.v("myTag", "ERROR: failed to send DataMap");
                    }
                }
            }
        }
    }

    /**
     * Returned from onBind; lets the binding activity install itself as listener and reach the
     * service object directly, which works only inside the same process.
     */
    public class HeartbeatServiceBinder extends Binder {
        public void setChangeListener(final OnChangeListener listener) {
            onChangeListener = listener;
        }

        public HeartbeatService getServerInstance() {
            return HeartbeatService.this;
        }
    }

    /**
     * Publishes the state id plus the device name under the connection-state path; NOT_CONNECTED
     * also unregisters the sensor, so sending it ends measuring on the service side.
     */
    public void sendConnState(State stateConnect) {
        DataMap dataMap = new DataMap();
        dataMap.putInt("state", stateConnect.id());
        dataMap.putString("device_name", getDeviceName());
        new SendToDataLayerThread(mGoogleApiClient, WEARABLE_DATA_PATH_CONNECTION_STATE, dataMap).start();
        if (stateConnect ==  State.NOT_CONNECTED) {
            unregisterSensor();
        }
    }

    public void sendBatteryLevel(final int batteryLevel) {
        sendMessageToHandheld(READ_BATTERY_LEVEL, String.valueOf(batteryLevel));
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.i(TAG, "onMessageReceived: " + messageEvent);
        // Check to see if the message is to start an activity
        String path = messageEvent.getPath();
        if (path.equals(START_ACTIVITY_PATH)) {
            Intent startIntent = new Intent(this, WearActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        } else if(path.equals(STOP_MEASURE)){
            if (onChangeListener != null) {
                onChangeListener.startStopMeasure(false);
            }
        } else if (path.equals(READ_BATTERY_LEVEL)) {
            if (onChangeListener != null) {
                sendBatteryLevel(onChangeListener.getBatteryLevel());
            }
        }
    }

    /**
     * SENSOR_DELAY_UI is a rate hint; registerListener returns false when the device has no
     * heart-rate sensor or it cannot be registered, and that outcome is only logged.
     */
    public void registerSensors() {
        Sensor mHeartRateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        boolean res = mSensorManager.registerListener(this, mHeartRateSensor, SensorManager.SENSOR_DELAY_UI);
        Log.d(LOG_TAG, " sensor registered: " + (res ? "yes" : "no"));
    }

    /**
     * Detaches this service from every sensor it listens to.
     */
    public void unregisterSensor() {
        mSensorManager.unregisterListener(this);
        Log.d(LOG_TAG, " sensor unregistered");
    }

    /**
     * Returns the upper-cased device model when a Bluetooth adapter exists and reports an address,
     * and otherwise the literal No Bluetooth; the address is only tested and is never returned.
     */
    private String getDeviceName() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        String btAddress = "No Bluetooth";
        if (btAdapter != null)
            btAddress = btAdapter.getAddress();

        return btAddress == null || btAddress.equals("No Bluetooth") ? "No Bluetooth" : Build.MODEL.toUpperCase();
    }

}
