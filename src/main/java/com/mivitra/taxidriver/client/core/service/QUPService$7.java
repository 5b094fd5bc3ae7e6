/*
 * Captures the generic type List<VehicleType> so Gson can deserialize a JSON array into a list of
 * vehicle types.
 */
package com.mivitra.taxidriver.client.core.service;

import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;

import java.util.List;

class QUPService$7 extends TypeToken<List<VehicleType>> {

    QUPService$7(QUPService qupService) {
    }
}
