// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here: it keeps the app id
// that the app sets the ads up with, and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
