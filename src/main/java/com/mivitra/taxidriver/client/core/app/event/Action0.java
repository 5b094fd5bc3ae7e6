package com.mivitra.taxidriver.client.core.app.event;

/**
 * A piece of work with no argument and no result.
 */
public interface Action0 {
    void call();
}
