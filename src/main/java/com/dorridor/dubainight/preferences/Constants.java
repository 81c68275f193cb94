/*
 * Holds shared constants: store links (some completed by appending a package name), ad unit IDs,
 * the file name for shared images and the gallery row count. It also holds the preference keys,
 * which are package-private so only the preferences package can use them.
 */
package com.dorridor.dubainight.preferences;

public class Constants {

    public static final int NUM_LINES = 5;

    public static final String IMG_PREFIX = "img_";

    public static final String SHARE_JPG = "share.jpg";

    public static final String GP_MAIN_LINK = "market://details?id=";
    public static final String GP_ADDITIONAL_LINK = "https://play.google.com/store/apps/details?id=";

    public static final String GP_MORE_APPS_MAIN_LINK = "market://dev?id=0000000000000000000";
    public static final String GP_MORE_APPS_ADDITIONAL_LINK = "https://play.google.com/store/apps/dev?id=0000000000000000000";

    static final String PREFS = "Prefs";
    static final String KEY_RATING = "KeyRating";
    static final String IS_FTUE_KEY = "NEW_IS_FTUE_KEY";

    public static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String BANNER_ID = "ca-app-pub-0000000000000000/1111111111";


    public static final int WRITE_PERMISSION_CODE = 7;
}
