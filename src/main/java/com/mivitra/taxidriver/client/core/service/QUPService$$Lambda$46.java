/*
 * Callback for a request timeout. When the Rx stream emits its value, the service, the request
 * event, the string and the listener captured at setup are passed with that value to the
 * setupTimeout handler.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$46 implements Consumer {
    private final QUPService arg$1;
    private final RequestEvent arg$2;
    private final String arg$3;
    private final QUpListener arg$4;

    private QUPService$$Lambda$46(QUPService service, RequestEvent requestEvent, String str, QUpListener qUpListener) {
        this.arg$1 = service;
        this.arg$2 = requestEvent;
        this.arg$3 = str;
        this.arg$4 = qUpListener;
    }

    public static Consumer lambdaFactory$(QUPService service, RequestEvent requestEvent, String str, QUpListener qUpListener) {
        return new QUPService$$Lambda$46(service, requestEvent, str, qUpListener);
    }

    public void accept(Object obj) {
        // The cast requires the upstream stream to emit Long elements; any other element type
        // throws ClassCastException here.
        QUPService._lambda$setupTimeout$46(this.arg$1, this.arg$2, this.arg$3, this.arg$4, (Long) obj);
    }
}
