/*
 * Home screen that routes to the category list, favourites, an instruction dialog and store pages,
 * and runs a version check against a web API at start-up. onCreate binds the buttons and shows a
 * promotion dialog when launched with the "isDownload" extra. It then wires the click handlers,
 * calls checkVersion only when hasWifiOrMobile allows it, and on a background thread deletes the
 * Firebase instance id when the stored token version code is not 7. onNewIntent repeats the
 * promotion check for intents delivered to an existing instance. checkVersion shows a progress
 * dialog, sends the app key and code 7 through Retrofit, stores the returned ad count and shows
 * the banner, opening a non-cancelable update dialog when the server reports success.
 */
package com.dradevik.minecraftskins;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dradevik.minecraftskins.result.VersionResult;
import com.dradevik.minecraftskins.service.Service;
import com.dradevik.minecraftskins.util.SquareImageView;

import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AdBannerActivity {

    private FancyButton skinButton, favouriteButton, instructionButton, editorButton, rateButton;
    private RelativeLayout mainLayout;
    /**
     * Static, so a single value is shared by all instances for the life of the process; it starts
     * at 1 and nothing in this class changes it.
     */
    public static int launchCount = 1;
    /**
     * Kept in a field so that the asynchronous Retrofit callbacks can dismiss it; each
     * checkVersion call replaces it with a new dialog.
     */
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initAds();

        mainLayout = (RelativeLayout) findViewById(R.id.mainr);
        rateButton = (FancyButton) findViewById(R.id.rate);
        skinButton = (FancyButton) findViewById(R.id.txtSkin);
        favouriteButton = (FancyButton) findViewById(R.id.txtFavourite);
        instructionButton = (FancyButton) findViewById(R.id.txtInstruction);
        editorButton = (FancyButton) findViewById(R.id.txtEditor);
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.content));

        {
            // Covers launches that create the activity; onNewIntent does the same for intents
            // delivered to an instance that already exists.
            Intent i = getIntent();
            if (i.hasExtra("isDownload"))
            {
                showDownloadDialog(i.getStringExtra("pkg"), i.getStringExtra("img"),
                        i.getStringExtra("textmessage"), i.getStringExtra("title"), i.getStringExtra("isonlymessage"));
            }
        }

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market: scheme first, and if no activity handles it, the
                // ActivityNotFoundException branch opens the web store page for the same package
                // id.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen off the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });

        skinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, CategorySelectActivity.class);
                startActivity(i);
            }
        });

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favourites screen opens only when the stored map has at least one entry;
                // with zero entries a snackbar is shown on mainLayout instead.
                if (preferences.getHashMapFavourite().size() > 0) {
                    Intent i = new Intent(MainActivity.this, FavouriteSkinActivity.class);
                    startActivity(i);
                } else {
                    showSnackbar(mainLayout, getString(R.string.do_not_have_favourite_skin));
                }
            }
        });

        instructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A full-screen dialog that can be closed with the close image or with Back, since
                // it stays cancelable by default.
                final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(R.layout.dialog_instruction);
                setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

                dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store's developer page rather than an editor, using the same
                // market-then-web fallback as the rate button.
                Uri uri = Uri.parse("market://dev?id=Sample.Developer");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id=Sample.Developer")));
                }
            }
        });

        // showBanner is called in this class only from the version-check response, so with no
        // connection this path shows no banner.
        if (hasWifiOrMobile())
        {
            checkVersion();
        }

        // Resets the instance id when the stored version code differs from this build's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because deleteInstanceId is a blocking call that may do
                // network I/O and declares IOException.
                try {
                    if (preferences.getTokenVersionCode() != 7) {
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("isDownload"))
        {
            showDownloadDialog(intent.getStringExtra("pkg"), intent.getStringExtra("img"),
                    intent.getStringExtra("textmessage"), intent.getStringExtra("title"), intent.getStringExtra("isonlymessage"));
        }
    }

    /**
     * Builds a promotion dialog from five strings: message text, title, an image source loaded by
     * Glide, a package id for the store button, and isOnly.
     */
    public void showDownloadDialog(final String pkg, String img, String textM, String title, String isOnly)
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_our_app);
        TextView textmessage=(TextView) dialog.findViewById(R.id.textmessage);
        TextView txttitle=(TextView) dialog.findViewById(R.id.title);
        Button notnow=(Button) dialog.findViewById(R.id.notnow);
        Button playstore=(Button) dialog.findViewById(R.id.playstore);
        SquareImageView image=(SquareImageView) dialog.findViewById(R.id.image);
        textmessage.setText(textM);
        txttitle.setText(title);
        Glide.with(this).load(img).into(image);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        // matches with the plain pattern "true" succeeds only on that exact text, so "True" or
        // "yes" keep the store button visible; only the exact value gives a message-only dialog.
        if(isOnly.matches("true"))
        {
            playstore.setVisibility(View.GONE);
        }
        else
        {
            playstore.setVisibility(View.VISIBLE);
        }

        playstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pkg is final so that this listener can capture it; it opens the store page for
                // that package, not for this app.
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
                }
            }
        });

        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a blocking progress dialog, then asks the API whether code 7 is current, and uses the
     * reply to store the ad count and decide whether to force an update.
     */
    public void checkVersion() {
        progressDialog = new Dialog(MainActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        // Copies the window's current attributes first so that only the width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = progressDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        setAllTypefaceMinecraftia(progressDialog.getWindow().getDecorView().findViewById(android.R.id.content));

        // Shown before the request goes out; both callbacks try to dismiss it.
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.appbackend.example/api/mcskinspro/v1/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Service apiService = retrofit.create(Service.class);
        Call<VersionResult> call = apiService.repoVerificationvcode("minecraftskins", 7 + "");
        // enqueue returns at once, and Retrofit delivers both callbacks on the main thread, which
        // is why they can touch dialogs and views.
        call.enqueue(new Callback<VersionResult>() {
                         @Override
                         public void onResponse(Call<VersionResult> call, Response<VersionResult> response) {
                             // The dismiss is guarded and any exception is ignored, because the
                             // dialog's window may already be gone if the activity finished while
                             // waiting.
                             try {if (progressDialog != null && progressDialog.isShowing())progressDialog.dismiss();} catch (Exception e) { }
                             try {
                                 // A success flag of true leads to the update dialog. In both
                                 // branches the server's ad count is stored before showBanner
                                 // runs. A null body or settings throws into the empty catch,
                                 // which skips both the ad count and showBanner.
                                 if (response.body().getSettings().getSuccess()) {
                                     Log.e("onResponse Success", response.body().getSettings().getSuccess() + "");
                                     preferences.setAdsCount(response.body().getSettings().getAdscount());
                                     // With false, Back and outside touches do not close the
                                     // dialog, and its update button opens the store without
                                     // dismissing it.
                                     showUpdateDialog(false);
                                 } else {
                                     preferences.setAdsCount(response.body().getSettings().getAdscount());
                                 }
                                 showBanner();
                             } catch (Exception e) {
                             }
                         }

                         @Override
                         public void onFailure(Call<VersionResult> call, Throwable t) {
                             Log.i("onFailure", t.getMessage() + "");
                             showSnackbar(mainLayout, getString(R.string.something_went_wrong));

                             try {
                                 if (progressDialog != null && progressDialog.isShowing())
                                     progressDialog.dismiss();
                             } catch (Exception e) {
                             }
                         }
                     }
        );
    }

    /**
     * Builds a full-width update prompt whose single button sends the user to this app's store
     * page with the market-then-web fallback; isCancelable decides whether Back or an outside tap
     * can close it.
     */
    public void showUpdateDialog(boolean isCancelable) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        Button updateButton = (Button) dialog.findViewById(R.id.buttonUpdate);
        dialog.setCancelable(isCancelable);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.content));

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        dialog.show();
    }
}
