/*
 * Checks the splash screen on a first start and on later starts. On a first start the progress
 * reaches 100 within ten simulated seconds and an interstitial is loaded. A consent dialog then
 * appears, and its OK button is enabled only while a check box, toggled through its container, is
 * checked. OK opens the main menu and finishes the splash. After setFTUE the splash ignores back,
 * shows no dialog and goes straight to the main menu.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.preferences.AppsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartCountsToHundredThenConsentOkOpensMainMenu() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the clock ten seconds lets the timed progress run to the end and the dialog
        // appear.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(100, ((ProgressBar) splash.findViewById(R.id.splash_progressBar)).getProgress());
        assertEquals("100%", ((TextView) splash.findViewById(R.id.txtProgress)).getText().toString());
        assertTrue(Ads.getInterstitialAd().isLoaded());

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final Button ok = dialog.findViewById(R.id.button_ok_withdraw_consent);
        final CheckBox box = dialog.findViewById(R.id.view_check_box_withdraw_consent);
        final android.view.View container = dialog.findViewById(R.id.container_check_box_withdraw_consent);
        assertFalse(ok.isEnabled());
        // The check box itself takes no clicks; only its container toggles it.
        assertFalse(box.isClickable());

        // Each container click flips the box and the OK button together: once checks and enables,
        // twice clears both.
        container.performClick();
        assertTrue(box.isChecked() && ok.isEnabled());
        container.performClick();
        assertFalse(box.isChecked() || ok.isEnabled());

        // Checked again so that OK is enabled before it is clicked.
        container.performClick();
        ok.performClick();
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartIgnoresBackAndGoesStraightToMainMenu() {
        AppsPrefs.setFTUE(app());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back during a later start does not finish the splash.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // No dialog was shown at all on a later start.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainMenuActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
