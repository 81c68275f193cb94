/*
 * Robolectric tests for ExitActivity. Opening it spends the interstitial. Main menu starts
 * MainMenuActivity and finishes; exit only finishes.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.resetAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    @Test
    public void showsTheObligatoryInterstitialAndMainMenuOpensTheMainMenuAndCloses() {
        // Starts from an available ad, so the check below shows the ad was consumed by
        // ExitActivity itself.
        resetAds();
        final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertFalse(Ads.isInterstitialAdAvailable());

        exit.findViewById(R.id.btnMainMenu).performClick();
        // getNextStartedActivity removes the intent it returns, so the check in the second test
        // sees only what that activity started.
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitOnlyCloses() {
        final ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.btnExit).performClick();
        assertTrue(exit.isFinishing());
        // Null means the exit button started no activity at all.
        assertNull(shadowOf(exit).getNextStartedActivity());
    }
}
