/*
 * Point-view answer: the inherited result fields plus data.points, a single point count.
 */
package net.talveren.estante.android.satellite.api.point;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class PointViewResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public int points;
    }
}
