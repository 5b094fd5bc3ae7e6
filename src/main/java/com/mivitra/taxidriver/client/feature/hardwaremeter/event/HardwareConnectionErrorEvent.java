/*
 * Holds one mutable boolean flag, isPulsar, which the constructor sets and which can later be read
 * or replaced through the getter and setter.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

public class HardwareConnectionErrorEvent {
    boolean isPulsar;

    public HardwareConnectionErrorEvent(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }

    public boolean isPulsar() {
        return isPulsar;
    }

    public void setIsPulsar(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }
}
