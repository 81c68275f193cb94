/*
 * Shows one gallery image and lets PWFragment's buttons act on it. The gallery's row and side
 * extras are folded into one image index, imgCode. Glide loads that index into the preview view,
 * and both setWallpaperActivity and shareImage use it. Setting stores the index, opens the system
 * live-wallpaper picker for LiveWallpaperService, and opens SuccessSettingActivity only when the
 * picker reports OK.
 */
package com.dorridor.dubainight.screens;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorridor.dubainight.R;
import com.dorridor.dubainight.utils.Image;
import com.dorridor.dubainight.wallpaper.LiveWallpaperService;
import com.bumptech.glide.Glide;

/**
 * Shows the image picked in the gallery beside PWFragment, whose buttons share it or set it as
 * the live wallpaper.
 */
public class PreviewActivity extends AppCompatActivity implements PWFListener {

    /**
     * Lets onActivityResult tell the picker's result apart from any other.
     */
    private static final int SET_WALLPAPER_REQUEST_CODE = 1;

    /**
     * Derived once in onCreate from the launch intent and read later by the fragment callbacks.
     */
    private int imgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        final Intent intent = getIntent();
        // Row r of the gallery holds image 2r on the left (0) and image 2r + 1 on the right (1).
        imgCode = intent.getIntExtra("ImagePosition", 0) * 2 + intent.getIntExtra("ImageRightOrLeft", 0);

        // For example, ImagePosition 1 with ImageRightOrLeft 1 gives 1 * 2 + 1 = 3, and that index
        // chooses the image resource.
        Glide.with(this)
                .load(Image.getImageSRC(getApplicationContext(), imgCode))
                .centerCrop()
                .into((ImageView) findViewById(R.id.imgPreviewPA));

        getSupportFragmentManager().beginTransaction()
                .add(R.id.containerPA, new PWFragment())
                .commit();
    }

    @Override
    public void setWallpaperActivity() {
        final SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                "LiveWallpaperPrefs", Context.MODE_PRIVATE).edit();
        // Stored as a string because LiveWallpaperService parses it with Integer.valueOf. It is
        // written before the picker opens, so the service draws the new image once it is chosen.
        editor.putString("prefs_background", String.valueOf(imgCode)).apply();

        final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, LiveWallpaperService.class));
        startActivityForResult(intent, SET_WALLPAPER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker opens nothing, but the index stored above stays in the prefs.
        if (requestCode == SET_WALLPAPER_REQUEST_CODE && resultCode == RESULT_OK) {
            final Intent intent = new Intent(this, SuccessSettingActivity.class);
            intent.putExtra("ImageCode", imgCode);
            startActivity(intent);
        }
    }

    @Override
    public void shareImage() {
        // Uses the share task nested in SuccessSettingActivity with this activity's index, showing
        // a WaitDialog while it runs.
        new SuccessSettingActivity.ShareImageTask(this, new WaitDialog(), imgCode).execute();
    }
}
