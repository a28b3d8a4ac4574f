// Stand-in for AdMob (an ad service, not rebuilt): the request the app builds.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
