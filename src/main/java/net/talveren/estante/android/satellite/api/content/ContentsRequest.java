/*
 * Names api/contents, the path NormalApiCaller posts the content list request to.
 */
package net.talveren.estante.android.satellite.api.content;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class ContentsRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/contents";
    }
}
