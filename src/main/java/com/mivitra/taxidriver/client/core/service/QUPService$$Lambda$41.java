/*
 * Adapts a Socket.IO emitter event to QUPService: each call passes the bound service and the raw
 * event arguments, unchanged, to its static connect handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$41 implements Emitter.Listener {
    private final QUPService arg$1;

    private QUPService$$Lambda$41(QUPService service) {
        this.arg$1 = service;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$41(service);
    }

    public void call(Object[] args) {
        QUPService._lambda$connect$40(this.arg$1, args);
    }
}
