/*
 * GLSurfaceView that turns drag gestures into rotations of the attached renderer's target. Each
 * pixel delta is divided by a scale, and rotateMode swaps or negates the axes. attachRenderer must
 * run before drags have any effect.
 */
package com.dradevik.minecraftskins.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SkinGLSurfaceView extends GLSurfaceView {


    private boolean ready = false;
    private SkinRenderer renderer;
    private float lastX, lastY;
    private float scale;
    public int rotateMode;

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        /*
           Touch Input Handler
         */
        if (e == null){
            return super.onTouchEvent(e);
        }

        float curX = e.getX();
        float curY = e.getY();

        // Only moves rotate; down and up events just record the position, so each drag is measured
        // from where it began. Modes outside 0 to 3 rotate nothing.
        if (e.getAction() == MotionEvent.ACTION_MOVE && renderer != null) {
            switch (rotateMode) {
                case 0:
                    // A 30-pixel horizontal drag with scale 10 passes 3 as the first angle.
                    renderer.target.rotate((curX - lastX) / scale, (curY - lastY) / scale);
                    break;
                case 1:
                    renderer.target.rotate(-((curY - lastY) / scale), (curX - lastX) / scale);
                    break;
                case 2:
                    renderer.target.rotate(-((curX - lastX) / scale), -((curY - lastY) / scale));
                    break;
                case 3:
                    renderer.target.rotate((curY - lastY) / scale, -((curX - lastX) / scale));
                    break;
            }
        }
        lastX = curX;
        lastY = curY;

        return true;
    }

    /**
     * The scale divides every drag delta, so it must not be zero.
     */
    public void attachRenderer(SkinRenderer r, float s) {
        renderer = r;
        scale = s;
        super.setRenderer(r);
    }

    public void setRotateMode(int m) {
        /*
           0 - Rotate normal
           1 - Rotate 90
           2 - Rotate 180
           3 - Rotate 270
         */
        rotateMode = m;
    }


}
