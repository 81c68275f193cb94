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

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;

import com.dorridor.dubainight.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    @Before
    public void forgetRoots() {
        forgetFileProviderRoots();
    }

    private static final String LINK = "https://play.google.com/store/apps/details?id=com.dorridor.dubainight";

    @Test
    public void sharingSavesTheImageAndSendsItThroughTheFileProvider() throws Exception {
        final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ((Toolbar) menu.findViewById(R.id.toolbar_main_menu)).getMenu().performIdentifierAction(R.id.actionShare, 0);

        final Intent chooser = waitForStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(menu.getString(R.string.share_text) + " " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));

        final Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.dorridor.dubainight.provider", image.getAuthority());
        assertSameColour(colourOf(0), decodeSharedFile().getPixel(0, 0));

        // The wait dialog has shown and is gone.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("WaitDialog"));
    }

    @Test
    public void anImageThatCannotBeDecodedIsSharedAsTextWithTheAppsName() throws Exception {
        final SuccessSettingActivity screen = Robolectric.buildActivity(SuccessSettingActivity.class,
                new Intent(app(), SuccessSettingActivity.class).putExtra("ImageCode", 42)).setup().get();
        ((Toolbar) screen.findViewById(R.id.toolbarSWS)).getMenu().performIdentifierAction(R.id.actionShare, 0);

        final Intent send = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(screen.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(screen.getString(R.string.share_text) + " " + LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(sharedFile().exists());
    }
}
