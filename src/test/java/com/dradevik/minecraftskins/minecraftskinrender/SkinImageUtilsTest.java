/*
 * Tests SkinImageUtils and ImageEncoder: converting a 64×32 skin into the 64×64 layout, telling
 * slim skins apart by their arm columns, and a Base64 round trip. filled() makes a solid ARGB_8888
 * bitmap so that single marked pixels can be traced to where conversion copies them.
 */
package com.dradevik.minecraftskins.minecraftskinrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dradevik.minecraftskins.util.ImageEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinImageUtilsTest {

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void oldSkinGetsTheLeftLimbsAsMirrorsOfTheRightOnes() {
        Bitmap old = filled(64, 32, Color.BLUE);
        old.setPixel(44, 20, Color.RED);   // right arm front, outer column
        old.setPixel(40, 25, Color.GREEN); // right arm outer side
        old.setPixel(4, 31, Color.YELLOW); // right leg front, outer column
        assertTrue(SkinImageUtils.needsConversion(old));
        Bitmap skin = SkinImageUtils.convertSkin(old);
        assertFalse(SkinImageUtils.needsConversion(skin));
        assertEquals(64, skin.getHeight());
        assertEquals(Color.RED, skin.getPixel(44, 20));
        // The red pixel stays at (44,20) and also appears mirrored in the new left arm. Its x
        // flips within the face (44 to 39) and its y moves down 32 (20 to 52). The green and
        // yellow pixels move the same way: (40,25) to (43,57) and (4,31) to (23,63).
        assertEquals(Color.RED, skin.getPixel(39, 52));
        assertEquals(Color.GREEN, skin.getPixel(43, 57));
        assertEquals(Color.YELLOW, skin.getPixel(23, 63));
        // Unmarked pixels of the mirrored face keep the base colour, and new areas outside the
        // copied limbs start transparent.
        assertEquals(Color.BLUE, skin.getPixel(36, 52));
        assertEquals(Color.TRANSPARENT, skin.getPixel(0, 40));
    }

    @Test
    public void slimSkinIsToldByItsTransparentArmColumns() {
        Bitmap classic = filled(64, 64, Color.BLUE);
        assertFalse(SkinImageUtils.isSlimSkin(classic));
        Bitmap slim = filled(64, 64, Color.BLUE);
        // Columns 54 and 55 are made transparent over rows 20 to 31.
        for (int y = 20; y < 32; y++) {
            slim.setPixel(54, y, Color.TRANSPARENT);
            slim.setPixel(55, y, Color.TRANSPARENT);
        }
        assertTrue(SkinImageUtils.isSlimSkin(slim));
        // Making the last row's pixel opaque again is enough to make the skin count as classic.
        slim.setPixel(55, 31, Color.BLUE);
        assertFalse(SkinImageUtils.isSlimSkin(slim));
    }

    @Test
    public void encodedSkinDecodesToTheSamePixels() {
        Bitmap skin = filled(64, 64, Color.TRANSPARENT);
        skin.setPixel(8, 8, Color.RED);
        // After the round trip, the size and both an opaque and a transparent pixel are unchanged,
        // so alpha survives encoding.
        Bitmap back = ImageEncoder.decodeBase64(ImageEncoder.encode(skin));
        assertEquals(64, back.getWidth());
        assertEquals(Color.RED, back.getPixel(8, 8));
        assertEquals(Color.TRANSPARENT, back.getPixel(9, 8));
    }
}
