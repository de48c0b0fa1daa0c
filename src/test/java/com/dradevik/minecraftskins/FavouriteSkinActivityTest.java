package com.dradevik.minecraftskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.dradevik.minecraftskins.util.ImageEncoder;
import com.dradevik.minecraftskins.util.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

public class FavouriteSkinActivityTest extends AppTest {

    private static FavouriteSkinActivity favourites(String... nameThenCategory) {
        HashMap<String, String> saved = new HashMap<>();
        for (int i = 0; i < nameThenCategory.length; i += 2) {
            saved.put(nameThenCategory[i], nameThenCategory[i + 1]);
        }
        new PreferenceStore(RuntimeEnvironment.getApplication()).setHashMapFavourite(saved);
        return Robolectric.buildActivity(FavouriteSkinActivity.class).setup().get();
    }

    private static void assertShows(FavouriteSkinActivity screen, String name, String category, int previous, int next)
            throws InterruptedException {
        SkinsActivityTest.loaded(screen);
        assertEquals(name, text(screen, R.id.textViewSkinName));
        assertEquals(category, text(screen, R.id.textViewCategory));
        assertEquals(previous, screen.findViewById(R.id.buttonBack).getVisibility());
        assertEquals(next, screen.findViewById(R.id.buttonNext).getVisibility());
    }

    @Test
    public void showsEachFavouriteWithItsOwnCategoryAndStopsAtTheEnds() throws Exception {
        FavouriteSkinActivity screen = favourites("Creeper", "Mob", "Alex", "Default Skins", "Battle Beasts 1 Hero", "Battle Beasts 1");
        assertShows(screen, "Creeper", "Mob", View.GONE, View.VISIBLE);
        screen.findViewById(R.id.buttonNext).performClick();
        assertShows(screen, "Battle Beasts 1 Hero", "Battle Beasts 1", View.VISIBLE, View.VISIBLE);
        screen.findViewById(R.id.buttonNext).performClick();
        screen.findViewById(R.id.buttonNext).performClick();
        assertShows(screen, "Alex", "Default Skins", View.VISIBLE, View.GONE);
        screen.findViewById(R.id.buttonBack).performClick();
        screen.findViewById(R.id.buttonBack).performClick();
        screen.findViewById(R.id.buttonBack).performClick();
        assertShows(screen, "Creeper", "Mob", View.GONE, View.VISIBLE);
    }

    @Test
    public void heartRemovesTheFavouriteAndRemovingTheLastClosesTheScreen() throws Exception {
        FavouriteSkinActivity screen = favourites("Creeper", "Mob", "Alex", "Default Skins");
        screen.findViewById(R.id.imageButtonFavourite).performClick();
        dialogWith(R.id.remove).findViewById(R.id.remove).performClick();
        assertShows(screen, "Alex", "Default Skins", View.GONE, View.GONE);
        assertEquals("[Alex]", new PreferenceStore(screen).getHashMapFavourite().keySet().toString());
        screen.findViewById(R.id.imageButtonFavourite).performClick();
        dialogWith(R.id.cancel).findViewById(R.id.cancel).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.imageButtonFavourite).performClick();
        dialogWith(R.id.remove).findViewById(R.id.remove).performClick();
        assertTrue(new PreferenceStore(screen).getHashMapFavourite().isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void downloadShareExportsAndPreviewWorkAsInTheBrowser() throws Exception {
        FavouriteSkinActivity screen = favourites("Alex", "Default Skins");
        SkinsActivityTest.loaded(screen);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.buttonDownload).performClick();
        idleUntil(() -> dialogWith(R.id.buttonOk) != null);
        assertTrue(Environment.getExternalStoragePublicDirectory("Skins").list()[0].matches("Alex\\d{5}\\.png"));
        screen.findViewById(R.id.buttonShare).performClick();
        Intent send = started(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.dradevik.minecraftskins.fileprovider", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        screen.findViewById(R.id.buttonExportPE).performClick();
        assertEquals("No game found, please download Minecraft PE", snackbar(screen));
        installGame();
        screen.findViewById(R.id.buttonExportPE).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png").isFile());
        screen.findViewById(R.id.buttonExport).performClick();
        String url = started(screen).getDataString();
        String prefix = "https://www.minecraft.net/profile/skin/remote?url=http://www.skinserver.example/skinsforminecraft/TEjkfjgnSkinspro.php/";
        assertTrue(url.startsWith(prefix));
        assertEquals("Default Skins/Alex", new String(Base64.decode(Base64.decode(url.substring(prefix.length()), 0), 0)));
        Intent preview = SkinsActivityTest.preview(screen);
        assertEquals(64, ImageEncoder.decodeBase64(preview.getStringExtra("full_skin_key")).getWidth());
        assertFalse(preview.getBooleanExtra("check_type_skin", true));
    }
}
