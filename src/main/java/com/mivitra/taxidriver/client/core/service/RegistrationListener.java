/*
 * Bridges a socket.io event to QUPService and carries an event name, a QUpListener and a payload
 * fixed at creation. Each call passes the service, then those three values in that order, then the
 * raw arguments, to QUPService._lambda$registration$0.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

/**
 * Socket listener that forwards a registration event to {@link QUPService}.
 */
final class RegistrationListener implements Emitter.Listener {

    private final QUPService service;
    private final String eventName;
    private final QUpListener listener;
    /**
     * The payload is held as a plain Object, and its type is not checked here.
     */
    private final Object payload;

    private RegistrationListener(QUPService service, String eventName, QUpListener listener, Object payload) {
        this.service = service;
        this.eventName = eventName;
        this.listener = listener;
        this.payload = payload;
    }

    public static Emitter.Listener create(QUPService service, String eventName, QUpListener listener, Object payload) {
        return new RegistrationListener(service, eventName, listener, payload);
    }

    @Override
    public void call(Object[] args) {
        QUPService._lambda$registration$0(service, eventName, listener, payload, args);
    }
}
