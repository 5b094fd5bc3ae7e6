/*
 * Guava TypeToken subclass that captures the generic type List<Book>, so the element type survives
 * erasure at runtime.
 */
package com.mivitra.taxidriver.client.core.service;

import com.google.common.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.book.Book;

import java.util.List;

class QUPService$5 extends TypeToken<List<Book>> {
    final QUPService this$0;

    QUPService$5(QUPService outer) {
        this.this$0 = outer;
    }
}
