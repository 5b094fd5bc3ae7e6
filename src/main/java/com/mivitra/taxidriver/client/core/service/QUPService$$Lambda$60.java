/*
 * Response listener used by updateHardwareStatus and bound to one service. Each socket response,
 * event name and AppResponse, goes to a static handler with that service.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

final class QUPService$$Lambda$60 implements QUpListener {
    private final QUPService arg$1;

    private QUPService$$Lambda$60(QUPService service) {
        this.arg$1 = service;
    }

    public static QUpListener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$60(service);
    }

    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        QUPService._lambda$updateHardwareStatus$58(this.arg$1, str, appResponse);
    }
}
