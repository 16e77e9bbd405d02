// Stand-in for the Google Mobile Ads SDK, which is not served here. No ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Empty; the SDK initializes here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
