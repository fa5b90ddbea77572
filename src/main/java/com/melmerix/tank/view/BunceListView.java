package com.melmerix.tank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that can be pulled past its top and bottom by up to MAX_OVERSCROLL_DP and springs back
 * when released ("bounce").
 */
public class BunceListView extends ListView {

    private static final int MAX_OVERSCROLL_DP = 60;

    private int maxOverScrollY;

    public BunceListView(Context context) {
        super(context);
        init(context);
    }

    public BunceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BunceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        maxOverScrollY = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // The framework allows no over-scroll for a ListView; this lets the list travel past its
        // ends, and ListView scrolls it back when the finger lifts.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, this.maxOverScrollY, isTouchEvent);
    }
}
