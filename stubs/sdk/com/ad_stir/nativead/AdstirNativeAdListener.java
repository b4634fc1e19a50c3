// Stand-in for the AdStir SDK's native-ad listener (the ad network is not rebuilt).
package com.ad_stir.nativead;

public interface AdstirNativeAdListener {
    void onReceive(AdstirNativeAdResponse response);

    void onFailed();
}
