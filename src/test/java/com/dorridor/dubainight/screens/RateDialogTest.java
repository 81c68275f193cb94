/*
 * Checks the rate dialog that the main menu's toolbar opens. Confirming stores the chosen stars in
 * AppsPrefs and starts a view intent for the store page, or the web store page when only the web
 * address can open. The negative button only dismisses the dialog. Every test builds a fresh main
 * menu through openRateDialog, which keeps it in menu so the asserts can read what it started.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.onlyTheWebCanOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.preferences.AppsPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    /**
     * Set by openRateDialog; each test reads its started activities from this activity's shadow,
     * so openRateDialog must run before any assert.
     */
    private MainMenuActivity menu;

    /** The main menu's toolbar item opens the dialog. */
    private AlertDialog openRateDialog() {
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((Toolbar) menu.findViewById(R.id.toolbar_main_menu)).getMenu().performIdentifierAction(R.id.actionRate, 0);
        // The dialog fragment is added through a posted transaction, so the main looper must idle
        // before the tag lookup below can find it.
        ShadowLooper.idleMainLooper();
        // Casting a missing fragment gives null, and getDialog then throws, so a menu item that
        // opens nothing fails here.
        return (AlertDialog) ((DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("RateDialog")).getDialog();
    }

    @Test
    public void confirmingStoresTheStarsAndOpensTheStorePage() {
        final AlertDialog dialog = openRateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        // The click's work is posted, so the looper is idled before reading the stored rating or
        // the started activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A delta of 0 demands exactly 4 stars, stored as a float.
        assertEquals(4f, AppsPrefs.getRating(app()), 0f);
        final Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorridor.dubainight", store.getDataString());
    }

    @Test
    public void withoutAMarketAppTheWebStorePageOpens() {
        final AlertDialog dialog = openRateDialog();
        // Registered after the dialog is open and before the click; the last assert then expects
        // this web address rather than the market one.
        onlyTheWebCanOpen("https://play.google.com/store/apps/details?id=com.dorridor.dubainight");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // No star chosen: 0, which reads as not rated yet.
        assertEquals(0f, AppsPrefs.getRating(app()), 0f);
        assertEquals("https://play.google.com/store/apps/details?id=com.dorridor.dubainight",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void theSecondButtonOnlyCloses() {
        final AlertDialog dialog = openRateDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // The bar was set to 5 before this click, so the asserts show that the negative button
        // discards the choice.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // Still 0 and nothing started: the negative button neither saves the stars nor opens a
        // store page.
        assertEquals(0f, AppsPrefs.getRating(app()), 0f);
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
