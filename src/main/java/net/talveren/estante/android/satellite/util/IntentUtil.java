package net.talveren.estante.android.satellite.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Intents for the app's sub screens, which show the title they are given.
 */
public class IntentUtil {

    public static final String EXTRA_TITLE = "title";

    public static Intent setIntent(Activity activity, Class<?> cls, String title) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }
}
