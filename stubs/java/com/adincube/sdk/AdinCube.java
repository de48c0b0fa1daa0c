package com.adincube.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdinCube ad SDK, which the registry does not serve: each call logs what it was
 * asked under the tag "AdinCube"; no ad is fetched or shown.
 */
public class AdinCube {

    /** Sets the app key. */
    public static void setAppKey(String appKey) {
        Log.i("AdinCube", "app key " + appKey);
    }

    /** Interstitials. */
    public static class Interstitial {

        public static void init(Activity activity) {
            Log.i("AdinCube", "interstitial prepared for " + activity.getClass().getSimpleName());
        }

        public static void show(Activity activity) {
            Log.i("AdinCube", "interstitial shown on " + activity.getClass().getSimpleName());
        }
    }

    /** Banners. */
    public static class Banner {

        public static void load(BannerView bannerView) {
            Log.i("AdinCube", "banner loaded" + (bannerView == null ? " with no view" : ""));
        }
    }
}
