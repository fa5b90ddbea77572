/*
 * Shows a strip of small tank icons from a JSON array of car objects, each with a one-based
 * tank_type and a status. bindItem picks the icon from GameResources.smallTankIcons, shows a lock
 * unless status is "1", and draws an animated border on the selected position. setData replaces
 * the array and redraws, but setSelectedPosition only stores the index, so the border moves on the
 * next redraw. Clicks are forwarded as positions to the ItemClickListener, if one was set before
 * the item was bound.
 */
package com.melmerix.tank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankTeamRecycleAdapter extends RecyclerView.Adapter{

	private Context context;
	/**
	 * Null until setData is called; getItemCount then reports no items.
	 */
	private JSONArray data;
	/**
	 * Defaults to 0, so the first car is selected until setSelectedPosition says otherwise.
	 */
	private int selectedPosition;
	private ItemClickListener listener;

	public TankTeamRecycleAdapter(Context context) {
		this.context = context;
	}
	
	public SmallCarViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(context)
                .inflate(R.layout.include_myteam_smallcar, null);
		
		return new SmallCarViewHolder(view);
    }
	
	public void bindItem(SmallCarViewHolder holder, final int position) {
		Logger.logInfo("onBindViewHolder---position==" + position);
		// Defaults used when the object at this position can't be read: icon 1, shown as locked.
		String carType = "1";
		JSONObject car;
		String isUnlock = "0";
		try {
			car = data.getJSONObject(position);
			carType = car.optString("tank_type", "1");
			isUnlock = car.optString("status", "0");
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		int id = Integer.parseInt(carType);
		// tank_type is one-based: "3" selects smallTankIcons[2]. It must parse as an int within
		// the array's range.
		holder.car.setImageResource(GameResources.smallTankIcons[id-1]);
		
		// Only the exact status "1" hides the lock; a missing, empty or other value shows it.
		if(!TextUtils.isEmpty(isUnlock) && isUnlock.equals("1")) {
			holder.lock.setVisibility(View.GONE);
		} else {
			holder.lock.setVisibility(View.VISIBLE);
		}
		
		if(selectedPosition == position) {
			holder.border.setVisibility(View.VISIBLE);
			// The scale animation restarts on every bind of the selected item.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_border);
			holder.border.startAnimation(anim);
		} else {
			holder.border.setVisibility(View.GONE);
		}
		
		// A listener set after an item is bound reaches that item only when it is bound again.
		if(listener != null) {
		    holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onClick(position);
				}
			});
		}
	}
	
	@Override
	public int getItemCount() {
		return data == null ? 0 : data.length();
	}
	
	public void setData(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) {
		Logger.logInfo("selectposition=="+position);
		// Does not notify, so call setData or notify the adapter afterwards to redraw the border.
		selectedPosition = position;
	}
	
	/**
	 * 设置item点击事件
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 用于RecyclerView的CallBack方法
	 */
	public interface ItemClickListener {
	
	    /**
	     * 单击事件
	     *  @param position  元素的位置
	     */
	    public void onClick(int position);
	}
	
	class SmallCarViewHolder extends RecyclerView.ViewHolder {
		ImageView border;
		ImageView car;
		ImageView lock;
		
		public SmallCarViewHolder(View view) {
			super(view);
			border = ViewUtils.findView(view,R.id.include_border);
			car = ViewUtils.findView(view, R.id.include_smallcar);
			lock = ViewUtils.findView(view, R.id.include_lock);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		// The cast holds because onCreateViewHolder always makes a SmallCarViewHolder.
		bindItem((SmallCarViewHolder)holder, position);
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		return createItemViewHolder(parent, viewType);
	}

}
