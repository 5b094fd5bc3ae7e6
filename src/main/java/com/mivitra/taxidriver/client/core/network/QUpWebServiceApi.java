package com.mivitra.taxidriver.client.core.network;

import com.mivitra.taxidriver.client.core.model.response.FleetResponse;
import com.mivitra.taxidriver.client.core.model.response.ResetPasswordResponse;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * REST calls to the dispatch server (DeviceDB's server setting): the fleet code checks made before
 * the socket session exists, and the password reset of the sign-in screen.
 */
public interface QUpWebServiceApi {

    /** Body {fleetId}; answers returnCode 200 with the fleet's password setting. */
    @POST("api/fleet/verifyFleetCode")
    Observable<FleetResponse> verifyFleetCode(@Body HashMap<String, Object> body);

    /** Body {fleetId}; answers returnCode 200 with the fleet's password setting and whether it is active. */
    @POST("api/fleet/checkFleetCode")
    Observable<FleetResponse> checkFleetCode(@Body HashMap<String, Object> body);

    /** Body {phone, fleetId, appType}; answers code 1 sent, -1 unknown number, 0 server unavailable. */
    @POST("api/driver/resetPassword")
    Observable<ResetPasswordResponse> resetPassword(@Body HashMap<String, Object> body);
}
