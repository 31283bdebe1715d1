/*
 * Stand-in for the ads SDK's ad listener (ads are a service that is not rebuilt here). Since no
 * ad is ever shown, onAdClosed is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
