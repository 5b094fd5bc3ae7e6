/*
 * Socket.IO emitter listener bound to one QUPService instance; every event it receives goes,
 * argument array untouched, to a static connect handler of that service.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$42 implements Emitter.Listener {
    private final QUPService arg$1;

    private QUPService$$Lambda$42(QUPService service) {
        this.arg$1 = service;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$42(service);
    }

    public void call(Object[] args) {
        QUPService._lambda$connect$41(this.arg$1, args);
    }
}
