/*
 * Response listener that holds no state. Each event name and AppResponse goes to the static
 * handler _lambda$null$43, and one shared instance is returned.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.response.AppResponse;

final class QUPService$$Lambda$68 implements QUpListener {
    private static final QUPService$$Lambda$68 instance = new QUPService$$Lambda$68();

    private QUPService$$Lambda$68() {
    }

    public static QUpListener lambdaFactory$() {
        return instance;
    }

    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        QUPService._lambda$null$43(str, appResponse);
    }
}
