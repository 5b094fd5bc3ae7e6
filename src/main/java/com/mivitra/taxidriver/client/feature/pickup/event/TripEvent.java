package com.mivitra.taxidriver.client.feature.pickup.event;

import java.io.Serializable;

/**
 * A change to the current trip, pushed by the server, with its object (a message, a Book or a
 * BookingLocation); it can travel inside a FragmentEvent.
 */
public class TripEvent implements Serializable {

    private int action;
    private Object object;

    public TripEvent(int action) {
        this.action = action;
    }

    public TripEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
