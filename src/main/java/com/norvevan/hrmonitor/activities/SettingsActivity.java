/*
 * Hosts SettingsFragment2 under a toolbar with an up arrow that finishes, inside the
 * settings_activity layout. The results SettingsFragment2 and ShowChartPreference set on this
 * activity go back to the caller. Purchases chosen in LicensedInfoPreference go through
 * BillingHelper, and LicenseManager reports them back to refresh that preference's summary.
 */
package com.norvevan.hrmonitor.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norvevan.hrmonitor.R;
import com.norvevan.hrmonitor.billing.BillingHelper;
import com.norvevan.hrmonitor.fragments.SettingsFragment2;
import com.norvevan.hrmonitor.preference.LicensedInfoPreference;
import com.norvevan.hrmonitor.utils.AppPrefs;
import com.norvevan.hrmonitor.utils.HrMonitorUtils;
import com.norvevan.hrmonitor.utils.LicenseManager;

public class SettingsActivity extends AppCompatActivity {
    private ActionBar actionBar;
    private SettingsFragment2 settingsFragment;
    private LicenseManager licenseManager;
    private BillingHelper billingHelper;

    private void setupToolbar()
    {
        String activityTitle = getResources().getString(R.string.action_settings);
        Toolbar tlb = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(tlb);
        this.actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(activityTitle);
        }
    }

    public void buyLicensed(String sku) {
        billingHelper.launchPurchase(sku);
    }

    public void buyExport(String sku) {
        billingHelper.launchPurchase(sku);
    }

    public void onBillingReady() {
        billingHelper.queryPurchases();
    }

    public void onPurchasesLoaded() {
        LicensedInfoPreference purchasesPreference = (LicensedInfoPreference) settingsFragment.findPreference("purchases");
        if (purchasesPreference != null) {
            purchasesPreference.updateSummary();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HrMonitorUtils.setLocale(AppPrefs.getString("language", "en"), this);
        setContentView(R.layout.settings_activity);
        setupToolbar();
        settingsFragment = SettingsFragment2.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.flContainer, settingsFragment).commit();
        licenseManager = new LicenseManager(this);
        billingHelper = new BillingHelper(this, licenseManager.getBillingListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingHelper.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            // Handled here, before SettingsFragment2 would see it, so the screen closes.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
