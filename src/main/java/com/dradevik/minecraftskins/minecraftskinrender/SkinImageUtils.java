package com.dradevik.minecraftskins.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Rules for skin images: the old 64x32 layout and the slim one with 3-pixel arms.
 */
public class SkinImageUtils {

    /**
     * {x, y, width, height} of a limb's faces in its 16x16 region: top, bottom, the side before
     * the front, the front, the side after the front, the back.
     */
    private static final int[][] LIMB_FACES = {{4, 0, 4, 4}, {8, 0, 4, 4}, {0, 4, 4, 12}, {4, 4, 4, 12}, {8, 4, 4, 12}, {12, 4, 4, 12}};

    /** For each face, where its mirror image goes: the two sides change places. */
    private static final int[] MIRRORED_FACE = {0, 1, 4, 3, 2, 5};

    /**
     * True for an old skin, 64x32, which has no left arm and leg of its own.
     */
    public static boolean needsConversion(Bitmap skin) {
        return skin.getWidth() == 64 && skin.getHeight() == 32;
    }

    /**
     * The 64x64 layout of an old skin: the old image kept as the top half, and its right leg and
     * right arm copied, mirrored, to the left leg's place (16,48) and the left arm's (32,48).
     */
    public static Bitmap convertSkin(Bitmap old) {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[64 * 32];
        old.getPixels(pixels, 0, 64, 0, 0, 64, 32);
        skin.setPixels(pixels, 0, 64, 0, 0, 64, 32);
        mirrorLimb(skin, 0, 16, 16, 48);
        mirrorLimb(skin, 40, 16, 32, 48);
        return skin;
    }

    private static void mirrorLimb(Bitmap skin, int fromX, int fromY, int toX, int toY) {
        for (int f = 0; f < LIMB_FACES.length; f++) {
            int[] from = LIMB_FACES[f];
            int[] to = LIMB_FACES[MIRRORED_FACE[f]];
            for (int y = 0; y < from[3]; y++) {
                for (int x = 0; x < from[2]; x++) {
                    int color = skin.getPixel(fromX + from[0] + x, fromY + from[1] + y);
                    skin.setPixel(toX + to[0] + to[2] - 1 - x, toY + to[1] + y, color);
                }
            }
        }
    }

    /**
     * True for a slim skin: its 3-pixel right arm leaves the last two columns of the arm's area
     * (x 54 and 55, y 20 to 31) transparent.
     */
    public static boolean isSlimSkin(Bitmap skin) {
        for (int y = 20; y < 32; y++) {
            for (int x = 54; x < 56; x++) {
                if (Color.alpha(skin.getPixel(x, y)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
