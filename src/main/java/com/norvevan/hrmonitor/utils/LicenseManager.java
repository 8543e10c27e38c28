/*
 * Tracks two purchase flags, licensed and exported, which persist through AppPrefs under the keys
 * "licensed" and "export". The constructor reads both. The BillingListener handed out by
 * getBillingListener sets them from purchase updates, saves them, and then calls back into the
 * owning Activity when it is a MainActivity or SettingsActivity. Nothing here sets a flag back to
 * false, so a saved true lasts across launches.
 */
package com.norvevan.hrmonitor.utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.f;
import com.norvevan.hrmonitor.activities.MainActivity;
import com.norvevan.hrmonitor.activities.SettingsActivity;
import com.norvevan.hrmonitor.billing.BillingHelper;

import java.util.List;

public class LicenseManager {
    private Activity activity;

    private boolean licensed;
    private boolean exported;
    /**
     * One listener per manager. Its private constructor means only this class creates it, and as
     * an inner class it reads and writes the enclosing flags.
     */
    private final BillingListener billingListener = new BillingListener();

    public LicenseManager(Activity activity){
        this.activity = activity;
        // Load saved configuration for purchases Items
        loadPurchases();
    }

    /**
     * Save licensed flag
     */
    private void saveLicensed() {
        AppPrefs.putBoolean("licensed", licensed);
        Log.d("MainViewController", "Saved data: sku_licensed = " + (String.valueOf(licensed)));
    }

    private void saveExported() {
        AppPrefs.putBoolean("export", exported);
        Log.d("MainViewController", "Saved data: sku_export = " + (String.valueOf(exported)));
    }

    /**
     * Load purchase flags
     */
    private void loadPurchases() {
        licensed = AppPrefs.getBoolean("licensed", false);
        Log.d("MainViewController", "Loaded data: sku_licensed = " + (String.valueOf(licensed)));
        exported = AppPrefs.getBoolean("export", false);
        Log.d("MainViewController", "Loaded data: sku_export = " + (String.valueOf(exported)));
    }

    public boolean isLicensed() {
        return licensed;
    }

    public BillingListener getBillingListener() {
        return billingListener;
    }

    public class BillingListener implements BillingHelper.BillingCallback {

        private BillingListener() {
        }

        @Override
        public void onBillingReady() {
            // Any exception from the activity's callback is printed and swallowed, so it does not
            // reach the caller.
            try {
                if (activity instanceof MainActivity)
                    ((MainActivity) activity).onBillingReady();
                else if (activity instanceof SettingsActivity)
                    ((SettingsActivity)activity).onBillingReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPurchasesUpdated(List<f> qp) {
            for (f purchase : qp) {
                // Only the two literal keys have an effect: each match sets its flag and saves it
                // immediately, and any other value is ignored.
                switch (purchase.a())
                {
                    case "com.ads.disable":
                        Log.d("MainViewController", "You are Is licensed!");
                        licensed = true;
                        saveLicensed();
                        break;
                    case "export":
                        exported = true;
                        Log.d("MainViewController", "You are Is Export");
                        saveExported();
                        break;
                }

            }

            // The activity is notified only after the whole list is processed, and also for an
            // empty list; other activity types get no call, and this call has no try block.
            if (activity instanceof  MainActivity)
                ((MainActivity) activity).onPurchasesLoaded();
            else if (activity instanceof  SettingsActivity)
                ((SettingsActivity)activity).onPurchasesLoaded();
        }
    }
}
