/*
 * Contents answer; Gson parses data.contents into ContentData items, each holding its episodes.
 */
package net.talveren.estante.android.satellite.api.content;

import net.talveren.estante.android.satellite.api.ApiResponse;

import java.util.List;

public class ContentsResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public List<ContentData> contents;
    }
}
