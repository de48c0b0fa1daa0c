/*
 * Application class built on multidex support that starts Crashlytics through Fabric as the
 * process is created.
 */
package com.dradevik.minecraftskins.application;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
