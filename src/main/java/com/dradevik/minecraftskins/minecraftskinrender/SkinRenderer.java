package com.dradevik.minecraftskins.minecraftskinrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the player with the skin as its texture (OpenGL ES 1.x): head, body, arms and legs, then
 * their outer layers, slightly larger and alpha-blended so that the layer below shows through.
 */
public class SkinRenderer implements GLSurfaceView.Renderer {

    /** Outer layers are this much larger than the parts they cover. */
    static final float OUTER_SCALE = 18F / 17F;
    /** Degrees the rotator turns the model each frame. */
    static final float ROTATOR_STEP = 1F;
    private static final float DISTANCE = 40F;

    /** What a drag turns. */
    public final Target target = new Target();
    /** Keeps the model turning by itself once enabled. */
    public final Rotator rotator = new Rotator();
    public final PlayerModel model;

    private final int[] texture = new int[1];
    private volatile Bitmap skin;
    private volatile boolean skinChanged;

    /**
     * @param rawSkin the raw resource shown until setSkin
     * @param classic true for 4-pixel arms, false for slim 3-pixel ones
     */
    public SkinRenderer(Context context, int rawSkin, boolean classic) {
        BitmapFactory.Options unscaled = new BitmapFactory.Options();
        unscaled.inScaled = false;
        skin = BitmapFactory.decodeResource(context.getResources(), rawSkin, unscaled);
        model = new PlayerModel(classic);
    }

    /** The next frame shows this skin. */
    public void setSkin(Bitmap bitmap) {
        skin = bitmap;
        skinChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0, 0, 0, 0);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CW);
        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glAlphaFunc(GL10.GL_GREATER, 0);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glGenTextures(1, texture, 0);
        skinChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        float ratio = (float) width / height;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(-ratio, ratio, -1, 1, 2, 100);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (skinChanged) {
            skinChanged = false;
            upload(gl, skin);
        }
        if (rotator.enabled) {
            target.rotate(ROTATOR_STEP, 0);
        }
        model.step();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0, 0, -DISTANCE);
        gl.glRotatef(target.angleX, 1, 0, 0);
        gl.glRotatef(target.angleY, 0, 1, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        for (ModelBase part : model.inner) {
            part.draw(gl);
        }
        gl.glEnable(GL10.GL_BLEND);
        for (ModelBase part : model.outer) {
            part.draw(gl);
        }
        gl.glDisable(GL10.GL_BLEND);
    }

    /** The bitmap's pixels, as RGBA bytes, into the texture, with nearest filtering for pixel art. */
    private void upload(GL10 gl, Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        ByteBuffer rgba = ByteBuffer.allocateDirect(argb.length * 4);
        for (int color : argb) {
            rgba.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color).put((byte) (color >>> 24));
        }
        rgba.position(0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
    }

    /** The model's turn: degrees around the vertical axis and the horizontal one. */
    public static class Target {
        float angleX, angleY;

        public void rotate(float dx, float dy) {
            angleY += dx;
            angleX += dy;
        }
    }

    public static class Rotator {
        boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** The player's parts; the slim one takes its arms and left sleeve from the three subclasses. */
    public static class PlayerModel {
        final ModelBase[] inner;
        final ModelBase[] outer;
        private boolean animating;

        PlayerModel(boolean classic) {
            float k = OUTER_SCALE, armX = classic ? 6 : 5.5F;
            inner = new ModelBase[]{
                    part(0, 0, 8, 8, 8, 0, 12, 1, 0, 0, 0),
                    part(16, 16, 8, 12, 4, 0, 2, 1, 0, 0, 0),
                    classic ? part(40, 16, 4, 12, 4, -armX, 2, 1, 0.5F, -1, 10) : new LimbModel(),
                    classic ? part(32, 48, 4, 12, 4, armX, 2, 1, -0.5F, 1, 10) : new OverlayModel(),
                    part(0, 16, 4, 12, 4, -2, -10, 1, 0, 1, 0),
                    part(16, 48, 4, 12, 4, 2, -10, 1, 0, -1, 0)};
            outer = new ModelBase[]{
                    part(32, 0, 8, 8, 8, 0, 12, k, 0, 0, 0),
                    part(16, 32, 8, 12, 4, 0, 2, k, 0, 0, 0),
                    part(40, 32, classic ? 4 : 3, 12, 4, -armX, 2, k, 0.5F, -1, 10),
                    classic ? part(48, 48, 4, 12, 4, armX, 2, k, -0.5F, 1, 10) : new BaseModel(),
                    part(0, 32, 4, 12, 4, -2, -10, k, 0, 1, 0),
                    part(0, 48, 4, 12, 4, 2, -10, k, 0, -1, 0)};
        }

        /** Limbs swing while animating. */
        public void setAnimating(boolean animating) {
            this.animating = animating;
        }

        void step() {
            if (animating) {
                for (ModelBase part : inner) {
                    part.step();
                }
                for (ModelBase part : outer) {
                    part.step();
                }
            }
        }

        /**
         * A w x h x d box with its skin region at (u, v), centred at (x, y), scaled by scale. A
         * limb (direction 1 or -1) swings from the top of its box at pivotX, leaning out by up to
         * sway degrees; direction 0 keeps the part still.
         */
        private static ModelBase part(int u, int v, int w, int h, int d, float x, float y, float scale,
                                      float pivotX, int direction, float sway) {
            boolean limb = direction != 0;
            ModelBase box = new ModelBase(w * scale, h * scale, d * scale, x, y, 0, pivotX, limb ? 1 : 0, 0,
                    0, sway, -sway, direction, limb ? 20 : 0, limb ? -20 : 0, limb, -1);
            box.applyUv(ModelBase.uvLayout(u, v, w, h, d));
            return box;
        }
    }
}
