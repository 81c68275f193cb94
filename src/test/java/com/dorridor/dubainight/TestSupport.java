package com.dorridor.dubainight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dorridor.dubainight.ads.Ads;
import com.dorridor.dubainight.utils.Image;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * What the tests share: the network, the ads' state, the wallpaper prefs, and waits for the work
 * that the app does on other threads (sharing, Glide).
 */
public final class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host starts online. */
    public static void goOffline() {
        final ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Ads keeps static state across tests: a fresh loaded interstitial with no skips pending. */
    public static void resetAds() {
        Ads.createInterstitialAd(app());
        while (!Ads.isInterstitialAdAvailable()) Ads.decrementAdCounter();
    }

    /** No market app: only an activity for this web address can be started. */
    public static void onlyTheWebCanOpen(String url) {
        shadowOf(app()).checkActivities(true);
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    public static SharedPreferences wallpaperPrefs() {
        return app().getSharedPreferences("LiveWallpaperPrefs", Context.MODE_PRIVATE);
    }

    /** The colour of the solid placeholder img_N. */
    public static int colourOf(int index) {
        return BitmapFactory.decodeResource(app().getResources(), Image.getImageSRC(app(), index)).getPixel(0, 0);
    }

    /**
     * FileProvider keeps its roots in a static map, while each Robolectric test has its own
     * folders (robolectric issue 8773): forget the roots before a test that shares.
     */
    public static void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The file that a share with an image writes. */
    public static File sharedFile() {
        return new File(app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share.jpg");
    }

    public static Bitmap decodeSharedFile() throws IOException {
        final byte[] jpeg = Files.readAllBytes(sharedFile().toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Equal colours, give or take what JPEG changes. */
    public static void assertSameColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 4);
        }
    }

    public static Intent waitForStartedActivity() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            final Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        throw new AssertionError("no activity was started");
    }

    /** Waits for Glide to fill the view, then gives the colour at its centre. */
    public static int waitForImageColour(ImageView view) throws InterruptedException {
        for (int i = 0; i < 500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
