package com.melmerix.tank.net;

/**
 * Events of a new-player guide (GuideDialog). The arrow presses and releases of the practice
 * guide are forwarded live so the page can drive the real tank; guides without arrows leave
 * them as they are.
 */
public abstract class GuideListener {

    /** The guide's start / next / continue step was taken. */
    public abstract void onStartGame();

    /** The user skipped the guide. */
    public abstract void onSkip();

    public void onUpDown() {
    }

    public void onUpUp() {
    }

    public void onDownDown() {
    }

    public void onDownUp() {
    }

    public void onLeftDown() {
    }

    public void onLeftUp() {
    }

    public void onRightDown() {
    }

    public void onRightUp() {
    }
}
