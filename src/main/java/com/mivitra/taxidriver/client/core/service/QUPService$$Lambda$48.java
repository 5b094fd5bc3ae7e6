/*
 * Filter used when cancelling timers. Each Disposable is judged by a static QUPService rule, and
 * since the predicate holds no state, one shared instance serves every caller.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

final class QUPService$$Lambda$48 implements Predicate {
    private static final QUPService$$Lambda$48 instance = new QUPService$$Lambda$48();

    private QUPService$$Lambda$48() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    public boolean test(Object obj) {
        return QUPService._lambda$cancelTimer$48((Disposable) obj);
    }
}
