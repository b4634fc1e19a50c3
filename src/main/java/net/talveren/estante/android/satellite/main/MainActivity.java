/*
 * Hosts the main screen: one fragment container whose content switches between a loading fragment,
 * the main fragment, a comic list, a point screen and a point history screen, with a toolbar
 * showing the current point and a footer for navigation. onCreate picks the fragment to show: the
 * saved tag after recreation, or the loading fragment on a fresh start. That choice, like every
 * later switch, goes through showFragment, which wraps the tag in a Message for mPauseHandler,
 * while onLoadFinished asks for the main fragment once loading ends. The set*Fragment methods swap
 * the container, record mCurrentFragmentTag and toggle the toolbar and footer, and dialog
 * callbacks dispatch on integer request codes. Two banner views and two native ads are created
 * here, handed to fragments through getters, and paused, resumed and destroyed with the activity.
 */
package net.talveren.estante.android.satellite.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ad_stir.nativead.AdstirNativeAd;
import com.ad_stir.nativead.AdstirNativeAdListener;
import com.ad_stir.nativead.AdstirNativeAdResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pushwoosh.PushManager;
import com.pushwoosh.fragment.PushEventListener;
import com.pushwoosh.fragment.PushFragment;

import jp.bpsinc.android.chogazo.viewer.dialog.SimpleOkDialog;
import jp.bpsinc.android.chogazo.viewer.dialog.SimpleYesNoDialog;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteBaseActivity;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.database.EpisodeTblOpenHelper;
import net.talveren.estante.android.satellite.loading.InitializeTask;
import net.talveren.estante.android.satellite.loading.LoadingFragment;
import net.talveren.estante.android.satellite.menu.MenuActivity;
import net.talveren.estante.android.satellite.notification.NotificationFactory;
import net.talveren.estante.android.satellite.point.PointFragment;
import net.talveren.estante.android.satellite.tutorial.TutorialActivity;
import net.talveren.estante.android.satellite.util.FragmentUtil;
import net.talveren.estante.android.satellite.util.JumpPlusUtil;
import net.talveren.estante.android.satellite.util.LogUtil;
import net.talveren.estante.android.satellite.util.MarketUtil;
import net.talveren.estante.android.satellite.util.SatelliteDeleteFileUtil;
import net.talveren.estante.android.satellite.viewer.EpisodeDirectionInfo;

/**
 * Implements the listener interfaces so that loading, dialogs, push registration, the login bonus
 * and point updates all call back into this one activity.
 */
