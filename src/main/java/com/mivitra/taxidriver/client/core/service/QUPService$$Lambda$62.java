/*
 * Consumer driving retries. Each Long value the Rx stream emits goes with the bound service to the
 * reTry handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$62 implements Consumer {
    private final QUPService arg$1;

    private QUPService$$Lambda$62(QUPService service) {
        this.arg$1 = service;
    }

    public static Consumer lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$62(service);
    }

    public void accept(Object obj) {
        QUPService._lambda$reTry$61(this.arg$1, (Long) obj);
    }
}
