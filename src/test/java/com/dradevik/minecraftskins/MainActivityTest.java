/*
 * Tests the start screen under Robolectric: the crash-reporting start, the menu labels and font,
 * the version check against the test backend, store links with and without a market app, the
 * instructions and favourites entries, and the instance-ID reset. Each test first calls start(),
 * which waits until the version check is over. Launched intents are then read back with started(),
 * dialogs with dialog() or dialogWith(), and snackbar text with snackbar().
 */
package com.dradevik.minecraftskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradevik.minecraftskins.util.PreferenceStore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTypeface;

import java.util.HashMap;

public class MainActivityTest extends AppTest {

    /**
     * The first dialog shown is the progress dialog that holds a ProgressBar. Once it hides, the
     * version request has answered or failed, so the stored ad count, the update dialog or the
     * error snackbar is already in place.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        idleUntil(() -> !progress.isShowing());
        return main;
    }

    @Test
    public void startsTheCrashKitAndShowsTheMenuInTheBundledFont() throws Exception {
        // This is asserted before any activity is built, so building MainActivity is not what
        // writes this log line.
        assertTrue(ShadowLog.getLogsForTag("CrashReporting").get(0).msg.endsWith("com.crashlytics.android.Crashlytics"));
        MainActivity main = start();
        int[] ids = {R.id.txtSkin, R.id.txtFavourite, R.id.txtInstruction, R.id.txtEditor, R.id.rate};
        String[] texts = {"Skins", "Favourites", "Instructions", "Editor", "Rate"};
        for (int i = 0; i < ids.length; i++) {
            TextView button = (TextView) main.findViewById(ids[i]);
            assertEquals(texts[i], button.getText().toString());
            Typeface font = button.getTypeface();
            // Robolectric keeps no real font, so the shadow's font description is where the asset
            // name minecraftia.ttf can be checked, for each of the five entries.
            assertEquals("minecraftia.ttf", ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName());
        }
    }

    @Test
    public void versionCheckStoresTheAdCountAndAsksForTheUpdate() throws Exception {
        // The backend answers with 8 and 3. The 3 becomes the stored ad count. The 8 is above the
        // 7 of the next test, which shows no prompt, so it is what brings up the update dialog.
        backend(8, 3);
        MainActivity main = start();
        assertEquals(3, new PreferenceStore(main).getAdsCount());
        assertTrue(ShadowLog.getLogsForTag("AdinCube").stream().anyMatch(l -> l.msg.equals("banner loaded")));
        Dialog update = dialogWith(R.id.buttonUpdate);
        // A non-cancelable dialog cannot be dismissed with back or an outside touch, so the update
        // prompt can only be left through its buttons.
        assertFalse(shadowOf(update).isCancelable());
        update.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(Uri.parse("market://details?id=com.dradevik.minecraftskins"), started(main).getData());
    }

    @Test
    public void versionCheckWithTheLatestVersionAsksNothingAndLoadsTheBanner() throws Exception {
        // A served version of 7 counts as current, so no update dialog appears. The ad count is
        // still replaced, here with 4.
        backend(7, 4);
        MainActivity main = start();
        assertEquals(4, new PreferenceStore(main).getAdsCount());
        assertNull(dialogWith(R.id.buttonUpdate));
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(((ViewGroup) progress.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertFalse(progress.isShowing());
        assertTrue(ShadowLog.getLogsForTag("AdinCube").stream().anyMatch(l -> l.msg.equals("banner loaded")));
    }

    @Test
    public void failedVersionCheckShowsTheSnackbar() throws Exception {
        // With the backend stopped, the version request fails. The run must then end with the
        // error snackbar and no dialog left showing.
        backend.stop(0);
        backend = null;
        MainActivity main = start();
        assertEquals("Something went wrong", snackbar(main));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void rateAndEditorOpenTheStore() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.dradevik.minecraftskins"), started(main).getData());
        main.findViewById(R.id.txtEditor).performClick();
        // The editor entry opens the developer's store page, not the app's own page.
        assertEquals(Uri.parse("market://dev?id=Sample.Developer"), started(main).getData());
    }

    @Test
    public void storeLinksFallBackToTheWebWhereNoMarketAppAnswers() throws Exception {
        MainActivity main = start();
        // With checkActivities on, startActivity throws when nothing resolves the intent. The
        // market: intents therefore fail, and the activity has to fall back to the web URLs
        // registered below.
        shadowOf(main.getApplication()).checkActivities(true);
        for (String web : new String[]{"http://play.google.com/store/apps/details?id=com.dradevik.minecraftskins",
                "https://play.google.com/store/apps/developer?id=Sample.Developer"}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
            // A fake browser is registered for exactly these two web URLs and for nothing with
            // market:, so only the fallback intents can resolve.
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, browser);
        }
        main.findViewById(R.id.rate).performClick();
        // The two fallbacks differ in scheme: http for rating, https for the developer page. Each
        // must match its registered intent exactly.
        assertEquals("http://play.google.com/store/apps/details?id=com.dradevik.minecraftskins", started(main).getDataString());
        main.findViewById(R.id.txtEditor).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample.Developer", started(main).getDataString());
    }

    @Test
    public void instructionsOpenAFullScreenDialogThatItsCloseImageCloses() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.txtInstruction).performClick();
        Dialog instructions = dialog();
        assertTrue(instructions.isShowing());
        instructions.findViewById(R.id.imgClose).performClick();
        assertFalse(instructions.isShowing());
    }

    @Test
    public void favouritesOpenOnlyWithASavedFavourite() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.txtFavourite).performClick();
        // With no favourites stored, the click shows a snackbar and launches nothing.
        assertEquals("You don't have any favourite skin yet", snackbar(main));
        assertNull(started(main));
        HashMap<String, String> favourites = new HashMap<>();
        // The favourites map is keyed by skin name with the category as value. The heart test in
        // SkinsActivityTest stores the same shape, Zombie to Mob.
        favourites.put("Alex", "Default Skins");
        new PreferenceStore(main).setHashMapFavourite(favourites);
        main.findViewById(R.id.txtFavourite).performClick();
        assertEquals(FavouriteSkinActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void skinsOpenTheCategoryList() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.txtSkin).performClick();
        assertEquals(CategorySelectActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void instanceIdIsDeletedOnlyWhenTheStoredVersionCodeIsNot7() throws Exception {
        // The token is taken before any start. With a stored code of 7, the activity must leave
        // the instance ID alone. The 300 ms sleep gives any background deletion time to run before
        // the token is compared.
        String token = FirebaseInstanceId.getInstance().getToken();
        new PreferenceStore(RuntimeEnvironment.getApplication()).setTokenVersionCode(7);
        start();
        Thread.sleep(300);
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
        new PreferenceStore(RuntimeEnvironment.getApplication()).setTokenVersionCode(6);
        // A stored code of 6 makes the start delete the instance ID, so a new token is issued. The
        // wait ends when it differs from the old one.
        start();
        idleUntil(() -> !token.equals(FirebaseInstanceId.getInstance().getToken()));
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
