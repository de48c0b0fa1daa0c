/*
 * Base activity that supplies ad display and small shared helpers to the screens that extend it.
 * initAds must run first, and after the layout is set, because it creates the preference store and
 * finds the banner view that showBanner and showInterstitial read. Both show methods act only
 * while GlobalFlags.enabled is set and the stored ad count is under 800. The interstitial also
 * needs a connected network, which hasWifiOrMobile checks.
 */
package com.dradevik.minecraftskins;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.BannerView;
import com.google.android.gms.ads.MobileAds;
import com.dradevik.minecraftskins.application.MyApplication;
import com.dradevik.minecraftskins.util.GlobalFlags;
import com.dradevik.minecraftskins.util.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class AdBannerActivity extends AppCompatActivity {

    PreferenceStore preferences;
    MyApplication application;
    BannerView bannerView;

    /**
     * Must run before showBanner or showInterstitial, which read preferences and bannerView set here.
     */
    public  void initAds(){

        preferences = new PreferenceStore(this);

        application = (MyApplication) getApplication();

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
        // findViewById only finds the banner once setContentView has run, so initAds belongs after
        // it; otherwise bannerView stays null.
        bannerView = (BannerView) this.findViewById(R.id.bannerView);

        AdinCube.Interstitial.init(this);

    }


    public void showBanner(){
        if (GlobalFlags.enabled) {
            if (preferences.getAdsCount() < 800L) {
                AdinCube.Banner.load(bannerView);
            }
        }
    }

    public void showInterstitial(){
        if (GlobalFlags.enabled) {
            if (preferences.getAdsCount() < 800L) {
                if (hasWifiOrMobile()) {
                    AdinCube.Interstitial.show(AdBannerActivity.this);
                }
            }
        }
    }

    /**
     * Encodes twice: first the CP1252 bytes, then the UTF-8 bytes of that result. Base64.DEFAULT
     * wraps lines and ends with a newline, which the second pass encodes too, so "a" becomes
     * "YQ==\n" and then "WVE9PQo=\n". Returns an empty string if a charset is unsupported.
     */
    public String encodeBase64(String text) {
        String resultString = "";

        try {
            byte[] encoded = Base64.encode(text.getBytes("CP1252"), Base64.DEFAULT);
            resultString = new String(encoded, "CP1252");

            encoded = Base64.encode(resultString.getBytes("UTF-8"), Base64.DEFAULT);
            resultString = new String(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultString;
    }

    public static String removeMiddleChar(String str) {
        // Drops the character at index (length - 1) % 10, not the middle one. Length 15 gives
        // index 4, and length 25 gives index 4 as well. An empty string gives index -1, and
        // substring throws.
        int index = (str.length() - 1) % 10;
        return str.substring(0, index) + str.substring(index + 1, str.length());
    }

    /**
     * Sizes the buffer from available() and fills it with a single read; returns null when the
     * asset cannot be opened or read.
     */
    public byte[] readAssetBytes(String path) {
        try {
            AssetManager assets = getAssets();
            InputStream is = assets.open(path);
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.black_5));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(textView);
        textView.setTextColor(getResources().getColor(R.color.black));
        snackbar.show();
    }

    /**
     * Walks the view tree: a group recurses into each child, a text view gets the font, and other
     * views are left alone. A new Typeface is created from the asset for every text view reached.
     */
    public void setAllTypefaceMinecraftia(View text){
        if (text instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) text;
            if (vg.getChildCount() == 0) return;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setAllTypefaceMinecraftia(vg.getChildAt(i));
            }
            return;
        }
        if (text instanceof TextView) {
            ((TextView) text).setTypeface(Typeface.createFromAsset(getAssets(),"minecraftia.ttf"));
        }else if (text instanceof Button){
            ((Button) text).setTypeface(Typeface.createFromAsset(getAssets(),"minecraftia.ttf"));
        }
    }


    /**
     * Scans every network entry by type name and returns true if any WIFI or MOBILE entry is both
     * connected and available.
     */
    public boolean hasWifiOrMobile() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected() && ni.isAvailable())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected() && ni.isAvailable())
                    haveConnectedMobile = true;
        }
        Log.i("haveConnectedWifi",""+haveConnectedWifi);
        Log.i("haveConnectedMobile",""+haveConnectedMobile);
        return haveConnectedWifi || haveConnectedMobile;
    }

    public boolean isMinecraftInstalled() {
        // Compares each package name using matches, which requires the whole name to fit the
        // pattern, and stops at the first hit.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.matches("com.mojang.minecraftpe"))
                return true;
        }
        return false;
    }
}
