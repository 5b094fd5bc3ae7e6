/*
 * Receives a named AppResponse through the QUpListener callback and passes it, along with the
 * service bound by create, to QUPService._lambda$getListMyTrips$1.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

/**
 * Forwards the trip list response to {@link QUPService}.
 */
final class ListMyTripsListener implements QUpListener {

    private final QUPService service;

    private ListMyTripsListener(QUPService service) {
        this.service = service;
    }

    public static QUpListener create(QUPService service) {
        return new ListMyTripsListener(service);
    }

    @Override
    public void onSocketAbstractResponse(String name, AppResponse response) {
        // The name and the response are passed on as given, without checks.
        QUPService._lambda$getListMyTrips$1(service, name, response);
    }
}
