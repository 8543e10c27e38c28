// Stand-in for Google Mobile Ads AdListener: empty callbacks; the ads stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
