/*
 * App info answer; Gson fills update, layout_pattern and point_message from JSON keys with exactly
 * these names.
 */
package net.talveren.estante.android.satellite.api.app_info;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class AppInfoResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public int update;
        public int layout_pattern;
        public String point_message;
    }
}
