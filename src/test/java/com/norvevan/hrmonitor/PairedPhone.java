package com.norvevan.hrmonitor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A phone paired with the watch, for the watch tests. The data-layer stand-in has no connected node; with
 * {@code @Config(shadows = {PairedPhone.Nodes.class, PairedPhone.Data.class, PairedPhone.Messages.class},
 * instrumentedPackages = "com.google.android.gms.wearable")} one phone node is connected and the data items
 * and messages the watch sends to it are kept here.
 */
public final class PairedPhone {

    private static final Node PHONE = new Node() {
        @Override
        public String getId() {
            return "phone";
        }

        @Override
        public String getDisplayName() {
            return "Phone";
        }
    };

    /** Data items as {path, DataMap}, messages as {path, text}; the watch sends from its own threads. */
    private static final List<Object[]> received = new ArrayList<>();

    private PairedPhone() {
    }

    static synchronized void clear() {
        received.clear();
    }

    private static synchronized void receive(String path, Object content) {
        received.add(new Object[]{path, content});
        PairedPhone.class.notifyAll();
    }

    /** Waits up to 5 s for a data item at {@code path} whose int {@code key} is {@code value}. */
    static boolean hasData(String path, final String key, final int value) throws InterruptedException {
        return arrives(path, content -> content instanceof DataMap && ((DataMap) content).getInt(key) == value);
    }

    /** Waits up to 5 s for a message at {@code path} with the text {@code text}. */
    static boolean hasMessage(String path, String text) throws InterruptedException {
        return arrives(path, text::equals);
    }

    private static synchronized boolean arrives(String path, Predicate<Object> content) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (Object[] item : received) {
                if (item[0].equals(path) && content.test(item[1])) {
                    return true;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            PairedPhone.class.wait(left);
        }
    }

    @Implements(NodeApi.GetConnectedNodesResult.class)
    public static class Nodes {
        @Implementation
        protected List<Node> getNodes() {
            return Collections.singletonList(PHONE);
        }
    }

    @Implements(DataApi.class)
    public static class Data {
        @RealObject
        private DataApi real;

        @Implementation
        protected PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            String path = ReflectionHelpers.getField(request, "path");
            DataMap dataMap = ReflectionHelpers.getField(request, "dataMap");
            receive(path, dataMap);
            return reflector(DataApiReflector.class, real).putDataItem(client, request);
        }
    }

    @Implements(MessageApi.class)
    public static class Messages {
        @RealObject
        private MessageApi real;

        @Implementation
        protected PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
            if (PHONE.getId().equals(nodeId)) {
                receive(path, new String(data));
            }
            return reflector(MessageApiReflector.class, real).sendMessage(client, nodeId, path, data);
        }
    }

    @ForType(DataApi.class)
    interface DataApiReflector {
        @Direct
        PendingResult<DataApi.DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);
    }

    @ForType(MessageApi.class)
    interface MessageApiReflector {
        @Direct
        PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
    }
}
