package net.talveren.estante.android.satellite;

/**
 * A fragment that handles Back itself returns true from onBackPressed.
 */
public interface BackPressedListener {
    boolean onBackPressed();
}
