/*
 * Acknowledgement callback for reAuthorize emits. It captures nothing, so lambdaFactory$ always
 * returns the one shared instance.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.client.Ack;

final class QUPService$$Lambda$45 implements Ack {
    private static final QUPService$$Lambda$45 instance = new QUPService$$Lambda$45();

    private QUPService$$Lambda$45() {
    }

    public static Ack lambdaFactory$() {
        return instance;
    }

    public void call(Object[] args) {
        QUPService._lambda$reAuthorize$45(args);
    }
}
