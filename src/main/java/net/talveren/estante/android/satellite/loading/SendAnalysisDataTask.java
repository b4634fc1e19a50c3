/*
 * Sends the stored analysis rows to the API in a single request, as a JSON array under the "data"
 * parameter. start reads the rows, returns at once when there are none, and otherwise builds and
 * runs the caller. On an error, or on a reply that reports no success, the same rows go back to
 * the application's SatelliteInterface to be saved again. Both listeners capture the list, so
 * putBack always receives exactly the rows that were sent.
 */
package net.talveren.estante.android.satellite.loading;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.List;

import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.analysis.AnalysisItemData;
import net.talveren.estante.android.satellite.api.analysis.AnalysisRequest;
import net.talveren.estante.android.satellite.api.analysis.AnalysisResponse;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.database.AnalysisTblOpenHelper;
import net.talveren.estante.android.satellite.util.LogUtil;

/**
 * Sends the stored analysis rows to the API and removes them from the table. When sending fails
 * the rows are stored again, to go with the next send.
 */
public class SendAnalysisDataTask {
    private final Context mContext;

    public SendAnalysisDataTask(Context context) {
        // The application context outlives any activity that starts the task. putBack casts this
        // context to SatelliteInterface, so the application class must implement that interface.
        mContext = context.getApplicationContext();
    }

    public void start() {
        final List<AnalysisItemData> list = new AnalysisTblOpenHelper(mContext).takeAll();
        // With nothing to send, no request is made and neither listener runs.
        if (list.isEmpty()) {
            return;
        }
        NormalApiCaller<AnalysisRequest, AnalysisResponse> caller = new NormalApiCaller<>(mContext,
                AnalysisRequest.class, AnalysisResponse.class,
                new Response.Listener<AnalysisResponse>() {
                    @Override
                    public void onResponse(AnalysisResponse response) {
                        // A reply that arrives but reports no success keeps the rows as well. On
                        // success nothing is done, so the sent rows are not stored again.
                        if (!response.isSuccess()) {
                            putBack(list);
                        }
                    }
                }, new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        putBack(list);
                    }
                });
        caller.getParams().put("data", new Gson().toJson(list));
        caller.execute(true);
    }

    private void putBack(List<AnalysisItemData> list) {
        LogUtil.d("analysis send failed, rows kept: " + list.size());
        ((SatelliteInterface) mContext).saveAnalysisData(list);
    }
}
