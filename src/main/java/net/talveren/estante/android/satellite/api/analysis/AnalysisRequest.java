/*
 * Names api/analysis, the path NormalApiCaller posts analysis items to.
 */
package net.talveren.estante.android.satellite.api.analysis;

import net.talveren.estante.android.satellite.api.ApiRequest;

public class AnalysisRequest extends ApiRequest {
    @Override
    public String getApiPath() {
        return "api/analysis";
    }
}
