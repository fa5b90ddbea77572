/*
 * Shows a fixed shop price table as recycler rows, each row filling three offer slots. The
 * constructor parses the table once. The full version keeps both groups, diamond offers then gold
 * offers, as two rows; the small version keeps only the gold group as one row. bindItemView reads
 * entry i of the row's group for child slot i and resolves titles, icons and some amounts through
 * ResourceUtils. A touched slot is reported to the inherited listener as a Bundle of positionIndex
 * and valueIndex.
 */
package com.melmerix.tank.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.base.BaseRecyclerViewAdapter;
import com.melmerix.tank.base.ViewCache;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.view.TankTextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopRecycleAdapter extends BaseRecyclerViewAdapter{
	
	/**
	 * Array of groups, each a list of four-string entries: a title string name, a drawable name, a
	 * number shown after "+ ", and an amount that is either literal text or a string name. It
	 * stays null if parsing fails, which makes getItemCount return 0.
	 */
	private JSONArray shopData;
	/**
	 * Set once in the constructor; it decides which groups are kept and turns off the level-based
	 * styling in bindItemView.
	 */
	private boolean isSmall;
	
	public ShopRecycleAdapter(Context context,boolean isSmall) {
		super(context);
		this.isSmall = isSmall;
		try {
			if(isSmall){
				shopData = new JSONArray();
				// Taking group 1 of the full table and wrapping it in a new array leaves a single
				// row, so position 0 here is the gold group.
				shopData.put(new JSONArray("[[[\"BuyCoin_diamond_small\",\"buy_diamond_type1\",\"60\",\"ShopView_coin_type1\"],[\"BuyCoin_diamond_large\",\"buy_diamond_type2\",\"310\",\"ShopView_coin_type2\"],[\"BuyCoin_diamond_box\",\"buy_diamond_type3\",\"1250\",\"ShopView_coin_type3\"]],[[\"BuyCoin_gold_small\",\"buy_gold_type1\",\"1000\",\"10\"],[\"BuyCoin_gold_large\",\"buy_gold_type2\",\"5000\",\"50\"],[\"BuyCoin_gold_box\",\"buy_gold_type3\",\"30000\",\"300\"]]]").getJSONArray(1));
			}else {
				shopData = new JSONArray("[[[\"BuyCoin_diamond_small\",\"buy_diamond_type1\",\"60\",\"ShopView_coin_type1\"],[\"BuyCoin_diamond_large\",\"buy_diamond_type2\",\"310\",\"ShopView_coin_type2\"],[\"BuyCoin_diamond_box\",\"buy_diamond_type3\",\"1250\",\"ShopView_coin_type3\"]],[[\"BuyCoin_gold_small\",\"buy_gold_type1\",\"1000\",\"10\"],[\"BuyCoin_gold_large\",\"buy_gold_type2\",\"5000\",\"50\"],[\"BuyCoin_gold_box\",\"buy_gold_type3\",\"30000\",\"300\"]]]");
			}
			
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public int getItemCount() {
		// 2 for the full table, 1 for the small one.
		return shopData == null ? 0 : shopData.length();
	}

	@Override
	public void bindItemView(ViewCache viewCache, final int position) {
		
		try {

			LinearLayout exchangeGoldLayout = viewCache.findView(R.id.exchange_gold_container);
			final TankTextView itemType = viewCache.findView(R.id.shop_item_title);
			
			RelativeLayout itemLayout;
			TankTextView exchangeTitle;
			ImageView exchangeItem;
			TankTextView exchangeDiamond;
			TankTextView exchangeAmount;
			RelativeLayout exchangeConfirm;
			ImageView exchangeDiamondLogo;
			// Slot i pairs with entry i of the group at this position, so the layout's slot order
			// must match the table order.
			for(int i=0;i< exchangeGoldLayout.getChildCount();i++){
				itemLayout = (RelativeLayout) exchangeGoldLayout.getChildAt(i);
				exchangeTitle = (TankTextView) itemLayout.findViewById(R.id.exchange_gold_title);
				exchangeItem = (ImageView) itemLayout.findViewById(R.id.exchange_gold_logo);
				exchangeDiamond = (TankTextView) itemLayout.findViewById(R.id.exchange_regard_num);
				exchangeAmount = (TankTextView) itemLayout.findViewById(R.id.exchange_gold_coin_num);
				exchangeConfirm = (RelativeLayout) itemLayout.findViewById(R.id.exchange_confirm_container);
				exchangeDiamondLogo = (ImageView) itemLayout.findViewById(R.id.exchange_diamond_logo);
				
				JSONArray popData = shopData.getJSONArray(position).getJSONArray(i);
				Context ctx = context;
				// Entry 0 names a string resource, which is looked up by name at bind time.
				String title = ctx.getString(ResourceUtils.getResourceId(context, popData.getString(0), "string"));
				String item = popData.getString(1);
				String diamond = popData.getString(2);
				String amount = popData.getString(3);
				// amounts without a digit 0 are string resource names
				if(!amount.contains("0")){
					// For example, "ShopView_coin_type1" has no 0 and is replaced by its string,
					// while "10" or "30000" is shown as written.
					amount = ctx.getString(ResourceUtils.getResourceId(context, amount, "string"));
				}
				
				exchangeTitle.setText(title);
				exchangeItem.setImageResource(ResourceUtils.getResourceId(context, item, "drawable"));
				exchangeDiamond.setText("+ " + diamond);
				exchangeAmount.setText(amount);
				
				// In the full table, the row whose position equals TankApplication's level gets
				// blue, logo-less diamond styling. All other rows, and the single gold row of
				// the small table, get gold styling.
				if(!isSmall && position == TankApplication.getInstance().level){
					exchangeDiamondLogo.setVisibility(View.GONE);
					exchangeDiamond.setTextColor(context.getResources().getColor(R.color.common_color_blue));
					// itemType is the row's single heading but is set inside the slot loop. Every
					// slot of a row takes the same branch, so the heading comes out the same.
					itemType.setText(context.getString(R.string.BuyCoin_buyDiamond));
				}else{
					exchangeDiamondLogo.setVisibility(View.VISIBLE);
					exchangeDiamond.setTextColor(context.getResources().getColor(R.color.common_color_yellow));
					itemType.setText(context.getString(R.string.BuyCoin_buyGold));
				}
				
				// Copy of the loop counter for the touch listener to capture, since i itself
				// changes on each pass.
				final int valueIndex = i;
				
				exchangeConfirm.setOnTouchListener(new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						// Reports only on ACTION_DOWN, so one press sends one callback rather than
						// one per move or release event.
						if((ev.getAction()==MotionEvent.ACTION_DOWN)){
							Bundle bundle = new Bundle();
							bundle.putInt("positionIndex", position);
							bundle.putInt("valueIndex", valueIndex);
							listener.onClick(bundle);
						}
						// Returns false, so the event is not consumed and the view's own touch
						// handling still runs.
						return false;
					}
					
				});
				
			}
		} catch (JSONException e) {
			// A JSON lookup failure stops binding the remaining slots of this row; slots already
			// filled keep their values.
			ThrowableExtension.printStackTrace(e);
		}
		
		
	}

	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_shop;
	}
	
	@Override
	public void setItems(List items) {
		
	}

	
}
