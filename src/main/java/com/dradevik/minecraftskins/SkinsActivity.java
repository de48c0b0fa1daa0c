/*
 * Browses a fixed catalog of character skins one at a time: it shows each skin on a 3D model and
 * lets the user mark it as a favourite, preview it full screen, save it to the gallery, share it,
 * or export it to the game. onCreate turns the catalog JSON into two parallel lists, skinNames and
 * skinCategories, and currentIndex points into both. loadSkin fetches the image for currentIndex
 * and hands it to showSkin, which stores skinBitmap, the bitmap that every save, share, preview
 * and export action reads. Each action that writes to storage first checks the write permission;
 * if it is missing, the action requests it with its own code and stops, and
 * onRequestPermissionsResult repeats that action once the permission is granted. While the screen
 * is resumed, a connectivity receiver reloads the current skin whenever the network is available.
 */
package com.dradevik.minecraftskins;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dradevik.minecraftskins.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.minecraftskins.minecraftskinrender.SkinImageUtils;
import com.dradevik.minecraftskins.minecraftskinrender.SkinRenderer;
import com.dradevik.minecraftskins.util.ImageEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;
import org.json.JSONException;

public class SkinsActivity extends AdBannerActivity {

    private SkinGLSurfaceView skinView;
    private SkinRenderer skinRenderer;
    private ProgressBar progressBar;
    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView backButton;
    private TextView skinNameText;
    private TextView categoryText;
    private ImageView previewButton;
    private ImageView favouriteButton;
    private FancyButton shareButton;
    private FancyButton downloadButton;
    private FancyButton exportButton;
    private FancyButton exportPeButton;
    /**
     * Each action that needs storage has its own request code, so onRequestPermissionsResult knows
     * which action to repeat; they are constants because they serve as switch case labels.
     */
    private final int downloadRequestCode = 123;
    private final int exportRequestCode = 456;
    private final int shareRequestCode = 789;
    private RelativeLayout mainLayout;
    /**
     * Stays null until the first image arrives, and actions skip or show a wait message while it
     * is null. loadSkin does not clear it, so during a new load it still holds the previous skin.
     */
    private Bitmap skinBitmap = null;
    /**
     * Index into both skinNames and skinCategories; it is saved under "current" so it survives
     * recreation.
     */
    private int currentIndex = 0;
    /**
     * skinNames and skinCategories are parallel and always grow together, so entry i of one
     * belongs to entry i of the other.
     */
    ArrayList<String> skinNames = new ArrayList<>();
    ArrayList<String> skinCategories = new ArrayList<>();
    /**
     * Position i in this list names the category of the i-th inner array of the catalog JSON, so
     * the order matters.
     */
    ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Maps skin name to category name. It is keyed by name only, so two skins with the same name
     * in different categories share one entry.
     */
    private HashMap<String, String> favourites;
    private Dialog progressDialog;
    /**
     * Path of the game's data folder on external storage, fixed when the activity object is
     * constructed.
     */
    private final String gamesDirectory = Environment.getExternalStorageDirectory() + "/games/com.mojang/";
    private Dialog internetDialog;

    /**
     * Created at the end of onCreate, which always runs before onResume registers it.
     */
    private SkinsActivity.ConnectivityReceiver connectivityReceiver = null;

    private IntentFilter intentFilter = null;

    /**
     * Guards against registering twice or unregistering a receiver that is not registered, either
     * of which the platform rejects.
     */
    private Boolean receiverRegistered = false;

    /**
     * Called by prev, next, favourite and preview, so each of these interactions counts toward the
     * next interstitial.
     */
    public void recordSkinView(){
        Log.i("counter", "" + MainActivity.launchCount);
        // An interstitial is shown when the counter is a multiple of the ad interval. The counter
        // is then reset to 0 and immediately raised to 1, so the next ad comes an interval later.
        // An interval of 0 throws ArithmeticException.
        if (MainActivity.launchCount % preferences.getAdsCount() == 0) {
            showInterstitial();
            MainActivity.launchCount = 0;
        }
        MainActivity.launchCount += 1;
    }


