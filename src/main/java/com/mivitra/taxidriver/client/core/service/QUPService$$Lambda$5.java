/*
 * Socket.IO listener created during connect for one RequestEvent. On each emission the service,
 * that event and the raw arguments go to a static connect handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$5 implements Emitter.Listener {
    private final QUPService arg$1;
    /**
     * Request this listener was created for; fixed at construction, so each event gets its own
     * listener.
     */
    private final RequestEvent arg$2;

    private QUPService$$Lambda$5(QUPService service, RequestEvent requestEvent) {
        this.arg$1 = service;
        this.arg$2 = requestEvent;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent requestEvent) {
        return new QUPService$$Lambda$5(service, requestEvent);
    }

    public void call(Object[] args) {
        QUPService._lambda$connect$4(this.arg$1, this.arg$2, args);
    }
}
