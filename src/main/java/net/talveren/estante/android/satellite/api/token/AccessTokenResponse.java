/*
 * Access-token answer: data.access_token, which InitializeTask saves to preferences on success.
 */
package net.talveren.estante.android.satellite.api.token;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class AccessTokenResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public String access_token;
    }
}
