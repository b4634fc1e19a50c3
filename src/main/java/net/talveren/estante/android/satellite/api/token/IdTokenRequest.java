/*
 * Names api/id_token as the API path; InitializeTask sends it with the device uuid.
 */
package net.talveren.estante.android.satellite.api.token;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class IdTokenRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/id_token";
    }
}
