/*
 * Gson TypeToken subclass naming Operation as a type, giving Gson a Type to deserialize into.
 */
package com.mivitra.taxidriver.client.core.service;

import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.setting.Operation;

class QUPService$6 extends TypeToken<Operation> {
    final QUPService this$0;

    QUPService$6(QUPService outer) {
        this.this$0 = outer;
    }
}
