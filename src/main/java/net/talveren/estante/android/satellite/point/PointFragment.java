/*
 * Shows the user's point balance, a row of up to seven login-bonus stamps, a styled point message
 * read from preferences, and buttons for reward ads, video ads and the point history. onCreateView
 * binds the layout, registers each image with a ViewResouceManager and starts two requests, one
 * for the balance and one for the login stamps. Each request reports back through its own listener
 * pair, which clears the stored caller and updates the views. A non-null mSwipeRefreshLayout is
 * the shared sign that views exist: onDestroyView nulls it and releases the managed drawables.
 * onAttach must run first, because the balance listener publishes into the SatelliteInterface it
 * stores.
 */
package net.talveren.estante.android.satellite.point;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talveren.estante.android.satellite.BackPressedListener;
import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.point.LoginPointRequest;
import net.talveren.estante.android.satellite.api.point.LoginPointResponse;
import net.talveren.estante.android.satellite.api.point.PointViewRequest;
import net.talveren.estante.android.satellite.api.point.PointViewResponse;
import net.talveren.estante.android.satellite.main.MainActivity;
import net.talveren.estante.android.satellite.main.PointHistoryForTopFragment;
import net.talveren.estante.android.satellite.point_history.PointHistoryActivity;
import net.talveren.estante.android.satellite.util.IntentUtil;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;
import net.talveren.estante.android.satellite.util.ViewResourceCleaner.ImageButtonResourceCleaner;
import net.talveren.estante.android.satellite.util.ViewResourceCleaner.ImageViewResourceCleaner;
import net.talveren.estante.android.satellite.util.ViewResourceCleaner.ViewResouceManager;

/**
 * Pull-to-refresh reloads only the balance, and back presses are never consumed.
 */
