// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; not the real ad service.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
