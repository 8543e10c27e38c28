// Stand-in for the Play Billing BillingClient: always unpaid; nothing is owned and every purchase flow ends cancelled by the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(0);
            }
        });
    }

    public void endConnection() {
    }

    public List<f> queryPurchases(String skuType) {
        // Nothing is owned in this stub: the list is always empty.
        return new ArrayList<f>();
    }

    /**
     * Ignores the sku and always posts code 1, the library's user-cancelled response, with no
     * purchases.
     */
    public int launchBillingFlow(Activity activity, String sku) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(1, new ArrayList<f>());
            }
        });
        return 0;
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
