package com.dradevik.minecraftskins.minecraftskinrender;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

/**
 * Drives a SkinRenderer as GLSurfaceView's thread would (Robolectric gives it no surface), with a
 * GL10 that records each call as its name and arguments.
 */
public class GlRecorder {

    /** One frame's calls, on a new surface when asked. */
    public static List<Object[]> frame(SkinRenderer renderer, boolean newSurface) {
        List<Object[]> calls = new ArrayList<>();
        // Every GL10 method returns null here, so the renderer must call only methods that return
        // void or an object. A primitive return value would fail when unboxed.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            // args is null for methods without arguments. The method name is put first, so
            // argument i sits at index i + 1.
            List<Object> call = new ArrayList<>(Arrays.asList(args == null ? new Object[0] : args));
            call.add(0, method.getName());
            calls.add(call.toArray());
            return null;
        });
        if (newSurface) {
            // A new surface is created and then sized before the first draw, as GLSurfaceView
            // does.
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 320, 480);
        }
        renderer.onDrawFrame(gl);
        return calls;
    }

    static List<Object[]> named(List<Object[]> calls, String name) {
        return calls.stream().filter(c -> c[0].equals(name)).collect(Collectors.toList());
    }

    /** Every glRotatef of the frame, as angle and axis. */
    public static String rotations(List<Object[]> calls) {
        // Elements 1 to 4 are the angle and the x, y and z of the axis.
        return named(calls, "glRotatef").stream().map(c -> Arrays.toString(Arrays.copyOfRange(c, 1, 5)))
                .collect(Collectors.joining(" "));
    }

    /** Whether the frame uploaded exactly this bitmap's pixels as RGBA. */
    public static boolean uploaded(List<Object[]> calls, Bitmap skin) {
        Object[] upload = named(calls, "glTexImage2D").get(0);
        // With the name at index 0, glTexImage2D has width at 4, height at 5 and the pixel buffer
        // at 9.
        ByteBuffer rgba = (ByteBuffer) upload[9];
        for (int y = 0; y < skin.getHeight(); y++) {
            for (int x = 0; x < skin.getWidth(); x++) {
                // There are 4 bytes per pixel in row order; pixel (8,8) of a 64-wide skin starts
                // at (8*64+8)*4 = 2080.
                int c = skin.getPixel(x, y), at = (y * skin.getWidth() + x) * 4;
                // Color ints are ARGB while the buffer holds R, G, B, A. Each channel is compared
                // as a byte, so 0xFF equals -1.
                if (rgba.get(at) != (byte) (c >> 16) || rgba.get(at + 1) != (byte) (c >> 8)
                        || rgba.get(at + 2) != (byte) c || rgba.get(at + 3) != (byte) (c >>> 24)) {
                    return false;
                }
            }
        }
        return upload[4].equals(skin.getWidth()) && upload[5].equals(skin.getHeight());
    }

    /**
     * Each quad drawn: its skin region in pixels, "u0,v0-u1,v1", and the box face it lies on,
     * "x0..x1 y0..y1 z0..z1".
     */
    public static Map<String, String> quads(List<Object[]> calls) {
        Map<String, String> quads = new HashMap<>();
        FloatBuffer vertices = null, uvs = null;
        for (Object[] call : calls) {
            if (call[0].equals("glVertexPointer")) {
                vertices = (FloatBuffer) call[4];
            } else if (call[0].equals("glTexCoordPointer")) {
                uvs = (FloatBuffer) call[4];
            } else if (call[0].equals("glDrawElements")) {
                // Each glDrawElements is read as 10 quads from the last pointers set. A quad's 4
                // corners take 8 uv floats and 12 vertex floats. A skin region drawn twice keeps
                // only the last face.
                for (int q = 0; q < 10; q++) {
                    // The uvs are scaled by 64 to pixels. The order 0,1,2,3 gives min u, min v,
                    // max u, max v; 0,3,1,4,2,5 pairs each axis's min with its max.
                    quads.put(bounds(uvs, q * 8, 2, 64, "%.0f,%.0f-%.0f,%.0f", 0, 1, 2, 3),
                            bounds(vertices, q * 12, 3, 1, "%.1f..%.1f %.1f..%.1f %.1f..%.1f", 0, 3, 1, 4, 2, 5));
                }
            }
        }
        return quads;
    }

    /** The min and max of each coordinate of a quad's 4 corners, scaled, in the given order. */
    private static String bounds(FloatBuffer buffer, int start, int size, float scale, String format, int... order) {
        // Minimums are held in the first half and maximums in the second.
        float[] minMax = new float[size * 2];
        Arrays.fill(minMax, 0, size, Float.MAX_VALUE);
        // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive float, not the
        // lowest value.
        Arrays.fill(minMax, size, size * 2, -Float.MAX_VALUE);
        for (int corner = 0; corner < 4; corner++) {
            for (int i = 0; i < size; i++) {
                float value = buffer.get(start + corner * size + i) * scale;
                minMax[i] = Math.min(minMax[i], value);
                minMax[size + i] = Math.max(minMax[size + i], value);
            }
        }
        Object[] values = new Object[order.length];
        for (int i = 0; i < order.length; i++) {
            values[i] = minMax[order[i]];
        }
        // With Locale.ROOT the decimal point is always ".", so keys match the strings the tests
        // compare against.
        return String.format(java.util.Locale.ROOT, format, values);
    }
}
