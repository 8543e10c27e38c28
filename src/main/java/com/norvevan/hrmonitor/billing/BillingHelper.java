package com.norvevan.hrmonitor.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.f;

import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    private final Activity activity;
    private final BillingCallback callback;
    private final BillingClient billingClient;

    public interface BillingCallback {
        void onBillingReady();

        void onPurchasesUpdated(List<f> purchases);
    }

    public BillingHelper(Activity activity, final BillingCallback callback) {
        this.activity = activity;
        this.callback = callback;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == 0) {
                    callback.onBillingReady();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void queryPurchases() {
        callback.onPurchasesUpdated(billingClient.queryPurchases("inapp"));
    }

    public void launchPurchase(String sku) {
        billingClient.launchBillingFlow(activity, sku);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<f> purchases) {
        if (responseCode == 0 && purchases != null) {
            callback.onPurchasesUpdated(purchases);
        }
    }

    public void endConnection() {
        billingClient.endConnection();
    }
}
