package net.talveren.estante.android.satellite;

/**
 * Written by hand as Gradle would generate it.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "net.talveren.estante.android.satellite";
    public static final String[] ADSTIR_VIDEOAD_SPOT_ID_ARRAY = {"1", "2"};
}
