/*
 * Receives heart-rate, connection-state and battery data from a paired wearable through the
 * Wearable data layer and passes each value to one static listener. Data-item changes are handled
 * only when the CONNECT_ONLY_WEAR preference is true, while battery messages are handled whatever
 * that preference says. The listener and the last heart rate are static, so a listener registered
 * through setListener before any service instance exists still gets events. Each forwarding helper
 * drops the event when no listener is set.
 */
package com.norvevan.hrmonitor.connection;

import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.norvevan.hrmonitor.utils.AppLog;
import com.norvevan.hrmonitor.utils.AppPrefs;

public class DataLayerListenerService extends WearableListenerService {
    private static final String TAG = "WearableListener";

    /**
     * Single shared receiver: each setListener call replaces it, and null means events are
     * discarded.
     */
    private static DataLayerListener listener;

    /**
     * Most recent value from a /heart_rate item; it starts at 0 and, being static, is shared by
     * every instance of the service in the process.
     */
    private static int lastHeartRate = 0;

    public interface DataLayerListener {
        void onHeartRate(int value);

        void onConnectionState(HeartRateConnection.ConnectionState state, String device);

        void onBatteryLevel(int value);
    }

    private void sendHeartRate() {
        if (listener != null)
            listener.onHeartRate(lastHeartRate);
    }

    private void sendBatteryLevel(int batteryLevel) {
        if (listener != null)
            listener.onBatteryLevel(batteryLevel);
    }

    public static void setListener(DataLayerListener newListener) {
        listener = newListener;
    }

    private void sendConnectionState(HeartRateConnection.ConnectionState state, String name) {
        if (listener != null) {
            AppLog.info(TAG, "state conn android wear=" + state);
            listener.onConnectionState(state, name);
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        super.onDataChanged(dataEventBuffer);

        // When the preference is absent or false, every data event in the buffer is ignored, so
        // wearable heart rates and states reach the listener only in wear-only mode.
        if ( AppPrefs.getBoolean("CONNECT_ONLY_WEAR", false) ) {
            for (DataEvent event : dataEventBuffer) {
                // Deletion events are skipped; only changed items carry a DataMap to read.
                if (event.getType() == DataEvent.TYPE_CHANGED) {

                    String path = event.getDataItem().getUri().getPath();
                    DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();

                    if (path.equals("/heart_rate")) {
                        lastHeartRate = dataMap.getInt("value");
                        Log.v(TAG, "DataMap received on watch: " + lastHeartRate);

                        sendHeartRate();
                    } else if (path.equals("/connection_state")) {
                        HeartRateConnection.ConnectionState status = HeartRateConnection.ConnectionState.fromCode(dataMap.getInt("state"));
                        // The state arrives as an integer code, and device_name is read as is, so
                        // a missing key gives null.
                        String name = dataMap.getString("device_name");
                        Log.v(TAG, "DataMap received on watch: connected -  " + status);
                        Log.v(TAG, "DataMap received on watch: name device -  " + name);
                        sendConnectionState(status, name);
                    }
                }
            }
        }
    }


    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.d(TAG, "received a message from wear: " + messageEvent.getPath());

        if (messageEvent.getPath().equals("/read-battery-level")) {
            // The payload is the battery level as decimal text, e.g. the bytes of "85" give 85;
            // text that is not an integer makes parseInt throw NumberFormatException out of this
            // callback.
            String cmdString = new String(messageEvent.getData());
            int bl = Integer.parseInt(cmdString);
            Log.v(TAG, "DataMap received on watch: battery_level =  " + bl);
            sendBatteryLevel(bl);
        }
    }

    @Override
    public void onPeerConnected(Node peer) {
        super.onPeerConnected(peer);
        if (peer != null) {
            String id = peer.getId();
            Log.d(TAG, "Connected peer name & ID: " + peer.getDisplayName() + "|" + id);
        }
    }

    @Override
    public void onPeerDisconnected(Node peer) {
        super.onPeerDisconnected(peer);
    }
}
