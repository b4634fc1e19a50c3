/*
 * Names api/favorite, the path NormalApiCaller posts a favorite addition to.
 */
package net.talveren.estante.android.satellite.api.favorite;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class FavoriteRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/favorite";
    }
}
