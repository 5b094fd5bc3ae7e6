/*
 * Socket.IO emitter listener used by reAuthorize: each emitted event hands the bound service and
 * the untouched argument array to a static QUPService handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$44 implements Emitter.Listener {
    private final QUPService arg$1;

    private QUPService$$Lambda$44(QUPService service) {
        this.arg$1 = service;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$44(service);
    }

    public void call(Object[] args) {
        QUPService._lambda$reAuthorize$44(this.arg$1, args);
    }
}
