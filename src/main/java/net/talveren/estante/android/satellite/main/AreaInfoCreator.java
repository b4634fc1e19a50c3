/*
 * Builds the ordered list of area descriptors for the main screen from Android array resources.
 * The public createAreaInfoList reads the layout pattern from preferences and uses it to pick an
 * area array out of R.array.layout_table. It hands that array to the protected overload, which
 * walks the entries in order, creates one descriptor per entry and reports most of them to a
 * CreateAreaInfoListener before adding them. Two entry types are containers whose child areas come
 * from a nested array by recursion.
 */
package net.talveren.estante.android.satellite.main;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import net.talveren.estante.android.satellite.R;
import net.talveren.estante.android.satellite.util.SatellitePreferencesUtil;

public abstract class AreaInfoCreator {

    protected String mAreaComicDelivery;
    protected String mAreaGreeAdsReward;
    protected String mAreaAdColony;
    protected String mAreaBanner;

    /**
     * Fills areaInfoList in array order. Each array entry is the resource ID of a small array:
     * index 0 holds the area type string, and for container types index 1 holds the ID of a nested
     * area array.
     */
    protected static void createAreaInfoList(Context context,
                                             CreateAreaInfoListener listener,
                                             List<AreaAdapter.AreaInfo> areaInfoList,
                                             TypedArray array) {
        for (int index = 0; index < array.length(); index++) {
            TypedArray attr = context.getResources().obtainTypedArray(array.getResourceId(index, 0));
            String areaTypeString = attr.getString(0);
            // The string becomes an integer code via AreaInfo.getTypeOf, and only the codes listed
            // in the cases below are accepted.
            int areaType = AreaAdapter.AreaInfo.getTypeOf(context, areaTypeString);
            switch (areaType) {
                case 1: {
                    // 全話配信領域
                    AreaAdapter.ComicDeliveryAreaInfo areaInfo = new AreaAdapter.ComicDeliveryAreaInfo();
                    // The listener runs before the descriptor is added, so its setup sees an
                    // object that is not yet in the list.
                    listener.onCreateComicDeliveryAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 2: {
                    // GREE Ads Reward Ad領域
                    AreaAdapter.GreeAdsRewardAreaInfo areaInfo = new AreaAdapter.GreeAdsRewardAreaInfo();
                    listener.onCreateGreeAdsRewardAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 3: {
                    // AdColony領域
                    AreaAdapter.AdColonyAreaInfo areaInfo = new AreaAdapter.AdColonyAreaInfo();
                    listener.onCreateAdColonyAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 6:
                    // バナー領域
                    AreaAdapter.BannerAreaInfo bannerAreaInfo = new AreaAdapter.BannerAreaInfo();
                    listener.onCreateBannerAreaInfo(bannerAreaInfo);
                    areaInfoList.add(bannerAreaInfo);
                    break;
                case 7: {
                    // キャンペーン1領域
                    AreaAdapter.EventAreaInfo eventAreaInfo = new AreaAdapter.EventArea1Info();
                    listener.onCreateEventAreaInfo(eventAreaInfo);
                    areaInfoList.add(eventAreaInfo);
                    break;
                }
                case 8: {
                    // キャンペーン2領域
                    AreaAdapter.EventAreaInfo eventAreaInfo = new AreaAdapter.EventArea2Info();
                    listener.onCreateEventAreaInfo(eventAreaInfo);
                    areaInfoList.add(eventAreaInfo);
                    break;
                }
                case 9: {
                    // 広告領域
                    AreaAdapter.AdsFrameAreaInfo areaInfo = new AreaAdapter.AdsFrameAreaInfo();
                    // Container area: no listener call for the container itself. The nested array
                    // named at index 1 is walked recursively into the container's own
                    // mAreaInfoList, so its children are created and reported before the container
                    // is added. For example, entries [code 6, code 9 holding [code 16]] yield a
                    // top list of BannerAreaInfo then AdsFrameAreaInfo, with DFPBannerAreaInfo
                    // inside the latter, and callbacks run banner first, then DFP banner.
                    TypedArray attrAdsFrame = context.getResources().obtainTypedArray(attr.getResourceId(1, 0));
                    createAreaInfoList(context, listener, areaInfo.mAreaInfoList, attrAdsFrame);
                    attrAdsFrame.recycle();
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 10: {
                    // プッシュ通知許可領域
                    AreaAdapter.PushNotificationAreaInfo areaInfo = new AreaAdapter.PushNotificationAreaInfo();
                    listener.onCreatePushNotificationAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 11: {
                    // ポイント/チケット獲得領域
                    AreaAdapter.PointGetAreaInfo pointGetAreaInfo = new AreaAdapter.PointGetAreaInfo();
                    listener.onCreatePointGetAreaInfo(pointGetAreaInfo);
                    areaInfoList.add(pointGetAreaInfo);
                    break;
                }
                case 12: {
                    // お知らせ領域
                    AreaAdapter.InformationAreaInfo areaInfo = new AreaAdapter.InformationAreaInfo();
                    // Same recursive pattern as the ads container, filling
                    // InformationAreaInfo.mAreaInfoList.
                    TypedArray attrInformationFrame = context.getResources().obtainTypedArray(attr.getResourceId(1, 0));
                    createAreaInfoList(context, listener, areaInfo.mAreaInfoList, attrInformationFrame);
                    attrInformationFrame.recycle();
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 13: {
                    // 新着お知らせ領域
                    AreaAdapter.NewsAreaInfo areaInfo = new AreaAdapter.NewsAreaInfo();
                    listener.onCreateNewsAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 14: {
                    // リンク領域
                    AreaAdapter.LinksAreaInfo areaInfo = new AreaAdapter.LinksAreaInfo();
                    listener.onCreateLinksAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 16: {
                    // DFP バナー領域
                    AreaAdapter.DFPBannerAreaInfo areaInfo = new AreaAdapter.DFPBannerAreaInfo();
                    listener.onCreateDFPBannerAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                case 17: {
                    // DFP Medium領域
                    AreaAdapter.DFPMediumAreaInfo areaInfo = new AreaAdapter.DFPMediumAreaInfo();
                    listener.onCreateDFPMediumAreaInfo(areaInfo);
                    areaInfoList.add(areaInfo);
                    break;
                }
                default: {
                    // An unknown code aborts the whole build with the raw type string in the
                    // message, so every type string in the area arrays must map to one of the
                    // codes above.
                    throw new IllegalStateException(String.format("エリア情報エラー:%s", areaTypeString));
                }
            }
            // The entry's own array is recycled last, after any nested array was recycled inside
            // its case.
            attr.recycle();
        }
    }

    /**
     * Per-type setup hooks called while the list is built. The two container types have no hook,
     * and both campaign types go to onCreateEventAreaInfo.
     */
    public interface CreateAreaInfoListener {
        void onCreateComicDeliveryAreaInfo(AreaAdapter.ComicDeliveryAreaInfo areaInfo);
        void onCreateGreeAdsRewardAreaInfo(AreaAdapter.GreeAdsRewardAreaInfo areaInfo);
        void onCreateAdColonyAreaInfo(AreaAdapter.AdColonyAreaInfo areaInfo);
        void onCreateBannerAreaInfo(AreaAdapter.BannerAreaInfo areaInfo);
        void onCreateEventAreaInfo(AreaAdapter.EventAreaInfo areaInfo);
        void onCreatePushNotificationAreaInfo(AreaAdapter.PushNotificationAreaInfo areaInfo);
        void onCreatePointGetAreaInfo(AreaAdapter.PointGetAreaInfo areaInfo);
        void onCreateNewsAreaInfo(AreaAdapter.NewsAreaInfo areaInfo);
        void onCreateLinksAreaInfo(AreaAdapter.LinksAreaInfo areaInfo);
        void onCreateDFPBannerAreaInfo(AreaAdapter.DFPBannerAreaInfo areaInfo);
        void onCreateDFPMediumAreaInfo(AreaAdapter.DFPMediumAreaInfo areaInfo);
    }

    /**
     * Returns a new list, which is empty if the selected area array has no entries.
     */
    public static List<AreaAdapter.AreaInfo> createAreaInfoList(Context context, CreateAreaInfoListener listener) {
        TypedArray layoutTable = context.getResources().obtainTypedArray(R.array.layout_table);
        SatellitePreferencesUtil prefUtil = new SatellitePreferencesUtil(context);
        int layoutPattern = prefUtil.getLayoutPattern();
        // The stored pattern is used directly as an index into layout_table, so it must be below
        // that array's length. getResourceId yields 0 when the index holds no resource.
        int areaInfoListId = layoutTable.getResourceId(layoutPattern, 0);
        // Only the looked-up ID is needed afterwards, so layout_table is recycled at once.
        layoutTable.recycle();
        TypedArray areaInfoList = context.getResources().obtainTypedArray(areaInfoListId);
        List<AreaAdapter.AreaInfo> infoList = new ArrayList<>();
        createAreaInfoList(context, listener, infoList, areaInfoList);
        areaInfoList.recycle();
        return infoList;
    }
}
