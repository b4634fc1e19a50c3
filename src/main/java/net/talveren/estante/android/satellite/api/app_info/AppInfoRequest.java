/*
 * Names api/app_info, the path NormalApiCaller posts the app info request to.
 */
package net.talveren.estante.android.satellite.api.app_info;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class AppInfoRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/app_info";
    }
}