    @Override
    protected void onResume() {
        super.onResume();


        try
        {
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the
            // current state at once, and when online the current skin is reloaded on every resume.
            if (!receiverRegistered)
            {
                registerReceiver(connectivityReceiver, intentFilter);
                receiverRegistered = true;
            }
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
            // Unregistering here pairs with onResume, so no reloads are triggered while the screen
            // is not visible. Any failure is swallowed.
            if (receiverRegistered)
            {
                unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        }
        catch (Exception ex)
        {

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        // Read back in onCreate so the same skin reappears after rotation.
        outState.putInt("current", currentIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skins);
        initAds();
        showBanner();

        View view = getWindow().getDecorView().findViewById(android.R.id.content);
        // Applies the custom font to every text view in the content tree.
        setAllTypefaceMinecraftia(view);

        findViews();
        // Must be loaded before the first loadSkin call, which reads it to choose the heart icon.
        favourites = preferences.getHashMapFavourite();
        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);

        // The renderer starts with a skin from a raw resource until a downloaded bitmap replaces
        // it.
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        // An 8-bit RGBA surface with a 16-bit depth buffer, made translucent and drawn on top, so
        // the model appears over the layout with a transparent background.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinView.setZOrderOnTop(true);
        skinView.attachRenderer(skinRenderer, this.getResources().getDisplayMetrics().density);
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.model.setAnimating(true);

        // The GL view is made square, with a side of 0.6 times the display height, and centred;
        // for example, a 1920-pixel-tall display gives a 1152 x 1152 view.
        Display display = ((WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int y = size.y;
        skinView.setLayoutParams(new RelativeLayout.LayoutParams((int) Math.round(0.6 * y), (int) Math.round(0.6 * y)));
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) skinView.getLayoutParams();
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        skinView.setLayoutParams(relativeParams);

        // These 44 names are matched by position to the outer arrays of the catalog JSON, so
        // adding, removing or reordering one shifts every category after it.
        categoryNames.add("1st Birthday Skin Pack");
        categoryNames.add("2nd Birthday Skin Pack");
        categoryNames.add("3rd Birthday Skin Pack");
        categoryNames.add("4th Birthday Skin Pack");
        categoryNames.add("Battle Beasts 1");
        categoryNames.add("Battle Beasts 2");
        categoryNames.add("Biome Settlers Pack 1");
        categoryNames.add("Biome Settlers Pack 2");
        categoryNames.add("Campfire Tales");
        categoryNames.add("Chinese Mythology Skin Pack");
        categoryNames.add("City Folk");
        categoryNames.add("Default Skins");
        categoryNames.add("Doctor Who Skin Pack 1");
        categoryNames.add("Doctor Who Skin Pack 2");
        categoryNames.add("Fallout Skin Pack");
        categoryNames.add("Fantasy");
        categoryNames.add("Festive Mash Up Skin Pack");
        categoryNames.add("Festive Mash up 2016 Skin Pack");
        categoryNames.add("Festive Skin Pack");
        categoryNames.add("Gaming");
        categoryNames.add("Greek Mythology Skin Pack");
        categoryNames.add("Halloween Charity Skin Pack");
        categoryNames.add("Halloween Costumes");
        categoryNames.add("Halloween Mash Up Skin Pack");
        categoryNames.add("Halo Skin Pack");
        categoryNames.add("Holiday Skin Pack 2015");
        categoryNames.add("Journey to the West");
        categoryNames.add("Marvel Avengers Skin Pack");
        categoryNames.add("Marvel Guardians of the Galaxy Skin Pack");
        categoryNames.add("Marvel Spider Man Skin Pack");
        categoryNames.add("Mass Effect Skin Pack");
        categoryNames.add("Minecon 2016");
        categoryNames.add("Mob");
        categoryNames.add("Movies");
        categoryNames.add("Other");
        categoryNames.add("Redstone Specialists");
        categoryNames.add("Skin Pack 1");
        categoryNames.add("Story Mode Skin Pack");
        categoryNames.add("Summer of Arcade Skin Pack");
        categoryNames.add("TV");
        categoryNames.add("Town Folk");
        categoryNames.add("Villains");
        categoryNames.add("Warrior");
        categoryNames.add("Wwe");

        try {
            String jsonStr=loadSkinCatalog();
            JSONArray data=new JSONArray(jsonStr);
            // Walks one outer array per category name. Extra arrays in the JSON are ignored, and
            // too few raise a JSONException. For [["a","b"],["c"],...] the lists become a, b, c
            // with categories first, first, second.
            for (int i=0;i<categoryNames.size();i++)
            {
                JSONArray d1=data.getJSONArray(i);
                for(int j=0;j<d1.length();j++){
                    skinNames.add(d1.getString(j));
                    skinCategories.add(categoryNames.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (savedInstanceState != null) {
            // After recreation, the saved index takes priority over the launch extra.
            currentIndex = savedInstanceState.getInt("current", 0);
        }
        else
        {
            // The "position" extra is a category index (default 0). indexOf finds the first skin
            // of that category, or -1 when no skin carries it.
            currentIndex = skinCategories.indexOf(categoryNames.get(getIntent().getIntExtra("position", 0)));
        }

        // When offline, nothing is loaded and a dismissable notice is shown. ConnectivityReceiver
        // loads the skin and closes this dialog once a network appears.
        if (!hasWifiOrMobile()) {
            internetDialog=new Dialog(this);
            internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            internetDialog.setContentView(R.layout.dialog_internet_availability);
            View view1 = internetDialog.getWindow().getDecorView().findViewById(android.R.id.content);
            setAllTypefaceMinecraftia(view1);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = internetDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            internetDialog.setCancelable(true);
            internetDialog.setCanceledOnTouchOutside(true);
            internetDialog.show();

        } else {
            loadSkin(currentIndex);
            skinNameText.setText("" + skinNames.get(currentIndex));
            categoryText.setText("" + skinCategories.get(currentIndex));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        // Moving back from index 0 wraps to the last skin. Labels update immediately, while the
        // image arrives asynchronously.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWifiOrMobile()) {
                    recordSkinView();
                    currentIndex -= 1;
                    if (currentIndex < 0) {
                        currentIndex = skinNames.size() - 1;
                    }
                    skinNameText.setText("" + skinNames.get(currentIndex));
                    categoryText.setText("" + skinCategories.get(currentIndex));
                    loadSkin(currentIndex);
                } else {
                    showSnackbar(mainLayout,getString(R.string.no_internet_connection));
                }


            }
        });

        // Moving forward past the last skin wraps to index 0.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWifiOrMobile()) {
                    recordSkinView();
                    currentIndex += 1;
                    if (currentIndex >= skinNames.size()) {
                        currentIndex = 0;
                    }
                    skinNameText.setText("" + skinNames.get(currentIndex));
                    categoryText.setText("" + skinCategories.get(currentIndex));
                    loadSkin(currentIndex);
                } else {
                    showSnackbar(mainLayout,getString(R.string.no_internet_connection));
                }

            }
        });


