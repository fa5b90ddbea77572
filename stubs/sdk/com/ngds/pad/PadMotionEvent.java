// Stand-in for the NGDS gamepad SDK (com.ngds.pad.PadMotionEvent): not served by Maven Central.
// A stick movement of one pad, built by PadServiceBinder when a test injects it.
package com.ngds.pad;

public class PadMotionEvent {
    private final int controllerId;
    private final float x;
    private final float y;

    public PadMotionEvent(int controllerId, float x, float y) {
        this.controllerId = controllerId;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "PadMotionEvent{controller=" + controllerId + ", x=" + x + ", y=" + y + "}";
    }
}
