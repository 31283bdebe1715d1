/*
 * Stand-in for the ads SDK's full-screen ad (ads are a service that is not rebuilt here). It
 * never loads an ad: isLoaded() stays false, so callers always take their no-ad path.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
