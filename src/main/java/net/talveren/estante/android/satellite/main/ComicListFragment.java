/*
 * Shows the comic list. It loads all stored contents from ContentTblOpenHelper into a
 * ComicListAdapter, routes row taps to MainActivity, and starts the list's native ad request;
 * updateNativeAdInfo passes a response on to the adapter. The host must be a MainActivity, because
 * onViewCreated and updateNativeAdInfo cast getActivity() without checking.
 */
package net.talveren.estante.android.satellite.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ad_stir.nativead.AdstirNativeAd;
import com.ad_stir.nativead.AdstirNativeAdResponse;

import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.api.content.ContentData;
import net.talveren.estante.android.satellite.database.ContentTblOpenHelper;
import net.talveren.estante.android.satellite.util.BitmapUtil;
import net.talveren.estante.android.satellite.util.DisableHandler;

public class ComicListFragment extends Fragment {
    public static final String TAG = ComicListFragment.class.getName();
    protected ImageView mImageView = null;
    protected ListView mListView = null;
    private ComicListAdapter mAdapter = null;
    protected DisableHandler mDisableHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_list, container, false);
        mDisableHandler = new DisableHandler(null);

        mImageView = (ImageView) view.findViewById(R.id.comic_list_header);
        mListView = (ListView)view.findViewById(R.id.comic_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps are ignored while mDisableHandler is disabled, and every accepted tap
                // disables it before navigating, so a second tap arriving meanwhile is dropped. A
                // tap on the ad row also disables it, even though its null item fails the
                // ContentData check and triggers nothing.
                if (mDisableHandler.isDisabled()) {
                    // 非活性状態
                    return;
                }
                mDisableHandler.setDisabled();

                Activity activity = getActivity();
                if (activity != null && activity instanceof MainActivity) {
                    Object item = parent.getAdapter().getItem(position);
                    if (item instanceof ContentData) {
                        ContentData data = (ContentData) item;
                        // Content with main 0 opens through callJumpPlus with content_data_id; any
                        // other value opens the main fragment by content_id.
                        if (data.main == 0) {
                            ((MainActivity)activity).callJumpPlus(data.content_data_id);
                        } else {
                            ((MainActivity)activity).showMainFragment(data.content_id);
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // AdjustViewBounds 非対応の場合はレイアウト後の幅に合わせて調整する
        if (!BitmapUtil.isSupportAdjustViewBounds()) {
            // Posting defers the resize until the current message has finished, when the view has
            // normally been measured and getMeasuredWidth gives the laid-out width.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int width = getView().getMeasuredWidth();
                    adjustImageView(mImageView, R.mipmap.list_title, width);
                }
            });
        }
        ContentTblOpenHelper openHelper = new ContentTblOpenHelper(getContext());
        List<ContentData> list = openHelper.getAll(false);
        mAdapter = new ComicListAdapter(getContext(), getFragmentManager(), list);
        // The adapter is set before the ad request starts, so mAdapter is already non-null when a
        // response is passed on; updateNativeAdInfo drops a response while it is null.
        mListView.setAdapter(mAdapter);

        // リスト中のネイティブ広告
        AdstirNativeAd adstirNativeAd = ((MainActivity) getActivity()).getNativeAdAtComicList();
        if (adstirNativeAd != null) {
            adstirNativeAd.getAd();
        }
    }

    public void updateNativeAdInfo(AdstirNativeAdResponse response) {
        AdstirNativeAd adstirNativeAd = ((MainActivity) getActivity()).getNativeAdAtComicList();
        // The response is dropped when the adapter or list view is not yet created, or when the
        // activity has no list ad.
        if (mAdapter != null && mListView != null && adstirNativeAd != null) {
            mAdapter.updateNativeAdInfo(response, mListView);
        }
    }

    /**
     * Decodes the resource and lets BitmapUtil.setImageByMatrix scale it to the given width.
     */
    protected void adjustImageView(ImageView imageView, int resId, int width) {
        BitmapFactory.Options options = BitmapUtil.createDefaultOptions();
        Bitmap bp = BitmapFactory.decodeResource(getContext().getResources(), resId, options);
        BitmapUtil.setImageByMatrix(imageView, bp, width);
    }

}
