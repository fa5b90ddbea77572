/*
 * Binds a list of Player records to list rows in one of four layouts, picked by the view type
 * given at construction: a pre-game room row (1), a short rank row (2), a full rank row with score
 * and position digits (3) and an end-of-game result row (4). setPlayers installs the list and
 * triggers a redraw; for type 1 it first moves the current player to the front. getView then reads
 * shared application state (group mode, game-over flag, rank mode) to choose badges, colours and
 * scores. In type 1 with pking mode on, rows change the players' group fields in place and hand
 * the whole list back through PlayerClickListener, so setPlayerClickListener must be called before
 * such rows are bound. setTankService must be called before any skill button is tapped.
 */
package com.melmerix.tank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameData;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.pages.SkillShowActivity;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.ImageUrlUtil;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayerListAdapter extends BaseAdapter {
	/**
	 * Only set when a non-null context is given; every layout branch of getView inflates through
	 * it.
	 */
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference. Both moveSelfToFront and the group badge taps change
	 * this same list, so the caller sees the changes.
	 */
	private List<Player> players;
	/**
	 * Selects the getView branch, 1 to 4; any other value makes getView return the recycled view
	 * unchanged.
	 */
	private int viewType;
	private Context context;
	private ImageLoader imageLoader;

	/**
	 * Used only by type 3 rows: 0 shows the monthly score, 1 shows the distance in metres.
	 */
	private int rankType;
	/**
	 * Compared with Player.name to find the current player's own row in types 1 and 4.
	 */
	private String userName;
	private PlayerClickListener playerClickListener;
	private TankService tankService;

	/**
	 * The four background arrays below are parallel and indexed by groupIndex modulo their length:
	 * index 0 is group A (yellow), index 1 is group B (blue).
	 */
	private int[] groupBackgrounds = new int[] { R.drawable.button_group_a,
			R.drawable.button_group_b };

	private int[] cellBackgrounds = new int[] { R.drawable.user_cell_yellow,
			R.drawable.user_cell_blue };

	private int[] selfCellBackgrounds = new int[] {
			R.drawable.user_cell_self_yellow, R.drawable.user_cell_self_blue };

	private int[] selfButtonBackgrounds = new int[] {
			R.drawable.user_cell_self_yellowbtn,
			R.drawable.user_cell_self_bluebtn };

	/**
	 * Maps groupIndex 0 and 1 to the group codes 1 and 2 stored in Player.group; code 0 means no
	 * group.
	 */
	private int[] groupCodes = new int[] { 1, 2 };

	/**
	 * Only set by the five-argument constructor. In type 1 it turns on the clickable group badge
	 * and the list callback when the first row is bound.
	 */
	private boolean pkingMode;

	/**
	 * The image loader comes from the NetworkManager singleton and fetches avatars that are not
	 * built in.
	 */
	public PlayerListAdapter(Context context, int viewType) {
		this.context = context;
		this.viewType = viewType;
		if (null != context) {
			inflater = LayoutInflater.from(context);
		}
		imageLoader = NetworkManager.getInstance(context).getImageLoader();

	}

	public PlayerListAdapter(Context context, int viewType, String userName) {
		this(context, viewType);
		this.userName = userName;
	}

	public PlayerListAdapter(Context context, int viewType, int rankType) {
		this(context, viewType);
		this.rankType = rankType;
	}

	/**
	 * Chains to the userName constructor, so a pking adapter also knows the current player's name.
	 */
	public PlayerListAdapter(Context context, int viewType, String userName,
			boolean pkingMode, Handler handler) {
		this(context, viewType, userName);
		this.pkingMode = pkingMode;
	}

	public void setPlayerClickListener(PlayerClickListener listener) {
		this.playerClickListener = listener;
	}

	@Override
	public int getCount() {
		// Reports zero rows until setPlayers has supplied a list.
		return null != players ? players.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != players ? players.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow a player when moveSelfToFront reorders
		// the list.
		return position;
	}

	/**
	 * Decodes the small placeholder avatar on every call only to read its pixel size, which then
	 * sizes both the avatar views and the remote image requests.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Built-in avatar names. A pic found here maps to the drawable at the same index in
		// smallPicIds, an empty pic uses smallPicIds[0], and any other value is fetched as a URL.
		final List<String> list = Arrays.asList(GameResources.picNames);
		//将小头像解码成为Bitmap对象
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mypic_small1);
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		switch (viewType) {
		case 1:
			Logger.logInfo("players.size+++" + players.size() + " players+++"
					+ players + "++++position+++" + position);
			Logger.logInfo("" + TankApplication.getInstance().gameGroup);
			Logger.logInfo(TankApplication.getInstance().getPlayersJson());

			// Reuses the recycled row when one is given. Every visual state set below must
			// therefore be set in all branches, or the recycled row keeps its old value.
			if (null == convertView) {
				view = inflater.inflate(R.layout.item_pking_rank, parent, false);
			} else {
				view = convertView;
			}
			TextView pking_name = ViewUtils.findView(view,
					R.id.item_pking_name);
			ImageView pking_head_imag = ViewUtils.findView(view,
					R.id.item_pking_mypic_head_imag);
			FrameLayout pking_server = ViewUtils.findView(view,
					R.id.item_pking_server);
			ImageView pking_border_imag = ViewUtils.findView(view,
					R.id.item_pking_mypic_border_imag);
			ImageView pking_mChenge = ViewUtils.findView(view,
					R.id.pksetting_waiting_player);
			TankTextView tv_pking_waiting = ViewUtils.findView(view,
					R.id.pksetting_waiting_text);
			LinearLayout pksetting_myinfo_con = ViewUtils
					.findView(view, R.id.pksetting_myinfo_con);
			final TankButton pksetting_user_skillbtn = ViewUtils
					.findView(view, R.id.pksetting_user_skillbtn);

			ImageView item_pking_imagbg = ViewUtils.findView(view,
					R.id.item_pking_imagbg);
			final ImageView item_pking_group_category = ViewUtils
					.findView(view, R.id.item_pking_group_category);

			final TankTextView pksetting_user_tanklevel_curr = ViewUtils
					.findView(view, R.id.pksetting_user_tanklevel_curr);
			final TankTextView pksetting_user_tankexper_curr = ViewUtils
					.findView(view, R.id.pksetting_user_tankexper_curr);
			final TankTextView pksetting_user_tankexper_next = ViewUtils
					.findView(view, R.id.pksetting_user_tankexper_next);
			final ImageView pksetting_user_tanklevel_prog = ViewUtils
					.findView(view, R.id.pksetting_user_tanklevel_prog);
			final LinearLayout pksetting_user_tankexper_con = ViewUtils
					.findView(view, R.id.pksetting_user_tankexper_con);
			final TankTextView pksetting_user_tankexper_full = ViewUtils
					.findView(view, R.id.pksetting_user_tankexper_full);
			TankTextView tankHostName = ViewUtils.findView(view,
					R.id.item_pking_host);
			final LinearLayout item_pking_container=ViewUtils.findView(view, R.id.item_pking_container);

			TextView item_pking_level_name = ViewUtils.findView(view,
					R.id.item_pking_level_name);
			TextView item_pking_level_list = ViewUtils.findView(view,
					R.id.item_pking_level_list);
			ImageView pking_level_pic = ViewUtils.findView(view,
					R.id.item_pking_mypic_level_pic);
			ImageView item_pking_car = ViewUtils.findView(view,
					R.id.item_pking_car);

			 // A tankType of 0 leaves the tank icon as it is. Otherwise it is a 1-based index:
			 // tankType 3 shows smallTankIcons[2]. The skill button's intent also reads this
			 // value.
			 int tankType=players.get(position).tankType;
			final int isReady = players.get(position).gameStatus;
			final String pic = players.get(position).pic;
			final int group = players.get(position).group;
			final int groupIndex = players.get(position).groupIndex;
			 
			item_pking_level_name
					.setText(players.get(position).levelCall);
			item_pking_level_list
					.setText(players.get(position).levelList);
			pking_level_pic
					.setImageResource(players.get(position).levelPic);

			pking_name.setText(players.get(position).name);

			// When the app language is German, the host label is shrunk to 8sp, converted to
			// pixels because the size unit passed is PX.
			if (LocaleUtil.getAppLanguage(context)
					.equals(Locale.GERMANY.toString())) {
				tankHostName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.spToPx(context, 8.0F));
			}

			// gameStatus 1 means ready and hides the waiting marker. Other players who are not
			// ready show it; on the current player's own row the marker's visibility is left
			// unchanged.
			if (isReady == 1) {
				pking_mChenge.setVisibility(View.GONE);
				tv_pking_waiting.setVisibility(View.GONE);
			}
			else {
				if(!players.get(position).name.equals(userName)){
					pking_mChenge.setVisibility(View.VISIBLE);
					tv_pking_waiting.setVisibility(View.VISIBLE);
				}
				
			}
			if (tankType != 0) {
				item_pking_car.setImageResource(GameResources.smallTankIcons[tankType-1]);
			}
			
			// isServer 1 shows the server badge. INVISIBLE, not GONE, keeps the badge's space so
			// the row layout does not shift.
			if(1 == players.get(position).isServer){
				pking_server.setVisibility(View.VISIBLE);
			}else{
				pking_server.setVisibility(View.INVISIBLE);
			}

			if (list.contains(pic)) {
				pking_head_imag
						.setImageResource(GameResources.smallPicIds[list
								.indexOf(pic)]);
			} else {
				if (!pic.equals("")) {
					ViewGroup.LayoutParams layoutParams = pking_head_imag
							.getLayoutParams();
					// Sizes the view as a square with the placeholder's width before the remote
					// image arrives.
					layoutParams.width = bmWidth;
					layoutParams.height = bmWidth;

					pking_head_imag.setLayoutParams(layoutParams);
					// Volley's listener shows the placeholder while the image loads and on error.
					// The width and height passed cap the decoded bitmap size.
					imageLoader.get(ImageUrlUtil.resolveImageUrl(pic),
							ImageLoader
									.getImageListener(pking_head_imag,
											R.drawable.mypic_small1,
											R.drawable.mypic_small1), bmWidth,
							bmHeight);
				} else {
					pking_head_imag.setImageResource(GameResources.smallPicIds[0]);
				}
			}
			// Only the current player's row gets level progress and is pinned to the top of its
			// parent. Other rows clear that rule (a rule value of 0 removes it) and take a 5dp top
			// margin, which resets rows that were recycled from the player's own row.
			if(players.get(position).name.equals(userName)){
				
				updateLevelProgress(pksetting_user_tanklevel_curr,pksetting_user_tanklevel_prog,pksetting_user_tankexper_con,pksetting_user_tankexper_full,pksetting_user_tankexper_curr,pksetting_user_tankexper_next);
				RelativeLayout.LayoutParams layout=(android.widget.RelativeLayout.LayoutParams) item_pking_container.getLayoutParams();
				layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout.topMargin=0;
				item_pking_container.setLayoutParams(layout);

				
			}else{
				Logger.logInfo("居中显示");
				RelativeLayout.LayoutParams layout=(android.widget.RelativeLayout.LayoutParams) item_pking_container.getLayoutParams();
				layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				layout.topMargin=DimenUtil.dpToPx(context, 5.0F);
				item_pking_container.setLayoutParams(layout);
			}

			

			
			if (pkingMode) {
				// In two-group mode the badge and cell colour come from groupIndex modulo 2; for
				// example, groupIndex 3 gives index 1, the group B badge and a blue cell.
				if (TankApplication.getInstance().gameGroup == GameGroup.GAME_GROUP_TWO) {
					final ImageView groupCategory = item_pking_group_category;
					final ImageView cellBackground = item_pking_imagbg;
					groupCategory.setVisibility(View.VISIBLE);
					groupCategory.setImageResource(groupBackgrounds[groupIndex
							% groupBackgrounds.length]);
					cellBackground.setImageResource(cellBackgrounds[groupIndex
							% groupBackgrounds.length]);

					// Tapping the badge moves this player to the other group, updates the row's
					// visuals at once and reports the changed list.
					groupCategory.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Reads groupIndex from the player at tap time rather than the value
							// captured at bind time, so repeated taps alternate: 0 becomes 1
							// (group code 2), then 1 becomes 0 (group code 1).
							int index = (players.get(position).groupIndex + 1)
									% groupBackgrounds.length;
							groupCategory
									.setImageResource(groupBackgrounds[index]);
							cellBackground
									.setImageResource(cellBackgrounds[index]);
							// The model is updated in place, so the list sent to the listener
							// already holds the new group code and groupIndex.
							players.get(position).group = groupCodes[index];
							if (players.get(position).name.equals(userName)) {
								cellBackground
										.setImageResource(selfCellBackgrounds[index]);
								pksetting_user_skillbtn
										.setBackgroundResource(selfButtonBackgrounds[index]);
							}
							players.get(position).groupIndex = index;

							Bundle bundle = new Bundle();
							// The cast requires the list passed to setPlayers to be an ArrayList
							// of Parcelable players.
							bundle.putParcelableArrayList("players",
									(ArrayList<? extends Parcelable>) players);
							playerClickListener.onClick(bundle);
						}
					});
				} else {
					// Outside two-group mode, binding the row also clears the player's group code
					// in the model.
					players.get(position).group = 0;
					item_pking_group_category.setVisibility(View.GONE);
					item_pking_imagbg.setImageResource(R.drawable.user_cell_blue);
				}

				// The player's own row gets the server border and the info panel with the skill
				// button. Its cell and button colours follow groupIndex in two-group mode and are
				// blue otherwise.
				if (players.get(position).name
						.equals(userName)) {
					pking_border_imag
							.setImageResource(R.drawable.mypic_small_border_server);
					pksetting_myinfo_con.setVisibility(View.VISIBLE);
					if (TankApplication.getInstance().gameGroup == GameGroup.GAME_GROUP_TWO) {
						item_pking_imagbg
								.setImageResource(selfCellBackgrounds[groupIndex
										% selfCellBackgrounds.length]);
						pksetting_user_skillbtn
								.setBackgroundResource(selfButtonBackgrounds[groupIndex
										% selfButtonBackgrounds.length]);
					} else {
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_self_blue);
						pksetting_user_skillbtn
								.setBackgroundResource(R.drawable.user_cell_self_bluebtn);
					}
				} else {
					pking_border_imag
							.setImageResource(R.drawable.mypic_small_border);
					pksetting_myinfo_con.setVisibility(View.GONE);

				}

				// 第一项时通知当前玩家列表
				if ((players.size() != 1) && (0 == position)) {
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("players",
							(ArrayList<? extends Parcelable>) players);
					playerClickListener.onClick(bundle);
				}

			} else {
				// Without pking mode, the group is only shown, read from the group code captured
				// at bind time, and no tap handler is attached to the badge.
				pksetting_myinfo_con.setVisibility(View.GONE);

				if (TankApplication.getInstance().gameGroup == GameGroup.GAME_GROUP_TWO) {
					// Code 0 hides the badge with a blue cell, code 1 shows badge A with a yellow
					// cell, code 2 shows badge B with a blue cell. Any other code leaves the
					// recycled row's badge as it was.
					if (group == 0) {
						item_pking_group_category.setVisibility(View.GONE);
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_blue);
					} else if (group == 1) {
						item_pking_group_category.setVisibility(View.VISIBLE);
						item_pking_group_category
								.setImageResource(R.drawable.button_group_a);
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_yellow);
					} else if (group == 2) {
						item_pking_group_category.setVisibility(View.VISIBLE);
						item_pking_group_category
								.setImageResource(R.drawable.button_group_b);
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_blue);
					}

				} else {
					item_pking_group_category.setVisibility(View.GONE);
					item_pking_imagbg.setImageResource(R.drawable.user_cell_blue);
					if (players.get(position).name
							.equals(userName)) {
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_self_blue);
						pksetting_user_skillbtn
								.setBackgroundResource(R.drawable.user_cell_self_bluebtn);
					}
				}
				
				// This block runs after the group block, so for the player's own row its self
				// backgrounds replace the cell chosen above: yellow for group 1, blue for anything
				// else.
				if (players.get(position).name
						.equals(userName)) {
					pking_border_imag
							.setImageResource(R.drawable.mypic_small_border_server);
					pksetting_myinfo_con.setVisibility(View.VISIBLE);

					if (group == 1) {
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_self_yellow);
						pksetting_user_skillbtn
								.setBackgroundResource(R.drawable.user_cell_self_yellowbtn);
					} else {
						item_pking_imagbg
								.setImageResource(R.drawable.user_cell_self_blue);
						pksetting_user_skillbtn
								.setBackgroundResource(R.drawable.user_cell_self_bluebtn);
					}

				} else {
					pking_border_imag
							.setImageResource(R.drawable.mypic_small_border);
				}
			}
		
		// Attached on every type-1 row. A tap marks the tank service ready, then opens
		// SkillShowActivity with the row's tankType as a string and isPking set to true. The
		// context must be an Activity for the transition call.
		pksetting_user_skillbtn.setOnClickListener(new SingleClickListener() {
			@Override
			protected void onSingleClick(View v) {
				tankService.setReady(true);
				
				Intent intent=new Intent(context, SkillShowActivity.class);
				intent.putExtra("tankType", String.valueOf(tankType));
				intent.putExtra("isPking", true);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				
				}
			});
			
			break;
		// Short rank row: positions 0, 1 and 2 get the top-one, top-two and top-three medal
		// images; the rest hide the medal.
		case 2:
			if (null == convertView) {
				view = inflater.inflate(R.layout.item_rank_list_close, parent,
						false);
			} else {
				view = convertView;
			}
			ImageView rank_list_close_imaghead = ViewUtils
					.findView(view, R.id.rank_list_close_imaghead);
			ImageView rank_list_close_list = ViewUtils.findView(
					view, R.id.rank_list_close_list);
			if (position == 0) {
				rank_list_close_list.setVisibility(View.VISIBLE);
				rank_list_close_list.setImageResource(R.drawable.main_top1);
			} else if (position == 1) {
				rank_list_close_list.setVisibility(View.VISIBLE);
				rank_list_close_list.setImageResource(R.drawable.main_top2);
			} else if (position == 2) {
				rank_list_close_list.setVisibility(View.VISIBLE);
				rank_list_close_list.setImageResource(R.drawable.main_top3);
			} else {
				rank_list_close_list.setVisibility(View.GONE);
			}
			// Resolves the avatar the same way as type 1, except that the view height comes from
			// the placeholder's height instead of its width.
			final String imagName = players.get(position).pic;
			if (list.contains(imagName)) {
				rank_list_close_imaghead
						.setImageResource(GameResources.smallPicIds[list
								.indexOf(imagName)]);
			} else {
				if (!imagName.equals("")) {
					ViewGroup.LayoutParams layoutParams = rank_list_close_imaghead
							.getLayoutParams();
					layoutParams.width = bmWidth;
					layoutParams.height = bmHeight;
					rank_list_close_imaghead.setLayoutParams(layoutParams);
					imageLoader.get(ImageUrlUtil.resolveImageUrl(imagName),
							ImageLoader
									.getImageListener(rank_list_close_imaghead,
											R.drawable.mypic_small1,
											R.drawable.mypic_small1), bmWidth,
							bmHeight);
				} else {
					rank_list_close_imaghead
							.setImageResource(GameResources.smallPicIds[0]);
				}
			}
			break;
		case 3:
			if (null == convertView) {
				view = inflater.inflate(R.layout.item_rank_list_open, parent,
						false);
			} else {
				view = convertView;
			}
			ImageView rank_list_pic = ViewUtils.findView(view,
					R.id.rank_list_pic);
			ImageView rank_list_distance_decade = ViewUtils
					.findView(view, R.id.rank_list_distance_decade);
			ImageView rank_list_distance_unit = ViewUtils
					.findView(view, R.id.rank_list_distance_unit);
			ImageView rank_list_level_pic = ViewUtils.findView(view,
					R.id.rank_list_level_pic);
			ImageView rank_bg = ViewUtils.findView(view, R.id.rank_bg);

			TankTextView rank_list_name = ViewUtils.findView(view,
					R.id.rank_list_name);
			TankTextView rank_list_level_name = ViewUtils
					.findView(view, R.id.rank_list_level_name);
			TankTextView rank_list_showscore = ViewUtils.findView(
					view, R.id.rank_list_showscore);
			TankTextView rank_list_type = ViewUtils.findView(view,
					R.id.rank_list_type);
			// rankType picks both the column label and the value: 0 gives scorePerMon, 1 gives the
			// distance with an "m" suffix.
			if (rankType == 0) {
				rank_list_type.setText(context.getResources().getString(
						R.string.RankList_againstTheIntegral));
				rank_list_showscore.setText(players.get(position).scorePerMon);
			} else if (rankType == 1) {
				rank_list_type.setText(context.getResources().getString(
						R.string.RankList_mileage));
				rank_list_showscore.setText(players.get(position).distance + "m");
			}
			rank_list_name.setText(players.get(position).name);
			rank_list_level_name.setText(players.get(position).levelCall);
			rank_list_level_pic.setImageResource(players.get(position).levelPic);
			// The rank shown is position + 1, drawn with digit images. Positions 0 to 8 use one
			// digit (position 4 shows 5). Later positions split the rank into tens and units:
			// position 14 gives rank 15, tens digit 1 and units digit 5.
			if (position < 9) {
				rank_list_distance_unit.setVisibility(View.GONE);
				rank_list_distance_decade
						.setImageResource(GameResources.rankDigitIds[position + 1]);
			}

			else {
				rank_list_distance_unit.setVisibility(View.VISIBLE);
				int temp = position + 1;
				int temp1 = temp / 10;
				int temp2 = temp % 10;
				rank_list_distance_unit.setImageResource(GameResources.rankDigitIds[temp2]);
				rank_list_distance_decade
						.setImageResource(GameResources.rankDigitIds[temp1]);
			}
			// The first three rows get the highlighted background.
			if (position < 3) {

				rank_bg.setImageResource(R.drawable.top_rank_list_good);
			} else {
				rank_bg.setImageResource(R.drawable.top_rank_list_general);
			}

			final String imagName1 = players.get(position).pic;
			if (list.contains(imagName1)) {
				rank_list_pic
						.setImageResource(GameResources.smallPicIds[list
								.indexOf(imagName1)]);
			} else {
				if (!imagName1.equals("")) {

					ViewGroup.LayoutParams layoutParams = rank_list_pic
							.getLayoutParams();
					// The view is 20 pixels smaller than the placeholder in each direction, while
					// the image request still asks for the full placeholder size.
					layoutParams.width = bmWidth - 20;
					layoutParams.height = bmHeight - 20;
					rank_list_pic.setLayoutParams(layoutParams);
					imageLoader.get(ImageUrlUtil.resolveImageUrl(imagName1),
							ImageLoader.getImageListener(rank_list_pic,
									R.drawable.mypic_small1,
									R.drawable.mypic_small1), bmWidth, bmHeight);

				} else {
					rank_list_pic.setImageResource(GameResources.smallPicIds[0]);
				}
			}
			break;
		case 4:

			if (null == convertView) {
				view = inflater.inflate(R.layout.item_play_die, parent, false);
			} else {
				view = convertView;
			}
			// End-of-game result row: rank, group badge, avatar and either kill and death counts
			// or the flag score.
			Logger.logInfo("players.size()-->" + players.size()+ players.get(position));
			ImageView include_small_head = ViewUtils.findView(view,
					R.id.include_small_head);
			TankTextView playdie_rank = ViewUtils.findView(view,
					R.id.playdie_rank);
			TextView rank_killCount = ViewUtils.findView(view,
					R.id.rank_killcount);
			TextView rank_beKillCount = ViewUtils.findView(view,
					R.id.rank_bekillcount);
			ImageView include_small_border = ViewUtils.findView(
					view, R.id.include_small_border);


			
			
			ImageView imgGroup = ViewUtils.findView(view,
					R.id.play_group);
			LinearLayout linearBg = ViewUtils.findView(view,
					R.id.play_die_rank_bg);
			TankTextView tv_game_killed = ViewUtils.findView(view,
					R.id.tv_game_killed);
			TankTextView tv_game_bekilled = ViewUtils.findView(view,
					R.id.tv_game_bekilled);
			
			// For example, with winGroup 2 after game over, players in group 2 show 1 and everyone
			// else, including group 0, shows 2.
			final int winner = players.get(position).winGroup;
			// With a winning group set once the game over is handled, every member of that group ranks 1
			// and all others rank 2. Otherwise rank follows list order.
			if (TankApplication.getInstance().gameOverHandled && (winner !=0)){//有赢家分组时按分组显示排名

				if (players.get(position).group == winner) {//玩家在赢家分组，则排名为1
					playdie_rank.setText("1");
				}else{
					playdie_rank.setText("2");
				}
			} else {
				playdie_rank.setText((position + 1) + "");
			}
			TextView rank_name = ViewUtils.findView(view, R.id.rank_name);
			int player_group = players.get(position).group;
			// Group 1 gets badge A and the group background; group 2 gets badge B and the general
			// background; group 0 hides the badge.
			if (TankApplication.getInstance().gameGroup == GameGroup.GAME_GROUP_TWO) {
				if (player_group == 1) {
					imgGroup.setVisibility(View.VISIBLE);
					imgGroup.setImageResource(R.drawable.button_group_a);
					linearBg.setBackgroundResource(R.drawable.game_group_bg);
				} else {
					if (players.get(position).group == 2) {
						imgGroup.setVisibility(View.VISIBLE);
						imgGroup.setImageResource(R.drawable.button_group_b);
						linearBg.setBackgroundResource(R.drawable.game_general_bg);
					} else if (players.get(position).group == 0) {
						imgGroup.setVisibility(View.GONE);
						linearBg.setBackgroundResource(R.drawable.game_general_bg);

					}
				}
			} else {
				imgGroup.setVisibility(View.GONE);
				linearBg.setBackgroundResource(R.drawable.game_general_bg);
			}

			// The current player's avatar gets the highlighted border.
			if (players.get(position).name.equals(userName)) {
				Logger.logInfo("userName:" + userName);
				include_small_border
						.setImageResource(R.drawable.mypic_small_border_server);
			} else {
				include_small_border
						.setImageResource(R.drawable.mypic_small_border);
			}

			rank_name.setText(players.get(position).name);
			final String imag = players.get(position).pic;
			if (list.contains(imag)) {
				include_small_head
						.setImageResource(GameResources.smallPicIds[list
								.indexOf(imag)]);
			} else {
				if (!imag.equals("")) {
					ViewGroup.LayoutParams layoutParams = include_small_head
							.getLayoutParams();
					layoutParams.width = bmWidth;
					layoutParams.height = bmWidth;
					include_small_head.setLayoutParams(layoutParams);
					imageLoader.get(ImageUrlUtil.resolveImageUrl(imag),
							ImageLoader.getImageListener(include_small_head,
									R.drawable.mypic_small1,
									R.drawable.mypic_small1), bmWidth, bmHeight);
				} else {
					include_small_head
							.setImageResource(GameResources.smallPicIds[0]);
				}
			}
			// An application rank value of 2 shows the flag score under the flag-score label and
			// hides the death-count column. Any other value shows kills and deaths.
			if (TankApplication.getInstance().rank == 2) {
				Logger.logInfo("user:" + String.valueOf(players.get(position)));
				tv_game_killed.setText(R.string.Play_duoQi_Score);
				rank_killCount.setText(String.valueOf(players.get(position).flagScore));
				rank_beKillCount.setVisibility(View.GONE);
				tv_game_bekilled.setVisibility(View.GONE);

			} else {
				Logger.logInfo("生存模式");
				rank_killCount.setText(String.valueOf(players.get(position).killCount));
				rank_beKillCount.setText(String.valueOf(players.get(position).deathCount));
			}
			break;
		default:
			// An unknown view type returns the recycled view as it is, which is null when nothing
			// was recycled.
			view = convertView;
			break;
		}
		return view;
	}

	/**
	 * Reassigns the groups of all players, then redraws. With no groups, every player gets index 0
	 * and code 0. Otherwise players alternate by list position: i=0 gives index 0 and code 1, i=1
	 * gives index 1 and code 2, i=2 gives index 0 and code 1 again.
	 */
	public void resetGroups() {
		if (players == null) {
			return;
		}
		for (int i = 0; i < players.size(); i++) {
			if (TankApplication.getInstance().gameGroup == GameGroup.GAME_GROUP_NONE) {
				players.get(i).groupIndex = 0;
				players.get(i).group = 0;
			} else {
				players.get(i).groupIndex = i % 2;
				players.get(i).group = players.get(i).groupIndex + 1;
			}
		}
		Logger.logInfo("分组状态切换的时候分组还原");
		Logger.logInfo(players.toString());
		notifyDataSetChanged();
	}

	/**
	 * Expects a non-null list. For type 1 the list is reordered in place before the redraw, so row
	 * 0 is the current player.
	 */
	public void setPlayers(List<Player> players) {
		this.players = players;
		Logger.logInfo("user:" + players.toString());
		if (this.viewType == 1) {
			moveSelfToFront(players);
		}
		notifyDataSetChanged();
	}

	/**
	 * Matches by the name of the application's own Player, not by the userName field. If no name
	 * matches, selfIndex stays 0 and the list keeps its order. The remove and add calls need a
	 * modifiable list.
	 */
	private void moveSelfToFront(List<Player> currPlayers) {

		if (currPlayers.size() == 0) {
			return;
		}

		int selfIndex = 0;
		for (int i = 0; i < currPlayers.size(); i++) {
			if (currPlayers.get(i).name.equals(TankApplication
					.getInstance().getPlayer().name)) {
				selfIndex = i;
				break;
			}
		}

		Player self = currPlayers.remove(selfIndex);
		currPlayers.add(0, self);
	}

	/**
	 * Receives a Bundle holding the full player list under the key "players".
	 */
	public interface PlayerClickListener {
		public void onClick(Bundle bundle);
	}

	/**
	 * The service whose setReady(true) is called when a skill button is tapped.
	 */
	public void setTankService(TankService tankService) {
		this.tankService = tankService;
	}
	
	/**
	 * Fills the level label, the experience bar and the experience text from the stored score.
	 * expTableJson is read so that entry level-1 is where the current level starts and entry level
	 * is where the next level starts.
	 */
	private void updateLevelProgress(TankTextView pksetting_user_tanklevel_curr,ImageView pksetting_user_tanklevel_prog,View pksetting_user_tankexper_con,TankTextView pksetting_user_tankexper_full,TankTextView pksetting_user_tankexper_curr, TankTextView pksetting_user_tankexper_next) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.myinfo_level_progress_middle);
		int bmWidth = bitmap.getWidth();
		int bmHeight = bitmap.getHeight();
		String tankScore = TankApplication.getInstance().
				getSecondaryConfig().getScore();
		int currTankLevel = TankStats.getTankLevelByScore(tankScore);
		Logger.logInfo("currTankLevel+++" + currTankLevel + "tankScore+++" + tankScore);

		pksetting_user_tanklevel_curr.setText("Lv." + currTankLevel + "");
		try {
			JSONArray expTableArray = new JSONArray(GameData.expTableJson);

			if (currTankLevel < expTableArray.length()) {
				String currExp = expTableArray.getString(currTankLevel - 1);
				String nextExp = expTableArray.getString(currTankLevel);
				// The share of the current level's range already earned. For example, currExp 100,
				// nextExp 300 and score 200 give 0.5, so the bar is half the image width.
				float process = (float) (Integer.parseInt(tankScore) - Integer
						.parseInt(currExp))
						/ (Integer.parseInt(nextExp) - Integer.parseInt(currExp));
				int width = (int) (bmWidth * process);
				
				// A zero width is not passed on, because Bitmap scaling rejects widths that are
				// not positive; the bar is hidden instead.
				if (width != 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, width, bmHeight, true);
					pksetting_user_tanklevel_prog.setVisibility(View.VISIBLE);
					pksetting_user_tanklevel_prog.setImageBitmap(bitmap);
				} else {
					pksetting_user_tanklevel_prog.setVisibility(View.INVISIBLE);
				}

				pksetting_user_tankexper_con.setVisibility(View.VISIBLE);
				pksetting_user_tankexper_full.setVisibility(View.GONE);

				pksetting_user_tankexper_curr.setText(tankScore);
				pksetting_user_tankexper_next.setText("/" + nextExp);
			} else { // 等级已经满
				pksetting_user_tanklevel_prog.setVisibility(View.VISIBLE);
				pksetting_user_tankexper_con.setVisibility(View.GONE);
				pksetting_user_tankexper_full.setVisibility(View.VISIBLE);
				
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}

	}
}
