/*
 * Login-bonus answer: the inherited result fields plus the LoginPointData payload.
 */
package net.talveren.estante.android.satellite.api.point;

import net.talveren.estante.android.satellite.api.ApiResponse;

public class LoginPointResponse extends ApiResponse {
    public LoginPointData data;
}
