/*
 * Callback through which NormalApiCaller reports a failed call as an ApiErrorInfo.
 */
package net.talveren.estante.android.satellite.api;

public interface ApiErrorListener {
    void onApiError(ApiErrorInfo error);
}
