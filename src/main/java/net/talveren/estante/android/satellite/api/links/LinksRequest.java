/*
 * Names api/links, the path NormalApiCaller posts the links request to.
 */
package net.talveren.estante.android.satellite.api.links;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class LinksRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/links";
    }
}
