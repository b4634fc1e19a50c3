/*
 * Names the notices API; unlike the other paths, its name is plural: api/notices.
 */
package net.talveren.estante.android.satellite.api.notice;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class NoticeRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/notices";
    }
}
