/*
 * Scrolls a row of adapter views sideways by doing its own layout. A drag moves nextX and a fling
 * starts the Scroller; each of these requests a layout. onLayout turns the gap between currentX
 * and nextX into dx. It recycles the views that dx pushes off screen, adds adapter views at either
 * end until the width is covered, shifts every child by dx, and then stores nextX as currentX.
 * While the Scroller runs, onLayout posts another layout pass, so a glide advances one pass per
 * frame.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * List that lays its items out in a row and scrolls sideways (drag, fling, or scrollTo). Only the
 * items on screen are views; the ones scrolled off are handed back to the adapter as convertView.
 * A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the item just left of the first view shown (-1 when none). */
    private int leftViewIndex = -1;
    /** Adapter position of the item just right of the last view shown. */
    private int rightViewIndex = 0;
    /** Scroll position laid out last, and the one to lay out next, in px from the list start. */
    private int currentX;
    private int nextX;
    /** Largest scroll position; known once the last item has been laid out. */
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first view shown, relative to this view. */
    private int displayOffset = 0;
    /**
     * Drives both flings and scrollTo glides; onLayout reads its position on each pass.
     */
    private Scroller scroller;
    private GestureDetector gestureDetector;
    /**
     * One queue serves both ends: views removed from either side are polled as the convertView for
     * the next item added, whatever they showed before.
     */
    private final Queue<View> removedViews = new LinkedList<View>();
    /**
     * Set by onChanged; the next onLayout then rebuilds all children but keeps the scroll
     * position.
     */
    private boolean dataChanged = false;

    /**
     * setAdapter registers this on the current adapter. onChanged keeps the scroll position, while
     * onInvalidated returns to the start.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted by onLayout while the scroller is still running, so each frame gets another layout
     * pass.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Resets the scroll bookkeeping and creates a new Scroller and GestureDetector. It leaves the
     * children in place, so callers that need an empty row also call removeAllViewsInLayout.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    /**
     * There is no selected item in this list.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Glides so that the item at position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        if (adapter == null) {
            return;
        }
        // Sums the unconstrained widths of the items before position, each inflated without a
        // convertView. For example, items of 100, 120 and 80 px with position 3 give x = 300.
        int x = 0;
        for (int i = 0; i < position && i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            x += item.getMeasuredWidth();
        }
        scrollTo(x);
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Glides to the scroll position x, in px from the start of the list.
     */
    public synchronized void scrollTo(int x) {
        // The glide starts from nextX, where the list is already headed; onLayout clamps it to
        // 0..maxX as it runs.
        scroller.startScroll(nextX, 0, x - nextX, 0);
        requestLayout();
    }

    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // Children are measured with this view's size as an upper bound, so before the first
        // layout (size 0) they measure against 0.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        // Children are rebuilt from item 0 with currentX at 0 and nextX at the old position. The
        // fill below therefore adds items up to one screen past that position, and a later pass
        // drops the ones off the left.
        if (dataChanged) {
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }

        // A running scroller overrides any drag offset with its own current position.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping also stops the scroller, so a fling ends at the edge. maxX stays
        // Integer.MAX_VALUE until the last item is laid out.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // dx is how far the children move; for example, going from currentX 0 to nextX 30 gives dx
        // = -30, which slides every child 30 px left. Removal and filling test the edges as they
        // will be after that shift, and positionItems applies the shift last.
        int dx = currentX - nextX;
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        if (!scroller.isFinished()) {
            post(layoutRunnable);
        }
    }

    /**
     * With no children, both edges start at 0, so the row fills rightwards from the view's left
     * edge.
     */
    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();

            if (rightViewIndex == adapter.getCount() - 1) {
                // maxX is the scroll position at which the last item's right edge meets the view's
                // right edge. For example, currentX 0, edge 1500 and width 480 give 1020; a row
                // narrower than the view gives 0.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Each item added on the left moves displayOffset left by its width, so positionItems
        // starts the row at the new first child.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        // The width of each child dropped on the left is added to displayOffset, so the next child
        // stays where it was.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        // rightViewIndex steps back, so the item is fetched again when it scrolls back into view.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // Children are placed edge to edge from displayOffset at their measured widths, all
            // top-aligned at 0.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The detector sees every event even when a child handled it, so drags over clickable
        // items still scroll the row.
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any glide, so the finger catches the row where it is.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // A leftward swipe has negative velocity but must increase the scroll position,
                // hence the negation; the lock matches the synchronized onLayout.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which scrolls further along
                // the list.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect hitRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (hitRect.contains((int) e.getX(), (int) e.getY())) {
                    // Child i shows adapter position leftViewIndex + 1 + i; for example, with
                    // leftViewIndex 4, child 2 is position 7.
                    int position = leftViewIndex + 1 + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    break;
                }
            }
            return true;
        }
    };
}
