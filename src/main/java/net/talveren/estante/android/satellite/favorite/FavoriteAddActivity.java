/*
 * Confirms with yes/no dialog 16, then sends the page from the intent extras to api/favorite
 * through NormalApiCaller. It shows OK dialog 18 or 19 depending on data.point_added. A failed
 * result or an API error shows yes/no dialog 17. Yes on either yes/no dialog calls send, and no or
 * OK closes the screen.
 */
package net.talveren.estante.android.satellite.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.Map;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.favorite.FavoriteRequest;
import net.talveren.estante.android.satellite.api.favorite.FavoriteResponse;

/**
 * Adds a page to the favorites: confirms (yes/no 16), calls api/favorite and reports whether
 * points were added (OK 18/19); a failure offers a retry (yes/no 17).
 */
public class FavoriteAddActivity extends SatelliteBaseActivity implements
        Response.Listener<FavoriteResponse>, ApiErrorListener {

    private Bundle mArgs;

    public static void showFavoriteAddActivity(Activity caller, Bundle args) {
        // args must hold contentId, episodeId and page as ints and datetime as a string; a missing
        // int is sent as 0.
        caller.startActivity(new Intent(caller, FavoriteAddActivity.class).putExtras(args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.message_button).setVisibility(View.GONE);
        mArgs = getIntent().getExtras();
        // Shown only on first creation, so a recreated activity does not queue dialog 16 a second
        // time.
        if (savedInstanceState == null) {
            showYesNoDialog(16, null);
        }
    }

    private void send() {
        ((TextView) findViewById(R.id.message_text)).setText(R.string.reader_sending);
        NormalApiCaller<FavoriteRequest, FavoriteResponse> caller = new NormalApiCaller<FavoriteRequest, FavoriteResponse>(
                this, FavoriteRequest.class, FavoriteResponse.class, this, this);
        Map<String, String> params = caller.getParams();
        params.put("content_id", Integer.toString(mArgs.getInt("contentId")));
        params.put("episode_id", Integer.toString(mArgs.getInt("episodeId")));
        params.put("page", Integer.toString(mArgs.getInt("page")));
        params.put("datetime", mArgs.getString("datetime"));
        caller.execute(true);
    }

    @Override
    public void onResponse(FavoriteResponse response) {
        // An answer that arrives but is not isSuccess is handled like a network error.
        if (response.isSuccess()) {
            showOkDialog(response.data.point_added ? 18 : 19, null);
        } else {
            showYesNoDialog(17, null);
        }
    }

    @Override
    public void onApiError(ApiErrorInfo error) {
        showYesNoDialog(17, null);
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
        // 16: add; 17: retry.
        send();
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
        // No on 16 cancels, and no on 17 gives up without retrying.
        finish();
    }

    @Override
    public void onDialogOkClick(int what, Bundle bundle) {
        // Closes the screen after result dialog 18 or 19.
        finish();
    }
}
