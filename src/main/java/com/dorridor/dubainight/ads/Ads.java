/*
 * Keeps one shared interstitial ad and a skip counter. createInterstitialAd must run first,
 * because no show method shows anything while the ad is null. Each time the ad closes, the counter
 * is set to 2 and a new ad is loaded. showObligatoryInterstitialAd ignores the counter.
 */
package com.dorridor.dubainight.ads;

import android.content.Context;

import com.dorridor.dubainight.preferences.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {

    private static InterstitialAd interstitial;

    private static int adCounter;


    public static void createInterstitialAd(Context context) {

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(Constants.INTERSTITIAL_ID);

        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adCounter = 2;
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });

        interstitial.loadAd(new AdRequest.Builder().build());
    }


    public static InterstitialAd getInterstitialAd() {
        return interstitial;
    }


    public static void showInterstitialAd() {
        // Example: after a close the counter is 2. The first and second calls lower it to 1 and 0
        // and return. The third call shows the ad if it has loaded.
        if (adCounter > 0) {
            adCounter--;
            return;
        }

        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }


    public static void showObligatoryInterstitialAd() {
        if (interstitial != null) {
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Checks only the counter, not whether an ad exists or has loaded.
     */
    public static boolean isInterstitialAdAvailable() {
        if (adCounter > 0) {
            return false;
        }

        return true;
    }

    public static void decrementAdCounter() {
        if (adCounter > 0) {
            adCounter--;
        }
    }
}
