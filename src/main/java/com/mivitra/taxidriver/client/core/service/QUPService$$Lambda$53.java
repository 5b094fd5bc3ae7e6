/*
 * Socket.IO listener for a general socket call. On each emission the service, the captured string,
 * the caller's listener, an extra object and the raw arguments go together to the callSocket
 * handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$53 implements Emitter.Listener {
    private final QUPService arg$1;
    private final String arg$2;
    private final QUpListener arg$3;
    /**
     * Extra object captured with the call; its type is not fixed here, so the handler must
     * interpret it.
     */
    private final Object arg$4;

    private QUPService$$Lambda$53(QUPService service, String str, QUpListener qUpListener, Object obj) {
        this.arg$1 = service;
        this.arg$2 = str;
        this.arg$3 = qUpListener;
        this.arg$4 = obj;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, String str, QUpListener qUpListener, Object obj) {
        return new QUPService$$Lambda$53(service, str, qUpListener, obj);
    }

    public void call(Object[] args) {
        QUPService._lambda$callSocket$51(this.arg$1, this.arg$2, this.arg$3, this.arg$4, args);
    }
}
