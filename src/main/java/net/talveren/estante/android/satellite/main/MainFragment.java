package net.talveren.estante.android.satellite.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ad_stir.nativead.AdstirNativeAdResponse;
import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteApplication;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.ApiErrorInfo;
import net.talveren.estante.android.satellite.api.ApiErrorListener;
import net.talveren.estante.android.satellite.api.api_caller.NormalApiCaller;
import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.api.point.LoginPointRequest;
import net.talveren.estante.android.satellite.api.point.LoginPointResponse;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.util.DisableHandler;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;
import net.talveren.estante.android.satellite.viewer.PointCheckActivity;

/**
 * The home screen: the areas of the saved layout pattern, with the episodes of one content in
 * the comic delivery area. Once a day it asks the login-point API and shows a new stamp.
 */
public class MainFragment extends Fragment implements AreaInfoCreator.CreateAreaInfoListener,
        SatelliteInterface.DataStatusChangedListener,
        MainScreenInfoUpdateManager.MainScreenInfoRefreshListener {
    public static final String TAG = MainFragment.class.getName();

    protected SatelliteInterface mSatelliteInterface;
    protected int mContentId = -1;
    protected EpisodeAdapter mEpisodeAdapter;
    private int mBannerCount;
    /** Login bonus dialog args that arrived while not resumed; shown on resume. */
    private Bundle mPendingBonusArgs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mSatelliteInterface = (SatelliteInterface) context.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mContentId = resolveContentId();
        mEpisodeAdapter = new EpisodeAdapter(getContext(), getFragmentManager(), new DisableHandler(null),
                loadEpisodes());
        mEpisodeAdapter.setOnItemClickListener(new RecyclerViewItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position, EpisodeData data) {
                openEpisode(data);
            }
        });
        RecyclerView areaList = (RecyclerView) view.findViewById(R.id.main_area_list);
        areaList.setLayoutManager(new LinearLayoutManager(getContext()));
        areaList.setAdapter(new AreaAdapter(getActivity(), AreaInfoCreator.createAreaInfoList(getContext(), this)));
        mSatelliteInterface.setDataStatusChangedListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPendingBonusArgs != null) {
            mSatelliteInterface.showLoginBonusDialog(getActivity(), 0, mPendingBonusArgs);
            mPendingBonusArgs = null;
        }
        checkLoginBonus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSatelliteInterface.setDataStatusChangedListener(null);
        mEpisodeAdapter = null;
    }

    /** The arguments' content, else the last referred one, else the first stored; -1 none. */
    protected int resolveContentId() {
        Bundle args = getArguments();
        if (args.getInt("contentId", -1) != -1) {
            return args.getInt("contentId");
        }
        if (mSatelliteInterface.getLastReferredContentId() != -1) {
            return mSatelliteInterface.getLastReferredContentId();
        }
        List<ContentData> contents = new ContentTblOpenHelper(getContext()).getAll(false);
        return contents.isEmpty() ? -1 : contents.get(0).content_id;
    }

    protected List<EpisodeData> loadEpisodes() {
        return new EpisodeTblOpenHelper(getContext()).getEpisodesInContent(mContentId);
    }

    protected void reloadEpisodes() {
        if (mEpisodeAdapter != null && isAdded()) {
            mEpisodeAdapter.set(loadEpisodes());
        }
    }

    /** Shows what changed in the database at once, then fetches the contents again. */
    public void checkMainScreenRefresh() {
        reloadEpisodes();
        ((MainScreenInfoUpdateManager.MainScreenInfoRefresher) getActivity()).RefreshMainScreenInfo(this);
    }

    @Override
    public void onMainScreenInfoRefreshed(boolean updated) {
        if (updated) {
            reloadEpisodes();
        }
    }

    /**
     * Locked: the point check screen. Readable, by the EPUB on the device: 0 none, download it;
     * 1 outdated, ask (dialog 7); 2 current, open the viewer.
     */
    public void openEpisode(EpisodeData data) {
        FragmentActivity activity = getActivity();
        // null: the login bonus suggested no stored episode.
        if (data == null || data.isDummyData()) {
            return;
        }
        // Direction 0: opened from the home screen.
        EpisodeDirectionInfo info = new EpisodeDirectionInfo(data.content_id, data.id, 0);
        if (!data.view_enabled) {
            mSatelliteInterface.checkPoint(activity, new PointCheckActivity.CheckPointInfo(info));
            return;
        }
        switch (mSatelliteInterface.getEpubDownloadStatus(data.id)) {
            case 0:
                mSatelliteInterface.downloadEpub(new SatelliteInterface.DownloadEpubInfo(activity, info));
                break;
            case 1: {
                Bundle args = new Bundle();
                args.putParcelable("episodeDirectionInfo", info);
                ((SatelliteInterface.SatelliteDialogInterface) activity).showYesNoDialog(7, args);
                break;
            }
            default:
                mSatelliteInterface.callViewer(activity, info);
                break;
        }
    }

    public void updateNativeAdInfo(AdstirNativeAdResponse response) {
        if (mEpisodeAdapter != null) {
            mEpisodeAdapter.setNativeAdInfo(response);
        }
    }

    @Override
    public void onEpisodeStatusChanged(int contentId, int episodeId) {
        // The episode was unlocked in the database; show it readable.
        reloadEpisodes();
    }

    /**
     * Asks the login-point API once a day (the day is saved after an answer). A second call of the
     * same day answers "given" false, so an overlapping call shows nothing twice.
     */
    protected void checkLoginBonus() {
        final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        final SatellitePreferencesUtil prefs = new SatellitePreferencesUtil(getContext());
        if (today.equals(prefs.getLoginBonusDate())) {
            return;
        }
        new NormalApiCaller<>(getContext(), LoginPointRequest.class, LoginPointResponse.class,
                new Response.Listener<LoginPointResponse>() {
                    @Override
                    public void onResponse(LoginPointResponse response) {
                        if (!response.isSuccess()) {
                            return;
                        }
                        prefs.setLoginBonusDate(today);
                        if (response.data.given) {
                            Bundle args = LoginBonusDialog.createArgs(response.data,
                                    response.data.action, response.data.episode_id);
                            // A dialog cannot be shown after the state is saved; wait for resume.
                            if (isResumed()) {
                                mSatelliteInterface.showLoginBonusDialog(getActivity(), 0, args);
                            } else {
                                mPendingBonusArgs = args;
                            }
                        }
                    }
                }, new ApiErrorListener() {
                    @Override
                    public void onApiError(ApiErrorInfo error) {
                        // Asked again on the next resume.
                    }
                }).execute(true);
    }

    @Override
    public void onCreateComicDeliveryAreaInfo(AreaAdapter.ComicDeliveryAreaInfo areaInfo) {
        areaInfo.mEpisodeAdapter = mEpisodeAdapter;
    }

    @Override
    public void onCreateGreeAdsRewardAreaInfo(AreaAdapter.GreeAdsRewardAreaInfo areaInfo) {
        // Nothing to fill: the area is drawn from resources.
    }

    @Override
    public void onCreateAdColonyAreaInfo(AreaAdapter.AdColonyAreaInfo areaInfo) {
        // Nothing to fill: the area is drawn from resources.
    }

    @Override
    public void onCreateBannerAreaInfo(AreaAdapter.BannerAreaInfo areaInfo) {
        // Banners are numbered from 1 in layout order.
        areaInfo.mBannerId = ++mBannerCount;
    }

    @Override
    public void onCreateEventAreaInfo(AreaAdapter.EventAreaInfo areaInfo) {
        // Each event class carries its own text.
    }

    @Override
    public void onCreatePushNotificationAreaInfo(AreaAdapter.PushNotificationAreaInfo areaInfo) {
        areaInfo.mNotificationsEnabled = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
    }

    @Override
    public void onCreatePointGetAreaInfo(AreaAdapter.PointGetAreaInfo areaInfo) {
        // Nothing to fill: the area is drawn from resources.
    }

    @Override
    public void onCreateNewsAreaInfo(AreaAdapter.NewsAreaInfo areaInfo) {
        areaInfo.mNewsList = ((SatelliteApplication) getActivity().getApplication()).getNewsList();
    }

    @Override
    public void onCreateLinksAreaInfo(AreaAdapter.LinksAreaInfo areaInfo) {
        areaInfo.mLinksList = ((SatelliteApplication) getActivity().getApplication()).getLinksList();
    }

    @Override
    public void onCreateDFPBannerAreaInfo(AreaAdapter.DFPBannerAreaInfo areaInfo) {
        // The row takes MainActivity's ad view when it is built.
    }

    @Override
    public void onCreateDFPMediumAreaInfo(AreaAdapter.DFPMediumAreaInfo areaInfo) {
        // The row takes MainActivity's ad view when it is built.
    }
}
