/*
 * Socket.IO listener created during connect for one RequestEvent. Every emission hands the
 * service, that event and the argument array to a static connect handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$8 implements Emitter.Listener {
    private final QUPService arg$1;
    /**
     * Request this listener belongs to; fixed when the listener is constructed.
     */
    private final RequestEvent arg$2;

    private QUPService$$Lambda$8(QUPService service, RequestEvent requestEvent) {
        this.arg$1 = service;
        this.arg$2 = requestEvent;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent requestEvent) {
        return new QUPService$$Lambda$8(service, requestEvent);
    }

    public void call(Object[] args) {
        QUPService._lambda$connect$7(this.arg$1, this.arg$2, args);
    }
}
