package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit that MyApplication hands to Fabric; it does nothing.
 */
public class Crashlytics {
}
