// Stand-in for AdMob (an ad service, not rebuilt): told when the placeholder ad has loaded.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
