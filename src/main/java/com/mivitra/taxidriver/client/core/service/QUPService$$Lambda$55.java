/*
 * Response listener used by acceptLicence that wraps the caller's listener. Each socket response,
 * name and AppResponse, goes with that listener to a static handler; no service instance is held.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

final class QUPService$$Lambda$55 implements QUpListener {
    private final QUpListener arg$1;

    private QUPService$$Lambda$55(QUpListener qUpListener) {
        this.arg$1 = qUpListener;
    }

    public static QUpListener lambdaFactory$(QUpListener qUpListener) {
        return new QUPService$$Lambda$55(qUpListener);
    }

    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        QUPService._lambda$acceptLicence$53(this.arg$1, str, appResponse);
    }
}
