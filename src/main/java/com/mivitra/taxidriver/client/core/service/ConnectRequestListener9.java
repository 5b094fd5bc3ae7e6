/*
 * Bridges a socket.io event to QUPService and carries the RequestEvent given to create; each call
 * passes the service, that event and the raw arguments to QUPService._lambda$connect$9.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

/**
 * Socket listener that forwards events with the pending request to {@link QUPService}.
 */
final class ConnectRequestListener9 implements Emitter.Listener {

    private final QUPService service;
    /**
     * Fixed at creation, so every event this listener receives is tied to the same request.
     */
    private final RequestEvent event;

    private ConnectRequestListener9(QUPService service, RequestEvent event) {
        this.service = service;
        this.event = event;
    }

    public static Emitter.Listener create(QUPService service, RequestEvent event) {
        return new ConnectRequestListener9(service, event);
    }

    @Override
    public void call(Object[] args) {
        QUPService._lambda$connect$9(service, event, args);
    }
}
