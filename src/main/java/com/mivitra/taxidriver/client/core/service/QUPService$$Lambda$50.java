/*
 * Socket.IO listener for a request sent without authentication. Each emission hands the service,
 * the captured string and the caller's listener, plus the raw arguments, to a static handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$50 implements Emitter.Listener {
    private final QUPService arg$1;
    private final String arg$2;
    /**
     * Caller's listener; kept here because the handler runs later, when the socket event fires.
     */
    private final QUpListener arg$3;

    private QUPService$$Lambda$50(QUPService service, String str, QUpListener qUpListener) {
        this.arg$1 = service;
        this.arg$2 = str;
        this.arg$3 = qUpListener;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, String str, QUpListener qUpListener) {
        return new QUPService$$Lambda$50(service, str, qUpListener);
    }

    public void call(Object[] args) {
        QUPService._lambda$callSocketWithOutAuthenticate$49(this.arg$1, this.arg$2, this.arg$3, args);
    }
}
