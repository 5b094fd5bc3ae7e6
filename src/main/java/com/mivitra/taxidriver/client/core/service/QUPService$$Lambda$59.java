/*
 * Error consumer for onRequestJob. Each Throwable goes to a static handler, and because it
 * captures nothing one shared instance is returned.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$59 implements Consumer {
    private static final QUPService$$Lambda$59 instance = new QUPService$$Lambda$59();

    private QUPService$$Lambda$59() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    public void accept(Object obj) {
        QUPService._lambda$onRequestJob$57((Throwable) obj);
    }
}
