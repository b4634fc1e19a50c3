/*
 * Shows the point history inside MainActivity by inflating the same point_history layout as
 * PointHistoryActivity and handing it to PointHistoryActivity.bindHistory, so the header, list and
 * error dialog are shared. The header's back button and the system Back key take one path,
 * onBackPressed, which asks MainActivity to show the point fragment again.
 */
package net.talveren.estante.android.satellite.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talveren.estante.android.satellite.BackPressedListener;
import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.point_history.PointHistoryActivity;

/**
 * The point history inside MainActivity (opened from the point tab); Back returns to the tab.
 */
public class PointHistoryForTopFragment extends Fragment implements BackPressedListener {

    public static final String TAG = PointHistoryForTopFragment.class.getName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.point_history, container, false);
        // The cast needs a SatelliteBaseActivity host; bindHistory starts its API call at once, so
        // each new view fetches the history again.
        PointHistoryActivity.bindHistory((SatelliteBaseActivity) getActivity(), view,
                getString(R.string.nav_point_history), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        return view;
    }

    /**
     * Returning true marks Back as handled; the cast needs MainActivity as the host, or a
     * ClassCastException follows.
     */
    @Override
    public boolean onBackPressed() {
        ((MainActivity) getActivity()).showPointFragment();
        return true;
    }
}
