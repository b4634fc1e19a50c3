package net.talveren.estante.android.satellite.api;

/**
 * A failed API call: the HTTP status (-1 when no answer came) and the reason.
 */
public class ApiErrorInfo {
    public int statusCode;
    public String message;

    public ApiErrorInfo(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
