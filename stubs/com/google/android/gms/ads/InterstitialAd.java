// Stand-in for the ads SDK's InterstitialAd (an ad service, not rebuilt): no ad is served here.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    // No ad ever loads, so the listener is never called.
    public void loadAd(AdRequest request) {
    }

    /**
     * This is always false here; the SDK gives true after a load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
