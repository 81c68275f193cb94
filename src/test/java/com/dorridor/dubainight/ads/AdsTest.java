/*
 * Robolectric tests for the static interstitial state in Ads and for the banner on each screen.
 * Every test starts from resetAds: a loaded interstitial with no skips pending. The ad tests trace
 * the skip counter through normal and obligatory shows. The banner test builds each listed
 * activity and checks that its container holds a laid-out AdView first.
 */
package com.dorridor.dubainight.ads;

import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.resetAds;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.screens.ExitActivity;
import com.dorridor.dubainight.screens.MainGalleryActivity;
import com.dorridor.dubainight.screens.MainMenuActivity;
import com.dorridor.dubainight.screens.PreviewActivity;
import com.dorridor.dubainight.screens.SettingsActivity;
import com.dorridor.dubainight.screens.SettingsActivityForDoubleTap;
import com.dorridor.dubainight.screens.SuccessSettingActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Ads keeps static state between tests, so each test begins from a known state.
     */
    @Before
    public void freshAd() {
        resetAds();
    }

    @Test
    public void afterAnAdClosesTheNextTwoShowsAreSkippedAndANewAdLoads() {
        // The first show spends the ad and leaves two skips pending.
        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
        // A replacement ad has already loaded, so only the skip count blocks the next show.
        assertTrue(Ads.getInterstitialAd().isLoaded());

        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
        // The second call counted one skip down; this third call counts down the last one, so the
        // ad is available again.
        Ads.showInterstitialAd();
        assertTrue(Ads.isInterstitialAdAvailable());

        // The fourth call shows an ad, so one ad is shown every three calls.
        Ads.showInterstitialAd();
        assertFalse(Ads.isInterstitialAdAvailable());
    }

    @Test
    public void theObligatoryShowIgnoresTheSkipCount() {
        // One show followed by one decrement leaves a single skip pending.
        Ads.showInterstitialAd();
        Ads.decrementAdCounter();

        // Shows even with a skip pending, and resets the count to two.
        Ads.showObligatoryInterstitialAd();

        // It showed, so two skips are pending again, not one.
        Ads.decrementAdCounter();
        assertFalse(Ads.isInterstitialAdAvailable());
    }

    @Test
    public void everyScreenShowsItsBanner() {
        // Pairs each activity with the id of its banner container; both settings screens share the
        // same id.
        final Object[][] screens = {
                {MainMenuActivity.class, R.id.bannerMainMenu},
                {MainGalleryActivity.class, R.id.bannerGallery},
                {PreviewActivity.class, R.id.bannerPreview},
                {SuccessSettingActivity.class, R.id.bannerSuccess},
                {SettingsActivity.class, R.id.bannerSettings},
                {SettingsActivityForDoubleTap.class, R.id.bannerSettings},
                {ExitActivity.class, R.id.bannerExit}};

        for (Object[] screen : screens) {
            final Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // An explicit intent is passed; PreviewActivity reads its extras from it, which
            // default to 0 here.
            final Activity activity = Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
            final ViewGroup container = activity.findViewById((int) screen[1]);
            assertTrue(type.getSimpleName(), container.getChildAt(0) instanceof AdView);
            // A height above zero shows that the banner was actually laid out, not just added.
            assertTrue(type.getSimpleName(), container.getChildAt(0).getHeight() > 0);
        }
    }
}
