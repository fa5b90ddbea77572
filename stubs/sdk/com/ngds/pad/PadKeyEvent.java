// Stand-in for the NGDS gamepad SDK (com.ngds.pad.PadKeyEvent): not served by Maven Central.
// A button event of one pad, built by PadServiceBinder when a test injects it.
package com.ngds.pad;

public class PadKeyEvent {
    private final int controllerId;
    private final int keyCode;
    private final float pressure;

    public PadKeyEvent(int controllerId, int keyCode, float pressure) {
        this.controllerId = controllerId;
        this.keyCode = keyCode;
        this.pressure = pressure;
    }

    @Override
    public String toString() {
        return "PadKeyEvent{controller=" + controllerId + ", keyCode=" + keyCode + ", pressure=" + pressure + "}";
    }
}
