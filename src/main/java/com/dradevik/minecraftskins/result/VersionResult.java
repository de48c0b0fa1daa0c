package com.dradevik.minecraftskins.result;

import com.dradevik.minecraftskins.model.Settings;

/**
 * The version check's answer, {"settings": {...}}, filled by Gson.
 */
public class VersionResult {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }
}
