/*
 * Shows the user's favourite skins one at a time in an animated 3D viewer and lets them step
 * through the list, remove a favourite, open a full preview, save to storage, share, or hand the
 * skin to the game. onCreate builds two parallel lists of names and categories from the favourites
 * map kept in preferences, sorted in reverse order, and every action reads currentIndex into those
 * lists. loadSkin fetches the bitmap with Glide, and showSkin stores it in currentSkin and passes
 * it to the renderer; the save, share and in-game export actions all work on currentSkin. Storage
 * actions check the write permission first, and when it is missing the same work runs again in
 * onRequestPermissionsResult, keyed by the request code. A connectivity receiver, registered from
 * onResume to onPause, reloads the current skin when the network returns.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dradevik.minecraftskins.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.minecraftskins.minecraftskinrender.SkinRenderer;
import com.dradevik.minecraftskins.minecraftskinrender.SkinImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Extends AdBannerActivity, which supplies the preferences object, ad display, snackbars, the
 * network check, the Base64 helper and the font helper used throughout.
 */
public class FavouriteSkinActivity extends AdBannerActivity {

    private ImageView previewButton, favouriteButton, backButton, previousButton, nextButton;
    private FancyButton shareButton, downloadButton, exportButton, exportPeButton;
    private TextView skinNameText, categoryText;
    private RelativeLayout mainLayout;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Stays null until the first download succeeds, and only a successful load sets it; after
     * showSkin it holds the converted bitmap, not the raw download.
     */
    private Bitmap currentSkin = null;
    private SkinGLSurfaceView skinView;
    /**
     * Index into skinNames and skinCategories, kept within 0 to size minus 1 by the navigation and
     * removal handlers; saved in onSaveInstanceState and read back in onCreate.
     */
    private int currentIndex = 0;
    private SkinRenderer skinRenderer;
    /**
     * Skin name to category, as stored in preferences; removing a favourite edits this map and
     * writes the whole map back.
     */
    private HashMap<String, String> favourites;
    /**
     * Parallel lists: entry i of skinNames and entry i of skinCategories describe the same skin,
     * so every insertion or removal must touch both at the same index.
     */
    private ArrayList<String> skinNames, skinCategories;

    /**
     * The permission request codes, which onRequestPermissionsResult switches on.
     */
    private final int downloadRequestCode = 123, exportRequestCode = 456, shareRequestCode = 789;
    /**
     * Game data folder at the external storage root; the in-game export writes custom.png into its
     * minecraftpe subfolder.
     */
    private final String minecraftPath = Environment.getExternalStorageDirectory() + "/games/com.mojang/";

