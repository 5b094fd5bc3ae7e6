/*
 * Holds a list of DriverActivity subclasses as an event payload; the constructor stores the given
 * list reference, and the getter returns that same reference.
 */
package com.mivitra.taxidriver.client.feature.request.event;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import java.util.List;

public class FinishEvent {
    List<Class<? extends DriverActivity>> classList;
    public FinishEvent(List<Class<? extends DriverActivity>> classList) {
        this.classList = classList;
    }
    public List<Class<? extends DriverActivity>> getClassList() {
        return classList;
    }
}
