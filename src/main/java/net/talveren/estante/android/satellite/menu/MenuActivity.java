/*
 * A menu screen whose only entry opens the point history as its own activity. One click handler
 * serves both views: the point history entry starts PointHistoryActivity with its title through
 * IntentUtil, and any other click closes the menu.
 */
package net.talveren.estante.android.satellite.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.point_history.PointHistoryActivity;
import net.talveren.estante.android.satellite.util.IntentUtil;

/**
 * The menu the toolbar opens (request 136; the home screen refreshes when it closes).
 */
public class MenuActivity extends SatelliteBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ((TextView) findViewById(R.id.sub_header_title)).setText(R.string.menu_title);
        findViewById(R.id.sub_header_back).setOnClickListener(this);
        findViewById(R.id.menu_point_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_point_history) {
            startActivity(IntentUtil.setIntent(this, PointHistoryActivity.class,
                    getString(R.string.nav_point_history)));
        } else {
            // The header's back button is the only other view given this listener.
            finish();
        }
    }
}
