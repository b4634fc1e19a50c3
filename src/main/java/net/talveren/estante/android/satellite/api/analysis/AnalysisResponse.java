/*
 * Analysis answer that adds no fields to the inherited result_cd.
 */
package net.talveren.estante.android.satellite.api.analysis;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class AnalysisResponse extends ApiResponse {
}
