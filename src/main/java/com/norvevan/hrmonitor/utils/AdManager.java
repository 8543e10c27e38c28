/*
 * Creates either a banner or an interstitial ad at construction, chosen by adType (0 banner, 1
 * interstitial, any other value neither). Later calls to updateAdVisibility decide whether ads are
 * shown or requested again. The banner is added at the bottom of the given RelativeLayout, while
 * the interstitial has no view and shows itself as soon as a load finishes. The four lifecycle
 * callbacks do nothing.
 */
package com.norvevan.hrmonitor.utils;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.norvevan.hrmonitor.R;

/**
 * Класс для управления рекламой
 */
public class AdManager implements AdLifecycle {

    // Контекст приложения
    private Context context;

    // Тип рекламы
    private int adType;

    // Баннерная реклама
    private AdView bannerAd;

    // Интерстициальная реклама
    private InterstitialAd interstitialAd;

    private long lastAdRequestTime;

    public AdManager(Context context, int adType, RelativeLayout layout) {
        this.context = context;
        this.adType = adType;
        setupAdType(adType, layout);
        // Set 30 s back so that the first visible updateAdVisibility call already finds the 30000
        // ms interval passed and requests a fresh banner, in addition to the request loadBannerAd
        // made.
        lastAdRequestTime = System.currentTimeMillis() - 30000;
    }

    /**
     * Настройка интерстициальной рекламы
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                switch (errorCode) {
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Every completed load is displayed at once, so each successful request from
                // updateAdVisibility ends in a full-screen ad.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    /**
     * Type values other than 0 and 1 leave both ad fields null and make updateAdVisibility do
     * nothing.
     */
    public void setupAdType(int type, RelativeLayout layout) {
        // 0 - баннер, 1 - интерстициальная реклама
        switch (type) {
            case 0:
                loadBannerAd(layout);
                break;
            case 1:
                loadInterstitialAd();
                break;
        }
    }

    /**
     * Загрузка баннерной рекламы
     */
    public void loadBannerAd(RelativeLayout layout) {
        // Настраиваем рекламу
        bannerAd = new AdView(context);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setId(R.id.bannerId);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerParams.addRule(RelativeLayout.ALIGN_BOTTOM);
        // The banner spans the parent's width at its bottom, and its request is sent right away,
        // so loading starts at construction.
        layout.addView(bannerAd, bannerParams);
        AdRequest bannerRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(bannerRequest);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void updateAdVisibility(boolean isVisible, RelativeLayout.LayoutParams adParams) {
        // Ads count as visible only when the caller asks for them and HrMonitorUtils reports a
        // network connection.
        boolean isAdVisible = isVisible && HrMonitorUtils.isNetworkAvailable(context);

        switch (adType) {
            case 0:
                // adParams belong to a view other than the banner: while no ad shows, that view is
                // pinned to the parent bottom, and while one shows the rule is dropped.
                if (adParams != null) {
                    if (!isAdVisible) {
                        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    } else {
                        adParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    }
                }
                if (bannerAd != null) {
                    bannerAd.setVisibility(!isAdVisible ? View.GONE : View.VISIBLE);

                    // Проверка - если хранится более 30 секунд - запросить новую рекламу
                    if (isAdVisible) {
                        // Example: with the last request at t, a call at t + 20000 ms keeps the
                        // current banner, while a call at t + 31000 ms sends a new request and
                        // resets the timestamp.
                        if ((System.currentTimeMillis() - lastAdRequestTime) > 30000) {
                            lastAdRequestTime = System.currentTimeMillis();
                            AdRequest bannerRequest = new AdRequest.Builder().build();
                            bannerAd.loadAd(bannerRequest);
                        }
                    }

                }
                break;
            case 1:
                if (interstitialAd != null) {
                    // Unlike the banner there is no 30-second gate, so each visible call requests,
                    // and then shows, another interstitial.
                    if (isAdVisible) {
                        AdRequest interstitialRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(interstitialRequest);
                    }
                }
                break;
        }
    }
}
