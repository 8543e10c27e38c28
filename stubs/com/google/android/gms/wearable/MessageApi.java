// Stand-in for Google Play services Wearable API: MessageApi keeps listeners; sent messages succeed with nobody to receive them.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {

    private final List<MessageListener> listeners = new ArrayList<>();

    MessageApi() {
    }

    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(new Status(0));
    }

    /**
     * Reports success but delivers nothing. Nothing in this stub calls the listeners kept above,
     * unlike the Wearable API.
     */
    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        return new PendingResult<>(new Status(0));
    }

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }
}
