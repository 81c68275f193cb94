// Stand-in for the Google Mobile Ads SDK, which no reachable registry serves; not the real ad service.
// There is no ad network to start, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
