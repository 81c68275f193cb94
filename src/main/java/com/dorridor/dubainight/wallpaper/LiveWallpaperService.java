package com.dorridor.dubainight.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dorridor.dubainight.screens.SplashActivityForDoubleTap;
import com.dorridor.dubainight.utils.Image;

/**
 * The live wallpaper: draws the background stored under "prefs_background", so a new choice shows
 * the next time the wallpaper is seen. A double tap opens the settings through their splash.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    class LiveWallpaperEngine extends Engine {

        private GestureDetector gestureDetector;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            gestureDetector = new GestureDetector(LiveWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // A service has no task of its own, so the splash starts a new one.
                    final Intent intent = new Intent(LiveWallpaperService.this, SplashActivityForDoubleTap.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }
            });
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) draw(getSurfaceHolder());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        private void draw(SurfaceHolder holder) {
            final SharedPreferences prefs = getSharedPreferences("LiveWallpaperPrefs", MODE_PRIVATE);
            final int background = Integer.valueOf(prefs.getString("prefs_background", "0"));
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    Image.getImageSRC(LiveWallpaperService.this, background));

            // No canvas while the surface is not ready; the next surface change draws.
            final Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;

            try {
                // Scales the image to fill the whole surface, centred, cropping what overflows.
                final float scale = Math.max((float) canvas.getWidth() / bitmap.getWidth(),
                        (float) canvas.getHeight() / bitmap.getHeight());
                final int width = Math.round(bitmap.getWidth() * scale);
                final int height = Math.round(bitmap.getHeight() * scale);
                final int left = (canvas.getWidth() - width) / 2;
                final int top = (canvas.getHeight() - height) / 2;
                canvas.drawBitmap(bitmap, null, new Rect(left, top, left + width, top + height), null);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
