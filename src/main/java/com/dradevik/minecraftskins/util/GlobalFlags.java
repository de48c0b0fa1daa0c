/*
 * Holds one process-wide switch, true until any code clears it.
 */
package com.dradevik.minecraftskins.util;

public class GlobalFlags {
    public static boolean enabled = true;
}
