/*
 * Error consumer that only prints the Throwable's stack trace. It captures nothing, so
 * lambdaFactory$ returns one shared instance.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Consumer;

final class QUPService$$Lambda$67 implements Consumer {
    private static final QUPService$$Lambda$67 instance = new QUPService$$Lambda$67();

    private QUPService$$Lambda$67() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    public void accept(Object obj) {
        ((Throwable) obj).printStackTrace();
    }
}
