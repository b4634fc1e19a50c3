/*
 * Names api/point_view as the API path of the point-view request.
 */
package net.talveren.estante.android.satellite.api.point;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class PointViewRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/point_view";
    }
}
