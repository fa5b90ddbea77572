/*
 * Memoizes findViewById results for one item view, keyed by resource id, and keeps itself in the
 * view's tag so that ofView returns the same cache on every later call. A lookup that finds
 * nothing stores null and is retried next time.
 */
package com.melmerix.tank.base;

import android.util.SparseArray;
import android.view.View;

public class ViewCache {
    private View itemView;
    private SparseArray<View> views;

    private ViewCache(View itemView) {
        this.itemView = itemView;
        views = new SparseArray<>();
        itemView.setTag(views);
    }

    public static ViewCache ofView(View itemView) {
        ViewCache cache = (ViewCache) itemView.getTag();
        if (cache == null) {
            cache = new ViewCache(itemView);
            // This replaces the SparseArray tag set by the constructor, so the next ofView cast
            // finds the cache. The tag must be null or a ViewCache, or the cast throws.
            itemView.setTag(cache);
        }
        return cache;
    }

    public <T extends View> T findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }
}
