/*
 * Names the path api/ads_announcement, which NormalApiCaller appends to its base URL.
 */
package net.talveren.estante.android.satellite.api.ads;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class AdsAnnouncementRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/ads_announcement";
    }
}
