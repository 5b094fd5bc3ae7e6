package com.mivitra.taxidriver.client.feature.notification.event;

/**
 * The network state changed; carries the string resource that describes it.
 */
public class NetworkStateEvent {

    private int status;

    public NetworkStateEvent(int status) {
        this.status = status;
    }
}
