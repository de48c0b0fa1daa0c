package com.dradevik.minecraftskins.application;

import android.support.e.b_2;

import com.c.a.a_2;

import io.a.a.a.c_2;

/**
 * Initialises the crash-reporting kit once per process, before any component starts.
 */
public class MyApplication extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new a_2());
    }
}
