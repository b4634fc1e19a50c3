/*
 * Feeds a staggered-grid RecyclerView with episode thumbnails and two native ad cells fixed at
 * list positions 2 and 3. A single mixed list holds EpisodeData entries, including dummy fillers,
 * and the two ad slots, which stay null until a response arrives. Binding an empty ad slot shows a
 * placeholder and asks the host activity's ad loader for an ad; the result comes back through
 * setNativeAdInfo, which stores it in the list and redraws the held holder. Cell sizes are
 * computed when each view holder is created, and clicks go to the item listener or to the ad
 * behind a shared DisableHandler.
 */
package net.talveren.estante.android.satellite.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad_stir.nativead.AdstirNativeAdResponse;

import java.util.ArrayList;
import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.api.content.EpisodeData;
import net.talveren.estante.android.satellite.util.BitmapUtil;
import net.talveren.estante.android.satellite.util.DisableHandler;
import net.talveren.estante.android.satellite.util.ThumbnailLoader;
import net.talveren.estante.android.satellite.util.VolleyUtil;
import net.talveren.estante.android.satellite.util.selector.SingleSelector;

public class EpisodeAdapter
        extends RecyclerView.Adapter<EpisodeAdapter.ViewHolder>
        implements View.OnClickListener
{
    private static final int BASE_ASPECT_RATIO = 72;
    /**
     * Episode frames keep a 330:258 width-to-height ratio, applied in adjustImageView.
     */
    private static final int IMAGE_BASE_WIDTH = 330;
    private static final int IMAGE_BASE_HEIGHT = 258;
    /**
     * Ad images keep a 360:216 ratio, so their height is 0.6 of the width; both adjustImageView
     * and setNativeAd use it.
     */
    private static final int AD_IMAGE_BASE_WIDTH = 360;
    private static final int AD_IMAGE_BASE_HEIGHT = 216;
    /**
     * Height of the ad title strip in dp; setNativeAd multiplies it by the display density, so at
     * density 2.0 it becomes 48 px.
     */
    private static final int AD_ADSTIR_TITLE_HEIGHT_DP = 24;
    /**
     * Used only when the layout manager is not a StaggeredGridLayoutManager.
     */
    private static final int DEFAULT_SPAN_COUNT = 2;

    /**
     * View types come from position alone: position 2 gives AD_LEFT, position 3 gives AD_RIGHT,
     * every other position is an episode.
     */
    private static final int VIEW_TYPE_EPISODE = 1;
    private static final int VIEW_TYPE_AD_LEFT = 2;
    private static final int VIEW_TYPE_AD_RIGHT = 3;

    /**
     * Indices in mList where the two ad slots sit; insertNativeAd pads the list so both indices
     * exist.
     */
    private static final int NATIVE_AD_POSITION_1 = 2;
    private static final int NATIVE_AD_POSITION_2 = 3;

    private Context mContext;
    protected FragmentManager mFragmentManager;
    /**
     * Holds EpisodeData (real or dummy) at every index except 2 and 3, which hold an
     * AdstirNativeAdResponse or null.
     */
    private List<Object> mList = new ArrayList<>();
    private RecyclerViewItemClickListener mOnItemClickListener = null;
    /**
     * Set only while attached; onClick and adjustImageView dereference it, so both need the
     * adapter to be attached.
     */
    private RecyclerView mRecyclerView = null;
    private LayoutInflater mInflater;
    /**
     * Tracks the clicked position; set() clears it before reloading.
     */
    private SingleSelector mSelector = new SingleSelector();

    /**
     * While it reports disabled, clicks are ignored; each accepted click sets it disabled before
     * dispatching.
     */
    private DisableHandler mDisableHandler;

    /**
     * Ad responses for the two slots; null until setNativeAdInfo fills them or after
     * onDestroyNativeAd.
     */
    private AdstirNativeAdResponse mAdstirNativeAdResponse_1;
    private AdstirNativeAdResponse mAdstirNativeAdResponse_2;

    /**
     * Holders most recently bound to the ad slots; setNativeAdInfo only fills a slot whose holder
     * is set.
     */
    private NativeAdViewHolder mNativeAdViewHolder_1;
    private NativeAdViewHolder mNativeAdViewHolder_2;

    public class ViewHolder
            extends RecyclerView.ViewHolder
    {
        public ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class EpisodeSelectViewHolder
            extends ViewHolder
    {
        public View mFrame;
        public ImageView mImageViewThumbnail;
        public TextView mTextViewTitle;
        public View mViewBlockFilter;
        public View mProgress;

        public EpisodeSelectViewHolder(View itemView)
        {
            super(itemView);
            mFrame = itemView.findViewById(R.id.episode_frame);
            mImageViewThumbnail = (ImageView) itemView.findViewById(R.id.episode_thumbnail);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.episode_title);
            mViewBlockFilter = itemView.findViewById(R.id.episode_not_readable);
            mProgress = itemView.findViewById(R.id.episode_progress);
            // The adapter handles the click itself and resolves the position from the view in
            // onClick.
            itemView.setOnClickListener(EpisodeAdapter.this);
        }
    }

    public class NativeAdViewHolder extends ViewHolder {
        View nativeAdFrame;
        View nativeAdImageArea;
        View nativeAdTitleArea;
        ImageView mImageViewThumbnail;
        TextView mTextViewTitle;
        TextView mPrLabel;

        public NativeAdViewHolder(View itemView) {
            super(itemView);

            nativeAdFrame = itemView.findViewById(R.id.native_ad_frame);
            nativeAdImageArea = itemView.findViewById(R.id.native_ad_image_area);
            nativeAdTitleArea = itemView.findViewById(R.id.native_ad_title_area);
            mImageViewThumbnail = (ImageView) itemView.findViewById(R.id.native_ad_image);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
            mPrLabel = (TextView) itemView.findViewById(R.id.pr_label);
            itemView.setOnClickListener(EpisodeAdapter.this);
        }
    }


    /**
     * Runs add before mContext is set, which works because add only touches the list and notifies
     * observers.
     */
    public EpisodeAdapter(Context context, FragmentManager fm, DisableHandler disableHandler, List<EpisodeData> list)
    {
        onDestroyNativeAd();
        // A null list leaves mList empty with no ad slots until a later add or set.
        if( list != null ) {
            add(list);
        }
        mContext = context;
        mFragmentManager = fm;
        mInflater = LayoutInflater.from(context);
        mDisableHandler = disableHandler;
    }

    @Override
    public EpisodeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView;
        ViewHolder viewHolder;

        switch (viewType){
            case VIEW_TYPE_AD_LEFT:
            case VIEW_TYPE_AD_RIGHT:
                itemView = (ViewGroup) mInflater.inflate(R.layout.fragment_main_episode_natev_ad, parent, false);
                viewHolder = new NativeAdViewHolder(itemView);
                // Sizes the frame before the first bind, so setNativeAd can later read the frame
                // width from its layout params.
                adjustImageView(parent, itemView, viewType);
                break;
            default:
                itemView = (ViewGroup) mInflater.inflate(R.layout.fragment_main_episode_thumbnail, parent, false);
                viewHolder = new EpisodeSelectViewHolder(itemView);
                adjustImageView(parent, itemView, viewType);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_AD_LEFT:
                // The slot may still hold null; casting null succeeds and leads to the placeholder
                // branch.
                AdstirNativeAdResponse res_p1 = (AdstirNativeAdResponse)mList.get(NATIVE_AD_POSITION_1);
                // Keeping the holder lets a response that arrives later be drawn into it without a
                // rebind.
                mNativeAdViewHolder_1 = (NativeAdViewHolder)holder;
                if( res_p1 != null ) {
                    setNativeAd(mNativeAdViewHolder_1, res_p1);
                }
                else {
                    // The placeholder is shown first; the requested ad arrives later through
                    // setNativeAdInfo.
                    setNativeAd(mNativeAdViewHolder_1, null);
                    loadNativeAdInfo();
                }
                break;
            case VIEW_TYPE_AD_RIGHT:
                AdstirNativeAdResponse res_p2 = (AdstirNativeAdResponse)mList.get(NATIVE_AD_POSITION_2);
                mNativeAdViewHolder_2 = (NativeAdViewHolder)holder;
                if( res_p2 != null ) {
                    setNativeAd(mNativeAdViewHolder_2, res_p2);
                }
                else {
                    setNativeAd(mNativeAdViewHolder_2, null);
                    loadNativeAdInfo();
                }
                break;
            default: {
                EpisodeData data = (EpisodeData) mList.get(position);
                EpisodeSelectViewHolder episodeSelectViewHolder = (EpisodeSelectViewHolder) holder;
                // Dummy entries show a blank drawable instead of starting a thumbnail download.
                if (data.isDummyData()) {
                    episodeSelectViewHolder.mImageViewThumbnail.setImageBitmap(
                            BitmapUtil.getBitmap(mContext, R.drawable.main_episode_blank, null)
                    );
                } else {
                    setImage(data, episodeSelectViewHolder.mImageViewThumbnail, episodeSelectViewHolder.mProgress);
                }
                episodeSelectViewHolder.mTextViewTitle.setText(data.title);
                // The block filter covers episodes whose view_enabled is false.
                episodeSelectViewHolder.mViewBlockFilter.setVisibility(
                        data.view_enabled ? View.INVISIBLE : View.VISIBLE
                );
                break;
            }
        }
    }

    public void loadNativeAdInfo() {
        // Requires a fragment tagged MainFragment.TAG whose activity is a MainActivity, or this
        // line throws.
        MainActivity act = (MainActivity) mFragmentManager.findFragmentByTag(MainFragment.TAG).getActivity();
        // Starts an ad fetch through the host activity; nothing here waits for the result.
        act.getNativeAdAtEpisode().getAd();
    }

    /**
     * Fills the first slot that has a bound holder and no response yet, otherwise the second; if
     * neither qualifies the response is dropped. For example, with slot 1 already filled and slot
     * 2 bound but empty, the call fills slot 2.
     */
    public void setNativeAdInfo(AdstirNativeAdResponse nativeAdInfo) {
        if( mNativeAdViewHolder_1 != null && mAdstirNativeAdResponse_1 == null ) {
            mAdstirNativeAdResponse_1 = nativeAdInfo;
            // Remove then add at the same index replaces the entry without shifting any other
            // position.
            mList.remove(NATIVE_AD_POSITION_1);
            mList.add(NATIVE_AD_POSITION_1, mAdstirNativeAdResponse_1);
            setNativeAd(mNativeAdViewHolder_1, mAdstirNativeAdResponse_1);
        }
        else if( mNativeAdViewHolder_2 != null && mAdstirNativeAdResponse_2 == null ){
            mAdstirNativeAdResponse_2 = nativeAdInfo;
            mList.remove(NATIVE_AD_POSITION_2);
            mList.add(NATIVE_AD_POSITION_2, mAdstirNativeAdResponse_2);
            setNativeAd(mNativeAdViewHolder_2, mAdstirNativeAdResponse_2);
        }
    }

    /**
     * Frame height is derived from the width that adjustImageView wrote: with a 300 px width at
     * density 3.0, the image area is 300*216/360 = 180 px, the title 72 px, and the frame 252 px.
     */
    private void setNativeAd(NativeAdViewHolder holder, AdstirNativeAdResponse response){

        int imageAreaWidth = holder.nativeAdFrame.getLayoutParams().width;
        int imageAreaHeight = imageAreaWidth * AD_IMAGE_BASE_HEIGHT / AD_IMAGE_BASE_WIDTH;
        int titleAreaHeight = (int)(AD_ADSTIR_TITLE_HEIGHT_DP * mContext.getResources().getDisplayMetrics().density);

        holder.nativeAdFrame.getLayoutParams().height = imageAreaHeight + titleAreaHeight;
        holder.nativeAdImageArea.getLayoutParams().height = imageAreaHeight;
        holder.nativeAdTitleArea.getLayoutParams().height = titleAreaHeight;

        // Holders are recycled, so the previous ad image is cleared first.
        holder.mImageViewThumbnail.setImageDrawable(null);

        if( response != null ) {
            Fragment f = mFragmentManager.findFragmentByTag(MainFragment.TAG);
            // Without the MainFragment, a non-null response leaves the cell sized but with its
            // image cleared and nothing else changed.
            if (f != null && f instanceof MainFragment) {
                Activity act = f.getActivity();
                holder.nativeAdFrame.setBackgroundResource(R.color.colorEpisodeBackground);
                holder.mImageViewThumbnail.setBackgroundResource(R.drawable.panel_ad_placeholder);
                holder.mTextViewTitle.setText(response.getTitle());
                response.bindIconToImageView(act, holder.mImageViewThumbnail);
                holder.mPrLabel.setVisibility(View.VISIBLE);
                // Reports an impression every time a cell is drawn with a response, including
                // rebinds.
                response.impression();
            }
        }
        else {
            // Placeholder state: empty title, placeholder image, PR label hidden.
            holder.nativeAdFrame.setBackgroundResource(R.color.colorEpisodeBackground);
            holder.mImageViewThumbnail.setBackgroundColor(Color.TRANSPARENT);
            holder.mTextViewTitle.setText("");
            holder.mImageViewThumbnail.setImageResource(R.drawable.panel_ad_placeholder);
            holder.mPrLabel.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public void onClick(final View view) {
        // A tap while disabled is dropped, so a second quick tap does nothing.
        if( mDisableHandler.isDisabled() ) {
            return;
        }
        mDisableHandler.setDisabled();

        int position = mRecyclerView.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 when the view has no adapter position, which this
        // range check rejects.
        if( position >= 0 && position < getItemCount() ) {
            mSelector.setSelected(position, true);
            if( mOnItemClickListener != null ) {
                Object obj = mList.get(position);
                // An ad slot with no response yet does nothing on tap.
                if( obj == null ) {
                    return;
                }
                if( obj instanceof EpisodeData ) {
                    EpisodeData info = (EpisodeData) obj;
                    mOnItemClickListener.onItemClick(mRecyclerView, view, position, info);
                }
                else if( obj instanceof AdstirNativeAdResponse ) {
                    AdstirNativeAdResponse res = (AdstirNativeAdResponse)obj;
                    // The ad SDK response handles the click itself; the item listener is not
                    // called for ads.
                    res.click();

                }
            }
        }
    }

    /**
     * Inserts the current responses, null right after onDestroyNativeAd, so the slots start empty.
     */
    private void insertNativeAd() {
        if( mList != null ) {
            // Dummies fill a list of fewer than 2 entries, so that the slots land at 2 and 3.
            while( mList.size() < NATIVE_AD_POSITION_1 ) {
                mList.add(EpisodeData.createDummyData());
            }
            mList.add(NATIVE_AD_POSITION_1, mAdstirNativeAdResponse_1);
            mList.add(NATIVE_AD_POSITION_2, mAdstirNativeAdResponse_2);
        }
    }

    /**
     * Width is the parent width minus its margins and padding, divided by the span count, minus
     * the item's margins and padding. Example: parent 1080 px, padding 16 px on each side, 2
     * spans, item margins 8 px on each side: (1080-32)/2 = 524, minus 16 = 508; an episode height
     * is 508*258/330 = 397, an ad height 508*216/360 = 304.
     */
    protected void adjustImageView(ViewGroup parent, ViewGroup itemView, int viewType){
        final int parentWidth = parent.getMeasuredWidth();

        // The parent's layout params must be MarginLayoutParams or this cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        int viewWidth = parentWidth - marginLayoutParams.leftMargin;
        viewWidth -= marginLayoutParams.rightMargin;
        viewWidth -= parent.getPaddingLeft();
        viewWidth -= parent.getPaddingRight();
        int spanCount = DEFAULT_SPAN_COUNT;
        // Needs mRecyclerView, so it works only after onAttachedToRecyclerView.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if( layoutManager instanceof StaggeredGridLayoutManager ) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        viewWidth /= spanCount;

        marginLayoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        viewWidth -= marginLayoutParams.leftMargin;
        viewWidth -= marginLayoutParams.rightMargin;
        viewWidth -= itemView.getPaddingLeft();
        viewWidth -= itemView.getPaddingRight();


        int viewHeight;

        if( viewType == VIEW_TYPE_AD_LEFT
                || viewType == VIEW_TYPE_AD_RIGHT) {
            viewHeight = viewWidth * AD_IMAGE_BASE_HEIGHT / AD_IMAGE_BASE_WIDTH;
        }
        else {
            viewHeight = viewWidth * IMAGE_BASE_HEIGHT / IMAGE_BASE_WIDTH;
        }
        // EXACTLY specs force the frame to the computed size whatever its XML says.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY);

        View frame;

        if( viewType == VIEW_TYPE_AD_LEFT
                || viewType == VIEW_TYPE_AD_RIGHT ) {
            frame = itemView.findViewById(R.id.native_ad_frame);
        }
        else {
            frame = itemView.findViewById(R.id.episode_frame);
        }
        frame.measure(widthMeasureSpec, heightMeasureSpec);

        // Writing the measured size back into the layout params keeps it through later layout
        // passes and gives setNativeAd the width it reads.
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        lp.width = frame.getMeasuredWidth();
        lp.height = frame.getMeasuredHeight();
    }

    /**
     * The progress view stays visible until the loader reports success or failure; a loading
     * bitmap is shown meanwhile.
     */
    protected void setImage(EpisodeData data, ImageView imageView, final View progress)
    {
        progress.setVisibility(View.VISIBLE);
        ThumbnailLoader.ThumbnailListener listener = new ThumbnailLoader.ThumbnailListener()
        {
            @Override
            public void onLoadFailed() {
                progress.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadFinished(Bitmap bitmap) {
                progress.setVisibility(View.INVISIBLE);
            }
        };
        ThumbnailLoader thumbnailLoader = VolleyUtil.getThumbnailLoader(mContext);
        thumbnailLoader.setImage(
                imageView,
                listener,
                data.thumbnail_uri,
                BitmapUtil.getBitmap(mContext, R.drawable.thumbnail_episode_loading, null),
                null
        );
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    /**
     * 要素の追加.<br>
     * @param list
     */
    public void add(List<EpisodeData> list)
    {
        // The ad slots go into an empty list only; later episodes are appended after them.
        boolean first = mList.isEmpty();
        mList.addAll(list);
        if( first ) {
            insertNativeAd();
        }
        // 件数が奇数の場合はダミーで偶数にそろえる
        if( mList.size() % 2 != 0 ) {
            mList.add(EpisodeData.createDummyData());
        }
        // A full refresh, since ad insertion and padding shift positions in ways a ranged notify
        // would not describe.
        notifyDataSetChanged();
    }

    /**
     * 要素のセット.<br>
     * @param list
     */
    public void set(List<EpisodeData> list)
    {
        // Emptying the list first makes add re-insert the ad slots with whatever responses are
        // still stored.
        mList.clear();
        int selected = mSelector.getSelected();
        // A value of -1 means nothing is selected.
        if( selected != -1 ) {
            mSelector.setSelected(selected, false);
        }
        add(list);
    }

    /**
     * Depends only on position, so positions 2 and 3 are ad cells even if the list is too short to
     * hold ads there.
     */
    @Override
    public int getItemViewType(int position) {
        if( checkNativeAdLeftPosition(position)) {
            return VIEW_TYPE_AD_LEFT;
        }
        else if( checkNativeAdRightPosition(position)) {
            return VIEW_TYPE_AD_RIGHT;
        }
        else {
            return VIEW_TYPE_EPISODE;
        }
    }

    private boolean checkNativeAdLeftPosition(int position) {
        if( position == NATIVE_AD_POSITION_1 ) {
            return true;
        }
        return false;
    }

    private boolean checkNativeAdRightPosition(int position) {
        if( position == NATIVE_AD_POSITION_2 ) {
            return true;
        }
        return false;
    }

    /**
     * Clears the held holders and responses, so setNativeAdInfo does nothing until a slot is bound
     * again. Entries already placed in mList at positions 2 and 3 are not changed.
     */
    public void onDestroyNativeAd() {
        // 保持しているViewHolderの参照を破棄
        mNativeAdViewHolder_1 = null;
        mNativeAdViewHolder_2 = null;

        // 保持しているadstirのレスポンスオブジェクトを破棄
        mAdstirNativeAdResponse_1 = null;
        mAdstirNativeAdResponse_2 = null;
    }
}
