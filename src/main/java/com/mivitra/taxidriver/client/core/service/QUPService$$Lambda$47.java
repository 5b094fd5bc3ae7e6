/*
 * Error callback for a timeout subscription. A Throwable from the stream is passed with the
 * captured string and listener to a static handler; unlike the success side, no service reference
 * is held.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$47 implements Consumer {
    private final String arg$1;
    private final QUpListener arg$2;

    private QUPService$$Lambda$47(String str, QUpListener qUpListener) {
        this.arg$1 = str;
        this.arg$2 = qUpListener;
    }

    public static Consumer lambdaFactory$(String str, QUpListener qUpListener) {
        return new QUPService$$Lambda$47(str, qUpListener);
    }

    public void accept(Object obj) {
        QUPService._lambda$setupTimeout$47(this.arg$1, this.arg$2, (Throwable) obj);
    }
}
