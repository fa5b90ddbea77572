/*
 * Generic base for a RecyclerView adapter. Subclasses supply a layout id for each view type and
 * fill each row in bindItemView. This class inflates the row, wraps it in a RecyclerViewHolder and
 * hands bindItemView that holder's ViewCache along with the position. Items, context and the click
 * listener sit in protected fields for subclasses to use. The item count follows the list, and is
 * zero when the list is null.
 */
package com.melmerix.tank.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onClick(Bundle bundle);
    }

    protected OnItemClickListener listener;
    protected List<T> items = new ArrayList<>();
    protected Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds as long as holders are created through onCreateItemViewHolder, which only
        // returns RecyclerViewHolder; overriding that path with another holder type would make
        // this throw.
        onBindItemViewHolder((RecyclerViewHolder)viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateItemViewHolder(viewGroup, viewType);
    }

    public BaseRecyclerViewAdapter(Context ctx) { this.context = ctx; }
    public abstract int getItemLayoutId(int viewType);

    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView add the row itself, while the parent
        // still resolves the layout's params.
        View view = LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false);
        Logger.logInfo("onCreateViewHolder");
        return new RecyclerViewHolder(view);
    }

    public void onBindItemViewHolder(RecyclerViewHolder holder, int position) {
        bindItemView(holder.getViewCache(), position);
    }
    public abstract void bindItemView(ViewCache viewHolder, int position);
    @Override public int getItemCount() { return items == null ? 0 : items.size(); }
    public void setOnItemClickListener(OnItemClickListener l) { this.listener = l; }
    /**
     * Keeps the caller's list itself, possibly null, and does not notify the RecyclerView, so the
     * caller has to trigger a refresh.
     */
    public void setItems(List<T> list) { this.items = list; }
}
