/*
 * Wraps a result object with a success or error code, built only through the two static factories.
 */
package com.mivitra.taxidriver.client.core.model.response;

import com.mivitra.analytics.ReportManager;

import java.io.Serializable;

public class AppResponse implements Serializable {

    private static final int ERROR	= -1;
    private static final int SUCCESS= 1;
    private final int code;
    private final Object model;

    private AppResponse(int code, Object model) {
        this.code = code;
        this.model = model;
    }

    /**
     * Error responses with non-null data are reported through ReportManager.writeEventReport under
     * the given action. Success responses use the other constructor and are never reported, and
     * neither are errors whose data is null.
     */
    private AppResponse(int code, String action, Object data) {
        this.code 	= code;
        this.model 	= data;
        if(code == ERROR && data != null){
            ReportManager.writeEventReport(action, data);
        }
    }

    public static AppResponse success(Object model) {
        return new AppResponse(SUCCESS, model);
    }

    public static AppResponse error(String action, Object model) {
        return new AppResponse(ERROR, action, model);
    }

    public Object getModel() {
        return model;
    }

    public boolean isSuccess(){
        return code == SUCCESS;
    }

}
