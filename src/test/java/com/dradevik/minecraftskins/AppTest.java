package com.dradevik.minecraftskins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.dradevik.minecraftskins.util.GlobalFlags;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the tests share, as the host gives it: a Wi-Fi network, the replacement backend as the
 * app's HTTP proxy, and a main looper loop with a time bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    HttpServer backend;

    @Before
    public void startHost() throws Exception {
        // Retrofit posts its callbacks to the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        MainActivity.launchCount = 1;
        GlobalFlags.enabled = true;
        network(true);
        backend(7, 10);
    }

    @After
    public void stopHost() {
        // A new Glide each test, since a load still running from the last test would hold its
        // requests, with its disk cache in this test's folder, and FileProvider's roots anew:
        // each test has its own storage.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setStaticField(DiskLruCacheWrapper.class, "wrapper", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        if (backend != null) {
            backend.stop(0);
        }
    }

    /** Restarts the backend with this latest version code and ad count. */
    void backend(int latestVersionCode, long adsCount) throws Exception {
        if (backend != null) {
            backend.stop(0);
        }
        backend = Backend.start(0, latestVersionCode, adsCount);
        String port = "" + backend.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + port);
    }

    /** Wi-Fi connected or not; the mobile network is off. */
    static void network(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (String name : new String[]{"WIFI", "MOBILE"}) {
            boolean on = connected && name.equals("WIFI");
            int type = name.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on);
            ReflectionHelpers.setField(info, "mTypeName", name);
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog still showing that holds this view, or null. */
    static Dialog dialogWith(int id) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                found = dialog;
            }
        }
        return found;
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Installs the game, with a launcher activity. */
    static ComponentName installGame() {
        ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(game, launcher);
        return game;
    }

    static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
