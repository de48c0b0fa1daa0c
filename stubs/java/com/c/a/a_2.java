package com.c.a;

/**
 * Stand-in for the crash-reporting kit that MyApplication hands to io.a.a.a.c_2; it does nothing.
 */
public class a_2 {
}
