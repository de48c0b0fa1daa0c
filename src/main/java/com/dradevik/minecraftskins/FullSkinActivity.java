/*
 * Shows one skin as a 3D model drawn by SkinRenderer over a randomly chosen background picture.
 * The skin arrives as Base64 text in the "full_skin_key" extra and is decoded to a Bitmap for the
 * renderer. The "check_type_skin" boolean, false when absent, goes to the renderer's constructor.
 * The GL surface is made translucent and placed on top, so the KenBurnsView image behind it shows
 * wherever the model leaves pixels transparent.
 */
package com.dradevik.minecraftskins;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.dradevik.minecraftskins.minecraftskinrender.SkinGLSurfaceView;
import com.dradevik.minecraftskins.minecraftskinrender.SkinRenderer;
import com.dradevik.minecraftskins.util.ImageEncoder;

import java.util.Random;

public class FullSkinActivity extends AdBannerActivity {

    private SkinGLSurfaceView skinView;
    private SkinRenderer skinRenderer;
    /**
     * Holds the decoded skin bitmap handed to the renderer, not the background picture.
     */
    private Bitmap background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_skin);

        Intent i = getIntent();

        initAds();
        showBanner();

        skinView = (SkinGLSurfaceView) findViewById(R.id.skins2);
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, i.getBooleanExtra("check_type_skin", false));
        // Eight bits for each RGBA channel plus a 16-bit depth buffer; the alpha channel and the
        // translucent holder format together let transparent pixels reveal the views below.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Puts the surface above the activity window, so whatever it draws opaquely covers the
        // views under it.
        skinView.setZOrderOnTop(true);
        skinView.attachRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Frames are drawn continuously rather than only on requestRender calls, with the rotator
        // enabled just after.
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.rotator.setEnabled(true);

        background =  ImageEncoder.decodeBase64(i.getStringExtra("full_skin_key"));
        skinRenderer.setSkin(background);

        KenBurnsView view = (KenBurnsView) findViewById(R.id.imageFull);

        // nextInt(11) yields 0 to 10, one case for each of the 11 backgrounds, so each is equally
        // likely; the default branch cannot be reached but also falls back to back_day.
        Random r = new Random();
        int i1 = r.nextInt(11);
        switch (i1) {
            case 0: {
                view.setImageResource(R.drawable.back_day);
                break;
            }
            case 1: {
                view.setImageResource(R.drawable.back_farm);
                break;
            }
            case 2: {
                view.setImageResource(R.drawable.back_forest);
                break;
            }
            case 3: {
                view.setImageResource(R.drawable.back_home);
                break;
            }
            case 4: {
                view.setImageResource(R.drawable.back_lake);
                break;
            }
            case 5: {
                view.setImageResource(R.drawable.back_lava);
                break;
            }
            case 6: {
                view.setImageResource(R.drawable.back_mountain);
                break;
            }
            case 7: {
                view.setImageResource(R.drawable.back_night);
                break;
            }
            case 8: {
                view.setImageResource(R.drawable.back_river);
                break;
            }
            case 9: {
                view.setImageResource(R.drawable.back_road);
                break;
            }
            case 10: {
                view.setImageResource(R.drawable.back_snow);
                break;
            }
            default: {
                view.setImageResource(R.drawable.back_day);
                break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
