/*
 * Names api/access_token as the API path; InitializeTask sends it with the saved id_token.
 */
package net.talveren.estante.android.satellite.api.token;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class AccessTokenRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/access_token";
    }
}
