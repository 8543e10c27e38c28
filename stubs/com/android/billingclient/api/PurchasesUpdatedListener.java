// Stand-in for the Play Billing PurchasesUpdatedListener: gets the outcome of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<f> purchases);
}
