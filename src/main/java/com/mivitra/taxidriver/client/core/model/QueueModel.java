package com.mivitra.taxidriver.client.core.model;

/**
 * A queue area the driver can join.
 */
public class QueueModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
