// Stand-in for the ANT+ plugin heart-rate class (obfuscated name a): no ANT radio here, so a scan stops at once with ADAPTER_NOT_DETECTED.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

public class a {

    public static AsyncScanController<a> a(Context context, int searchProximityThreshold,
                                           final AsyncScanController.IAsyncScanResultReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onSearchStopped(RequestAccessResult.ADAPTER_NOT_DETECTED);
            }
        });
        return new AsyncScanController<a>();
    }
}
