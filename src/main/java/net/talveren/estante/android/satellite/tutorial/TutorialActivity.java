/*
 * Shows a one-time how-to message per tutorial type. showTutorialIfNecessary checks a private
 * preference keyed by the enum name, marks it as seen and starts this activity with the type as a
 * serializable extra; onCreate reads the type back to pick the text, and the single button closes
 * the screen.
 */
package net.talveren.estante.android.satellite.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;

/**
 * How-to screen, shown once per type.
 */
public class TutorialActivity extends SatelliteBaseActivity {

    public enum TUTORIAL_TYPE {
        GENERAL, VIEWER
    }

    private static final String PREFS_TUTORIAL = "tutorial";

    private static final String EXTRA_TYPE = "tutorialType";

    public static void showTutorialIfNecessary(Activity activity, TUTORIAL_TYPE type) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_TUTORIAL, Activity.MODE_PRIVATE);
        // Keyed by name(), so renaming an enum constant makes that tutorial show again.
        if (prefs.getBoolean(type.name(), false)) {
            return;
        }
        // The flag is saved before the screen opens, so the tutorial counts as shown even if the
        // user leaves it at once.
        prefs.edit().putBoolean(type.name(), true).apply();
        activity.startActivity(new Intent(activity, TutorialActivity.class).putExtra(EXTRA_TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Any type other than VIEWER, including a missing extra that reads as null, shows the
        // general text.
        TUTORIAL_TYPE type = (TUTORIAL_TYPE) getIntent().getSerializableExtra(EXTRA_TYPE);
        ((TextView) findViewById(R.id.message_text)).setText(
                type == TUTORIAL_TYPE.VIEWER ? R.string.tutorial_viewer : R.string.tutorial_general);
        Button close = (Button) findViewById(R.id.message_button);
        close.setText(R.string.reader_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