public class MainActivity extends SatelliteBaseActivity implements LoadingFragment.LoadFinishListener,
        MainScreenInfoUpdateManager.MainScreenInfoRefresher, SimpleOkDialog.OkListener,
        SimpleYesNoDialog.YesNoListener, PushEventListener,
        LoginBonusDialog.OnClickReadListener, SatelliteInterface.PointChangedListener {
    /**
     * Bundle key for the tag of the fragment shown when state was saved; onCreate reads it back to
     * pick the first fragment.
     */
    public static final String KEY_CURRENT_FRAGMENT = "currentFragment";
    /**
     * Bundle key for the footer index; it is written only when a footer item is selected.
     */
    public static final String KEY_FOOTER_SELECTED = "footerSelected";
    public static final String KEY_POINT = "point";

    protected Toolbar mToolbar = null;
    protected TextView mToolbarPoint;
    protected View mToolbarLine = null;
    protected View mFooter;
    /**
     * Footer index restored in onCreate and applied to the SelectionManager the first time
     * setFooter runs; after that, the selection is tracked by mSelectionManager, not by this
     * field.
     */
    protected int mFooterSelected;
    protected JumpPlusUtil mJumpPlusUtil = null;
    /**
     * Tag of the fragment last placed in the container; each set*Fragment method writes it,
     * onSaveInstanceState saves it, and onBackPressed passes it to FragmentUtil.
     */
    protected String mCurrentFragmentTag;
    /**
     * Created lazily by the first setFooter call, so it is null until a fragment other than the
     * loading one has been set.
     */
    protected SelectionManager mSelectionManager;
    /**
     * Arguments bundle given to each MainFragment that setMainFragment creates; the same instance
     * is reused, so contentId values written into it persist across fragments.
     */
    protected Bundle mBundle;

    /**
     * Tracks the exit toast, so that a second back press while it is still showing closes the
     * activity.
     */
    protected ToastManager mToastManager = new ToastManager();

    private PublisherAdView mPublisherAdView1;
    private PublisherAdView mPublisherAdView2;
    private AdstirNativeAd mAdstirNativeAdForEpisode = null;
    private AdstirNativeAd mAdstirNativeAdForComicList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pushwoosh初期化
        PushFragment.init(this);
        // 画面設定
        setContentView(R.layout.activity_main);

        // AdStirの初期化
        mSatelliteInterface.initAdStirAds(this);
        // Ads are created here, before any fragment is shown, and fragments later fetch the same
        // instances through the getters.
        initPublisherAdView();
        initNativeAdAtEpisode();
        initNativeAdAtComicList();

        // This activity registers as the point listener, also after recreation. Only a fresh
        // launch resets the last referred content id and the point to -1; after recreation these
        // application-level values are left as they were.
        mSatelliteInterface.setPointChangedListener(this);
        if (savedInstanceState == null) {
            mSatelliteInterface.setLastReferredContentId(-1);
            mSatelliteInterface.setCurrentPoint(-1);
        }

        // Viewを取得
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Clears the default title; the point is shown in the separate mToolbarPoint TextView
        // instead.
        getSupportActionBar().setTitle("");

        mToolbarPoint = (TextView) findViewById(R.id.toolbar_point);
        mToolbarLine = findViewById(R.id.header_navigation_line);
        mFooter = findViewById(R.id.main_footer);

        mJumpPlusUtil = new JumpPlusUtil(this);

        setMainScreenInfoUpdateManager();

        // Falls back to 0 on a fresh start, and also when the saved state had no index because
        // nothing was selected.
        mFooterSelected = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_FOOTER_SELECTED, 0);

        // A null tag maps to the loading fragment in createFragmentMessage, so a fresh start
        // always begins with loading; after recreation the saved tag is requested again.
        showFragment(savedInstanceState == null ? null : savedInstanceState.getString(KEY_CURRENT_FRAGMENT));
    }

    @Override
    public void onBackPressed() {
        // Fragments get the first chance to consume back. Otherwise the first press only shows the
        // exit toast, and a second press while that toast is still showing runs the default back
        // behaviour.
        if (!FragmentUtil.treatBackPressOnFragment(getSupportFragmentManager(), mCurrentFragmentTag)) {
            if (mToastManager.isShowing()) {
                super.onBackPressed();
            } else {
                mToastManager.showToast(this, getString(R.string.toast_finish));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Pushwoosh NewIntent
        PushFragment.onNewIntent(this, intent);

        // アプリケーションローカルデータ削除
        Bundle extraBundle = intent.getExtras();
        // A missing extras bundle or a missing key both count as false, so only an explicit
        // appDataDeleted extra triggers deletion.
        boolean appDataDeleted = false;
        if( extraBundle != null ){
            appDataDeleted = extraBundle.getBoolean("appDataDeleted", false );
        }
        if( appDataDeleted ) {
            // アプリケーションデータ削除
            SatelliteDeleteFileUtil deleteFileUtil = new SatelliteDeleteFileUtil(this);
            deleteFileUtil.deleteAppFiles();
            // アプリケーションを終了する
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Ad views resume before super.onResume; onPause mirrors this, pausing them before
        // super.onPause.
        onResumePublisherAdView();

        super.onResume();
        // 所持ポイント表示.
        showToolbarPoint(mSatelliteInterface.getCurrentPoint());

    }

    @Override
    protected void onPause() {
        onPausePublisherAdView();

        super.onPause();
        // "finish"ボタン表示中にActivityが終了する場合,Toastをdiscardする.
        if (isFinishing() && mToastManager.isShowing()) {
            // Discarding only when finishing leaves the toast alone when the activity is merely
            // paused.
            mToastManager.discard();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tag even when it is null because no fragment was set yet;
        // createFragmentMessage turns null into the loading fragment on restore.
        outState.putString(KEY_CURRENT_FRAGMENT, mCurrentFragmentTag);
        if (mSelectionManager != null) {
            int idx = mSelectionManager.getSelectedIndex();
            // -1 means no footer item is selected; the key is then left out, and onCreate uses 0.
            if (idx != -1) {
                outState.putInt(KEY_FOOTER_SELECTED, idx);
            }
        }
        if (mBundle != null) {
            // Copies contentId from the bundle shared with MainFragment; getInt yields 0 if the
            // key was never put.
            outState.putInt("contentId", mBundle.getInt("contentId"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        SatelliteInterface satellite = (SatelliteInterface) getApplication();
        // アプリケーション側で処理されなかった場合のみ親クラスに委ねる
        if (!satellite.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoadFinished() {
        // Loading always leads to the main fragment; createFragmentMessage sets arg1 to -1 for
        // this tag, meaning no specific content id.
        showFragment(MainFragment.TAG);
    }

    @Override
    public void RefreshMainScreenInfo(MainScreenInfoUpdateManager.MainScreenInfoRefreshListener listener) {
        FragmentManager fm = getSupportFragmentManager();
        MainScreenInfoUpdateManager infoManager = (MainScreenInfoUpdateManager) fm.findFragmentByTag(MainScreenInfoUpdateManager.TAG);
        if (infoManager != null) {
            infoManager.refresh(listener);
        }
    }

    @Override
    public void onDialogOkClick(int what, Bundle bundle) {
        // Dispatch on the dialog request code: 12 and 1 close the activity, and 2 either resumes
        // initialization or closes it depending on the bundle.
        if (what == 12) {
            this.finish();
        } else if (what == 1) {
            // OKをクリックするとFinishする
            finish();
        } else if (what == 2) {
            // 初期化リトライ.
            final int nextAction = getInitializeTaskNextAction(bundle);
            // nextAction 1 resumes ID token retrieval and 2 resumes access token retrieval; 0,
            // including a null bundle, falls through to the closeActivity flag instead.
            if (nextAction != 0) {
                // LoadingFragmentでのInitializeTaskの進行を再開する.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        InitializeTask task = getInitializeTask();
                        if (task != null) {
                            if (nextAction == 1) {
                                // IDトークン取得再開.
                                task.getIdToken(true);
                            } else if (nextAction == 2) {
                                // アクセストークン取得再開.
                                task.getAccessToken(true);
                            }
                        }
                    }
                });
            } else {
                // closeActivityの値がtrueの場合、Activityのfinishメソッドを実行する
                final boolean closeActivity = bundle.getBoolean("closeActivity", false);
                if (closeActivity) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onDialogPositiveClick(int what, Bundle bundle) {
        // Request code 7 offers a download: the positive button starts an EPUB download for the
        // episode in the bundle, and the negative button opens the viewer directly.
        if (what == 7) {
            EpisodeDirectionInfo episodeDirectionInfo = bundle.getParcelable("episodeDirectionInfo");
            SatelliteInterface.DownloadEpubInfo info = new SatelliteInterface.DownloadEpubInfo(this, episodeDirectionInfo);
            SatelliteInterface satellite = (SatelliteInterface) getApplication();
            satellite.downloadEpub(info);
        } else if (what == 13) {
            MarketUtil.showAppDetailOnMarket(this, getPackageName());
            finish();
        } else if (what == 12) {
            MarketUtil.showAppDetailOnMarket(this, getPackageName());
            finish();
        } else if (what == 28) {
            // dataId stays null when callJumpPlus got an empty id and so showed the dialog without
            // a bundle.
            String dataId = null;
            if (bundle != null) {
                dataId = bundle.getString("jumpPlusDataId");
            }
            launchJumpPlusApp(dataId);
        } else if (what == 37) {
            String urlScheme = bundle.getString("urlScheme");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlScheme));
            // The finally block records analysis data whether or not any app handled the URL; a
            // missing handler is only logged.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(e);
            } finally {
                int actionId = bundle.getInt( "actionId");
                mSatelliteInterface.saveAnalysisData(actionId, bundle);
            }
        }
    }

    @Override
    public void onDialogNegativeClick(int what, Bundle bundle) {
        if (what == 7) {
            EpisodeDirectionInfo episodeDirectionInfo = bundle.getParcelable("episodeDirectionInfo");
            SatelliteInterface satellite = (SatelliteInterface) getApplication();
            satellite.callViewer(this, episodeDirectionInfo);
        } else if (what == 13) {
            // The layout type is read into a final local before posting, so the runnable captures
            // the value itself.
            final int layoutType = bundle.getInt("LayoutPattern");
            // LoadingFragmentでのInitializeTaskのレイアウトチェックを再開する.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    InitializeTask task = getInitializeTask();
                    if (task != null) {
                        task.checkLayout(layoutType);
                    }
                }
            });
        } else if (what == 12) {
            finish();
        }
    }

    /**
     * Returns 0 when the bundle is null or has no nextAction, which sends onDialogOkClick to the
     * closeActivity branch.
     */
    protected int getInitializeTaskNextAction(Bundle bundle) {
        int nextAction = 0;
        if (bundle != null) {
            nextAction = bundle.getInt("nextAction", 0);
        }
        return nextAction;
    }

    /**
     * Returns null when no LoadingFragment is attached, for example after another fragment
     * replaced it, and callers check for that.
     */
    protected InitializeTask getInitializeTask() {
        InitializeTask initializeTask = null;
        FragmentManager fm = getSupportFragmentManager();
        LoadingFragment fragment = (LoadingFragment) fm.findFragmentByTag(LoadingFragment.TAG);
        if (fragment != null) {
            initializeTask = fragment.getInitializeTask();
        }
        return initializeTask;
    }

    /**
     * Adds the headless manager only when none is found by tag; on recreation the FragmentManager
     * restores the earlier instance, and this lookup keeps a second one from being added.
     */
    protected void setMainScreenInfoUpdateManager() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment infoManager = fm.findFragmentByTag(MainScreenInfoUpdateManager.TAG);
        if (infoManager == null) {
            infoManager = new MainScreenInfoUpdateManager();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(infoManager, MainScreenInfoUpdateManager.TAG);
            ft.commit();
        }
    }

    /**
     * Hides the toolbar and footer at once, not posted as in setActionBar and setFooter, then
     * shows the LoadingFragment, creating and wiring it only if none is attached.
     */
    public void setLoadingFragment() {
        // ハンバーガーボタンを表示しない
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        mToolbarLine.setVisibility(View.GONE);
        // フッターを表示しない
        mFooter.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        Fragment loadingFragment = fm.findFragmentByTag(LoadingFragment.TAG);
        if (loadingFragment == null) {
            loadingFragment = new LoadingFragment();
            ((LoadingFragment)loadingFragment).setLoadFinishListener(this);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.placeholder_for_fragment, loadingFragment, LoadingFragment.TAG);
            ft.commit();
        }

        mCurrentFragmentTag = LoadingFragment.TAG;
    }

    /**
     * Does nothing while the activity is finishing, so no fragment transaction is committed for a
     * closing activity.
     */
    public void setMainFragment(int contentId) {
        // Activityが終了中でない場合のみ
        if( !isFinishing() ){
            // 直近に参照したMainFragmentのcontentID
            mSatelliteInterface.setLastReferredContentId(contentId);

            FragmentManager fm = getSupportFragmentManager();
            Fragment mainFragment = fm.findFragmentByTag(MainFragment.TAG);
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                // メインフラグメントに渡す情報の集合
                if(mBundle == null) {
                    mBundle = new Bundle();
                }
                // The arguments are mBundle itself, and a contentId of -1 leaves any earlier value
                // there. Example: a call with 5 stores 5; if the user then switches to the comic
                // list and back, the new fragment is created with -1 and still sees 5.
                mainFragment.setArguments(mBundle);
                if(contentId != -1){
                    mainFragment.getArguments().putInt( "contentId", contentId );
                }

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.placeholder_for_fragment, mainFragment, MainFragment.TAG);
                ft.commit();
            }else{
                // An existing fragment is not re-created; the new contentId, even -1, is written
                // straight into its arguments.
                mainFragment.getArguments().putInt( "contentId", contentId );
            }

            mCurrentFragmentTag = MainFragment.TAG;
            // The tutorial and the review prompt are triggered on every call that reaches this
            // point, not only the first.
            TutorialActivity.showTutorialIfNecessary(this,
                    TutorialActivity.TUTORIAL_TYPE.GENERAL);
            // アプリレビュー誘導ダイアログ表示
            LeadAppReviewDialog.showIfNecessary(this);
            setActionBar();
            setFooter();
        }
    }

    /**
     * ActionBarをセットする.
     */
    protected void setActionBar() {
        // Each call installs a new click listener; the menu opens with request code 136, and its
        // result arrives in onActivityResult.
        mToolbar.setNavigationIcon(R.mipmap.ic_toolbar_menu);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(MainActivity.this.getPackageName(), MenuActivity.class.getName());
                intent.setAction(Intent.ACTION_MAIN);
                startActivityForResult(intent, 136);
                overridePendingTransition(R.anim.menu_in, R.anim.no_animation);
            }
        });

        // Posted, so the bar reappears only after the current call returns; this undoes the hiding
        // done by setLoadingFragment and setPointHistoryFragment.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ActionBar actionBar = getSupportActionBar();
                actionBar.show();
                mToolbarLine.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * フッターをセットする.
     */
    protected void setFooter() {
        // 選択フォーカスの設定
        if (mSelectionManager == null) {
            // The SelectionManager and the click listeners are built once per activity instance;
            // later calls only make the footer visible again.
            mSelectionManager = new SelectionManager();
            View view = findViewById(R.id.footer_home);
            mSelectionManager.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the item that is already selected does nothing, so the same
                    // fragment is not requested twice.
                    if (!v.equals(mSelectionManager.getSelectedView())) {
                        mSelectionManager.setSelected(v);
                        showFragment(MainFragment.TAG);
                    }
                }
            });
            view = findViewById(R.id.footer_comic_list);
            mSelectionManager.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.equals(mSelectionManager.getSelectedView())) {
                        mSelectionManager.setSelected(v);
                        showFragment(ComicListFragment.TAG);
                    }
                }
            });
            view = findViewById(R.id.footer_point_get);
            mSelectionManager.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.equals(mSelectionManager.getSelectedView())) {
                        mSelectionManager.setSelected(v);
                        showFragment(PointFragment.TAG);
                    }
                }
            });
            // Applies the restored index to the three views added above, and runs before the last
            // view is wired, so that view is never added to the manager and only opens a
            // confirmation dialog.
            mSelectionManager.setSelected(mFooterSelected);
            view = findViewById(R.id.footer_jumpplus);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callJumpPlus(null);
                }
            });
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mFooter.setVisibility(View.VISIBLE);
            }
        });
    }

    public void callJumpPlus(String dataId) {
        Bundle bundle = null;
        // An empty or null dataId sends no bundle, so the positive branch for request 28 reads a
        // null id.
        if( !TextUtils.isEmpty( dataId ) ) {
            bundle = new Bundle();
            bundle.putString("jumpPlusDataId", dataId);
        }
        // Request code 28 leads to launchJumpPlusApp in onDialogPositiveClick; the negative button
        // has no branch for it.
        showYesNoDialog(28, bundle);
    }

    protected void launchJumpPlusApp(String dataId) {
        mJumpPlusUtil.callJumpPlus(this, "A-01", dataId);
    }

    // *********************************************************
    // PushEventListener
    // *********************************************************

    @Override
    public void doOnUnregisteredError(String errorMessage) {

    }

    @Override
    public void doOnRegisteredError(String errorMessage) {

    }

    @Override
    public void doOnRegistered(String registrationId) {
        // Runs after push registration succeeds: installs the NotificationFactory on the
        // PushManager and logs the token and hardware id; deviceType is a fixed value used only in
        // the log.
        final String TAG = "PUSH REGISTER";
        Context context = getApplicationContext();
        PushManager pushManager = PushManager.getInstance(context);
        if (pushManager != null) {
            pushManager.setNotificationFactory(new NotificationFactory());
        }

        String pushToken = PushManager.getPushToken(context);
        String hWId = PushManager.getPushwooshHWID(context);
        int deviceType = 3;
        Log.d(TAG, "hWId: " + hWId);
        Log.d(TAG, "device_type: " + String.valueOf(deviceType));
        Log.d(TAG, "Push_token: " + pushToken);
    }

    @Override
    public void doOnMessageReceive(String message) {

    }

    @Override
    public void doOnUnregistered(String message) {

    }

    // ********************************************************
    // LoginBonusDialog.OnClickReadListener
    // ********************************************************

    @Override
    public void onLoginBonusReadClick(int episodeId) {
        LogUtil.d("onLoginBonusReadClick: " + episodeId);


        // Reads the episode row by id from the local episode table and lets the attached
        // MainFragment open it.
        MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
                .findFragmentByTag(MainFragment.TAG);
        mainFragment.openEpisode(
                new EpisodeTblOpenHelper(this).getEpisode(episodeId));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        // Both banner views and both native ads are destroyed before super.onDestroy.
        onDestroyPublisherAdView();
        onDestroyNativeAd();

        super.onDestroy();
        Log.d("AdfurikunInterAd", "onDestroy");
    }

    public void setComicListFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment comicListFragment = fm.findFragmentByTag(ComicListFragment.TAG);
        if (comicListFragment == null) {
            comicListFragment = new ComicListFragment();
            // A new fragment gets an empty arguments bundle; an existing ComicListFragment is kept
            // as it is.
            comicListFragment.setArguments(new Bundle());

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.placeholder_for_fragment, comicListFragment, ComicListFragment.TAG);
            ft.commit();
        }
        mCurrentFragmentTag = ComicListFragment.TAG;
        setActionBar();
        setFooter();
    }

    public void setPointFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment pointFragment = fm.findFragmentByTag(PointFragment.TAG);
        if (pointFragment == null) {
            pointFragment = new PointFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.placeholder_for_fragment, pointFragment, PointFragment.TAG);
            ft.commit();
        }
        mCurrentFragmentTag = PointFragment.TAG;
        setActionBar();
        setFooter();
    }

    /**
     * Unlike the other screens, point history hides the toolbar (posted) but keeps the footer
     * shown.
     */
    public void setPointHistoryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(PointHistoryForTopFragment.TAG);
        if (fragment == null) {
            fragment = new PointHistoryForTopFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.placeholder_for_fragment, fragment, PointHistoryForTopFragment.TAG);
            ft.commit();
        }
        mCurrentFragmentTag = PointHistoryForTopFragment.TAG;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // タイトルバーを非表示にする
                ActionBar actionBar = getSupportActionBar();
                actionBar.hide();
                mToolbarLine.setVisibility(View.GONE);
            }
        });

        setFooter();
    }

    /**
     * Fragment switches are queued through mPauseHandler rather than committed here; an unknown
     * tag throws IllegalArgumentException in the caller before anything is sent.
     */
    public void showFragment(String fragmentTag) {
        Message message = createFragmentMessage(fragmentTag);
        mPauseHandler.sendMessage(message);
    }

    /**
     * Every message uses what 3, and obj is set to the matching tag constant. Only the main
     * fragment sets arg1, to -1 for no content id, and null is treated like the loading tag.
     */
    protected Message createFragmentMessage(String fragmentTag) {
        Message message = mPauseHandler.obtainMessage(3);
        if (fragmentTag == null || LoadingFragment.TAG.equals(fragmentTag)) {
            message.obj = LoadingFragment.TAG;
        } else if (MainFragment.TAG.equals(fragmentTag)) {
            message.obj = MainFragment.TAG;
            message.arg1 = -1;
        } else if (ComicListFragment.TAG.equals(fragmentTag)) {
            message.obj = ComicListFragment.TAG;
        } else if (PointFragment.TAG.equals(fragmentTag)) {
            message.obj = PointFragment.TAG;
        } else if (PointHistoryForTopFragment.TAG.equals(fragmentTag)) {
            message.obj = PointHistoryForTopFragment.TAG;
        } else {
            throw new IllegalArgumentException("unsupported Fragment.");
        }
        return message;
    }

    public void showMainFragment(int contentId) {
        // Marks home in the footer before queuing the switch, then replaces the -1 in arg1 with
        // the given id; showMainFragment(42) sends obj MainFragment.TAG with arg1 42.
        mSelectionManager.setSelectedById(R.id.footer_home);
        Message message = createFragmentMessage(MainFragment.TAG);
        message.arg1 = contentId;
        mPauseHandler.sendMessage(message);
    }

    public void showPointFragment() {
        // Selecting the footer item first keeps the footer in step with a switch that did not come
        // from a footer click.
        mSelectionManager.setSelectedById(R.id.footer_point_get);
        showFragment(PointFragment.TAG);
    }

    public void showToolbarPoint(int point) {
        if( mToolbarPoint != null ){
            String text = null;
            // Example: point 120 shows "120pt". Point -1 shows the error string followed by "pt",
            // but only while the view is empty, so a value already shown survives a failed fetch.
            if(point == -1) {
                // ポイント取得失敗時は未表示の場合のみエラー表示する
                if(TextUtils.isEmpty(mToolbarPoint.getText())) {
                    text = String.format("%s%s", getString(R.string.point_getting_error), "pt");
                }
            } else {
                text = String.format("%d%s", point, "pt");
            }

            // テキスト更新時のみ設定変更
            if(!TextUtils.isEmpty(text)) {
                mToolbarPoint.setText(text);
            }
        }
    }

    // ********************************************************
    // SatelliteInterface.PointChangedListener
    // ********************************************************

    @Override
    public void onPointChanged(int point) {
        // Called through the listener registered in onCreate, so every point change updates the
        // toolbar with the same rules as onResume.
        showToolbarPoint(point);
    }

    private void initPublisherAdView() {
        // Two banners are loaded once per activity, one at the standard banner size and one as a
        // medium rectangle; each gets its own self-removing listener.
        mPublisherAdView1 = new PublisherAdView(this);
        mPublisherAdView1.setAdSizes(AdSize.BANNER);
        mPublisherAdView1.setAdUnitId("/0000000000/AD_UNIT_ID_BANNER");
        mPublisherAdView1.setAdListener(getAdListener(mPublisherAdView1));
        mPublisherAdView1.loadAd(getAdRequest());

        mPublisherAdView2 = new PublisherAdView(this);
        mPublisherAdView2.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        mPublisherAdView2.setAdUnitId("/0000000000/AD_UNIT_ID_RECTANGLE");
        mPublisherAdView2.setAdListener(getAdListener(mPublisherAdView2));
        mPublisherAdView2.loadAd(getAdRequest());
    }

    public PublisherAdView getPublisherAdView1(){
        // Detaches the view from any earlier parent before handing it out, because a View can have
        // only one parent and adding it elsewhere would otherwise throw.
        removeFromParentView(mPublisherAdView1);
        return mPublisherAdView1;
    }

    public PublisherAdView getPublisherAdView2(){
        removeFromParentView(mPublisherAdView2);
        return mPublisherAdView2;
    }

    private void removeFromParentView(ViewGroup view) {
        // Accepts null, and a view with no parent is left as it is.
        if(view != null){
            ViewGroup vg =(ViewGroup) view.getParent();
            if( vg != null ) {
                vg.removeView(view);
            }
        }
    }

    private void onPausePublisherAdView() {
        if (mPublisherAdView1 != null) {
            mPublisherAdView1.pause();
        }
        if (mPublisherAdView2 != null) {
            mPublisherAdView2.pause();
        }
    }

    private void onResumePublisherAdView() {
        if (mPublisherAdView1 != null) {
            mPublisherAdView1.resume();
        }
        if (mPublisherAdView2 != null) {
            mPublisherAdView2.resume();
        }

    }

    private void onDestroyPublisherAdView(){
        if (mPublisherAdView1 != null){
            mPublisherAdView1.destroy();
        }
        if (mPublisherAdView2 != null){
            mPublisherAdView2.destroy();
        }
    }

    private AdListener getAdListener(final PublisherAdView publisherAdView){
        // Builds a one-shot listener bound to the given view, so each banner reacts only to its
        // own load.
        return new AdListener() {

            /**
             * 広告読み込み後、setVisibilityにてViewを再表示し、AdListenerをはずす。
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Switching to GONE and back to VISIBLE forces a visibility change after the ad
                // loads; because the listener then removes itself, this happens for the first load
                // only.
                publisherAdView.setVisibility(View.GONE);
                publisherAdView.setVisibility(View.VISIBLE);

                // 一度広告表示が変更された後、AdListenerをはずす
                publisherAdView.setAdListener(null);
            }
        };
    }

    private PublisherAdRequest getAdRequest(){
        // Builds a new default request on every call, with no targeting options set.
        return new PublisherAdRequest.Builder().build();
    }

    /**
     * 話数画面用のAdstirNativeAdの初期化を行う。
     */
    protected void initNativeAdAtEpisode() {
        // Title length 30, icon shown, rating off; the fragment update is wrapped in
        // runOnUiThread, so it runs on the UI thread whichever thread delivers the response.
        mAdstirNativeAdForEpisode = new AdstirNativeAd(this, "MEDIA-ID-PLACEHOLDER", 9);
        mAdstirNativeAdForEpisode.setSponsoredText("PR");
        mAdstirNativeAdForEpisode.setTitleLength(30);
        mAdstirNativeAdForEpisode.setIcon(true);

        mAdstirNativeAdForEpisode.setRating(false);
        mAdstirNativeAdForEpisode.setListener(new AdstirNativeAdListener() {

            @Override
            public void onReceive(final AdstirNativeAdResponse response) {
                // The fragment is looked up when the response arrives; if no MainFragment is
                // attached at that moment, the response is dropped.
                final MainFragment mainFragment = (MainFragment) getSupportFragmentManager()
                        .findFragmentByTag(MainFragment.TAG);
                if (mainFragment != null) {
                    // UIスレッドでMainFragmentに表示処理を依頼する
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 広告表示のリクエスト
                            mainFragment.updateNativeAdInfo(response);
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                // 広告読み込み失敗時に実行されます。
            }
        });
    }

    public AdstirNativeAd getNativeAdAtEpisode(){
        return mAdstirNativeAdForEpisode;
    }

    /**
     * 作品一覧画面用のAdstirNativeAdの初期化を行う。
     */
    protected void initNativeAdAtComicList() {
        // Set up like the episode ad, but with a description length of 50 and no image.
        mAdstirNativeAdForComicList = new AdstirNativeAd(this, "MEDIA-ID-PLACEHOLDER", 10);
        mAdstirNativeAdForComicList.setSponsoredText("PR");
        mAdstirNativeAdForComicList.setTitleLength(30);
        mAdstirNativeAdForComicList.setIcon(true);
        mAdstirNativeAdForComicList.setDescriptionLength(50);

        mAdstirNativeAdForComicList.setImage(false);

        mAdstirNativeAdForComicList.setRating(false);
        mAdstirNativeAdForComicList.setListener(new AdstirNativeAdListener() {

            @Override
            public void onReceive(final AdstirNativeAdResponse response) {
                // As with the episode ad, a response that arrives while no ComicListFragment is
                // attached is dropped.
                final ComicListFragment comicListFragment = (ComicListFragment) getSupportFragmentManager()
                        .findFragmentByTag(ComicListFragment.TAG);
                if (comicListFragment != null) {
                    // UIスレッドでComicListFragmentに表示処理を依頼する
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 広告表示のリクエスト
                            comicListFragment.updateNativeAdInfo(response);
                        }
                    });
                }
            }

            @Override
            public void onFailed() {
                // 広告読み込み失敗時に実行されます。
            }
        });
    }

    public AdstirNativeAd getNativeAdAtComicList(){
        return mAdstirNativeAdForComicList;
    }

    private void onDestroyNativeAd(){
        // The getters hand out these same instances, so fragments must not use them after the
        // activity's onDestroy.
        if (mAdstirNativeAdForEpisode!=null){
            mAdstirNativeAdForEpisode.destroy();
        }
        if (mAdstirNativeAdForComicList!=null){
            mAdstirNativeAdForComicList.destroy();
        }
    }

}