    /**
     * Called from the favourite, preview and both navigation buttons, so each of those taps counts
     * toward the next interstitial at the frequency from preferences.getAdsCount().
     */
    public void tickAdCounter() {
        Log.i("counter", "" + MainActivity.launchCount);
        // launchCount is shared through MainActivity, so taps here and elsewhere feed one counter.
        // Resetting it to 0 and then incrementing leaves it at 1 after an ad is shown. Example:
        // with a frequency of 3, ads show at every third tap.
        if (MainActivity.launchCount % preferences.getAdsCount() == 0) {
            showInterstitial();
            MainActivity.launchCount = 0;
        }
        MainActivity.launchCount++;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstanceState", "onSaveInstanceState");
        // Only the index is kept; the lists are rebuilt from preferences on recreation, so the
        // index keeps pointing at the same skin as long as the favourites did not change in the
        // meantime.
        outState.putInt("current", this.currentIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters here: views are bound before the viewer is set up, and the lists and
     * currentIndex must exist before loadSkin, the name texts and updateNavigationButtons read
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_skins);

        initAds();
        showBanner();

        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        bindViews();

        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);
        // The renderer starts with the raw resource R.raw.nullchar; downloaded skins are passed in
        // later through setSkin in showSkin.
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);//This is important to make it a transparent bg
        // A translucent surface placed on top of the window lets the layout behind show around the
        // model instead of a solid background.
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinView.setZOrderOnTop(true);
        skinView.attachRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame, which the model's animation needs, since nothing
        // else here calls requestRender.
        skinView.setRenderMode(skinView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.model.setAnimating(true);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The viewer is a square whose side is 60% of the screen height; on a 1920-pixel-tall
        // display, round(1920 × 0.60) = 1152, so the view is 1152 by 1152.
        int skinHeight = (int) Math.round(height * 0.60);
        int skinWidth = (int) Math.round(height * 0.60);
        skinView.setLayoutParams(new RelativeLayout.LayoutParams(skinWidth, skinHeight));

        // The params are read back, given CENTER_IN_PARENT, and applied again so the centring rule
        // takes effect on the square view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) skinView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        skinView.setLayoutParams(params);

        //get skin names
        favourites = preferences.getHashMapFavourite();
        // Names come from the map keys and categories are looked up afterwards, so the lists line
        // up whatever iteration order the map has.
        skinNames = new ArrayList<>();
        skinCategories = new ArrayList<>();
        for (Map.Entry<String, String> entry : favourites.entrySet()) {
            skinNames.add(entry.getKey());
        }
        // An empty favourites map leaves both lists empty, and the first get(currentIndex) below
        // throws.
        Collections.sort(skinNames, Collections.<String>reverseOrder());
        // Each category is taken for its name after sorting, so both lists line up at every index.
        for (String name : skinNames) {
            skinCategories.add(favourites.get(name));
        }
        // On recreation the index saved in onSaveInstanceState replaces the default 0, so the same
        // skin is shown again.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("current", 0);
        }

        // Offline, no skin is loaded and the name and category texts stay empty;
        // ConnectivityReceiver fills them in once a connection appears.
        if (hasWifiOrMobile() == true) {
            loadSkin(currentIndex);
            skinNameText.setText(skinNames.get(currentIndex));
            categoryText.setText(skinCategories.get(currentIndex));
        } else {
            // Kept in a field so ConnectivityReceiver can close it when the network returns; it is
            // created only on this offline path.
            internetDialog = new Dialog(this);
            internetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            internetDialog.setContentView(R.layout.dialog_internet_availability);
            setAllTypefaceMinecraftia(internetDialog.getWindow().getDecorView().findViewById(android.R.id.content));

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = internetDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            // Full screen width with height fitted to the content; the attributes are copied first
            // so the other window settings are kept.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            internetDialog.setCancelable(true);
            internetDialog.setCanceledOnTouchOutside(true);
            internetDialog.show();

        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On this screen the heart only removes: it opens a confirm dialog whose remove action
        // drops the current skin from the map, both lists and preferences.
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickAdCounter();
                // A new dialog is built on every tap, and the remove handler reads currentIndex at
                // the moment it is pressed.
                final Dialog dialog = new Dialog(FavouriteSkinActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_remove_favourite);

                Button removeButton = (Button) dialog.findViewById(R.id.remove);
                Button cancelButton = (Button) dialog.findViewById(R.id.cancel);

                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Key is the name at the current position, which is how entries are keyed
                        // in favourites.
                        String key = skinNames.get(currentIndex) + "";

                        // Removal runs only when the name is still a key in the map; otherwise the
                        // dialog just closes.
                        if (favourites.containsKey(key)) {
                            favourites.remove(key);
                            // Both lists lose the same index so they stay aligned; preferences are
                            // then saved with the smaller map.
                            skinNames.remove(currentIndex);
                            skinCategories.remove(currentIndex);
                            preferences.setHashMapFavourite(favourites);

                            // With no favourites left the screen closes, since there is nothing to
                            // show.
                            if (skinNames.size() == 0) {
                                finish();
                            } else {
                                // Removing the last entry leaves the index one past the end, so it
                                // steps back; for example, with 3 skins at index 2, removal leaves
                                // size 2 and the index becomes 1. Otherwise the next skin slides
                                // into the same index and is shown there.
                                if (currentIndex >= skinNames.size()) {
                                    currentIndex--;
                                }
                                if (currentIndex < skinNames.size()) {
                                    loadSkin(currentIndex);
                                    skinNameText.setText(skinNames.get(currentIndex));
                                    categoryText.setText(skinCategories.get(currentIndex));
                                } else {
                                    currentIndex = skinNames.size() - 1;
                                }
                                // The list size changed, so the arrows are recomputed for the new
                                // size and position.
                                updateNavigationButtons();
                            }
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens FullSkinActivity with the skin encoded as a string under full_skin_key, and
        // check_type_skin set to false for a slim skin and true otherwise.
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    tickAdCounter();
                    if (currentSkin != null) {
                        Intent previewActivity = new Intent(FavouriteSkinActivity.this, FullSkinActivity.class);
                        previewActivity.putExtra("full_skin_key", com.dradevik.minecraftskins.util.ImageEncoder.encode(currentSkin));
                        if (SkinImageUtils.isSlimSkin(currentSkin)) {
                            previewActivity.putExtra("check_type_skin", false);
                        } else {
                            previewActivity.putExtra("check_type_skin", true);
                        }
                        startActivity(previewActivity);
                    }
                } catch (Exception e) {
                    // On any failure the skin is requested again and, if currentSkin is already
                    // set, the same intent is sent; loadSkin is asynchronous, so this uses the
                    // bitmap held before the new load completes.
                    loadSkin(currentIndex);
                    if (currentSkin == null) return;
                    Intent previewActivity = new Intent(FavouriteSkinActivity.this, FullSkinActivity.class);
                    previewActivity.putExtra("full_skin_key", com.dradevik.minecraftskins.util.ImageEncoder.encode(currentSkin));
                    if (SkinImageUtils.isSlimSkin(currentSkin)) {
                        previewActivity.putExtra("check_type_skin", false);
                    } else {
                        previewActivity.putExtra("check_type_skin", true);
                    }
                    startActivity(previewActivity);
                }

            }
        });
        // Run once the lists and index are set, so the arrows match the starting position,
        // including one restored from saved state.
        updateNavigationButtons();

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWifiOrMobile()) {
                    tickAdCounter();
                    // The index moves first and is reset to 0 if it drops below; the arrow is
                    // hidden at index 0, so this mainly guards repeated fast taps.
                    currentIndex--;
                    if (currentIndex >= 0) {
                        loadSkin(currentIndex);
                        skinNameText.setText(skinNames.get(currentIndex));
                        categoryText.setText(skinCategories.get(currentIndex));
                    } else {
                        currentIndex = 0;
                    }
                    updateNavigationButtons();
                } else {
                    showSnackbar(mainLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWifiOrMobile()) {
                    tickAdCounter();
                    // Same pattern as previous: step, then reset to the last index if it passes
                    // the end of the list.
                    currentIndex++;
                    if (currentIndex < skinNames.size()) {
                        loadSkin(currentIndex);
                        skinNameText.setText(skinNames.get(currentIndex));
                        categoryText.setText(skinCategories.get(currentIndex));
                    } else {
                        currentIndex = skinNames.size() - 1;
                    }
                    updateNavigationButtons();
                } else {
                    showSnackbar(mainLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        // Writes the current skin as custom.png into the game's minecraftpe folder, creating
        // folders as needed; without write permission it asks under exportRequestCode and the
        // write happens in onRequestPermissionsResult instead.
        exportPeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(FavouriteSkinActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, exportRequestCode);
                    } else {
                        if (currentSkin != null) {
                            if (isMinecraftInstalled()) {
                                File minecraft = new File(minecraftPath);
                                File minecraft_pe = new File(minecraft, "minecraftpe/");

                                // mkdirs also creates any missing parent folders under the game
                                // folder.
                                if (!minecraft_pe.exists() || !minecraft_pe.isDirectory()) {
                                    minecraft_pe.mkdirs();
                                }

                                File customSkin = new File(minecraft_pe, "/custom.png");
                                FileOutputStream fOut = new FileOutputStream(customSkin);
                                // PNG is lossless, so the quality argument of 100 does not change
                                // the pixels written.
                                currentSkin.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                                showSnackbar(mainLayout, getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));
                                showSkinSavedDialog();
                                showInterstitial();
                            } else {
                                showSnackbar(mainLayout, getString(R.string.no_game_found_please_download_minecraft_pe));
                            }
                        }

                    }
                } catch (Throwable t) {
                    // Any error, including a failed write, ends in the generic error snackbar.
                    t.printStackTrace();
                    showSnackbar(mainLayout, getString(R.string.something_went_wrong));
                }
            }
        });

        // Opens a fixed address through ACTION_VIEW with the Base64 form of "category/name"
        // appended; it reads only the lists, so it works even before currentSkin is loaded.
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasWifiOrMobile()) {
                    try {
                        String link = "https://www.minecraft.net/profile/skin/remote?url=http://www.skinserver.example/skinsforminecraft/TEjkfjgnSkinspro.php/";
                        // For category Animals and name cat.png, the text encoded is
                        // Animals/cat.png, the same category/name path that loadSkin downloads
                        // from.
                        String name = "" + skinCategories.get(currentIndex) + "/" + skinNames.get(currentIndex);
                        link += encodeBase64(name);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(link));
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no installed app can open the link, and that
                        // lands here.
                        showSnackbar(mainLayout, getString(R.string.action_not_found));
                    }
                } else {
                    showSnackbar(mainLayout, getString(R.string.no_internet_connection));
                }
            }
        });

        // Saves the current skin to a public folder named after the app on a background
        // SaveSkinTask; the name and bitmap are passed in at click time, so later navigation does
        // not change what is saved.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(23)
            @Override
            public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(FavouriteSkinActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, downloadRequestCode);

                    } else {

                        if (currentSkin != null) {
                            FavouriteSkinActivity.SaveSkinTask saveSkinTask = new FavouriteSkinActivity.SaveSkinTask(FavouriteSkinActivity.this,
                                    skinNames.get(currentIndex), currentSkin);
                            saveSkinTask.execute("");
                        }

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        // The skin is written to a file first, because the share intent carries a content Uri from
        // FileProvider rather than the bitmap itself.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ContextCompat.checkSelfPermission(FavouriteSkinActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shareRequestCode);
                    } else {
                        if (currentSkin != null) {
                            File saved = saveSkinFile(currentSkin, skinNames.get(currentIndex), mainLayout);
                            if (saved != null) {

                                // The authority must match a FileProvider declared for the app, or
                                // getUriForFile throws and the outer catch swallows it.
                                Uri contentUri = FileProvider.getUriForFile(FavouriteSkinActivity.this,
                                        "com.dradevik.minecraftskins.fileprovider", saved);
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("image/*");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                                // The chooser lets the user pick the receiving app; the
                                // interstitial is requested right after the chooser starts.
                                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                                showInterstitial();
                            } else {
                                showSnackbar(mainLayout, getString(R.string.something_went_wrong));
                            }
                        } else {
                            showSnackbar(mainLayout, getString(R.string.please_wait));
                        }

                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        // The receiver is only created here; registration happens in onResume.
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new FavouriteSkinActivity.ConnectivityReceiver();
    }

    /**
     * The receiverRegistered flag keeps registration and unregistration paired, so each resume
     * registers once and each pause unregisters once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (receiverRegistered == false) {
                // Registering for CONNECTIVITY_ACTION may deliver the current network state right
                // away, so onReceive can run soon after resume and reload the skin.
                this.registerReceiver(connectivityReceiver, connectivityFilter);
                receiverRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (receiverRegistered == true) {
                this.unregisterReceiver(connectivityReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    private Dialog internetDialog;
    private FavouriteSkinActivity.ConnectivityReceiver connectivityReceiver = null;
    private IntentFilter connectivityFilter = null;
    private Boolean receiverRegistered = false;
    /**
     * On every connectivity change with a network available, closes the no-network dialog if it is
     * open and reloads the current skin and texts; this is also what gives a first load to a
     * screen opened offline. Losing the network changes nothing, and errors are ignored.
     */
    protected class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (hasWifiOrMobile()) {

                    if (internetDialog != null && internetDialog.isShowing()) {
                        internetDialog.dismiss();
                    }
                    loadSkin(currentIndex);
                    skinNameText.setText(skinNames.get(currentIndex));
                    categoryText.setText(skinCategories.get(currentIndex));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run before listeners are attached or loadSkin is called, since both use these fields.
     */
    private void bindViews() {
        previewButton = (ImageView) findViewById(R.id.imageButtonPreview);
        favouriteButton = (ImageView) findViewById(R.id.imageButtonFavourite);
        backButton = (ImageView) findViewById(R.id.imageButtonBack);
        categoryText = (TextView) findViewById(R.id.textViewCategory);
        skinView = (SkinGLSurfaceView) findViewById(R.id.skins);
        previousButton = (ImageView) findViewById(R.id.buttonBack);
        nextButton = (ImageView) findViewById(R.id.buttonNext);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        skinNameText = (TextView) findViewById(R.id.textViewSkinName);
        shareButton = (FancyButton) findViewById(R.id.buttonShare);
        downloadButton = (FancyButton) findViewById(R.id.buttonDownload);
        exportButton = (FancyButton) findViewById(R.id.buttonExport);
        exportPeButton = (FancyButton) findViewById(R.id.buttonExportPE);
        mainLayout = (RelativeLayout) findViewById(R.id.relativeMain);
    }

    /**
     * Hides any arrow that would leave the list: with one skin both are hidden, at index 0 only
     * next shows, and at the last index only previous shows. For example, with 3 skins, index 1
     * shows both and index 2 shows only previous.
     */
    public void updateNavigationButtons() {
        if (skinNames.size() == 1) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else if (currentIndex == 0) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        } else if (currentIndex == skinNames.size() - 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner and hides the viewer, then fetches asynchronously; currentSkin and the
     * viewer change only on success, so a failed load keeps the old skin in currentSkin while the
     * viewer stays hidden.
     */
    public void loadSkin(int i) {
        progressBar.setVisibility(View.VISIBLE);
        skinView.setVisibility(View.GONE);

        String key = "" + skinNames.get(i);
        // Every listed name is a favourite key, so the filled heart is the normal case here.
        if (favourites.containsKey(key)) {
            favouriteButton.setImageResource(R.drawable.ic_heart_fill);
        } else {
            favouriteButton.setImageResource(R.drawable.ic_heart);
        }

        // The path is category then name, with spaces turned into %20; for category "My Skins" and
        // name "a b.png" the end of the address becomes My%20Skins/a%20b.png.
        String uri = "http://www.skinserver.example/skinsforminecraft/skinspro/" + skinCategories.get(i) + "/" + skinNames.get(i);
        uri = uri.replaceAll(" ", "%20");
        Log.i("uri ", "" + uri);

        // The target asks Glide for a 64 by 64 bitmap, and the callbacks run on the main thread,
        // so they can touch views.
        Glide.with(this).load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(64, 64) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        progressBar.setVisibility(View.GONE);
                        // showSkin replaces this with the converted bitmap when conversion is
                        // needed.
                        currentSkin = bitmap;
                        showSkin(currentSkin);
                    }

                    @Override
                    public void onLoadFailed(Exception exception, Drawable drawable) {
                        super.onLoadFailed(exception, drawable);
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Converts the skin whenever SkinImageUtils reports that it needs it, before storing and
     * rendering, so save, share and export all use the converted bitmap.
     */
    public void showSkin(Bitmap skin) {
        currentSkin = SkinImageUtils.needsConversion(skin) ? SkinImageUtils.convertSkin(skin) : skin;
        skinView.setVisibility(View.VISIBLE);
        skinRenderer.setSkin(currentSkin);
    }

    /**
     * Writes the bitmap as PNG into a folder named after the app at the external storage root and
     * returns the file; an existing file with the same name is deleted first, and the name is used
     * as given, with no extension added.
     */
    public File saveSkinFile(Bitmap finalBitmap, String filename, RelativeLayout mainLayout) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getString(R.string.app_name));
        myDir.mkdirs();

        File file = null;
        try {
            // If the write fails, null is returned, and callers show that something went wrong.
            file = new File(myDir, filename);
            if (file.exists())
                file.delete();
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The snackbar is shown as soon as the write finishes, before the media scan runs.
            showSnackbar(mainLayout, getString(R.string.skin_saved_in_gallery));

            // The media scan makes the new file visible to gallery apps; its completion callback
            // does nothing.
            MediaScannerConnection.scanFile(FavouriteSkinActivity.this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Each case repeats the action of the button that asked, using currentIndex and currentSkin as
     * they are when the answer arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case downloadRequestCode: {
                // grantResults is empty when the request is interrupted, so its length is checked
                // first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (currentSkin != null) {
                        FavouriteSkinActivity.SaveSkinTask saveSkinTask = new FavouriteSkinActivity.SaveSkinTask(FavouriteSkinActivity.this,
                                skinNames.get(currentIndex), currentSkin);
                        saveSkinTask.execute("");
                    }

                } else {
                    showSnackbar(mainLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                }
                return;
            }
            case exportRequestCode: {
                // An empty result, when the request was interrupted, is treated the same as a
                // denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(mainLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                    return;
                }
                try {
                    if (currentSkin != null) {
                        if (isMinecraftInstalled()) {
                            File minecraft = new File(minecraftPath);
                            File minecraft_pe = new File(minecraft, "minecraftpe/");
                            if (!minecraft_pe.exists() || !minecraft_pe.isDirectory()) {
                                minecraft_pe.mkdirs();
                            }

                            File customSkin = new File(minecraft_pe, "/custom.png");
                            FileOutputStream fOut = new FileOutputStream(customSkin);
                            currentSkin.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                            showSnackbar(mainLayout, getString(R.string.open_minecraft_pocket_edition_game_go_to_skin_section));
                            showSkinSavedDialog();
                            showInterstitial();
                        } else {
                            showSnackbar(mainLayout, getString(R.string.no_game_found_please_download_minecraft_pe));
                        }
                    }
                } catch (Exception e) {
                    showSnackbar(mainLayout, getString(R.string.something_went_wrong));
                }
                return;
            }
            case shareRequestCode: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showSnackbar(mainLayout, getString(R.string.The_app_was_not_allowed_to_write_to_your_storage));
                    return;
                }
                if (currentSkin != null) {
                    // Same steps as the share button: save the file, wrap it in a FileProvider
                    // Uri, then open the chooser.
                    File saved = saveSkinFile(currentSkin, skinNames.get(currentIndex), mainLayout);
                    if (saved != null) {
                        Uri contentUri = FileProvider.getUriForFile(FavouriteSkinActivity.this,
                                "com.dradevik.minecraftskins.fileprovider", saved);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/*");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.app_name));
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        showInterstitial();
                    } else {
                        showSnackbar(mainLayout, getString(R.string.something_went_wrong));
                    }
                } else {
                    showSnackbar(mainLayout, getString(R.string.please_wait));
                }
                return;
            }
        }
        // Only request codes not handled above reach the superclass, because each case returns.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Saves to the public folder off the main thread: onPreExecute shows a progress dialog that
     * cannot be cancelled, doInBackground writes the file, and onPostExecute closes the dialog and
     * reports the result. The result is the saved path, or an empty string on failure.
     */
    private class SaveSkinTask extends AsyncTask<String, String, String> {

        Context context;
        String skinName;
        Bitmap skinBitmap;

        public SaveSkinTask(Context context, String skinName, Bitmap bitmap) {
            this.context = context;
            this.skinName = skinName;
            this.skinBitmap = bitmap;
        }

        protected String saveToGallery(String... skinName) {
            try {
                long millis = System.currentTimeMillis();
                Random random = new Random(millis);
                // Appends a number from 10000 to 29999: nextInt(2) + 1 gives 1 or 2, times 10000,
                // plus 0 to 9999; for example, 2 and 345 give 20345, so cat becomes cat20345 and
                // is saved as cat20345.png.
                this.skinName += ((random.nextInt(2) + 1) * 10000 + random.nextInt(10000));
                // A top-level public folder named after the app, created if it is missing.
                File directory = Environment.getExternalStoragePublicDirectory("" + getString(R.string.app_name));
                directory.mkdirs();
                File file = new File(directory, this.skinName + ".png"); // the File to save, a random numeric suffix keeps files from getting overwritten.
                FileOutputStream fos = new FileOutputStream(file);
                skinBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();

                // The scan makes the file show up in gallery apps; the connected callback is empty
                // and the completion callback only logs.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
                return file.getPath();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // An empty string tells onSaveFinished that the save failed, so no success message or
            // dialog appears.
            return "";
        }

        @Override
        protected String doInBackground(String... imagePath) {
            return saveToGallery(imagePath);
        }

        /**
         * Runs on the main thread through onPostExecute; any non-empty path counts as success and
         * shows a snackbar, the saved dialog and an interstitial.
         */
        protected void onSaveFinished(String result) {
            // Checking isShowing leaves alone a dialog that is already closed.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.length() > 0) {
                showSnackbar(mainLayout, getString(R.string.skin_saved_in_gallery));
            }

            if (result.length() > 0) {
                final Dialog dialog = new Dialog(FavouriteSkinActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_skin_saved);
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);

                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
                View ok = dialog.findViewById(R.id.buttonOk);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                showInterstitial();
            }
        }

        @Override
        protected void onPreExecute() {
            // Held in the activity field so onSaveFinished can close it; it cannot be cancelled,
            // so the user waits for the write to finish.
            progressDialog = new Dialog(FavouriteSkinActivity.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = progressDialog.getWindow();
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }
    }

    /**
     * Tells the user where to find the exported skin; OK launches the game by its package name,
     * then closes the dialog.
     */
    public void showSkinSavedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skin_saved);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        TextView title = (TextView) dialog.findViewById(R.id.title);
        // The same layout as the save dialog is reused, with the title replaced by the export
        // instructions.
        title.setText(R.string.open_minecraft_pocket_edition_game_go_to_skin_section);
        View ok = dialog.findViewById(R.id.buttonOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.mojang.minecraftpe");
                startActivity(launchIntent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
