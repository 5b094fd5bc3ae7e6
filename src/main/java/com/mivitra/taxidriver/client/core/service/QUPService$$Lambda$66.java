/*
 * Consumer of Long values bound to one QUPService; each value is passed with that service to the
 * handler _lambda$null$59.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$66 implements Consumer {
    private final QUPService arg$1;

    private QUPService$$Lambda$66(QUPService service) {
        this.arg$1 = service;
    }

    public static Consumer lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$66(service);
    }

    public void accept(Object obj) {
        QUPService._lambda$null$59(this.arg$1, (Long) obj);
    }
}
