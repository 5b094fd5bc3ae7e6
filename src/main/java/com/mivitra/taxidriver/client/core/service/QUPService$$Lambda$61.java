/*
 * Periodic consumer for pinging. Each Long value from the Rx stream is passed with the bound
 * service to the startPing handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$61 implements Consumer {
    private final QUPService arg$1;

    private QUPService$$Lambda$61(QUPService service) {
        this.arg$1 = service;
    }

    public static Consumer lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$61(service);
    }

    public void accept(Object obj) {
        QUPService._lambda$startPing$60(this.arg$1, (Long) obj);
    }
}
