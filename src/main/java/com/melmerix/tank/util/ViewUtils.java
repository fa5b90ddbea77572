package com.melmerix.tank.util;

import android.util.SparseArray;
import android.view.View;

public class ViewUtils {

    /**
     * Finds a child of a list row by id. The children found are cached in a SparseArray kept in
     * the row's tag, so a recycled row is searched only once per id. The row's tag must not be
     * used for anything else (base.ViewCache uses it too, so never on the same row).
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<View>();
            parent.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
