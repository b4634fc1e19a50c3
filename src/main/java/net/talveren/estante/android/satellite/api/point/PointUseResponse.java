/*
 * Point-use answer: data.total_points, plus isEpisodeExpired, which is true only when the
 * inherited result_cd equals the string 40004.
 */
package net.talveren.estante.android.satellite.api.point;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class PointUseResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public int total_points;
    }

    /** The episode is no longer offered. */
    public boolean isEpisodeExpired() {
        return "40004".equals(result_cd);
    }
}
