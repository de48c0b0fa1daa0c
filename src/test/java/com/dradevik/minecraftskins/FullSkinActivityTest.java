/*
 * Checks that the full-skin preview, started with a Base64-encoded 64×64 skin and the slim flag,
 * shows one of eleven scene backgrounds and renders the skin. The renderer is read from the
 * activity by reflection and driven through GlRecorder for two frames. The first frame, on a new
 * surface, must upload the exact pixels and draw a slim arm face. The second must rotate
 * differently from the first.
 */
package com.dradevik.minecraftskins;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.dradevik.minecraftskins.minecraftskinrender.GlRecorder;
import com.dradevik.minecraftskins.minecraftskinrender.SkinRenderer;
import com.dradevik.minecraftskins.util.ImageEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class FullSkinActivityTest extends AppTest {

    @Test
    public void showsTheSkinOnASlimModelTurningByItselfOverABackground() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // One red pixel on a transparent sheet makes the pixel-by-pixel upload check tell this
        // skin apart from a blank texture.
        skin.setPixel(8, 8, Color.RED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullSkinActivity.class)
                .putExtra("full_skin_key", ImageEncoder.encode(skin)).putExtra("check_type_skin", false);
        FullSkinActivity preview = Robolectric.buildActivity(FullSkinActivity.class, intent).setup().get();
        int background = shadowOf(((ImageView) preview.findViewById(R.id.imageFull)).getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.back_day, R.drawable.back_farm, R.drawable.back_forest, R.drawable.back_home,
                R.drawable.back_lake, R.drawable.back_lava, R.drawable.back_mountain, R.drawable.back_night,
                R.drawable.back_river, R.drawable.back_road, R.drawable.back_snow).contains(background));
        SkinRenderer renderer = ReflectionHelpers.getField(preview, "skinRenderer");
        List<Object[]> first = GlRecorder.frame(renderer, true);
        assertTrue(GlRecorder.uploaded(first, skin));
        // Keys are skin regions in pixels, so this is a face 3 pixels wide (u 44 to 47) and 6 high
        // (v 26 to 32), the narrow arm a slim model draws.
        assertTrue(GlRecorder.quads(first).containsKey("44,26-47,32"));
        // The second frame reuses the surface, and no input happens between the frames, so
        // differing glRotatef angles or axes show the model turns by itself.
        assertNotEquals(GlRecorder.rotations(first), GlRecorder.rotations(GlRecorder.frame(renderer, false)));
    }
}
