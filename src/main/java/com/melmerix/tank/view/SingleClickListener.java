package com.melmerix.tank.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming less than MIN_CLICK_INTERVAL ms after the last one it
 * passed on, so a quick double tap opens a page or dialog only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    /** Starts one interval back, so the very first click always passes. */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
