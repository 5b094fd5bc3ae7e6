/*
 * Callback that receives a socket response as a String together with an AppResponse object.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

public interface QUpListener {
    void onSocketAbstractResponse(String response, AppResponse clientResponse);
}
