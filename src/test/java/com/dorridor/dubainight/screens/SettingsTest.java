/*
 * Drives each settings action on both settings activities, since every test loops its body over
 * SETTINGS. open builds an activity and idles it, tap clicks a preference row found by key, and
 * dialog fetches a shown DialogFragment's Dialog by tag. The tests cover the background picker
 * with its loading screen and interstitial, the dialogs and links behind the other preferences,
 * restoring defaults, and withdrawing consent so that the splash asks again. Stored values are
 * seeded through wallpaperPrefs before open, so each screen starts from them.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.forgetFileProviderRoots;
import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.resetAds;
import static com.dorridor.dubainight.TestSupport.waitForStartedActivity;
import static com.dorridor.dubainight.TestSupport.wallpaperPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.preferences.AppsPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Each settings action runs on both settings screens: from the app's menus and from the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before each test method, ahead of any activity being built.
     */
    @Before
    public void forgetRoots() {
        forgetFileProviderRoots();
    }

    /**
     * Each test runs its body once per entry, so a change must keep both screens passing, and
     * state such as the seeded background is set again inside the loop.
     */
    private static final List<Class<? extends AppCompatActivity>> SETTINGS =
            Arrays.asList(SettingsActivity.class, SettingsActivityForDoubleTap.class);

    /**
     * Idling after setup lets work posted during creation finish, so the preference list and its
     * views exist before tap looks them up.
     */
    private static AppCompatActivity open(Class<? extends AppCompatActivity> type) {
        final AppCompatActivity settings = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the preference with this key in the settings list. */
    static void tap(AppCompatActivity settings, String key) {
        // The preferences sit in a framework android.preference fragment, so it is found through
        // getFragmentManager rather than the support manager.
        final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.frame_layout_preferences_container);
        final PreferenceScreen screen = fragment.getPreferenceScreen();
        final ListView list = fragment.getView().findViewById(android.R.id.list);
        // Row i of the ListView is taken to be top-level preference i. A key that matches nothing
        // clicks nothing, and every top-level preference needs a non-null key for the equals call.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (screen.getPreference(i).getKey().equals(key)) list.performItemClick(null, i, i);
        }
        // Click handlers post fragment transactions, so idling lets a dialog opened by the tap be
        // found by tag at once.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the Dialog of the support DialogFragment with this tag. A tag that is not present
     * makes the cast give null and getDialog throw.
     */
    private static Dialog dialog(AppCompatActivity settings, String tag) {
        return ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void pickingABackgroundStoresItAndShowsTheInterstitialAfterTheLoadingScreen() {
        for (Class<? extends AppCompatActivity> type : SETTINGS) {
            // The value is seeded before open, so the list below opens with row 2 checked.
            wallpaperPrefs().edit().putString("prefs_background", "2").commit();
            final AppCompatActivity settings = open(type);
            resetAds();

            tap(settings, "background");
            final Dialog list = dialog(settings, "BackgroundsListDialog");
            final RecyclerView rows = list.findViewById(R.id.rv_backgrounds);
            // The list has one row per entry of R.array.backgrounds.
            assertEquals(settings.getResources().getStringArray(R.array.backgrounds).length,
                    rows.getAdapter().getItemCount());
            // Position 2 matches the seeded value "2".
            final RecyclerView.ViewHolder current = rows.findViewHolderForAdapterPosition(2);
            assertTrue(((RadioButton) current.itemView.findViewById(R.id.radioBtnBLR)).isChecked());
            // A row that is bound again, as on a scroll, shows the checked state of its new place.
            rows.getAdapter().bindViewHolder(current, 5);
            assertFalse(((RadioButton) current.itemView.findViewById(R.id.radioBtnBLR)).isChecked());
            // Binding the row back to position 2 leaves the list as it was shown before row 4 is
            // clicked.
            rows.getAdapter().bindViewHolder(current, 2);

            // Clicking row 4's layout stores its position as the string "4" and closes the list.
            rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.rLayBLR).performClick();
            assertEquals("4", wallpaperPrefs().getString("prefs_background", null));
            assertFalse(list.isShowing());

            // While the loading screen shows, back is swallowed: the activity keeps running and
            // starts nothing.
            final View loading = settings.findViewById(R.id.preferencesLoadingScreen);
            assertEquals(View.VISIBLE, loading.getVisibility());
            settings.onBackPressed();
            assertFalse(settings.isFinishing());
            assertNull(shadowOf(settings).getNextStartedActivity());

            // After one simulated second the loading screen is gone and no interstitial is left
            // available.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(View.GONE, loading.getVisibility());
            assertFalse(Ads.isInterstitialAdAvailable());
        }
    }

    @Test
    public void everyOtherPreferenceReachesItsAction() throws InterruptedException {
        for (Class<? extends AppCompatActivity> type : SETTINGS) {
            final AppCompatActivity settings = open(type);

            // The dialogs open one over another, and each is checked through its own tag.
            tap(settings, "rate");
            assertTrue(dialog(settings, "RateDialog").isShowing());
            tap(settings, "licence");
            assertTrue(dialog(settings, "LicenceDialog").isShowing());
            tap(settings, "withdraw_consent");
            assertTrue(dialog(settings, "GDPR_Dlg").isShowing());

            // Each link preference starts an activity whose data is the expected address, fetched
            // in turn with waitForStartedActivity.
            tap(settings, "more_wallpapers");
            assertEquals("market://dev?id=0000000000000000000", waitForStartedActivity().getDataString());
            tap(settings, "privacy_policy");
            assertEquals(settings.getString(R.string.privacy_policy_link), waitForStartedActivity().getDataString());
            tap(settings, "terms_of_services");
            assertEquals(settings.getString(R.string.terms_of_services_link), waitForStartedActivity().getDataString());

            // Share starts an activity whose EXTRA_INTENT holds the send intent, which carries an
            // image type.
            tap(settings, "share");
            final Intent send = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", send.getType());
        }
    }

    @Test
    public void restoreDefaultsPutsTheBackgroundBackOnlyOnOk() {
        for (Class<? extends AppCompatActivity> type : SETTINGS) {
            // "6" is seeded so the two outcomes can be told apart: it stays "6" after cancelling
            // and becomes "0" after OK.
            wallpaperPrefs().edit().putString("prefs_background", "6").commit();
            final AppCompatActivity settings = open(type);

            // The negative button must leave the stored background alone.
            tap(settings, "restore_defaults");
            ((AlertDialog) dialog(settings, "RestoreSettingsDialog")).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("6", wallpaperPrefs().getString("prefs_background", null));

            // The dialog is opened again because the negative click closed the first one; the
            // positive button writes the default "0".
            tap(settings, "restore_defaults");
            ((AlertDialog) dialog(settings, "RestoreSettingsDialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("0", wallpaperPrefs().getString("prefs_background", null));
        }
    }

    @Test
    public void withdrawingConsentAsksForItAgainAtTheNextStart() {
        for (Class<? extends AppCompatActivity> type : SETTINGS) {
            // Marks the first start as done, so a later splash would skip the consent dialog
            // unless the withdrawal below brings it back.
            AppsPrefs.setFTUE(app());
            final AppCompatActivity settings = open(type);

            tap(settings, "withdraw_consent");
            final Dialog consent = dialog(settings, "GDPR_Dlg");
            // The container toggles the check box and enables OK, as SplashActivityTest shows; OK
            // then closes the dialog.
            consent.findViewById(R.id.container_check_box_withdraw_consent).performClick();
            consent.findViewById(R.id.button_ok_withdraw_consent).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(consent.isShowing());

            // A new splash, run for ten simulated seconds, shows the consent dialog again,
            // recognised by its OK button id.
            Robolectric.buildActivity(SplashActivity.class).setup();
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            final Dialog asked = ShadowDialog.getLatestDialog();
            assertTrue(asked.isShowing());
            assertTrue(asked.findViewById(R.id.button_ok_withdraw_consent) != null);
        }
    }
}
