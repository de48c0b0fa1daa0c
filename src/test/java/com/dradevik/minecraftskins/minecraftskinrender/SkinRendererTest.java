/*
 * Exercises SkinRenderer under Robolectric by recording the GL calls of whole frames through
 * GlRecorder, then checking texture upload, the quads laid out for each skin region, the rotations
 * drawn, limb animation, and drag handling through SkinGLSurfaceView. Each test builds fresh
 * renderers, and GlRecorder.frame gets true only for a renderer's first frame and false
 * afterwards.
 */
package com.dradevik.minecraftskins.minecraftskinrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dradevik.minecraftskins.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class SkinRendererTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SkinRenderer renderer(boolean classic) {
        return new SkinRenderer(context, R.raw.nullchar, classic);
    }

    @Test
    public void uploadsTheSkinsPixelsWithNearestFilteringAfterSetSkin() {
        SkinRenderer renderer = renderer(true);
        List<Object[]> first = GlRecorder.frame(renderer, true);
        // Element 3 of every recorded glTexParameterf call must equal GL_NEAREST as a float.
        assertTrue(GlRecorder.named(first, "glTexParameterf").stream().allMatch(c -> c[3].equals((float) GL10.GL_NEAREST)));
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.setPixel(8, 8, Color.RED);
        // A half-alpha pixel in the last corner checks that alpha and the final pixel reach the
        // upload unchanged.
        skin.setPixel(63, 63, Color.argb(128, 1, 2, 3));
        // The first frame must not already match, so the later match can only come from setSkin.
        assertFalse(GlRecorder.uploaded(first, skin));
        renderer.setSkin(skin);
        assertTrue(GlRecorder.uploaded(GlRecorder.frame(renderer, false), skin));
    }

    @Test
    public void drawsEachPartOnItsSkinRegionWithClassicOrSlimArms() {
        Map<String, String> classic = GlRecorder.quads(GlRecorder.frame(renderer(true), true));
        // Keys are skin pixel rectangles "u0,v0-u1,v1"; values are the x, y and z ranges of the
        // quad drawn from that rectangle, e.g. 8,8-16,12 lies in the plane z=4 with x from -4 to
        // 4.
        assertEquals(120, classic.size());
        assertEquals("-4.0..4.0 12.0..16.0 4.0..4.0", classic.get("8,8-16,12"));
        assertEquals("-4.0..4.0 8.0..12.0 4.0..4.0", classic.get("8,12-16,16"));
        assertEquals("-4.0..4.0 -4.0..2.0 2.0..2.0", classic.get("20,26-28,32"));
        assertEquals("-8.0..-4.0 -4.0..2.0 2.0..2.0", classic.get("44,26-48,32"));
        assertEquals("4.0..8.0 -4.0..2.0 2.0..2.0", classic.get("36,58-40,64"));
        assertEquals("-4.0..0.0 -16.0..-10.0 2.0..2.0", classic.get("4,26-8,32"));
        Map<String, String> slim = GlRecorder.quads(GlRecorder.frame(renderer(false), true));
        // Slim arm regions are 3 pixels wide (44 to 47), so the quad spans 3 units (-7 to -4)
        // where the classic one spans 4.
        assertEquals("-7.0..-4.0 -4.0..2.0 2.0..2.0", slim.get("44,26-47,32"));
        assertEquals("4.0..7.0 -4.0..2.0 2.0..2.0", slim.get("36,58-39,64"));
        assertFalse(slim.containsKey("44,26-48,32"));
    }

    @Test
    public void targetRotateAndTheSelfTurnChangeTheDrawnRotation() {
        SkinRenderer renderer = renderer(true);
        // Each bracket lists an angle followed by its axis; both start at 0, about x and then
        // about y.
        assertTrue(GlRecorder.rotations(GlRecorder.frame(renderer, true)).startsWith("[0.0, 1.0, 0.0, 0.0] [0.0, 0.0, 1.0, 0.0]"));
        renderer.target.rotate(30, 10);
        String turned = GlRecorder.rotations(GlRecorder.frame(renderer, false));
        // rotate(30, 10) lands as 10 degrees about x and 30 about y.
        assertTrue(turned.startsWith("[10.0, 1.0, 0.0, 0.0] [30.0, 0.0, 1.0, 0.0]"));
        // Without the rotator, a second frame draws the same angles.
        assertEquals(turned, GlRecorder.rotations(GlRecorder.frame(renderer, false)));
        renderer.rotator.setEnabled(true);
        // One frame with the rotator enabled adds 1 degree about y (30 to 31).
        assertTrue(GlRecorder.rotations(GlRecorder.frame(renderer, false)).startsWith("[10.0, 1.0, 0.0, 0.0] [31.0, 0.0, 1.0, 0.0]"));
    }

    @Test
    public void limbsSwingBetweenFramesOnlyWhileAnimating() {
        SkinRenderer renderer = renderer(false);
        String still = GlRecorder.rotations(GlRecorder.frame(renderer, true));
        // While not animating, consecutive frames are identical.
        assertEquals(still, GlRecorder.rotations(GlRecorder.frame(renderer, false)));
        renderer.model.setAnimating(true);
        String first = GlRecorder.rotations(GlRecorder.frame(renderer, false));
        String second = GlRecorder.rotations(GlRecorder.frame(renderer, false));
        assertNotEquals(still, first);
        assertNotEquals(first, second);
        assertTrue(second.startsWith("[0.0, 1.0, 0.0, 0.0] [0.0, 0.0, 1.0, 0.0] [-3.0, 1.0, 0.0, 0.0]"));
    }

    @Test
    public void dragTurnsTheModelInEachRotateMode() {
        // Pairs are {angleY, angleX} after a drag of (4, 2); mode 0 gives half of it, and each
        // later mode turns that pair a quarter turn further.
        float[][] expected = {{2, 1}, {-1, 2}, {-2, -1}, {1, -2}};
        for (int mode = 0; mode < 4; mode++) {
            // A new view and renderer per mode keep angles from carrying over between modes.
            SkinGLSurfaceView view = new SkinGLSurfaceView(context, null);
            SkinRenderer renderer = renderer(true);
            view.attachRenderer(renderer, 2);
            view.setRotateMode(mode);
            long now = SystemClock.uptimeMillis();
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 14, 12, 0));
            assertEquals(expected[mode][0], renderer.target.angleY, 0);
            assertEquals(expected[mode][1], renderer.target.angleX, 0);
        }
    }
}
