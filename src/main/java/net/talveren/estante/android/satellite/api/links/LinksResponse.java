/*
 * Links answer; Gson parses data.links into LinksData items from the main package, not the api
 * package.
 */
package net.talveren.estante.android.satellite.api.links;

import net.talveren.estante.android.satellite.api.ApiResponse;

import java.util.List;

import net.talveren.estante.android.satellite.main.LinksData;

public class LinksResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public List<LinksData> links;
    }
}
