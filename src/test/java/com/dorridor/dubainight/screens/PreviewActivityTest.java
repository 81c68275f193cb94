/*
 * Robolectric tests that open the preview from a real gallery tap on image 3. They check the shown
 * colour, the stored background, the picker intent, and that SuccessSettingActivity opens only
 * after an OK result. They also check the file that share writes.
 */
package com.dorridor.dubainight.screens;

import static com.dorridor.dubainight.TestSupport.forgetFileProviderRoots;
import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.assertSameColour;
import static com.dorridor.dubainight.TestSupport.sharedFile;
import static com.dorridor.dubainight.TestSupport.colourOf;
import static com.dorridor.dubainight.TestSupport.decodeSharedFile;
import static com.dorridor.dubainight.TestSupport.waitForImageColour;
import static com.dorridor.dubainight.TestSupport.waitForStartedActivity;
import static com.dorridor.dubainight.TestSupport.wallpaperPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.wallpaper.LiveWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * A tall screen lays out every gallery row, and NATIVE graphics give real pixel colours for the
 * comparisons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * FileProvider caches its roots statically, so they are cleared before each test to let
     * sharing resolve this test's folders.
     */
    @Before
    public void forgetRoots() {
        forgetFileProviderRoots();
    }

    /** Gallery: the right image of the second row. */
    private PreviewActivity openPreviewOfImage3() {
        final MainGalleryActivity gallery = Robolectric.buildActivity(MainGalleryActivity.class).setup().get();
        final RecyclerView rows = gallery.findViewById(R.id.rv_images);
        // Row 1, right side: 1 * 2 + 1 = 3.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgRight).performClick();
        // The gallery's own intent is reused, so the extras are exactly the ones the tap produced.
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(gallery).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void setStoresTheImageAndOpensThePickerThenTheSuccessScreen() throws InterruptedException {
        final PreviewActivity preview = openPreviewOfImage3();
        assertEquals(colourOf(3), waitForImageColour(preview.findViewById(R.id.imgPreviewPA)));

        preview.findViewById(R.id.btnSetPF).performClick();

        // Stored as the string "3", the form the wallpaper service parses.
        assertEquals("3", wallpaperPrefs().getString("prefs_background", null));
        // The picker intent is popped from the for-result queue.
        final Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app(), LiveWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // startActivityForResult also records the intent on the plain started list. Popping it
        // here leaves the success intent as the next entry.
        assertEquals(picker, shadowOf(preview).getNextStartedActivity());

        // Delivers the result to PreviewActivity.onActivityResult with the picker's request code.
        shadowOf(preview).receiveResult(picker, Activity.RESULT_OK, null);
        final Intent success = shadowOf(preview).getNextStartedActivity();
        assertEquals(SuccessSettingActivity.class.getName(), success.getComponent().getClassName());
        // SuccessSettingActivity receives the same index that was stored.
        assertEquals(3, success.getIntExtra("ImageCode", -1));
    }

    @Test
    public void aCancelledPickerOpensNothing() {
        final PreviewActivity preview = openPreviewOfImage3();
        preview.findViewById(R.id.btnSetPF).performClick();
        final Intent picker = shadowOf(preview).getNextStartedActivityForResult().intent;

        assertEquals(picker, shadowOf(preview).getNextStartedActivity());

        shadowOf(preview).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // After a cancel, nothing besides the picker was started.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void shareSendsThePreviewedImage() throws Exception {
        final PreviewActivity preview = openPreviewOfImage3();
        // The share work runs off the main thread, so the started activity is polled for rather
        // than read at once.
        preview.findViewById(R.id.btnShareImgPF).performClick();

        // The started intent is a chooser that carries the real send intent as its EXTRA_INTENT.
        final Intent send = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the file name is compared, since the content URI handed out by FileProvider differs
        // from a plain file URI.
        assertEquals(Uri.fromFile(sharedFile()).getLastPathSegment(),
                ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // assertSameColour allows each channel to drift by up to 4, which absorbs JPEG changes at
        // pixel (10, 10).
        assertSameColour(colourOf(3), decodeSharedFile().getPixel(10, 10));
    }
}
