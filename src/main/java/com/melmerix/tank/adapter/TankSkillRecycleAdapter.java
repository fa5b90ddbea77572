/*
 * Binds a list of Skill models to skill cards and tracks which card is focused. Each card is drawn
 * as learned (level stars), not learned but equipped (gold price) or locked (unlock level text).
 * Usable skills also get a red point and unlocked skills get a badge. Clicking a card moves focus
 * to it, clears its usable flag and its key in the encrypted unlock record for this tank and
 * owner, reports the position to the inherited listener and redraws every card. selectedPosition,
 * set while binding, tells the click handler which card to unfocus.
 */
package com.melmerix.tank.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.base.BaseRecyclerViewAdapter;
import com.melmerix.tank.base.ViewCache;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Skill;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.view.TankTextView;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TankSkillRecycleAdapter extends BaseRecyclerViewAdapter<Skill> {

	/**
	 * Index of the last bound item whose isFocus was true, also updated on each click; the click
	 * handler clears focus on this index before focusing the new one.
	 */
	private int selectedPosition;
	/**
	 * While true, card 0 is drawn with a focus border even when its model is not focused. Any card
	 * click sets it false, and setFocusEnabled can set it either way.
	 */
	private  boolean focusFirst = true;
	/**
	 * Appended after the tank uuid to form the AccountStore key of the unlock record, so each tank
	 * and owner pair has its own record.
	 */
	private  String ownerKey;
	private Player tank;
	public TankSkillRecycleAdapter(Context context, Player tank, String ownerKey){
		super(context);
		this.tank = tank;
		this.ownerKey = ownerKey;
	}

	@Override
	public void bindItemView(ViewCache viewCache, final int position) {
		Logger.logInfo("onBindViewHolder---position==" + position);
		
		TankTextView skilllockTitle = viewCache.findView(R.id.item_skillist_title_lock);
		ImageView skillLogo = viewCache.findView(R.id.item_skilllist_skil_logo);
		TankTextView skillName = viewCache.findView(R.id.item_skilllist_skil_name);
		ImageView skillState = viewCache.findView(R.id.item_skilllist_skil_state);
		ImageView skillBorder = viewCache.findView(R.id.item_skillist_border);
		LinearLayout skillGoldLayout = viewCache.findView(R.id.item_skillist_gold_container);
		TankTextView skillGoldNum = viewCache.findView(R.id.item_skilllist_gold_num);
		LinearLayout skillLevelLayout = viewCache.findView(R.id.item_skilllist_star_container);
		final ImageView skillequip = viewCache.findView(R.id.item_skilllist_skil_hasequip);
		ImageView redPoint = viewCache.findView(R.id.item_red_point);
		ImageView itemTitle;
		
		// The logo drawable is looked up by the skill's id suffix.
		skillLogo.setImageResource(ResourceUtils.getResourceId(context, items.get(position).getIdSuffix(), "drawable"));
		
		setTitleVisibility(skillName);
		skillName.setText(items.get(position).getName());
		boolean isFocus = items.get(position).isFocus();
		final boolean isEquip = items.get(position).isEquipped();
		final boolean isLearn = items.get(position).isLearned();
		final boolean isUnlock = items.get(position).isUnlocked();
		final boolean usable = items.get(position).isUsable();
		if(usable){
			redPoint.setVisibility(View.VISIBLE);
		}else {
			redPoint.setVisibility(View.GONE);
		}
		// The badge image depends on whether the app language string matches simplified or
		// traditional Chinese.
		if(isUnlock){
			skillequip.setVisibility(View.VISIBLE);
			String lan = LocaleUtil.getAppLanguage(context);
			if(lan.equals(Locale.TRADITIONAL_CHINESE.toString()) || lan.equals(Locale.SIMPLIFIED_CHINESE.toString())){
				skillequip.setImageResource(R.drawable.skilllist_equiped_logo);
			}else {
				skillequip.setImageResource(R.drawable.skilllist_equiped_logo_en);
			}
		}else {
			skillequip.setVisibility(View.GONE);
		}
		if(isLearn){
			Logger.logInfo("skillequip++++"+items.get(position).getIdPrefix()+"skillname+++"+items.get(position).getName());
			skillLevelLayout.setVisibility(View.VISIBLE);
			skillGoldLayout.setVisibility(View.GONE);
			skilllockTitle.setVisibility(View.GONE);
			skillState.setVisibility(View.GONE);
			// ImageView alpha runs from 0 to 255: learned skills are fully opaque, and unlearned
			// ones below are drawn at 76, about 30%.
			skillLogo.setAlpha(255);
			skillName.setTextColor(context.getResources().getColor(R.color.common_color_white));
			if(isFocus){
				Logger.logInfo("skillequip++++focus+++"+items.get(position).getIdPrefix()+"skillname+++"+items.get(position).getName());
				skillBorder.setImageResource(R.drawable.skilllist_buy_focus_border);
			}else {
				skillBorder.setImageResource(R.drawable.skilllist_buy_border);
				// Card 0 can still show focus through focusFirst before any click has focused a
				// card.
				if(position == 0){
					if(focusFirst){
						skillBorder.setImageResource(R.drawable.skilllist_buy_focus_border);
					}else {
						skillBorder.setImageResource(R.drawable.skilllist_buy_border);
					}
				}
			}
			
			String totalLevel = items.get(position).getMaxLevel();
			String level = items.get(position).getSkillLevel();
			
			// One star per child: stars past maxLevel are hidden, stars below the current level
			// are opaque and the rest are dimmed to 110. For example, with 5 children, max "3" and
			// level "1": star 0 is opaque, stars 1 and 2 are dimmed, and stars 3 and 4 are gone.
			for(int levelIndex=0;levelIndex<skillLevelLayout.getChildCount();levelIndex++){
				itemTitle = (ImageView) skillLevelLayout.getChildAt(levelIndex);
				if(levelIndex<Integer.parseInt(totalLevel)){
					itemTitle.setVisibility(View.VISIBLE);
					if(levelIndex<Integer.parseInt(level)){
						itemTitle.setAlpha(255);
					}else {
						itemTitle.setAlpha(110);
					}
				}else {
					itemTitle.setVisibility(View.GONE);
				}
			}
			
		}else {
			skillState.setVisibility(View.VISIBLE);
			skillLogo.setAlpha(76);
			skillName.setTextColor(context.getResources().getColor(R.color.common_color_white));
			// An unlearned equipped skill shows its total price and an add icon; otherwise the
			// card shows the tank lock level in the unlock text and a lock icon.
			if(isEquip){
				skillGoldLayout.setVisibility(View.VISIBLE);
				skillLevelLayout.setVisibility(View.GONE);
				skilllockTitle.setVisibility(View.GONE);
				skillGoldNum.setText(items.get(position).getTotalPrice());
				skillState.setImageResource(R.drawable.equip_add);
			}else {
				skilllockTitle.setVisibility(View.VISIBLE);
				skillGoldLayout.setVisibility(View.GONE);
				skillLevelLayout.setVisibility(View.GONE);
				skilllockTitle.setText(context.getResources().getString(R.string.skillList_unlockSkillLeval, items.get(position).getTankLockLevel()));
				skillState.setImageResource(R.drawable.equip_lock);
			}
			
			if(isFocus){
				skillBorder.setImageResource(R.drawable.skilllist_nobuy_focus_border);
			}else {
				skillBorder.setImageResource(R.drawable.skilllist_nobuy_border);
				if(position == 0){
					if(focusFirst){
						skillBorder.setImageResource(R.drawable.skilllist_nobuy_focus_border);
					}else {
						skillBorder.setImageResource(R.drawable.skilllist_nobuy_border);
					}
				}
			}
			
		}
		// Records the focused index at bind time so a later click knows which model to unfocus;
		// recycled views bind in any order, so this holds the last focused item bound.
		if(items.get(position).isFocus()){
			selectedPosition = position;
		}
		
		skillBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first click on a usable card consumes its red point: the flag is cleared in
				// the model and the skill's id prefix is removed from the stored unlock JSON.
				if(usable) {
					items.get(position).setUsable(false);
					String skillUnlockJson = AccountStore.getEncrypted("skill_unlock" + tank.uuid + ownerKey);
					// Nothing is removed when the stored value is empty; a record that fails to
					// parse is logged and left as it is.
					if(!skillUnlockJson.equals("")) {
						Logger.logInfo(skillUnlockJson.toString());
						try {
							JSONObject skill = new JSONObject(skillUnlockJson);
							skill.remove(items.get(position).getIdPrefix());
							Logger.logInfo(skillUnlockJson.toString());
							AccountStore.saveEncrypted("skill_unlock" + tank.uuid + ownerKey, skill.toString());
						} catch (JSONException e) {
							ThrowableExtension.printStackTrace(e);
						}
					}

				}
				// The previous card is unfocused before this one is focused, so clicking the card
				// that is already focused leaves it focused.
				items.get(selectedPosition).setFocus(false);
				items.get(position).setFocus(true);
				selectedPosition = position;
				// After the first click, card 0 no longer gets focus by default.
				focusFirst = false;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				listener.onClick(bundle);
				// Redraws every card so borders, red points and focus match the models.
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Shows the view only when the app language equals the Locale.toString form of simplified or
	 * traditional Chinese, Japanese or Korean (such as "zh_CN" or "ja_JP"), and hides it
	 * otherwise.
	 */
	private void setTitleVisibility(TankTextView itemTitle) {
		String language = LocaleUtil.getAppLanguage(context);
		if(language.equals(Locale.SIMPLIFIED_CHINESE.toString()) || language.equals(Locale.TRADITIONAL_CHINESE.toString()) || language.equals(Locale.JAPAN.toString()) || language.equals(Locale.KOREA.toString() )){
			itemTitle.setVisibility(View.VISIBLE);
		}else {
			itemTitle.setVisibility(View.GONE);
		}

	}

	@Override
	public void setItems(List<Skill> items) {
		Logger.logInfo("adapter has refresh");
		// Replaces the inherited list, which the bind and click code index by adapter position.
		this.items  = items;
		notifyDataSetChanged();
	}


	/**
	 * Turns the default focus on card 0 on or off and redraws.
	 */
	public void setFocusEnabled(boolean enabled){
		focusFirst = enabled;
		notifyDataSetChanged();
	}
	@Override
	public int getItemLayoutId(int viewType) {
		return R.layout.item_skilllist_content;
	}

}
