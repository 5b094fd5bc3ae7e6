/*
 * Bridges a socket.io event to QUPService: create binds one service, and each call passes its raw
 * argument array to QUPService._lambda$connect$22.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

/**
 * Socket listener that forwards events to {@link QUPService}.
 */
final class ConnectListener23 implements Emitter.Listener {

    private final QUPService service;

    private ConnectListener23(QUPService service) {
        this.service = service;
    }

    public static Emitter.Listener create(QUPService service) {
        return new ConnectListener23(service);
    }

    @Override
    public void call(Object[] args) {
        // args is neither checked nor copied here.
        QUPService._lambda$connect$22(service, args);
    }
}
