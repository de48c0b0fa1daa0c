package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdinCube ad SDK, which the registry does not serve: each call logs what it was
 * asked under the tag "AdinCube"; no ad is fetched or shown.
 */
public class a_2 {

    /** Sets the app key. */
    public static void a(String appKey) {
        Log.i("AdinCube", "app key " + appKey);
    }

    /** Interstitials. */
    public static class b_2 {

        public static void a(Activity activity) {
            Log.i("AdinCube", "interstitial prepared for " + activity.getClass().getSimpleName());
        }

        public static void b(Activity activity) {
            Log.i("AdinCube", "interstitial shown on " + activity.getClass().getSimpleName());
        }
    }

    /** Banners. */
    public static class a_3 {

        public static void a(BannerView bannerView) {
            Log.i("AdinCube", "banner loaded" + (bannerView == null ? " with no view" : ""));
        }
    }
}
