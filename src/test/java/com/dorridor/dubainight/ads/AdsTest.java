package com.dorridor.dubainight.ads;

import static com.dorridor.dubainight.TestSupport.resetAds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void freshAd() {
        resetAds();
    }

    @Test
    public void afterAnAdClosesTheNextTwoShowsAreSkippedAndANewAdLoads() {
        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
        assertTrue(Ads.getInterstitialAd().isLoaded());

        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
        Ads.showInterstitialAd();
        assertTrue(Ads.isInterstitialAdAvailable());

        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
    }

    @Test
    public void theObligatoryShowIgnoresTheSkipCount() {
        Ads.showInterstitialAd();
        Ads.decrementAdCounter();

        Ads.showObligatoryInterstitialAd();

        // It showed, so two skips are pending again, not one.
        Ads.decrementAdCounter();
        assertFalse(Ads.isInterstitialAdAvailable());
    }
}
