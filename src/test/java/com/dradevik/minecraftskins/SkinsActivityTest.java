/*
 * Tests the skin browser SkinsActivity and the category list that opens it. It covers the
 * catalogue layout, wrap-around paging, offline handling, favourites, download, share, export to
 * the game and the web, and interstitial pacing. browse(position) starts the browser at an index
 * into the catalogue's flat skin list. loaded() waits for the 3D view, which the download, share
 * and export tests need before acting on the skin. preview() clicks the preview button and returns
 * the intent it starts. The helpers are static and package-visible, and loaded() accepts any
 * AdBannerActivity.
 */
package com.dradevik.minecraftskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dradevik.minecraftskins.util.GlobalFlags;
import com.dradevik.minecraftskins.util.ImageEncoder;
import com.dradevik.minecraftskins.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SkinsActivityTest extends AppTest {

    /**
     * This array is passed back to onRequestPermissionsResult to simulate the user's answer to the
     * storage request.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static ActivityController<SkinsActivity> browse(int position) {
        // The position is a flat index across all categories. In these tests, 0 is "1st Birthday
        // Skin Pack Hero", 11 is "Steve" and 32 is "Zombie".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinsActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(SkinsActivity.class, intent).setup();
    }

    /** Waits for the current skin to reach the 3D view. */
    static <T extends AdBannerActivity> T loaded(T activity) throws InterruptedException {
        idleUntil(() -> activity.findViewById(R.id.skins).getVisibility() == View.VISIBLE);
        return activity;
    }

    static Intent preview(AdBannerActivity activity) {
        activity.findViewById(R.id.imageButtonPreview).performClick();
        return started(activity);
    }

    static int interstitials() {
        // Log lines are counted, so each interstitial actually shown adds one, however it was
        // triggered.
        return (int) ShadowLog.getLogsForTag("AdinCube").stream().filter(l -> l.msg.startsWith("interstitial shown")).count();
    }

    @Test
    public void browserShowsTheSkinFromTheHostConvertingOldOnesAndTellingSlimOnes() throws Exception {
        // Index 11 is Steve in Default Skins. The skin passed to the preview must be 64 high, the
        // converted layout. check_type_skin is true for Steve and false for Alex, the next skin.
        SkinsActivity skins = loaded(browse(11).get());
        assertEquals("Steve", text(skins, R.id.textViewSkinName));
        assertEquals("Default Skins", text(skins, R.id.textViewCategory));
        Intent steve = preview(skins);
        assertEquals(FullSkinActivity.class.getName(), steve.getComponent().getClassName());
        Bitmap converted = ImageEncoder.decodeBase64(steve.getStringExtra("full_skin_key"));
        assertEquals(64, converted.getHeight());
        assertTrue(steve.getBooleanExtra("check_type_skin", false));
        skins.findViewById(R.id.buttonNext).performClick();
        assertEquals("Alex", text(loaded(skins), R.id.textViewSkinName));
        assertFalse(preview(skins).getBooleanExtra("check_type_skin", true));
    }

    @Test
    public void catalogHas44CategoriesInStepWithTheirSkins() {
        SkinsActivity skins = browse(0).get();
        // skinCategories has one entry per skin, in step with skinNames. Removing duplicates while
        // keeping order must leave 44 categories, equal to categoryNames in order too.
        assertEquals(44, new java.util.LinkedHashSet<>(skins.skinCategories).size());
        assertEquals(new ArrayList<>(new java.util.LinkedHashSet<>(skins.skinCategories)), skins.categoryNames);
        for (int i = 0; i < skins.skinNames.size(); i++) {
            // Each name and category pair must point to an existing file under
            // stubs/skins/<category>/<name>.
            assertTrue(new File("stubs/skins/" + skins.skinCategories.get(i) + "/" + skins.skinNames.get(i)).isFile());
        }
    }

    @Test
    public void categoryRowOpensTheBrowserAtItsFirstSkin() {
        CategorySelectActivity categories = Robolectric.buildActivity(CategorySelectActivity.class).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.list);
        assertEquals(44, list.getAdapter().getCount());
        // Row 32 is Mob, whose first skin is Zombie, the same skin that flat index 32 opens.
        list.getAdapter().getView(32, null, list).performClick();
        Intent row = started(categories);
        SkinsActivity skins = Robolectric.buildActivity(SkinsActivity.class, row).setup().get();
        assertEquals("Zombie", text(skins, R.id.textViewSkinName));
        assertEquals("Mob", text(skins, R.id.textViewCategory));
    }

    @Test
    public void previousAndNextWrapAround() {
        SkinsActivity skins = browse(0).get();
        // Back from index 0 wraps to the last skin, "Wwe Hero" in Wwe, and Next from there wraps
        // back to index 0.
        skins.findViewById(R.id.buttonBack).performClick();
        assertEquals("Wwe Hero", text(skins, R.id.textViewSkinName));
        assertEquals("Wwe", text(skins, R.id.textViewCategory));
        skins.findViewById(R.id.buttonNext).performClick();
        assertEquals("1st Birthday Skin Pack Hero", text(skins, R.id.textViewSkinName));
    }

    @Test
    public void offlineShowsADialogAndLoadsTheSkinWhenTheNetworkReturns() throws Exception {
        // Offline at launch, the dialog shows and the name stays empty. Next and web export show
        // the snackbar instead of acting.
        network(false);
        SkinsActivity skins = browse(32).get();
        Dialog offline = dialog();
        assertTrue(offline.isShowing());
        assertEquals("", text(skins, R.id.textViewSkinName));
        skins.findViewById(R.id.buttonNext).performClick();
        assertEquals("No internet connection", snackbar(skins));
        skins.findViewById(R.id.buttonExport).performClick();
        assertEquals("No internet connection", snackbar(skins));
        network(true);
        // After the network returns, this broadcast makes the activity load the skin and close the
        // dialog. The name is still Zombie, so the offline Next click did not move the index.
        skins.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        loaded(skins);
        assertFalse(offline.isShowing());
        assertEquals("Zombie", text(skins, R.id.textViewSkinName));
    }

    @Test
    public void indexSurvivesRecreation() {
        ActivityController<SkinsActivity> controller = browse(32);
        controller.get().findViewById(R.id.buttonNext).performClick();
        // recreate() rebuilds the activity while the intent extra still says 32. Showing
        // "Creeper", the skin at 33, proves the index after Next is restored from saved state, not
        // from the extra.
        controller.recreate();
        assertEquals("Creeper", text(controller.get(), R.id.textViewSkinName));
    }

    @Test
    public void heartAddsAndRemovesTheFavourite() {
        SkinsActivity skins = browse(32).get();
        ImageView heart = (ImageView) skins.findViewById(R.id.imageButtonFavourite);
        // The first click stores Zombie with its category Mob and fills the heart. The second
        // removes the entry, leaving the map empty, and restores the outline icon.
        heart.performClick();
        assertEquals("Mob", new PreferenceStore(skins).getHashMapFavourite().get("Zombie"));
        assertEquals(R.drawable.ic_heart_fill, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(new PreferenceStore(skins).getHashMapFavourite().isEmpty());
        assertEquals(R.drawable.ic_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadAsksForStorageAndSavesTheSkinWithAFiveDigitSuffix() throws Exception {
        SkinsActivity skins = loaded(browse(11).get());
        skins.findViewById(R.id.buttonDownload).performClick();
        // Download asks with request code 123, while share uses 789. A denial shows the snackbar,
        // and a grant goes on to save.
        assertEquals(123, shadowOf(skins).getLastRequestedPermission().requestCode);
        skins.onRequestPermissionsResult(123, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage", snackbar(skins));
        skins.onRequestPermissionsResult(123, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving runs off the main thread, so the test waits for the OK dialog before checking
        // files.
        idleUntil(() -> dialogWith(R.id.buttonOk) != null);
        assertEquals("Skin saved in gallery", snackbar(skins));
        String[] saved = Environment.getExternalStoragePublicDirectory("Skins").list();
        // Exactly one file must exist: the skin name plus five digits, for example
        // "Steve01234.png".
        assertTrue(Arrays.toString(saved), saved.length == 1 && saved[0].matches("Steve\\d{5}\\.png"));
        // A progress dialog was shown during the save and is hidden once it ends.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> !d.isShowing()
                && ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar));
    }

    @Test
    public void shareOffersTheSavedSkinThroughTheFileProvider() throws Exception {
        SkinsActivity skins = loaded(browse(32).get());
        skins.findViewById(R.id.buttonShare).performClick();
        skins.onRequestPermissionsResult(789, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The app was not allowed to write to your storage", snackbar(skins));
        // After the denial, nothing is written under Skins.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Skins/Zombie").exists());
        // Granting at the application level lets the second click save without asking again. The
        // file is "Skins/Zombie" with no extension.
        shadowOf(skins.getApplication()).grantPermissions(WRITE);
        skins.findViewById(R.id.buttonShare).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Skins/Zombie").isFile());
        // The started intent is a chooser, and the ACTION_SEND intent sits in its EXTRA_INTENT.
        // Its stream URI goes through the app's FileProvider authority.
        Intent send = started(skins).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dradevik.minecraftskins.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Skins/Zombie"));
    }

    @Test
    public void exportToTheGameWritesCustomPngAndLaunchesTheGameOrSaysItIsMissing() throws Exception {
        SkinsActivity skins = loaded(browse(32).get());
        shadowOf(skins.getApplication()).grantPermissions(WRITE);
        skins.findViewById(R.id.buttonExportPE).performClick();
        // With no game installed, export writes nothing and shows the snackbar. Once installGame()
        // registers the game's component, export writes custom.png into the game's folder, and the
        // OK dialog launches that component.
        assertEquals("No game found, please download Minecraft PE", snackbar(skins));
        ComponentName game = installGame();
        skins.findViewById(R.id.buttonExportPE).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png").isFile());
        dialogWith(R.id.buttonOk).findViewById(R.id.buttonOk).performClick();
        assertEquals(game, started(skins).getComponent());
    }

    @Test
    public void exportToTheWebOpensTheRemoteSkinPage() {
        SkinsActivity skins = browse(11).get();
        skins.findViewById(R.id.buttonExport).performClick();
        String url = started(skins).getDataString();
        String prefix = "https://www.minecraft.net/profile/skin/remote?url=http://www.content-host.example/skinsforminecraft/TEjkfjgnSkinspro.php/";
        assertTrue(url.startsWith(prefix));
        // The URL ends in the skin's "category/name" path, Base64-encoded twice, so it takes two
        // decodes to get "Default Skins/Steve".
        byte[] once = Base64.decode(url.substring(prefix.length()), Base64.DEFAULT);
        assertEquals("Default Skins/Steve", new String(Base64.decode(once, Base64.DEFAULT)));
    }

    @Test
    public void interstitialComesEveryNthSkinActionAndNeverWhenAdsAreOff() {
        // An ad count of 3 means every third skin action shows an interstitial: clicks one and two
        // show none, and click three shows one.
        new PreferenceStore(RuntimeEnvironment.getApplication()).setAdsCount(3);
        SkinsActivity skins = browse(0).get();
        assertEquals("banner loaded", ShadowLog.getLogsForTag("AdinCube").stream().filter(l -> l.msg.startsWith("banner")).findFirst().get().msg);
        View next = skins.findViewById(R.id.buttonNext);
        next.performClick();
        next.performClick();
        assertEquals(0, interstitials());
        next.performClick();
        assertEquals(1, interstitials());
        // With GlobalFlags.enabled false, six more clicks show nothing. With ads back on but a
        // count of 800, six further clicks show nothing either.
        GlobalFlags.enabled = false;
        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        GlobalFlags.enabled = true;
        new PreferenceStore(skins).setAdsCount(800);
        for (int i = 0; i < 6; i++) {
            next.performClick();
        }
        // Calling showBanner again adds no second banner log line, so the banner is loaded only
        // once per activity.
        skins.showBanner();
        assertEquals(1, interstitials());
        assertEquals(1, ShadowLog.getLogsForTag("AdinCube").stream().filter(l -> l.msg.startsWith("banner")).count());
    }
}
