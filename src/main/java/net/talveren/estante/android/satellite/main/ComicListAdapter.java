/*
 * Backs the comic list, which shows stored content rows plus one native ad row, all held in a
 * single List<Object>. A ContentData entry is a comic row and any other entry is the ad row. The
 * ad slot is inserted at position 1 as a null placeholder at construction; updateNativeAdInfo
 * later stores the response in mAdstirNativeAdInfo and rebinds that row in place. getView builds
 * or reuses a row of the right kind, keyed by the holder type in the view's tag. Comic thumbnails
 * come from a saved file when present, otherwise from ThumbnailLoader with a placeholder, and a
 * finished download is saved to that file.
 */
package net.talveren.estante.android.satellite.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad_stir.nativead.AdstirNativeAdResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.util.BitmapUtil;
import net.talveren.estante.android.satellite.util.ThumbnailLoader;
import net.talveren.estante.android.satellite.util.VolleyUtil;

public class ComicListAdapter extends BaseAdapter {
    // ネイティブ広告表示位置
    private static final int NATIVE_AD_POSITION = 1;
    private static final int VIEW_TYPE_COMIC = 1;
    private static final int VIEW_TYPE_AD = 2;
    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected LayoutInflater mInflater;
    /**
     * The ad slot entry stays null, and getItemViewType treats every non-ContentData entry, null
     * included, as the ad row.
     */
    protected List<Object> mList;
    protected Handler mHandler = new Handler();
    /**
     * Null until updateNativeAdInfo supplies a response. While null, the ad row is drawn without
     * title, summary or icon.
     */
    protected AdstirNativeAdResponse mAdstirNativeAdInfo = null;

    /**
     * Views of an ad row; its type in the view tag is how getView recognises a reused ad row.
     */
    private static class NativeAdViewHolder {
        View mThumbnailFrame;
        ImageView mImageViewThumbnail;
        ImageView mImageViewMain;
        TextView mTextViewTitle;
        TextView mTextViewSummary;
        ImageView mImageViewLeft;
        ImageView mImageViewRight;
        ImageView mImageViewPlaceHolder;
        TextView mPrLabel;

        public NativeAdViewHolder(View convertView) {
            mThumbnailFrame = convertView.findViewById(R.id.ad_thumbnail_frame);
            mImageViewThumbnail = (ImageView) convertView.findViewById(R.id.ad_thumbnail);
            mImageViewMain = (ImageView) convertView.findViewById(R.id.ad_thumbnail_wrapper);
            mTextViewTitle = (TextView) convertView.findViewById(R.id.ad_title);
            mTextViewSummary = (TextView) convertView.findViewById(R.id.ad_summary);
            mImageViewLeft = (ImageView) convertView.findViewById(R.id.comic_list_item_footer_left);
            mImageViewRight = (ImageView) convertView.findViewById(R.id.comic_list_item_footer_right);
            mImageViewPlaceHolder = (ImageView) convertView.findViewById(R.id.native_ad_placeholder);
            mPrLabel = (TextView) convertView.findViewById(R.id.pr_label);
        }
    }

    private static class ViewHolder {
        View mThumbnailFrame;
        ImageView mImageViewThumbnail;
        ImageView mImageViewMain;
        TextView mTextViewTitle;
        ImageView mImageViewNumber;
        TextView mTextViewNumber;
        TextView mTextViewSummary;
        ImageView mImageViewLeft;
        ImageView mImageViewRight;

        public ViewHolder(View convertView) {
            mThumbnailFrame = convertView.findViewById(R.id.comic_thumbnail_frame);
            mImageViewThumbnail = (ImageView) convertView.findViewById(R.id.comic_thumbnail);
            mImageViewMain = (ImageView) convertView.findViewById(R.id.comic_thumbnail_wrapper);
            mTextViewTitle = (TextView) convertView.findViewById(R.id.comic_title);
            mImageViewNumber = (ImageView) convertView.findViewById(R.id.comic_number_background);
            mTextViewNumber = (TextView) convertView.findViewById(R.id.comic_number);
            mTextViewSummary = (TextView) convertView.findViewById(R.id.comic_summary);
            mImageViewLeft = (ImageView) convertView.findViewById(R.id.comic_list_item_footer_left);
            mImageViewRight = (ImageView) convertView.findViewById(R.id.comic_list_item_footer_right);
        }
    }

    public ComicListAdapter(Context context, FragmentManager fragmentManager, List<ContentData> list) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mInflater = LayoutInflater.from(context);

