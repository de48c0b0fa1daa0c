package com.google.android.gms.ads.b;

public final class R {

    /**
     * Fixed resource ids; they must stay in step with the generated resource table.
     */
    public static final class string {
        public static final int s1 = 2131624059;
        public static final int s2 = 2131624060;
        public static final int s3 = 2131624061;
        public static final int s4 = 2131624062;
        public static final int s5 = 2131624063;
        public static final int s6 = 2131624064;
        public static final int s7 = 2131624065;
    }
}
