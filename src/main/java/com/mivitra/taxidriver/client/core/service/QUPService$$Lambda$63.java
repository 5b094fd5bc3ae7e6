/*
 * Error consumer that only prints the Throwable's stack trace. It holds no state, so one shared
 * instance is returned every time.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$63 implements Consumer {
    private static final QUPService$$Lambda$63 instance = new QUPService$$Lambda$63();

    private QUPService$$Lambda$63() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    public void accept(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