        mList = new ArrayList<>();
        // Null or empty input gives an empty list with no ad slot. A single item still gets one,
        // since add(1, …) on a one-element list appends: [A] becomes [A, null].
        if(list != null && list.size() != 0) {
            mList.addAll(list);
            // The field is still null at this point, so the slot holds null rather than a
            // response; the row reads the field each time it is drawn.
            mList.add(NATIVE_AD_POSITION, mAdstirNativeAdInfo);
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mList.get(position);
        return item instanceof ContentData ? VIEW_TYPE_COMIC : VIEW_TYPE_AD ;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ad row has no content ID and reports 0.
        return getItemViewType(position) == VIEW_TYPE_COMIC ? ((ContentData)getItem(position)).content_id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_COMIC) {
            ViewHolder viewHolder;
            // A recycled view may have been built for the other row type, which shows as a
            // NativeAdViewHolder tag. Its child views differ, so it is set aside and a comic row
            // is inflated instead.
            if(convertView == null) {
                convertView = generateComicView(parent);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else if (convertView.getTag() instanceof NativeAdViewHolder) {
                convertView = generateComicView(parent);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                // When a comic row is reused, any pending thumbnail request on its image view is
                // cancelled first, so the request for the content it showed before does not feed
                // the new one.
                viewHolder = (ViewHolder)convertView.getTag();
                ThumbnailLoader thumbnailLoader = VolleyUtil.getThumbnailLoader(mContext);
                thumbnailLoader.cancelRequest(viewHolder.mImageViewThumbnail);
            }
            ContentData data = (ContentData)getItem(position);

            // サムネイル
            setImage(data, viewHolder.mImageViewThumbnail);
            // タイトル
            viewHolder.mTextViewTitle.setText(data.title);

            // 巻
            BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewNumber, R.mipmap.list_volume_no);
            viewHolder.mTextViewNumber.setText(Integer.toString(data.content_no));

            // あらすじ
            viewHolder.mTextViewSummary.setText(data.summary);

            // サムネイル背景を無料か有料かで色わけ
            int color = mContext.getResources().getColor(
                    data.main == 1 ?
                            R.color.comic_list_thumbnail_frame_background_free :
                            R.color.comic_list_thumbnail_frame_background);
            viewHolder.mThumbnailFrame.setBackgroundColor(color);

            // Values other than 0, 1 and 2 match no case and leave the three images as they were
            // on a reused view.
            switch(data.main) {
                case 0:
                    viewHolder.mImageViewMain.setImageDrawable(null);
                    viewHolder.mImageViewLeft.setImageDrawable(null);
                    BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewRight, R.mipmap.list_jump);
                    break;
                case 1: // 無料コンテンツ
                    viewHolder.mImageViewMain.setImageResource(R.drawable.thumbnail_content_main);
                    BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewLeft, R.mipmap.list_point);
                    BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewRight, R.mipmap.list_read_on);
                    break;
                case 2: // 有料コンテンツ
                    viewHolder.mImageViewMain.setImageDrawable(null);
                    BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewLeft, R.mipmap.list_point);
                    BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewRight, R.mipmap.list_read);
                    break;
            }

        } else if (viewType == VIEW_TYPE_AD){
            NativeAdViewHolder viewHolder;
            if(convertView == null) {
                convertView = generateNativeAdView(parent);
                viewHolder = new NativeAdViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else if (convertView.getTag() instanceof ViewHolder) {
                convertView = generateNativeAdView(parent);
                viewHolder = new NativeAdViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (NativeAdViewHolder)convertView.getTag();
            }

            // ネイティブ広告
            if (mAdstirNativeAdInfo != null) {
                // タイトル
                viewHolder.mTextViewTitle.setText(mAdstirNativeAdInfo.getTitle());
                viewHolder.mTextViewSummary.setText(mAdstirNativeAdInfo.getDescription());
                viewHolder.mImageViewPlaceHolder.setVisibility(View.INVISIBLE);
                // The old icon is cleared before binding, so a reused row does not keep showing
                // the previous icon.
                viewHolder.mImageViewThumbnail.setImageDrawable(null);
                // The activity is reached through the fragment registered under
                // ComicListFragment.TAG, so that fragment must be in mFragmentManager whenever the
                // ad row is drawn.
                mAdstirNativeAdInfo.bindIconToImageView(
                        mFragmentManager.findFragmentByTag(ComicListFragment.TAG).getActivity(),
                        viewHolder.mImageViewThumbnail);
                viewHolder.mImageViewRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdstirNativeAdInfo.click();
                    }
                });
                // impression() runs on every bind of this row, including rebinds from
                // updateNativeAdInfo and each time the row is drawn again.
                mAdstirNativeAdInfo.impression();
                // 「PR」文字
                viewHolder.mPrLabel.setVisibility(View.VISIBLE);
            }

            // サムネイル背景色
            int color = mContext.getResources().getColor(R.color.comic_list_thumbnail_frame_background);
            viewHolder.mThumbnailFrame.setBackgroundColor(color);
            viewHolder.mImageViewMain.setImageDrawable(null);

            // The right footer image is set whether or not a response exists, but its click
            // listener is only attached once a response has been bound.
            BitmapUtil.adjustImageView(mHandler, mContext, viewHolder.mImageViewRight, R.mipmap.list_more);
        }

        return convertView;
    }

    /**
     * A saved thumbnail file is decoded on the calling thread. Otherwise a placeholder is chosen,
     * preferring the prepared thumbnail file over the bundled loading image, and ThumbnailLoader
     * fetches thumbnail_uri.
     */
    protected void setImage(final ContentData data, final ImageView imageView) {
        BitmapFactory.Options options = BitmapUtil.createDefaultOptions();
        File normalThumbnailFile = new File(data.getThumbnailPath(mContext));
        if (normalThumbnailFile.exists()) {
            Bitmap result = BitmapFactory.decodeFile(normalThumbnailFile.getAbsolutePath(), options);
            imageView.setImageBitmap(result);

        } else {
            // サムネイル未取得
            final Bitmap placeholderBitmap;
            // 事前準備されたサムネイルがあれば、それを使用
            File preparedThumbnailFile = new File(data.getPreparedThumbnailPath(mContext));
            if (preparedThumbnailFile.exists()) {
                placeholderBitmap = BitmapFactory.decodeFile(preparedThumbnailFile.getAbsolutePath(), options);
            } else {
                placeholderBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumbnail_content_loading, options);
            }
            // On success the bitmap is written to the normal thumbnail path, so the next bind of
            // this content takes the file branch above. On failure the placeholder is shown again.
            ThumbnailLoader.ThumbnailListener listener = new ThumbnailLoader.ThumbnailListener() {
                @Override
                public void onLoadFailed() {
                    imageView.setImageBitmap(null);
                    imageView.setImageBitmap(placeholderBitmap);
                }

                @Override
                public void onLoadFinished(Bitmap bmp) {
                    BitmapUtil.saveBitmap(bmp, data.getThumbnailPath(mContext));
                }
            };
            ThumbnailLoader thumbnailLoader = VolleyUtil.getThumbnailLoader(mContext);
            thumbnailLoader.setImage(imageView, listener, data.thumbnail_uri, placeholderBitmap, null);
        }
    }

    /**
     * Stores the response and rebinds the ad row in place. getChildAt counts visible children from
     * the first visible position; an ad row out of view gets null and is bound when it shows. An
     * empty list has no ad row.
     */
    public void updateNativeAdInfo(AdstirNativeAdResponse response, ViewGroup listView) {
        mAdstirNativeAdInfo = response;
        if (mList.size() > NATIVE_AD_POSITION) {
            View targetView = listView.getChildAt(
                    NATIVE_AD_POSITION - ((AdapterView<?>) listView).getFirstVisiblePosition());
            // A null targetView makes getView inflate a new ad view that is never attached to the
            // list and is simply dropped.
            getView(NATIVE_AD_POSITION, targetView, listView);
        }
    }

    /**
     * Builds a comic row: the footer icons and the partition line are inflated separately and
     * added into the row's comic_footer and comic_area_footer containers. Passing parent with
     * attachToRoot false gives them layout params without attaching them to the list.
     */
    private View generateComicView(ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.comic_list_item, parent, false);

        View footer = mInflater.inflate(R.layout.comic_list_item_footer, parent, false);
        ViewGroup comicFooter = (ViewGroup) convertView.findViewById(R.id.comic_footer);
        comicFooter.addView(footer);

        View areaFooter = mInflater.inflate(R.layout.comic_list_partition_line, parent, false);
        ViewGroup comicAreaFooter = (ViewGroup) convertView.findViewById(R.id.comic_area_footer);
        comicAreaFooter.addView(areaFooter);

        return convertView;
    }


    /**
     * Same assembly for the ad row, using the ad_footer and ad_area_footer containers. Both row
     * kinds share the footer layout, which is why both holders look up the same footer IDs.
     */
    private View generateNativeAdView(ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.comic_info_native_ad, parent, false);

        View footer = mInflater.inflate(R.layout.comic_list_item_footer, parent, false);
        ViewGroup adFooter = (ViewGroup) convertView.findViewById(R.id.ad_footer);
        adFooter.addView(footer);

        View areaFooter = mInflater.inflate(R.layout.comic_list_partition_line, parent, false);
        ViewGroup adAreaFooter = (ViewGroup) convertView.findViewById(R.id.ad_area_footer);
        adAreaFooter.addView(areaFooter);

        return convertView;
    }
}
