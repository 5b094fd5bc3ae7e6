/*
 * Stateless filter over Map.Entry elements used in onRequestJob. Each entry is judged by a static
 * QUPService rule, and one shared instance serves every call.
 */
package com.mivitra.taxidriver.client.core.service;

import io.reactivex.functions.Predicate;

import java.util.Map;

final class QUPService$$Lambda$57 implements Predicate {
    private static final QUPService$$Lambda$57 instance = new QUPService$$Lambda$57();

    private QUPService$$Lambda$57() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    public boolean test(Object obj) {
        return QUPService._lambda$onRequestJob$55((Map.Entry) obj);
    }
}
