/*
 * Stand-in for the ads SDK's ad request (ads are a service that is not rebuilt here). It carries
 * nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
