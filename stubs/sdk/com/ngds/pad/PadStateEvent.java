// Stand-in for the NGDS gamepad SDK (com.ngds.pad.PadStateEvent): not served by Maven Central.
// A pad's connection state change, built by PadServiceBinder when a test injects it.
package com.ngds.pad;

public class PadStateEvent {
    private final int controllerId;
    private final int state;

    public PadStateEvent(int controllerId, int state) {
        this.controllerId = controllerId;
        this.state = state;
    }

    public int getControllerId() {
        return controllerId;
    }

    public int getState() {
        return state;
    }
}
