/*
 * Wraps one inflated row and fetches its ViewCache once at construction, so binding code reaches
 * child views through getViewCache.
 */
package com.melmerix.tank.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private ViewCache viewCache;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        viewCache = ViewCache.ofView(itemView);
    }

    public ViewCache getViewCache() {
        return viewCache;
    }
}
