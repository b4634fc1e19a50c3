/*
 * Shows the user's point history, either as this activity or, through the static bindHistory,
 * inside any point_history layout. bindHistory sets the header, then requests the history from the
 * API; on success the list gets a HistoryAdapter and its empty view, on any failure the activity
 * shows an OK dialog. This activity passes its content root and finishes from the header's back
 * button.
 */
package net.talveren.estante.android.satellite.point_history;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.point.PointHistoryRequest;
import net.talveren.estante.android.satellite.api.point.PointHistoryResponse;
import net.talveren.estante.android.satellite.api.point.PointHistoryResponse.History;
import net.talveren.estante.android.satellite.util.IntentUtil;

/**
 * The point history as a screen of its own, titled by IntentUtil's extra.
 */
public class PointHistoryActivity extends SatelliteBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_history);
        // android.R.id.content holds the layout just set, so bindHistory finds its views beneath
        // it; a missing title extra leaves the header text empty.
        bindHistory(this, findViewById(android.R.id.content),
                getIntent().getStringExtra(IntentUtil.EXTRA_TITLE), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Fills a point_history layout (also PointHistoryForTopFragment's): the header, then the list
     * from the API, newest first as the API sends it. A failure shows OK dialog 2.
     */
    public static void bindHistory(final SatelliteBaseActivity activity, View root, String title,
            View.OnClickListener backListener) {
        ((TextView) root.findViewById(R.id.sub_header_title)).setText(title);
        root.findViewById(R.id.sub_header_back).setOnClickListener(backListener);
        // Final so the callbacks, which run after the request returns, can reach these views.
        final ListView listView = (ListView) root.findViewById(R.id.point_history_list);
        final View emptyView = root.findViewById(R.id.point_history_empty);

        new NormalApiCaller<>(activity, PointHistoryRequest.class, PointHistoryResponse.class,
                new Response.Listener<PointHistoryResponse>() {
                    @Override
                    public void onResponse(PointHistoryResponse response) {
                        // The answer can arrive after the screen was closed; a finishing activity
                        // gets no dialog and no adapter.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (!response.isSuccess()) {
                            activity.showOkDialog(2, null);
                            return;
                        }
                        // The empty view is attached only once data has arrived, so the empty
                        // message does not show while loading; an empty histories list then shows
                        // it.
                        listView.setEmptyView(emptyView);
                        listView.setAdapter(new HistoryAdapter(activity, response.data.histories));
                    }
                }, new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        if (!activity.isFinishing()) {
                            activity.showOkDialog(2, null);
                        }
                    }
                }).execute(true);
    }

    /**
     * Lets ArrayAdapter inflate and recycle point_history_item rows, then fills each row's date,
     * title and signed points.
     */
    private static class HistoryAdapter extends ArrayAdapter<History> {

        HistoryAdapter(Context context, java.util.List<History> list) {
            super(context, R.layout.point_history_item, R.id.point_history_title, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and writes the item's toString() into the
            // title view, which is overwritten below.
            View view = super.getView(position, convertView, parent);
            History history = getItem(position);
            ((TextView) view.findViewById(R.id.point_history_date)).setText(history.date);
            ((TextView) view.findViewById(R.id.point_history_title)).setText(history.title);
            // For example +10pt or -30pt.
            ((TextView) view.findViewById(R.id.point_history_points)).setText(String.format(
                    "%+dpt", history.points));
            return view;
        }
    }
}
