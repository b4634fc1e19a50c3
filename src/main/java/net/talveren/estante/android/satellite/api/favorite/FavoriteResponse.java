/*
 * Favorite answer; data.point_added is true when the server granted points.
 */
package net.talveren.estante.android.satellite.api.favorite;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class FavoriteResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public boolean point_added;
    }
}
