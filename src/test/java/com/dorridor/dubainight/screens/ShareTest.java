/*
 * Checks sharing across the app's screens. The main menu saves an image and sends it through the
 * file provider inside a chooser. An image code that cannot be decoded is shared as text with the
 * app's name and no stream, and no file is written. With external storage unavailable, every
 * screen shows one error toast and starts nothing. Native graphics mode lets the saved file be
 * decoded and its pixel compared with colourOf. ToastThatNeedsALooper throws when a toast is made
 * on a thread with no Looper, so the toast count rises only when the toast is made on a Looper
 * thread.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.forgetFileProviderRoots;
import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.assertSameColour;
import static com.dorridor.dubainight.TestSupport.colourOf;
import static com.dorridor.dubainight.TestSupport.decodeSharedFile;
import static com.dorridor.dubainight.TestSupport.sharedFile;
import static com.dorridor.dubainight.TestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorridor.dubainight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Before
    public void forgetRoots() {
        forgetFileProviderRoots();
    }

    /**
     * Web store address; each EXTRA_TEXT is share_text, a space, then this link.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.dorridor.dubainight";

    @Test
    public void sharingSavesTheImageAndSendsItThroughTheFileProvider() throws Exception {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((Toolbar) menu.findViewById(R.id.toolbar_main_menu)).getMenu().performIdentifierAction(R.id.actionShare, 0);

        // The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
        final Intent chooser = waitForStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(menu.getString(R.string.share_text) + " " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        // The image goes out as a content URI under the app's provider authority rather than as a
        // file path.
        final Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.dorridor.dubainight.provider", image.getAuthority());
        // The saved image's top-left pixel has background 0's colour.
        assertSameColour(colourOf(0), decodeSharedFile().getPixel(0, 0));

        // The wait dialog has shown and is gone.
        ShadowLooper.idleMainLooper();
        // After idling, the last dialog is hidden and the WaitDialog fragment has been removed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("WaitDialog"));
    }

    @Test
    public void anImageThatCannotBeDecodedIsSharedAsTextWithTheAppsName() throws Exception {
        // Code 42 yields no decodable image, so the share falls back to plain text.
        final SuccessSettingActivity screen = Robolectric.buildActivity(SuccessSettingActivity.class,
                new Intent(app(), SuccessSettingActivity.class).putExtra("ImageCode", 42)).setup().get();
        ((Toolbar) screen.findViewById(R.id.toolbarSWS)).getMenu().performIdentifierAction(R.id.actionShare, 0);

        final Intent send = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(screen.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(screen.getString(R.string.share_text) + " " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        // The text share carries no stream, and no file is written.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sharedFile().exists());
    }

    /** A Toast as on a device: made on a thread that has no Looper, it throws. */
    @Implements(Toast.class)
    public static class ToastThatNeedsALooper extends ShadowToast {
        @Implementation
        protected void __constructor__(Context context) {
            // Looper.myLooper is null on a thread that never called Looper.prepare; the main test
            // thread has one, so toasts made there still succeed.
            if (Looper.myLooper() == null) {
                throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
            }
        }
    }

    @Test
    @Config(shadows = ToastThatNeedsALooper.class)
    public void withoutStorageEveryScreenSaysSoInsteadOfSharing() throws InterruptedException {
        // "unknown" is not the mounted state, so no screen can save the image to share.
        ShadowEnvironment.setExternalStorageState("unknown");
        // Each row holds a screen and its toolbar id; 0 marks the settings screens, which reach
        // share through the preference list instead.
        final Object[][] screens = {
                {MainMenuActivity.class, R.id.toolbar_main_menu},
                {MainGalleryActivity.class, R.id.toolbarMA},
                {SuccessSettingActivity.class, R.id.toolbarSWS},
                {ExitActivity.class, R.id.toolbar_main_menu},
                {SettingsActivity.class, 0},
                {SettingsActivityForDoubleTap.class, 0}};

        for (Object[] screen : screens) {
            final Class<? extends AppCompatActivity> type = (Class<? extends AppCompatActivity>) screen[0];
            final AppCompatActivity activity = Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
            // The count is read before the tap, so the loop below waits for exactly one new toast.
            final int shown = ShadowToast.shownToastCount();
            if ((int) screen[1] == 0) {
                SettingsTest.tap(activity, "share");
            } else {
                ((Toolbar) activity.findViewById((int) screen[1])).getMenu().performIdentifierAction(R.id.actionShare, 0);
            }
            // Polls up to 500 times, idling and then sleeping 10 ms, which gives at most about
            // five seconds of real time; real sleeps let work on other threads post its toast to
            // the main looper.
            for (int i = 0; i < 500 && ShadowToast.shownToastCount() == shown; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            // The message names the screen's class, so a failure shows which row broke.
            assertEquals(type.getSimpleName(), shown + 1, ShadowToast.shownToastCount());
            assertEquals("An error occured, please try later", ShadowToast.getTextOfLatestToast());
            // Nothing was started, checked through the application's shadow.
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }
}
