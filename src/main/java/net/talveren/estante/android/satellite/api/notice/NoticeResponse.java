/*
 * Notices API answer: the inherited result fields plus data.notices, which the launch steps hand
 * to the application object.
 */
package net.talveren.estante.android.satellite.api.notice;

import net.talveren.estante.android.satellite.api.ApiResponse;

import java.util.List;

public class NoticeResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public List<NoticeData> notices;
    }
}
