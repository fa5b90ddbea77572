/*
 * Adds spacing to a RecyclerView through one private ItemDecoration. setSpacing swaps in a new
 * SpacingDecoration, and RecyclerView asks it for each child's offsets during layout. The
 * decoration uses the child's adapter position to tell first, last and middle items apart. It uses
 * the layout manager to decide whether the gaps go left and right or top and bottom.
 */
package com.melmerix.tank.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that leaves a gap between its items and at its two ends.
 */
public class CustomerRecyclerView extends RecyclerView {

    private SpacingDecoration spacingDecoration;

    public CustomerRecyclerView(Context context) {
        super(context);
    }

    public CustomerRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * itemSpacing px between neighbouring items, edgeSpacing px before the first item and after
     * the last, both along the scrolling direction. A new call replaces the old spacing.
     */
    public void setSpacing(int itemSpacing, int edgeSpacing) {
        // Removing the previous decoration first keeps gaps from adding up when setSpacing is
        // called again.
        if (spacingDecoration != null) {
            removeItemDecoration(spacingDecoration);
        }
        spacingDecoration = new SpacingDecoration(itemSpacing, edgeSpacing);
        addItemDecoration(spacingDecoration);
    }

    private static class SpacingDecoration extends ItemDecoration {

        private final int itemSpacing;
        private final int edgeSpacing;

        SpacingDecoration(int itemSpacing, int edgeSpacing) {
            this.itemSpacing = itemSpacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            // Each item carries the gap before it, so gaps fall only between neighbours. For
            // example, with 3 items, itemSpacing 8 and edgeSpacing 16, the before values are 16,
            // 8, 8 and the after values are 0, 0, 16.
            int before = position == 0 ? edgeSpacing : itemSpacing;
            // A single item is both first and last, so it gets edgeSpacing on both sides.
            int after = position == count - 1 ? edgeSpacing : 0;
            LayoutManager layoutManager = parent.getLayoutManager();
            // Any other layout manager, including a vertical LinearLayoutManager, gets top and
            // bottom offsets.
            boolean horizontal = layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
            if (horizontal) {
                outRect.set(before, 0, after, 0);
            } else {
                outRect.set(0, before, 0, after);
            }
        }
    }
}
