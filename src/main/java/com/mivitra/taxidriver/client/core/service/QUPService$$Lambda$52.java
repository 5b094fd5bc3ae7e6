/*
 * Consumer for queued requests. Each RequestEvent the stream delivers is handed, with the bound
 * service, to the callQueueRequest handler, one call per element.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$52 implements Consumer {
    private final QUPService arg$1;

    private QUPService$$Lambda$52(QUPService service) {
        this.arg$1 = service;
    }

    public static Consumer lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$52(service);
    }

    public void accept(Object obj) {
        // The cast requires the stream to carry RequestEvent elements; anything else throws
        // ClassCastException.
        QUPService._lambda$callQueueRequest$50(this.arg$1, (RequestEvent) obj);
    }
}
