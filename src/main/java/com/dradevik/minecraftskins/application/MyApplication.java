package com.dradevik.minecraftskins.application;

import android.support.multidex.MultiDexApplication;

import com.c.a.a_2;

import io.a.a.a.c_2;

/**
 * Initialises the crash-reporting kit once per process, before any component starts.
 */
public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new a_2());
    }
}
