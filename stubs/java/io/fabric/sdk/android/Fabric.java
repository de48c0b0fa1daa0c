package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash-reporting kit loader, which the registry does not serve: it logs the
 * kits it is asked to start and reports nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("CrashReporting", "started " + kit.getClass().getName());
        }
    }
}
