package net.talveren.estante.android.satellite.api;

/**
 * A request names the API path that NormalApiCaller posts its params to.
 */
public abstract class ApiRequest {
    public abstract String getApiPath();
}
