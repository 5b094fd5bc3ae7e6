/*
 * Error consumer that only prints the Throwable's stack trace. It captures nothing, so one shared
 * instance is returned on every call.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$49 implements Consumer {
    private static final QUPService$$Lambda$49 instance = new QUPService$$Lambda$49();

    private QUPService$$Lambda$49() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    public void accept(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
