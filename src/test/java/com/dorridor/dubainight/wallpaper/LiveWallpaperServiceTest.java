/*
 * Checks the live wallpaper engine. On each surface change it fills the whole surface with the
 * background stored under "prefs_background". A double tap starts the double-tap splash, which
 * leads to the double-tap settings, and back from there opens ExitActivity. BitmapHolder gives the
 * engine a SurfaceHolder that draws into a 120×200 bitmap and counts posted frames. createEngine
 * builds the service's engine and calls onCreate before any surface or touch event reaches it.
 */
package com.dorridor.dubainight.wallpaper;

import static com.dorridor.dubainight.TestSupport.app;
import static com.dorridor.dubainight.TestSupport.colourOf;
import static com.dorridor.dubainight.TestSupport.wallpaperPrefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dorridor.dubainight.screens.ExitActivity;
import com.dorridor.dubainight.screens.SettingsActivityForDoubleTap;
import com.dorridor.dubainight.screens.SplashActivityForDoubleTap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {

    /** A surface that draws into a bitmap. */
    private static class BitmapHolder implements SurfaceHolder {
        /**
         * 120×200 matches the size passed to onSurfaceChanged and the points sampled by
         * assertFilledWith.
         */
        final Bitmap screen = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
        /**
         * Counts unlockCanvasAndPost calls, which is one per frame drawn.
         */
        int posted;

        /**
         * Every lock wraps the same bitmap, so each frame overwrites the last one.
         */
        public Canvas lockCanvas() { return new Canvas(screen); }
        /**
         * The dirty rect is ignored; the whole bitmap can be drawn.
         */
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { posted++; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
        public Surface getSurface() { return null; }
    }

    private static WallpaperService.Engine createEngine() {
        final WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        // The engine is created with its own holder before the tests send it surface or touch
        // events.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    private static void assertFilledWith(int colour, Bitmap screen) {
        // Samples the top-left, bottom-right, centre and bottom-left points, so a partial fill
        // fails.
        for (int[] p : new int[][]{{0, 0}, {119, 199}, {60, 100}, {0, 199}}) {
            assertEquals(colour, screen.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void drawsTheStoredBackgroundOverTheWholeSurfaceEachTimeItChanges() {
        final WallpaperService.Engine engine = createEngine();
        final BitmapHolder holder = new BitmapHolder();

        // With no stored value, the engine draws background 0.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200);
        assertFilledWith(colourOf(0), holder.screen);

        // After "3" is stored, the next surface change redraws with colour 3.
        wallpaperPrefs().edit().putString("prefs_background", "3").commit();
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200);
        assertFilledWith(colourOf(3), holder.screen);
        // Two surface changes give two posted frames, one per change.
        assertEquals(2, holder.posted);
    }

    @Test
    public void doubleTapOpensTheSettingsThroughTheirSplashAndBackLeadsToExit() {
        final WallpaperService.Engine engine = createEngine();
        // Two down-up taps at the same point, 150 ms apart and each lasting 50 ms, are read as a
        // double tap.
        final long t = android.os.SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 50, 50, 0));

        final Intent splashIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivityForDoubleTap.class.getName(), splashIntent.getComponent().getClassName());
        // The splash is started from outside an activity, which on Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((splashIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        final SplashActivityForDoubleTap splash =
                Robolectric.buildActivity(SplashActivityForDoubleTap.class, splashIntent).setup().get();
        // Ten simulated seconds let the double-tap splash finish and start the double-tap
        // settings.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        final Intent settingsIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(SettingsActivityForDoubleTap.class.getName(), settingsIntent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        final SettingsActivityForDoubleTap settings =
                Robolectric.buildActivity(SettingsActivityForDoubleTap.class, settingsIntent).setup().get();
        // Back from the double-tap settings starts ExitActivity.
        settings.onBackPressed();
        assertEquals(ExitActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
