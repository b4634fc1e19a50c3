/*
 * Passes a Back press to the fragment found under a tag, when that fragment implements
 * BackPressedListener.
 */
package net.talveren.estante.android.satellite.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import net.talveren.estante.android.satellite.BackPressedListener;

public class FragmentUtil {

    /**
     * Lets the fragment under tag handle Back; true when it did.
     */
    public static boolean treatBackPressOnFragment(FragmentManager fm, String tag) {
        Fragment fragment = tag == null ? null : fm.findFragmentByTag(tag);
        // A null tag, no fragment under it, or a fragment without the interface all give false, so
        // the caller handles Back itself.
        return fragment instanceof BackPressedListener
                && ((BackPressedListener) fragment).onBackPressed();
    }
}
