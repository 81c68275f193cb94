/*
 * Checks the screen shown after a background is set, which success builds through setup with an
 * "ImageCode" extra. The screen shows that background's preview at half the display height. Its
 * more-apps button opens the developer page, or the web page when no market app can open it. It
 * offers the rate dialog only once per activity and only while no rating is stored, and back
 * closes it.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.colourOf;
import static com.dorridor.dubainight.TestSupport.onlyTheWebCanOpen;
import static com.dorridor.dubainight.TestSupport.waitForImageColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.preferences.AppsPrefs;
import com.dorridor.dubainight.preferences.Constants;
import com.dorridor.dubainight.utils.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuccessSettingActivityTest {

    /**
     * Returns the controller rather than the activity, so a test can drive pause and resume on the
     * same screen.
     */
    private static ActivityController<SuccessSettingActivity> success(int imageCode) {
        return Robolectric.buildActivity(SuccessSettingActivity.class,
                new Intent(app(), SuccessSettingActivity.class).putExtra("ImageCode", imageCode)).setup();
    }

    @Test
    public void showsTheImageAtHalfHeightAndMoreAppsOpensTheDevelopersPage() throws InterruptedException {
        final SuccessSettingActivity screen = success(5).get();

        final ImageView preview = screen.findViewById(R.id.imgPreviewSWS);
        // Integer division, so a display height of 1921 gives a preview height of 960.
        assertEquals(Image.getDisplayHeight(app()) / 2, preview.getLayoutParams().height);
        // The preview shows the background picked by the extra: colourOf(5) for code 5.
        assertEquals(colourOf(5), waitForImageColour(preview));

        screen.findViewById(R.id.btnMoreAppsSuccessSettingActivity).performClick();
        final Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Constants.GP_MORE_APPS_MAIN_LINK, store.getDataString());
    }

    @Test
    public void moreAppsFallsBackToTheWebWithoutAMarketApp() {
        final SuccessSettingActivity screen = success(5).get();
        // With only the web address resolvable, the click falls back from the main market link to
        // this one.
        onlyTheWebCanOpen(Constants.GP_MORE_APPS_ADDITIONAL_LINK);

        screen.findViewById(R.id.btnMoreAppsSuccessSettingActivity).performClick();
        assertEquals(Constants.GP_MORE_APPS_ADDITIONAL_LINK, shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void asksForARatingOnceAndOnlyWhileNoneIsStored() {
        final ActivityController<SuccessSettingActivity> controller = success(1);
        // The rate dialog is showing within 300 simulated milliseconds of start while no rating is
        // stored.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        final DialogFragment rate = (DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("RateDialog");
        assertTrue(rate.getDialog().isShowing());

        // After a dismiss, a pause and resume of the same activity does not offer the dialog
        // again.
        rate.dismiss();
        controller.pause().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("RateDialog"));

        // A stored rating of 3 is not 0, which reads as unrated, so a fresh screen offers no
        // dialog.
        AppsPrefs.setRating(app(), 3f);
        final SuccessSettingActivity rated = success(1).get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNull(rated.getSupportFragmentManager().findFragmentByTag("RateDialog"));
    }

    @Test
    public void backCloses() {
        final SuccessSettingActivity screen = success(1).get();
        // Back finishes this screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
