/*
 * Reads and writes two values in the app's private preference file. One is a float rating, which
 * reads 0 when never set. The other is a first-start flag, which reads true until setFTUE stores
 * false; resetFTUE stores true again. Each setter uses apply(), which updates memory at once and
 * writes to disk in the background, so an immediate read already sees the new value.
 */
package com.dorridor.dubainight.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsPrefs {

    public static void setRating(Context context, float rating) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(Constants.KEY_RATING, rating);
        editor.apply();
    }

    public static float getRating(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        return settings.getFloat(Constants.KEY_RATING, 0f);
    }


    public static void setFTUE(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(Constants.IS_FTUE_KEY, false);
        editor.apply();
    }


    /**
     * Sets the first-start flag back, so the next start asks for consent again.
     */
    public static void resetFTUE(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        settings.edit().putBoolean(Constants.IS_FTUE_KEY, true).apply();
    }


    public static boolean isFTUE(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // A missing key gives true, so a fresh install counts as a first start.
        return settings.getBoolean(Constants.IS_FTUE_KEY, true);
    }
}