public class PointFragment extends Fragment implements BackPressedListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = PointFragment.class.getName();
    /**
     * Set in onAttach from the Application object, which must implement SatelliteInterface; the
     * balance listener pushes each fetched value into it.
     */
    protected SatelliteInterface mSatelliteInterface;
    /**
     * Non-null only from onCreateView to onDestroyView; every callback that touches views checks
     * it first, because responses can arrive after the view is gone.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected TextView mTextViewPoint;
    protected TextView mTextViewPointMessage;

    protected ViewResouceManager mViewResouceManager;
    /**
     * Holds the balance request while it is in flight; both the success and the error listener
     * reset it to null.
     */
    protected NormalApiCaller<PointViewRequest, PointViewResponse> mPointViewApiCaller;
    /**
     * Holds the login-stamp request while it is in flight; its listeners reset it to null the same
     * way.
     */
    protected NormalApiCaller<LoginPointRequest, LoginPointResponse> mLoginPointApiCaller;

    /**
     * Stamp views in day order; index i here pairs with index i of the response's stamps array.
     */
    private static final List<Integer> STAMP_IDS = Arrays.asList(R.id.point_bonus_day_1, R.id
            .point_bonus_day_2, R.id.point_bonus_day_3, R.id.point_bonus_day_4, R.id
            .point_bonus_day_5, R.id.point_bonus_day_6, R.id.point_bonus_day_7);

    protected Response.Listener<PointViewResponse> mPointViewListener = new
            Response.Listener<PointViewResponse>() {

        @Override
        public void onResponse(PointViewResponse response) {

            mPointViewApiCaller = null;
            // On failure the application is given -1 in place of a balance, with or without a view.
            mSatelliteInterface.setCurrentPoint(response.isSuccess() ? response.data
                    .points : -1);

            // The UI is only touched from onCreateView, which binds the layout, to onDestroyView.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                Activity activity = getActivity();

                if (response.isSuccess()) {
                    // A balance of 120 is shown as "120pt".
                    mTextViewPoint.setText(String.format("%d%s", response.data.points, "pt"));

                } else {
                    // A balance already on screen is kept on failure; the error string only fills
                    // an empty field.
                    if (TextUtils.isEmpty(mTextViewPoint.getText())) {
                        mTextViewPoint.setText(getString(R.string.point_getting_error));
                    }

                    // The same dialog, id 2 with no extra argument, is used by every failure path
                    // in this fragment, and only when the host is a SatelliteBaseActivity.
                    if (activity instanceof SatelliteBaseActivity) {
                        ((SatelliteBaseActivity) activity).showOkDialog(2, null);

                    }
                }
            }
        }
    };

    /**
     * Transport-level failure of the balance request; unlike a failed response, it leaves the
     * value held by SatelliteInterface unchanged.
     */
    protected ApiErrorListener mErrorListener = new ApiErrorListener() {

        @Override
        public void onApiError(ApiErrorInfo error) {

            mPointViewApiCaller = null;

            if (mSwipeRefreshLayout != null) {

                mSwipeRefreshLayout.setRefreshing(false);
                if (TextUtils.isEmpty(mTextViewPoint.getText())) {
                    mTextViewPoint.setText(getString(R.string.point_getting_error));
                }
                Activity activity = getActivity();

                if (activity instanceof SatelliteBaseActivity) {
                    ((SatelliteBaseActivity) activity).showOkDialog(2, null);

                }
            }
        }
    };

    /**
     * Fills the stamp row from the login-point response; getView() is checked because this request
     * is not tied to the swipe layout's lifetime.
     */
    protected Response.Listener<LoginPointResponse> mLoginPointListener = new
            Response.Listener<LoginPointResponse>() {

        @Override
        public void onResponse(LoginPointResponse response) {

            mLoginPointApiCaller = null;
            if (getView() == null) {
                return;
            }
            //表示日数ログインを表示。
            if (response.isSuccess()) {

                List<ImageView> imageViews = findStampViews(getView());

                // Shows one stamp per entry in the stamps array: with 3 entries, views 0 to 2
                // become visible and 3 to 6 become GONE; entries past the seventh have no view.
                for (int i = 0; i < imageViews.size(); i++) {

                    ImageView view = imageViews.get(i);

                    if (i < response.data.stamps.length) {
                        view.setVisibility(View.VISIBLE);
                        // Registering under the view id lets onDestroyView release the stamp
                        // drawable along with the other images.
                        mViewResouceManager.add(view.getId(), new ImageViewResourceCleaner
                                (view, getContext(), R.drawable.bonus_stamp));
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }

            } else {

                Activity activity = getActivity();

                if (activity instanceof SatelliteBaseActivity) {
                    ((SatelliteBaseActivity) activity).showOkDialog(2, null);

                }

            }
        }
    };

    /**
     * Stamp failures are silent: no dialog, and the stamp views keep their layout state.
     */
    protected ApiErrorListener mLoginPointErrorListener = new ApiErrorListener() {

        @Override
        public void onApiError(ApiErrorInfo error) {

            mLoginPointApiCaller = null;
        }
    };

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Fails fast at attach if the Application does not implement SatelliteInterface, instead
        // of failing later in a callback.
        Application application = getActivity().getApplication();
        if (!(application instanceof SatelliteInterface)) {
            throw new IllegalStateException("application is not instanceof SatelliteInterface");
        }
        mSatelliteInterface = (SatelliteInterface) application;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_point, container, false);

        mTextViewPoint = (TextView) view.findViewById(R.id.point_value);
        mTextViewPointMessage = (TextView) view.findViewById(R.id.point_message);
        SatellitePreferencesUtil preferencesUtil = new SatellitePreferencesUtil(getContext());
        // The stored message uses span color styles, which this code rewrites into font tags
        // before passing the text to Html.fromHtml.
        String pointMessageHtmlSemanticWrongString = preferencesUtil.getPointMessage();
        // Example: <span style="color:#ff0000;">x</span> becomes <font color='#ff0000'>x</font>;
        // this only works when a semicolon directly follows the color value.
        String pointMessageHtmlSemanticCorrectString = pointMessageHtmlSemanticWrongString
                .replace("span style=\"color:", "font color='")
                .replace(";\"", "'")
                .replace("</span>", "</font>");
        mTextViewPointMessage.setText(Html.fromHtml(pointMessageHtmlSemanticCorrectString));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id
                .point_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setEnabled(true);

        // Each drawable is tied to its view id here, so that cleanUp in onDestroyView can release
        // them all together.
        mViewResouceManager = new ViewResouceManager(getContext());
        mViewResouceManager.add(R.id.point_header, createImageViewCleaner(view,
                R.id.point_header, R.drawable.point_header));
        mViewResouceManager.add(R.id.point_image_video, createImageViewCleaner(view,
                R.id.point_image_video, R.drawable.point_title0));
        mViewResouceManager.add(R.id.point_image_reward, createImageViewCleaner(view,
                R.id.point_image_reward, R.drawable.point_title1));
        mViewResouceManager.add(R.id.point_bonus, createImageViewCleaner(view,
                R.id.point_bonus, R.drawable.point_bonus));
        mViewResouceManager.add(R.id.point_title2, createImageViewCleaner(view,
                R.id.point_title2, R.drawable.point_title2));
        mViewResouceManager.add(R.id.point_reward, createImageButtonCleaner(view,
                R.id.point_reward, R.drawable.point_btn_reword));
        mViewResouceManager.add(R.id.point_video, createImageButtonCleaner(view,
                R.id.point_video, R.drawable.point_btn_movie));

        // Inside MainActivity the history is swapped in as a fragment; any other host opens
        // PointHistoryActivity, titled with the point-history string.
        view.findViewById(R.id.point_hisotory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // click icon

                Activity activity = getActivity();
                if(activity instanceof MainActivity){
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.showFragment(PointHistoryForTopFragment.TAG);
                }else{
                    Intent intent = IntentUtil.setIntent(getActivity(), PointHistoryActivity
                            .class, getString(R.string
                            .nav_point_history));
                    startActivity(intent);
                }
            }
        });

        // The balance call is posted to run later on the UI thread, while the stamp call starts at
        // once; both responses are handled independently.
        callPointViewApi();
        // 表示日数ログイン
        callLoginPointAPI();
        // ポイントが獲得できる時は flag to true
        setListViewPointObtainable();

        // The reward button fetches the view through the manager, which returns the ImageButton
        // registered for that id above.
        mViewResouceManager.getView(R.id.point_reward).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {

                SatelliteInterface satelliteInterface = (SatelliteInterface) getActivity
                        ().getApplication();
                satelliteInterface.callAdsAnnouncement(getActivity(), 1, 2, false);

            }
        });

        mViewResouceManager.getView(R.id.point_video).setOnClickListener(new View.OnClickListener
                () {

            @Override
            public void onClick(View v) {
                SatelliteInterface satelliteInterface = (SatelliteInterface) getActivity
                        ().getApplication();

                // Video ads start only when the application reports one is ready; otherwise a
                // non-cancelable dialog asks the user to wait and just closes on OK.
                if (mSatelliteInterface.isOkToLoadVideo()) {

                    satelliteInterface.callAdsAnnouncement(getActivity(), 1, 1, false);

                } else {

                    AlertDialog.Builder dialog = new AlertDialog.Builder
                            (getActivity());
                    dialog.setMessage(R.string.videoAdPleaseWait);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.button_ok, new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; this fragment takes no action on back press.
        return false;
    }

    /**
     * Stamps are fetched once per view creation; a refresh gesture repeats only the balance
     * request.
     */
    @Override
    public void onRefresh() {
        callPointViewApi();

    }

    protected void setListViewPointObtainable() {

        List<ObtainablePointAdapter.ObtainablePointInfo> obtainablePointInfos = new
                ArrayList<>();

        ObtainablePointAdapter.ObtainablePointInfo point1 = new ObtainablePointAdapter
                .ObtainablePointInfo();
        point1.title = getString(R.string.point_purchase_jump);
        point1.type = 1;
        point1.available = true;
        obtainablePointInfos.add(point1);

        ObtainablePointAdapter.ObtainablePointInfo point2 = new ObtainablePointAdapter
                .ObtainablePointInfo();
        point2.title = getString(R.string.point_earn_point);
        point2.type = 2;
        point2.available = true;
        obtainablePointInfos.add(point2);

        ObtainablePointAdapter.ObtainablePointInfo point3 = new ObtainablePointAdapter
                .ObtainablePointInfo();
        point3.title = getString(R.string.point_view_video_ads);
        point3.type = 3;
        point3.available = true;
        obtainablePointInfos.add(point3);

        ObtainablePointAdapter.ObtainablePointInfo point4 = new ObtainablePointAdapter
                .ObtainablePointInfo();
        obtainablePointInfos.add(point4);

        ObtainablePointAdapter.ObtainablePointInfo point5 = new ObtainablePointAdapter
                .ObtainablePointInfo();
        point5.title = getString(R.string.point_view_how_to_earn_point);
        point5.type = 4;
        point5.available = true;
        obtainablePointInfos.add(point5);

    }

    /**
     * Must be called while the view exists, since it posts through mSwipeRefreshLayout; the posted
     * task re-checks it because the view may be destroyed before the task runs.
     */
    public void callPointViewApi() {

        mSwipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {

                if (mSwipeRefreshLayout == null) {
                    // just in case
                    return;
                }

                // The spinner is turned on here and turned off by whichever balance listener
                // fires.
                mSwipeRefreshLayout.setRefreshing(true);
                mPointViewApiCaller = new NormalApiCaller<>(getContext(),
                        PointViewRequest.class,
                        PointViewResponse.class,
                        mPointViewListener,
                        mErrorListener);
                mPointViewApiCaller.execute(true);

            }
        });
    }

    public void callLoginPointAPI() {

        mLoginPointApiCaller = new NormalApiCaller<LoginPointRequest, LoginPointResponse>(
                getContext(),
                LoginPointRequest.class,
                LoginPointResponse.class,
                mLoginPointListener,
                mLoginPointErrorListener);
        mLoginPointApiCaller.execute(true);
    }


    /**
     * Returns the stamp views in STAMP_IDS order, so list index equals stamp day index.
     */
    private List<ImageView> findStampViews(View parent) {

        List<ImageView> ret = new ArrayList<>(STAMP_IDS.size());
        for (int id : STAMP_IDS) {
            ImageView view = (ImageView) parent.findViewById(id);
            ret.add(view);
        }
        return ret;
    }

    /**
     * Nulling the swipe layout before the views go away makes late balance callbacks skip all view
     * updates; cleanUp then releases every registered drawable.
     */
    @Override
    public void onDestroyView() {

        mSwipeRefreshLayout.removeAllViews();
        mSwipeRefreshLayout = null;
        super.onDestroyView();
        mViewResouceManager.cleanUp();
    }

    /**
     * Wraps the view with this id and its drawable resource so the manager can release the
     * drawable later.
     */
    protected ImageViewResourceCleaner createImageViewCleaner(View parent, int viewId, int
            resourceId) {

        ImageView imageView = (ImageView) parent.findViewById(viewId);
        return new ImageViewResourceCleaner(imageView, getContext(), resourceId);
    }

    /**
     * Same as createImageViewCleaner, but for ImageButton views.
     */
    protected ImageButtonResourceCleaner createImageButtonCleaner(View parent, int viewId, int
            resourceId) {

        ImageButton imageButton = (ImageButton) parent.findViewById(viewId);
        return new ImageButtonResourceCleaner(imageButton, getContext(), resourceId);
    }
}
