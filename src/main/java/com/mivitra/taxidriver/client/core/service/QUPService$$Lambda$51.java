/*
 * Predicate with a side effect: testing a RequestEvent removes it from the captured set and passes
 * it only if it was present, so the same event passes at most once.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.reactivex.functions.Predicate;

import java.util.Set;

final class QUPService$$Lambda$51 implements Predicate {
    private final Set arg$1;

    private QUPService$$Lambda$51(Set set) {
        this.arg$1 = set;
    }

    public static Predicate lambdaFactory$(Set set) {
        return new QUPService$$Lambda$51(set);
    }

    public boolean test(Object obj) {
        return this.arg$1.remove((RequestEvent) obj);
    }
}