        // Outer catch takes Throwable, so errors as well as exceptions from the permission request
        // are only logged.
        exportPeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int permissionCheck = ContextCompat.checkSelfPermission(SkinsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // Without permission, the request is made and this click ends; the
                    // exportRequestCode branch of onRequestPermissionsResult runs the same export
                    // when access is granted.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, exportRequestCode);
                        return;
                    }
                    try {
                        if (skinBitmap != null) {
                            if (!isMinecraftInstalled()) {
                                showSnackbar(mainLayout,getString(R.string.no_game_found_please_download_minecraft_pe));
                            } else {
                                // Creates the game's skin folder when it is missing. The file name
                                // is fixed, so each export replaces the previous one.
                                File gameDir = new File(gamesDirectory);
                                File peDirectory = new File(gameDir, "minecraftpe/");
                                if (!peDirectory.exists() || !peDirectory.isDirectory()) {
                                    peDirectory.mkdirs();
                                }
                                File imageFile = new File(peDirectory, "/custom.png");
                                FileOutputStream fos = new FileOutputStream(imageFile);
                                skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                fos.flush();
                                fos.close();
                                showSnackbar(mainLayout,getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));
                                showSavedDialog();
                                // An interstitial follows every successful export, independent of
                                // the recordSkinView counter.
                                showInterstitial();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        showSnackbar(mainLayout,getString(R.string.something_went_wrong));
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs no storage permission, since nothing is written locally; it opens a web
                // page whose query carries the category/name path passed through encodeBase64.
                if (hasWifiOrMobile()) {
                    try {
                        String url = "https://www.minecraft.net/profile/skin/remote?url=http://www.content-host.example/skinsforminecraft/TEjkfjgnSkinspro.php/" + encodeBase64(skinCategories.get(currentIndex)+"/"+skinNames.get(currentIndex));
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } catch (Exception ex) {
                        // Reached, for example, when no app can handle the VIEW intent.
                        showSnackbar(mainLayout,getString(R.string.action_not_found));
                    }
                } else {
                    showSnackbar(mainLayout,getString(R.string.no_internet_connection));
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onClick(View v) {
                try {
                    int permissionCheck = ContextCompat.checkSelfPermission(SkinsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadRequestCode);
                        return;
                    }
                    if (skinBitmap != null) {
                        // Saving happens in a background task, which has its own copy of the
                        // bitmap reference and of the name at click time.
                        new SaveSkinTask(SkinsActivity.this, skinNames.get(currentIndex), skinBitmap).execute("");
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int permissionCheck = ContextCompat.checkSelfPermission(SkinsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shareRequestCode);
                        return;
                    }
                    // The shared file is produced by saveSkinToGallery, so sharing also leaves a
                    // copy in the gallery folder.
                    if (skinBitmap != null) {
                        // saveSkinToGallery returns null when writing the file failed.
                        File skinFile = saveSkinToGallery(skinBitmap, skinNames.get(currentIndex),mainLayout);
                        if (skinFile != null) {
                            // FileProvider turns the file into a content Uri that the receiving
                            // app can read. The authority must match the provider declared for the
                            // app, and a file outside its configured paths makes getUriForFile
                            // throw.
                            Uri skinUri = FileProvider.getUriForFile(SkinsActivity.this, "com.dradevik.minecraftskins.fileprovider", skinFile);
                            Intent share = new Intent(Intent.ACTION_SEND);

                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                            share.putExtra(Intent.EXTRA_STREAM, skinUri);
                            startActivity(Intent.createChooser(share, "Share using"));
                            showInterstitial();
                        } else {
                            showSnackbar(mainLayout,getString(R.string.something_went_wrong));
                        }
                    } else {
                        showSnackbar(mainLayout,getString(R.string.please_wait));
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordSkinView();
                String currentName = skinNames.get(currentIndex);
                String currentCategory = skinCategories.get(currentIndex);
                // Toggles membership, writes the whole map back to preferences each time, and
                // swaps the heart icon to match.
                if (favourites.containsKey(currentName)) {

                    favourites.remove(currentName);
                    preferences.setHashMapFavourite(favourites);
                    favouriteButton.setImageResource(R.drawable.ic_heart);

                } else {
                    favourites.put(currentName, currentCategory);
                    preferences.setHashMapFavourite(favourites);
                    favouriteButton.setImageResource(R.drawable.ic_heart_fill);
                }
            }
        });
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    recordSkinView();
                    if (skinBitmap != null) {
                        Intent fullSkinIntent = new Intent(SkinsActivity.this, FullSkinActivity.class);
                        // The bitmap travels as an encoded string extra. "check_type_skin" is true
                        // for skins that isSlimSkin rejects and false for slim ones.
                        fullSkinIntent.putExtra("full_skin_key", ImageEncoder.encode(skinBitmap));
                        if (SkinImageUtils.isSlimSkin(skinBitmap)) {
                            fullSkinIntent.putExtra("check_type_skin", false);
                        } else {
                            fullSkinIntent.putExtra("check_type_skin", true);
                        }

                        SkinsActivity.this.startActivity(fullSkinIntent);
                    }
                } catch (Exception ex) {
                    // loadSkin only starts an asynchronous load, so the retry below uses whatever
                    // skinBitmap holds at this moment.
                    loadSkin(currentIndex);
                    if (skinBitmap == null) return;
                    Intent fullSkinIntent = new Intent(SkinsActivity.this, FullSkinActivity.class);
                    fullSkinIntent.putExtra("full_skin_key", ImageEncoder.encode(skinBitmap));
                    if (SkinImageUtils.isSlimSkin(skinBitmap)) {
                        fullSkinIntent.putExtra("check_type_skin", false);
                    } else {
                        fullSkinIntent.putExtra("check_type_skin", true);
                    }

                    SkinsActivity.this.startActivity(fullSkinIntent);
                }
            }
        });


        // Created last in onCreate; onResume registers it with this filter.
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new SkinsActivity.ConnectivityReceiver();
    }

    // Reads the three catalog parts from assets, cleans each one and decodes the joined Base64 JSON.
    public String loadSkinCatalog()
    {
        byte[] buffer = null;
        try {
            buffer = readAssetBytes("JXd2U1My6ybm65fLCJXd2");
            String json1 = new String(buffer, "UTF-8");
            buffer= readAssetBytes("JXd2U1My5wbmciLCJXd2");
            String json2 = new String(buffer, "UTF-8");
            buffer = readAssetBytes("JXd2U1My4wbmcertertJXd2");
            String json3 = new String(buffer, "UTF-8");
            json1 = removeMiddleChar(json1);
            json2 = removeMiddleChar(json2);
            json3 = removeMiddleChar(json3);
            json1 = json1 + json2 + json3;
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which is
            // not caught here and reaches the catch in onCreate.
            buffer=Base64.decode(json1,0);
            json1=new String(buffer,"UTF-8");
            return json1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached on IOException, including an unsupported encoding.
        return  null;
    }

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout.
     */
    private void findViews() {
        previewButton = (ImageView) findViewById(R.id.imageButtonPreview);
        favouriteButton = (ImageView) findViewById(R.id.imageButtonFavourite);
        backButton = (ImageView) findViewById(R.id.imageButtonBack);
        categoryText = (TextView) findViewById(R.id.textViewCategory);
        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);
        prevButton = (ImageView) findViewById(R.id.buttonBack);
        nextButton = (ImageView) findViewById(R.id.buttonNext);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        skinNameText = (TextView) findViewById(R.id.textViewSkinName);
        shareButton = (FancyButton) findViewById(R.id.buttonShare);
        downloadButton = (FancyButton) findViewById(R.id.buttonDownload);
        exportButton = (FancyButton) findViewById(R.id.buttonExport);
        exportPeButton = (FancyButton) findViewById(R.id.buttonExportPE);
        mainLayout = (RelativeLayout) findViewById(R.id.relativeMain);

    }

    public void loadSkin(final int index) {
        // The model stays hidden behind the spinner until the new bitmap is ready.
        progressBar.setVisibility(View.VISIBLE);
        skinView.setVisibility(View.GONE);
        // The heart icon reflects the favourite state by skin name before the image loads.
        if (favourites.containsKey("" + skinNames.get(index))) {
            favouriteButton.setImageResource(R.drawable.ic_heart_fill);
        } else {
            favouriteButton.setImageResource(R.drawable.ic_heart);
        }

        // Only spaces are escaped; for example, category "Default Skins" becomes
        // "Default%20Skins". Other characters in names are sent unchanged.
        String downloadUrl = "http://www.content-host.example/skinsforminecraft/skinspro/" + skinCategories.get(index) + "/" + skinNames.get(index);
        downloadUrl = downloadUrl.replaceAll(" ", "%20");
        try {
            Glide.with(this)
                    .load(downloadUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(64, 64) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            progressBar.setVisibility(View.GONE);
                            skinBitmap = resource;
                            showSkin(skinBitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            try {
                                progressBar.setVisibility(View.GONE);
                            } catch (Exception ex) {

                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showSkin(Bitmap bitmap) {
        Bitmap faceBitmap = null;
        // Whether a bitmap is converted is decided by needsConversion.
        if (SkinImageUtils.needsConversion(bitmap)) {
            faceBitmap = SkinImageUtils.convertSkin(bitmap);
        } else {
            faceBitmap = bitmap;
        }
        // The converted bitmap replaces skinBitmap, so saving, sharing, preview and export all use
        // the converted form.
        skinBitmap = faceBitmap;
        skinView.setVisibility(View.VISIBLE);
        skinRenderer.setSkin(faceBitmap);
    }

    /**
     * Writes the bitmap as PNG into a folder named after the app at the external storage root and
     * returns the file. The file name is the skin name exactly, with no extension added.
     */
    public File saveSkinToGallery(Bitmap bitmap, String skinName,RelativeLayout surface) {
        File file = null;
        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
        File dir = new File(extStorageDirectory + "/" + getString(R.string.app_name));
        // The result of mkdirs is ignored. If the folder cannot be created, opening the stream
        // throws and the method returns null.
        dir.mkdirs();
        try {
            file = new File(dir, skinName);
            // Removing an existing file first means a share always sends the bitmap written by
            // this call.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            showSnackbar(surface,getString(R.string.skin_saved_in_gallery));
            // Media scanning adds the file to the gallery; its completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
            file = null;
        }
        return file;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case downloadRequestCode: {

                // An empty grantResults array means the request was cancelled, and it is handled
                // like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (skinBitmap != null) {
                        new SaveSkinTask(SkinsActivity.this, skinNames.get(currentIndex), skinBitmap).execute("");
                    }
                } else {
                    showSnackbar(mainLayout,getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));

                }
                return;
            }
            // Repeats the share click's steps once access is granted.
            case shareRequestCode:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(mainLayout,getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                    return;
                }
                if (skinBitmap != null) {
                    File skinFile = saveSkinToGallery(skinBitmap, skinNames.get(currentIndex),mainLayout);
                    if (skinFile != null) {
                        Uri skinUri = FileProvider.getUriForFile(SkinsActivity.this, "com.dradevik.minecraftskins.fileprovider", skinFile);
                        Intent share = new Intent(Intent.ACTION_SEND);

                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_STREAM, skinUri);
                        startActivity(Intent.createChooser(share, "Share using"));
                        showInterstitial();
                    } else {
                        showSnackbar(mainLayout,getString(R.string.something_went_wrong));
                    }
                } else {
                    showSnackbar(mainLayout,getString(R.string.please_wait));
                }
                return;

            // Repeats the game-export steps of the export button once access is granted.
            case exportRequestCode: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(mainLayout,getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                    return;
                }
                try {
                    if (skinBitmap != null) {
                        if (!isMinecraftInstalled()) {
                            showSnackbar(mainLayout,getString(R.string.no_game_found_please_download_minecraft_pe));
                        } else {
                            File gameDir = new File(gamesDirectory);
                            File peDirectory = new File(gameDir, "minecraftpe/");
                            if (!peDirectory.exists() || !peDirectory.isDirectory()) {
                                peDirectory.mkdirs();
                            }
                            File imageFile = new File(peDirectory, "/custom.png");
                            FileOutputStream fos = new FileOutputStream(imageFile);
                            skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            showSnackbar(mainLayout,getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));
                            showSavedDialog();
                            showInterstitial();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showSnackbar(mainLayout,getString(R.string.something_went_wrong));
                }
                return;
            }
            default: {
                // Unknown request codes go to the superclass, which may own other permission
                // requests.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * Saves a bitmap to the public gallery folder off the main thread, with a blocking progress
     * dialog while it runs. It reads and writes the outer progressDialog field.
     */
    private class SaveSkinTask extends AsyncTask<String, Integer, String> {
        Context context;
        String skinName;
        /**
         * Shadows the outer skinBitmap, so changing skins while the task runs does not change what
         * is saved.
         */
        Bitmap skinBitmap;

        public SaveSkinTask(Context context, String skinName, Bitmap skinBitmap) {

            this.context = context;

            this.skinName = skinName;
            this.skinBitmap = skinBitmap;

        }

        @Override
        protected String doInBackground(String... urls) {
            // The string arguments are ignored; the click handlers pass a single empty string.
            return saveSkinFile(urls);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected String saveSkinFile(String... urls) {
            try {
                Random random = new Random(System.currentTimeMillis());
                // Appends a number from 10000 to 29999: (1 or 2) x 10000 plus 0 to 9999. For
                // example, "Steve" can become "Steve17342". A repeated number overwrites the
                // earlier file.
                skinName += (random.nextInt(2) + 1) * 10000 + random.nextInt(10000);
                // A public directory named after the app, unlike saveSkinToGallery, which uses the
                // storage root.
                File imagePath = Environment.getExternalStoragePublicDirectory("" + getString(R.string.app_name));
                imagePath.mkdirs();
                File imageFile = new File(imagePath, skinName + ".png");
                FileOutputStream fos = new FileOutputStream(imageFile);
                skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                MediaScannerConnection.scanFile(context,
                        new String[]{imageFile.getAbsolutePath()}, null,
                        new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return imageFile.getPath();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The empty string is the failure signal that onSaveFinished tests with length().
                return "";
            }

        }

        protected void onSaveFinished(String result) {

            // Runs on the main thread. The dialog is always dismissed, but on failure nothing else
            // is shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result.length() > 0) {
                showSnackbar(mainLayout,getString(R.string.skin_saved_in_gallery));
            }
            // On success, a confirmation dialog and an interstitial follow the snackbar.
            if (result.length() > 0) {
                final Dialog dialog = new Dialog(SkinsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_skin_saved);
                View view = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                setAllTypefaceMinecraftia(view);


                View buttonOk = dialog.findViewById(R.id.buttonOk);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
                showInterstitial();


            }
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(SkinsActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            // Cannot be cancelled, so the user cannot act on the screen until onSaveFinished
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    protected class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (hasWifiOrMobile()) {
                    if (internetDialog!=null && internetDialog.isShowing()){
                        internetDialog.dismiss();
                    }
                    loadSkin(currentIndex);
                    skinNameText.setText("" + skinNames.get(currentIndex));
                    categoryText.setText("" + skinCategories.get(currentIndex));
                }
            } catch (Exception ex) {
            }


        }
    }

    /**
     * Shows the saved-skin dialog with its title replaced by the game instructions. Its OK button
     * starts the game's launch intent and then closes the dialog.
     */
    public void showSavedDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skin_saved);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        TextView msg=(TextView) dialog.findViewById(R.id.title);
        msg.setText(R.string.open_minecraft_pocket_edition_game_go_to_skin_section);
        View buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
