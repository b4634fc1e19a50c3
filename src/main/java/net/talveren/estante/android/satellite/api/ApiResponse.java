package net.talveren.estante.android.satellite.api;

/**
 * Every API answer carries result_cd; "00000" is success. Subclasses add their own data field.
 */
public class ApiResponse {
    public static final String RESULT_SUCCESS = "00000";

    public String result_cd;

    public boolean isSuccess() {
        return RESULT_SUCCESS.equals(result_cd);
    }
}
