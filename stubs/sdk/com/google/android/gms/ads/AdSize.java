// Stand-in for Google Mobile Ads' AdSize: the sizes the app names (the stand-in banner ignores them).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
