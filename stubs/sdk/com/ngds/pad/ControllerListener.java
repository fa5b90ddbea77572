// Stand-in for the NGDS gamepad SDK (com.ngds.pad.ControllerListener): not served by Maven Central.
// Implemented by the app (pages/TankOperation) with exactly these callbacks.
package com.ngds.pad;

public interface ControllerListener {
    void onKeyDown(int keyCode, PadKeyEvent event);

    void onKeyUp(int keyCode, PadKeyEvent event);

    void onKeyPressure(int keyCode, float pressure, PadKeyEvent event);

    void onLeftStick(float x, float y, PadMotionEvent event);

    void onRightStick(float x, float y, PadMotionEvent event);

    void onStateEvent(PadStateEvent event);
}
