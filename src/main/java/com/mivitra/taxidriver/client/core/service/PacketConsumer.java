package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

/**
 * Consumer that hands each emitted value to the service's packet handling.
 */
final class PacketConsumer implements Consumer {

    private final QUPService service;

    private PacketConsumer(QUPService service) {
        this.service = service;
    }

    /**
     * Every call makes a new consumer bound to the given service.
     */
    public static Consumer create(QUPService service) {
        return new PacketConsumer(service);
    }

    @Override
    public void accept(Object value) throws Exception {
        // The cast means the source stream must emit Long; any other type throws
        // ClassCastException, and a null value unboxes to a NullPointerException if the handler
        // takes a primitive long.
        QUPService._lambda$onPacket$3(service, (Long) value);
    }
}
