/*
 * Builds the home screen's list of areas: each AreaInfo subclass makes its own row view from the
 * adapter's activity, inflater and SatelliteInterface. The adapter uses each position as its own
 * view type, so onCreateViewHolder asks the area at that index for its view and binding has
 * nothing left to do. Frame areas call createView on their children with themselves as parent, so
 * areas can nest. Most plain rows come from createRow and open other screens through the adapter's
 * startActivity, which tolerates a missing handler.
 */
package net.talveren.estante.android.satellite.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.SatelliteInterface;
import net.talveren.estante.android.satellite.api.notice.NoticeData;
import net.talveren.estante.android.satellite.util.LogUtil;

/**
 * The areas of the home screen, one row each, in the order AreaInfoCreator built them. Each
 * AreaInfo builds its own view; frame areas show their children inside.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {
    /** Screen id of the home screen in analysis data. */
    static final String SCREEN_ID = "A-01";

    protected final FragmentActivity mActivity;
    protected final SatelliteInterface mSatelliteInterface;
    protected final LayoutInflater mInflater;
    protected final List<AreaInfo> mList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AreaAdapter(FragmentActivity activity, List<AreaInfo> list) {
        mActivity = activity;
        // The application, not the activity, is cast here, so the application class must implement
        // SatelliteInterface.
        mSatelliteInterface = (SatelliteInterface) activity.getApplication();
        mInflater = LayoutInflater.from(activity);
        // The list is kept as given and read by index, so a view type of N always means the area
        // at index N.
        mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Every area has a view of its own, so the position is the view type.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the position from getItemViewType, so this is the area at that
        // position, building its own view.
        return new ViewHolder(mList.get(viewType).createView(this, parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view was built with its area's data in onCreateViewHolder and is never shared.
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /** A tappable text row; listener may be null. */
    protected TextView createRow(ViewGroup parent, CharSequence text, int colorRes, View.OnClickListener listener) {
        // The layout's root must be a TextView, or this cast fails.
        TextView row = (TextView) mInflater.inflate(R.layout.fragment_main_area_item, parent, false);
        row.setText(text);
        row.setBackgroundResource(colorRes);
        // A null listener leaves the row without a tap action, as for titles and event rows.
        row.setOnClickListener(listener);
        return row;
    }

    protected TextView createRow(ViewGroup parent, int textRes, View.OnClickListener listener) {
        // Uses the common item background, for rows that need no colour of their own.
        return createRow(parent, mActivity.getString(textRes), R.color.area_item_background, listener);
    }

    /**
     * A tap whose Intent has no activity to handle it, such as a settings screen or link the
     * device lacks, is only logged instead of crashing the screen.
     */
    protected void startActivity(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(e);
        }
    }

    public static abstract class AreaInfo {
        /** The area type string of the layout arrays to its number (its index); -1 when unknown. */
        public static int getTypeOf(Context context, String type) {
            // For example, a type that is the third entry of area_types gives 2, and a type that
            // is not in the array gives -1 from indexOf.
            return Arrays.asList(context.getResources().getStringArray(R.array.area_types)).indexOf(type);
        }

        /**
         * Called once per area from onCreateViewHolder, or from a parent frame with the frame as
         * parent. The returned view should not be attached yet.
         */
        protected abstract View createView(AreaAdapter adapter, ViewGroup parent);
    }

    /** The content's episodes in a 2-column grid. */
    public static class ComicDeliveryAreaInfo extends AreaInfo {
        /**
         * Filled in by the screen before the adapter builds views. The grid shows whatever adapter
         * is here when createView runs.
         */
        public EpisodeAdapter mEpisodeAdapter;

        @Override
        protected View createView(AreaAdapter adapter, ViewGroup parent) {
            View view = adapter.mInflater.inflate(R.layout.fragment_main_area_comic, parent, false);
            RecyclerView list = (RecyclerView) view.findViewById(R.id.main_episode_list);
            // Two columns laid out vertically; items of unequal height are staggered rather than
            // aligned in rows.
            list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // The whole grid is laid out in this row; the area list does the scrolling.
            list.setNestedScrollingEnabled(false);
            list.setAdapter(mEpisodeAdapter);
            return view;
        }
    }

    /** Offer wall. */
    public static class GreeAdsRewardAreaInfo extends AreaInfo {
        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            return adapter.createRow(parent, R.string.area_gree_ads_reward, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the offer wall through SatelliteInterface; the numeric arguments are
                    // passed through unchanged.
                    adapter.mSatelliteInterface.callAdsAnnouncement(adapter.mActivity, 1, 2, false);
                }
            });
        }
    }

    /** Video ad for points. */
    public static class AdColonyAreaInfo extends AreaInfo {
        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            return adapter.createRow(parent, R.string.area_video, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no video ad can be played, the user gets OK dialog 35 instead of an
                    // announcement that could not show anything.
                    if (!adapter.mSatelliteInterface.isVideoAdsAvailable()) {
                        adapter.mSatelliteInterface.showOkDialog(adapter.mActivity, 35, null);
                    } else {
                        adapter.mSatelliteInterface.callAdsAnnouncement(adapter.mActivity, 1, 1, false);
                    }
                }
            });
        }
    }

    public static class BannerAreaInfo extends AreaInfo {
        /**
         * Set to the banner's number in layout order before the view is built. It fills the row's
         * text and goes with the tap's analysis data.
         */
        public int mBannerId;

        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            String text = adapter.mActivity.getString(R.string.area_banner, mBannerId);
            return adapter.createRow(parent, text, R.color.area_banner_background, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("bannerId", mBannerId);
                    args.putString("screenId", SCREEN_ID);
                    // A banner tap only records analysis data, carrying the banner number and the
                    // home screen id; nothing is opened.
                    adapter.mSatelliteInterface.saveAnalysisData(5, args);
                }
            });
        }
    }

    /** A campaign notice. */
    public static class EventAreaInfo extends AreaInfo {
        /**
         * Set by each subclass constructor and read when the row is built; the row has no tap
         * action.
         */
        protected int mTextRes;

        @Override
        protected View createView(AreaAdapter adapter, ViewGroup parent) {
            return adapter.createRow(parent, adapter.mActivity.getString(mTextRes), R.color.area_event_background, null);
        }
    }

    public static class EventArea1Info extends EventAreaInfo {
        public EventArea1Info() {
            mTextRes = R.string.area_event1;
        }
    }

    public static class EventArea2Info extends EventAreaInfo {
        public EventArea2Info() {
            mTextRes = R.string.area_event2;
        }
    }

    /** A frame showing its child areas, under a title when it has one. */
    static class FrameAreaInfo extends AreaInfo {
        /**
         * Child areas in display order, each building its view inside this frame.
         */
        public List<AreaInfo> mAreaInfoList = new ArrayList<>();
        protected int mTitleRes;

        @Override
        protected View createView(AreaAdapter adapter, ViewGroup parent) {
            LinearLayout frame = createList(adapter.mActivity);
            // Resource id 0 is never a valid resource, so it marks a frame without a title, as in
            // AdsFrameAreaInfo.
            if (mTitleRes != 0) {
                frame.addView(adapter.createRow(frame, adapter.mActivity.getString(mTitleRes),
                        R.color.area_title_background, null));
            }
            for (AreaInfo child : mAreaInfoList) {
                // Children get the frame as their parent, so a child frame nests its own rows the
                // same way.
                frame.addView(child.createView(adapter, frame));
            }
            return frame;
        }
    }

    public static class AdsFrameAreaInfo extends FrameAreaInfo {
    }

    public static class InformationAreaInfo extends FrameAreaInfo {
        public InformationAreaInfo() {
            mTitleRes = R.string.area_information;
        }
    }

    /** Asks to allow push notifications; a tap opens the app's system settings. */
    public static class PushNotificationAreaInfo extends AreaInfo {
        public boolean mNotificationsEnabled;

        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            // The value was read when the area was created, so the row shows the notification
            // setting as of the screen's creation.
            int text = mNotificationsEnabled ? R.string.area_push_on : R.string.area_push_off;
            return adapter.createRow(parent, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package: URI selects this app's own details page in system settings.
                    adapter.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + adapter.mActivity.getPackageName())));
                }
            });
        }
    }

    /** To the point tab. */
    public static class PointGetAreaInfo extends AreaInfo {
        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            return adapter.createRow(parent, R.string.area_point_get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) adapter.mActivity).showPointFragment();
                }
            });
        }
    }

    /** The news titles; a tap opens the notice's page. */
    public static class NewsAreaInfo extends AreaInfo {
        public List<NoticeData> mNewsList = new ArrayList<>();

        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            LinearLayout layout = createList(adapter.mActivity);
            // An empty list still gives a visible placeholder row rather than an empty area.
            if (mNewsList.isEmpty()) {
                layout.addView(adapter.createRow(layout, R.string.area_news_empty, null));
            }
            for (final NoticeData notice : mNewsList) {
                // With a date the text is the date, two spaces, then the title; without one it is
                // the title alone.
                String text = TextUtils.isEmpty(notice.date) ? notice.title : notice.date + "  " + notice.title;
                layout.addView(adapter.createRow(layout, text, R.color.area_item_background,
                        TextUtils.isEmpty(notice.url) ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notice.url)));
                    }
                }));
            }
            return layout;
        }
    }

    /** The app's links; a tap asks (dialog 37) before opening the URL scheme. */
    public static class LinksAreaInfo extends AreaInfo {
        public List<LinksData> mLinksList = new ArrayList<>();

        @Override
        protected View createView(final AreaAdapter adapter, ViewGroup parent) {
            LinearLayout layout = createList(adapter.mActivity);
            // No placeholder here: an empty links list gives an empty vertical layout.
            for (final LinksData link : mLinksList) {
                layout.addView(adapter.createRow(layout, link.title, R.color.area_item_background,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("urlScheme", link.url_scheme);
                        args.putInt("actionId", 8);
                        args.putString("screenId", SCREEN_ID);
                        // The tap opens nothing itself. It passes the link's URL scheme, action id
                        // 8 and screen id to yes/no dialog 37.
                        adapter.mSatelliteInterface.showYesNoDialog(adapter.mActivity, 37, args);
                    }
                }));
            }
            return layout;
        }
    }

    /** MainActivity's banner ad view in a row. */
    public static class DFPBannerAreaInfo extends AreaInfo {
        protected View getAdView(MainActivity activity) {
            // Subclasses pick which of MainActivity's ad views the row holds, and nothing else
            // changes.
            return activity.getPublisherAdView1();
        }

        @Override
        protected View createView(AreaAdapter adapter, ViewGroup parent) {
            FrameLayout row = new FrameLayout(adapter.mActivity);
            // The row is a direct child of the area RecyclerView, so it needs that list's layout
            // params.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A view can have only one parent, so the ad view must not already be attached
            // elsewhere when this row is built.
            row.addView(getAdView((MainActivity) adapter.mActivity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER_HORIZONTAL));
            return row;
        }
    }

    /** MainActivity's medium rectangle ad view in a row. */
    public static class DFPMediumAreaInfo extends DFPBannerAreaInfo {
        @Override
        protected View getAdView(MainActivity activity) {
            return activity.getPublisherAdView2();
        }
    }

    static LinearLayout createList(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Full width and as tall as its rows. These RecyclerView params suit a list used directly
        // as an area row.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
