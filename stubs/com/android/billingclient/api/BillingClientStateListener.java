// Stand-in for the Play Billing BillingClientStateListener: told when the billing stand-in is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
