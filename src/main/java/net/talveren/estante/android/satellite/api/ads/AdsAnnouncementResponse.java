/*
 * Ads announcement answer; data.image_uri is the image address that AdsAnnouncementActivity loads.
 */
package net.talveren.estante.android.satellite.api.ads;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class AdsAnnouncementResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public String image_uri;
    }
}
