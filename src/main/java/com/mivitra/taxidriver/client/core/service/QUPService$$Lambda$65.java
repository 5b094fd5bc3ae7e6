/*
 * Acknowledgement callback for a doBuzz emit. The server's ack arguments go, with the bound
 * service, to a static handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.client.Ack;

final class QUPService$$Lambda$65 implements Ack {
    private final QUPService arg$1;

    private QUPService$$Lambda$65(QUPService service) {
        this.arg$1 = service;
    }

    public static Ack lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$65(service);
    }

    public void call(Object[] args) {
        QUPService._lambda$doBuzz$63(this.arg$1, args);
    }
}
