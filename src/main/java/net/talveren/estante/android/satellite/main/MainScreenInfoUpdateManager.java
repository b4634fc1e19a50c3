package net.talveren.estante.android.satellite.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.Response;

import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.content.ContentsRequest;
import net.talveren.estante.android.satellite.api.content.ContentsResponse;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;

/**
 * Headless fragment that reloads the contents and episodes from the API into the database for
 * the home screen. It is retained, so a refresh survives the activity being recreated.
 */
public class MainScreenInfoUpdateManager extends Fragment {
    public static final String TAG = MainScreenInfoUpdateManager.class.getName();

    /** Asks for a refresh (MainActivity). */
    public interface MainScreenInfoRefresher {
        void RefreshMainScreenInfo(MainScreenInfoRefreshListener listener);
    }

    /** Told once a refresh ends; updated is false when the API call failed and nothing changed. */
    public interface MainScreenInfoRefreshListener {
        void onMainScreenInfoRefreshed(boolean updated);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void refresh(final MainScreenInfoRefreshListener listener) {
        final Context context = getContext().getApplicationContext();
        new NormalApiCaller<>(context, ContentsRequest.class, ContentsResponse.class,
                new Response.Listener<ContentsResponse>() {
                    @Override
                    public void onResponse(ContentsResponse response) {
                        boolean updated = response.isSuccess();
                        if (updated) {
                            new ContentTblOpenHelper(context).replaceAll(response.data.contents);
                        }
                        listener.onMainScreenInfoRefreshed(updated);
                    }
                }, new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        listener.onMainScreenInfoRefreshed(false);
                    }
                }).execute(true);
    }
}
