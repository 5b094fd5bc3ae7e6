/*
 * Socket.IO listener used by doBuzz. Each emission hands the service, the string captured at
 * creation and the raw arguments to a static handler.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$64 implements Emitter.Listener {
    private final QUPService arg$1;
    private final String arg$2;

    private QUPService$$Lambda$64(QUPService service, String str) {
        this.arg$1 = service;
        this.arg$2 = str;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, String str) {
        return new QUPService$$Lambda$64(service, str);
    }

    public void call(Object[] args) {
        QUPService._lambda$doBuzz$62(this.arg$1, this.arg$2, args);
    }
}
