/*
 * ID-token answer: data.id_token, which InitializeTask saves before it forces a new access token.
 */
package net.talveren.estante.android.satellite.api.token;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class IdTokenResponse extends ApiResponse {
    public Data data;

    public static class Data {
        public String id_token;
    }
}
