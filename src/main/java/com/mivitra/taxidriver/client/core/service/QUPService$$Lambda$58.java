/*
 * Filter over Map.Entry elements used in onRequestJob. It tests each entry against the service, a
 * long value and a Book captured at creation.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.model.book.Book;

import io.reactivex.functions.Predicate;

import java.util.Map;

final class QUPService$$Lambda$58 implements Predicate {
    private final QUPService arg$1;
    private final long arg$2;
    private final Book arg$3;

    private QUPService$$Lambda$58(QUPService service, long value, Book book) {
        this.arg$1 = service;
        // A primitive long is copied into the field, so later changes to the source variable do
        // not affect this predicate.
        this.arg$2 = value;
        this.arg$3 = book;
    }

    public static Predicate lambdaFactory$(QUPService service, long value, Book book) {
        return new QUPService$$Lambda$58(service, value, book);
    }

    public boolean test(Object obj) {
        return QUPService._lambda$onRequestJob$56(this.arg$1, this.arg$2, this.arg$3, (Map.Entry) obj);
    }
}
