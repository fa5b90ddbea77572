// Stand-in for the NGDS gamepad SDK (com.ngds.pad.PadServiceBinder): not served by Maven Central.
// No pad service is bound; instead a test (or a run) injects pad input with the inject* methods,
// which hand the event to the listener the app registered with setListener, on the Handler it
// gave (as pages/TankOperation does in onResume). With no listener registered an injected event
// is dropped and inject* returns false.
package com.ngds.pad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PadServiceBinder {
    private static PadServiceBinder instance;

    private ControllerListener listener;
    private Handler handler;

    private PadServiceBinder() {
    }

    public static synchronized PadServiceBinder getInstance(Context context) {
        if (instance == null) {
            instance = new PadServiceBinder();
        }
        return instance;
    }

    public synchronized void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public synchronized void removeListener() {
        listener = null;
        handler = null;
    }

    public boolean injectKeyDown(int controllerId, final int keyCode) {
        final PadKeyEvent event = new PadKeyEvent(controllerId, keyCode, 1f);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onKeyDown(keyCode, event);
            }
        });
    }

    public boolean injectKeyUp(int controllerId, final int keyCode) {
        final PadKeyEvent event = new PadKeyEvent(controllerId, keyCode, 0f);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onKeyUp(keyCode, event);
            }
        });
    }

    public boolean injectKeyPressure(int controllerId, final int keyCode, final float pressure) {
        final PadKeyEvent event = new PadKeyEvent(controllerId, keyCode, pressure);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onKeyPressure(keyCode, pressure, event);
            }
        });
    }

    public boolean injectLeftStick(int controllerId, final float x, final float y) {
        final PadMotionEvent event = new PadMotionEvent(controllerId, x, y);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onLeftStick(x, y, event);
            }
        });
    }

    public boolean injectRightStick(int controllerId, final float x, final float y) {
        final PadMotionEvent event = new PadMotionEvent(controllerId, x, y);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onRightStick(x, y, event);
            }
        });
    }

    public boolean injectState(int controllerId, int state) {
        final PadStateEvent event = new PadStateEvent(controllerId, state);
        return dispatch(new Delivery() {
            @Override
            public void to(ControllerListener l) {
                l.onStateEvent(event);
            }
        });
    }

    private interface Delivery {
        void to(ControllerListener listener);
    }

    private boolean dispatch(final Delivery delivery) {
        final ControllerListener target;
        final Handler targetHandler;
        synchronized (this) {
            target = listener;
            targetHandler = handler;
        }
        if (target == null) {
            return false;
        }
        targetHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dropped if the app removed (or replaced) its listener in the meantime.
                synchronized (PadServiceBinder.this) {
                    if (listener != target) {
                        return;
                    }
                }
                delivery.to(target);
            }
        });
        return true;
    }
}
