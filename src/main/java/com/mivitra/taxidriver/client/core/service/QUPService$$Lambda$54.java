/*
 * Socket.IO listener for the call variant named without error. Each emission hands the service,
 * the captured string, the caller's listener and the raw arguments to a static handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$54 implements Emitter.Listener {
    private final QUPService arg$1;
    private final String arg$2;
    /**
     * Caller's listener, held until the socket event fires.
     */
    private final QUpListener arg$3;

    private QUPService$$Lambda$54(QUPService service, String str, QUpListener qUpListener) {
        this.arg$1 = service;
        this.arg$2 = str;
        this.arg$3 = qUpListener;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, String str, QUpListener qUpListener) {
        return new QUPService$$Lambda$54(service, str, qUpListener);
    }

    public void call(Object[] args) {
        QUPService._lambda$callSocketWithoutError$52(this.arg$1, this.arg$2, this.arg$3, args);
    }
}
