/*
 * Robolectric tests for the main menu. They check that the icon and the continue button open the
 * gallery and that back closes the menu. They check that the privacy and terms texts each carry
 * one clickable link, and that the obligatory interstitial shows only when the network is up.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.goOffline;
import static com.dorridor.dubainight.TestSupport.resetAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void iconAndContinueOpenTheGalleryAndBackCloses() {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // Each click's intent is popped in turn, so the second assertion checks the continue
        // button alone.
        menu.findViewById(R.id.icon).performClick();
        assertEquals(MainGalleryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnContinue).performClick();
        assertEquals(MainGalleryActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void privacyPolicyAndTermsAreTappableLinks() {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // Without LinkMovementMethod the URLSpan would be shown but would not respond to taps.
        for (int id : new int[]{R.id.privacyPolicy, R.id.termsOfUse}) {
            final TextView text = menu.findViewById(id);
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            final Spanned spanned = (Spanned) text.getText();
            assertEquals(1, spanned.getSpans(0, spanned.length(), URLSpan.class).length);
        }
        final Spanned privacy = (Spanned) ((TextView) menu.findViewById(R.id.privacyPolicy)).getText();
        // Only the privacy link's target is compared with its string resource.
        assertEquals(menu.getString(R.string.privacy_policy_link),
                privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL());
    }

    @Test
    public void showsTheObligatoryInterstitialOnlyWhenOnline() {
        // Online, the menu's obligatory show spends the ad, so it is no longer available.
        resetAds();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertFalse(Ads.isInterstitialAdAvailable());

        resetAds();
        // After goOffline nothing is shown, and the freshly reset ad stays available.
        goOffline();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertTrue(Ads.isInterstitialAdAvailable());
    }
}
