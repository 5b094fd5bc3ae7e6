/*
 * Answers the log-out request. When a socket response arrives, the service, the wrapped caller
 * listener, the event name and the AppResponse all go together to one static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

final class QUPService$$Lambda$43 implements QUpListener {
    private final QUPService arg$1;
    /**
     * Listener supplied by the caller, held next to the service until the response for this
     * request comes back.
     */
    private final QUpListener arg$2;

    private QUPService$$Lambda$43(QUPService service, QUpListener qUpListener) {
        this.arg$1 = service;
        this.arg$2 = qUpListener;
    }

    public static QUpListener lambdaFactory$(QUPService service, QUpListener qUpListener) {
        return new QUPService$$Lambda$43(service, qUpListener);
    }

    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        QUPService._lambda$logOut$42(this.arg$1, this.arg$2, str, appResponse);
    }
}
