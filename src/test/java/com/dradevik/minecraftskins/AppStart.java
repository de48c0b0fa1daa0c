package com.dradevik.minecraftskins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not part of the test run: mvn test -Dtest=AppStart [-Dlatest=8 -Dads=10].
 * Robolectric, as Android, creates MyApplication and launches the manifest's launcher activity,
 * with the replacement backend (stubs/server) on this machine as the app's HTTP proxy. It prints
 * what the main screen shows and writes screenshots to target/start*.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        backend(Integer.getInteger("latest", 8), Long.getLong("ads", 10));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        idleUntil(() -> dialog().findViewById(R.id.buttonUpdate) != null || snackbar(main) != null
                || !dialog().isShowing());
        System.out.println("Application: " + main.getApplication().getClass().getName());
        for (int id : new int[]{R.id.txtSkin, R.id.txtFavourite, R.id.txtInstruction, R.id.txtEditor, R.id.rate}) {
            System.out.println("Button: " + text(main, id));
        }
        boolean update = dialog().isShowing() && dialog().findViewById(R.id.buttonUpdate) != null;
        System.out.println("Version check: " + (snackbar(main) != null ? "snackbar \"" + snackbar(main) + "\""
                : (update ? "update dialog \"" + ((TextView) dialog().findViewById(R.id.buttonUpdate)).getText() + "\"" : "up to date")
                + ", ad count " + new com.dradevik.minecraftskins.util.PreferenceStore(main).getAdsCount()));
        screenshot(main.getWindow().getDecorView(), "target/start.png");
        if (update) {
            screenshot(dialog().getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static void screenshot(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
