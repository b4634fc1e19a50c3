/*
 * Names api/login_point as the API path of the login-bonus request.
 */
package net.talveren.estante.android.satellite.api.point;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class LoginPointRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/login_point";
    }
}
