package com.dorridor.dubainight.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dorridor.dubainight.preferences.Constants;

/**
 * this class obtains images for a collection of background (live wallpaper)
 */
public class Image {

    /**
     * get the drawable id of an image named in form: img_#
     *
     * @param context: refers to the application's current state
     * @param i:       index of the image
     * @return int
     */
    public static int getImageSRC(Context context, int i) {
        String s = Constants.IMG_PREFIX + i;
        return context.getResources().getIdentifier(s, "drawable", context.getPackageName());
    }

    /**
     * get the height of the device screen
     *
     * @param context: refers to the application's current state
     * @return int
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }
}
