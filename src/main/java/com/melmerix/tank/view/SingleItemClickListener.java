package com.melmerix.tank.view;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener that drops an item click coming less than MIN_CLICK_INTERVAL ms after the
 * last one it passed on.
 */
public abstract class SingleItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    /** Starts one interval back, so the very first click always passes. */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleItemClick(parent, view, position, id);
    }

    protected abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);
}
