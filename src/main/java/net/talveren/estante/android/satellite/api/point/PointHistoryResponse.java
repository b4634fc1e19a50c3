/*
 * Point-history answer: data.histories holds entries newest first, each with a date string, a
 * title and a points count.
 */
package net.talveren.estante.android.satellite.api.point;

import java.util.List;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class PointHistoryResponse extends ApiResponse {
    public Data data;

    public static class Data {
        /** Newest first. */
        public List<History> histories;
    }

    public static class History {
        public String date;
        public String title;
        public int points;
    }
}
