/*
 * Wraps the app's private SharedPreferences file "MinecraftSkins" to store an ads count, a token
 * version code and a favourites map. Each setter opens a fresh editor and commits before
 * returning. The favourites map is saved as a Gson JSON string and parsed back on read.
 */
package com.dradevik.minecraftskins.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class PreferenceStore {

    Context context;
    SharedPreferences prefs;
    /**
     * Replaced by every openEditor call, so only the most recent editor is held.
     */
    SharedPreferences.Editor editor;

    Gson gson = new Gson();

    /**
     * Constructor for PreferenceStore
     * @param context Context
     */
    public  PreferenceStore(Context context) {
        this.context = context;
        // 0: phone local storage
        // in case you use 1, the editor will be available for other apps too.
        prefs = this.context.getSharedPreferences("MinecraftSkins", 0);
    }

    /**
     *Open and edit the preferences
     */
    public void openEditor() {
        editor = prefs.edit();
    }

    public void setAdsCount(long val) {
        openEditor();
        editor.putLong("AdsCount", val);
        editor.commit();
    }

    public long getAdsCount() {
        // Returns 10 when no count has been stored yet.
        return prefs.getLong("AdsCount", 10);
    }

    public void setTokenVersionCode(int val) {
        openEditor();
        editor.putInt("TokenVersionCode", val);
        editor.commit();
    }

    public int getTokenVersionCode() {
        // Returns 1 when no code has been stored yet.
        return prefs.getInt("TokenVersionCode", 1);
    }

    public void setHashMapFavourite(HashMap<String, String> val) {
        openEditor();
        Gson gson = new Gson();
        Log.i("HashMapFavourite: ",""+ gson.toJson(val));
        editor.putString("HashMapFavourite", gson.toJson(val));
        editor.commit();
    }

    public HashMap<String, String> getHashMapFavourite() {
        HashMap<String, String> hM = new HashMap<>();
        // The fallback is the empty map's text "{}", so a missing entry parses to an empty map.
        String toSaveString = prefs.getString("HashMapFavourite", "" + hM);
        if (toSaveString == null) {
            new HashMap<>();
        }
        // A TypeToken is needed because the generic map type is erased at runtime.
        Type agetype = new TypeToken<HashMap<String, String>>() {}.getType();
        return gson.fromJson(toSaveString, agetype);
    }
}
