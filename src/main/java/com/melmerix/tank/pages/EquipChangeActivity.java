/*
 * Shows one tank's equipment tree for one of three categories as a 3-by-5 grid of slot views
 * joined by connector lines, under a row of three category tabs that also carry progress bars.
 * onCreate reads the tank and category from the intent, and initViews measures sizes, builds the
 * grid, then fills bars, tabs and slots in an order where later steps read fields set by earlier
 * ones. Slot states come from JSON layout, mask and config strings in GameData plus ownership bit
 * strings from TankStats. Touching a tab switches equipType and redraws; touching a slot opens
 * EquipmentShowDialog, whose close callback refreshes bars, slots, overlay and currency. An
 * overlay image slides to a width set by the lit-slot count.
 */
package com.melmerix.tank.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.GameData;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.EquipmentShowDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 装备界面
 *
 */
public class EquipChangeActivity extends BaseActivity {

	private int screenWidth;
	private int screenHeight;
	private TankTextView titleText;
	private RelativeLayout equipContainer;
	private LinearLayout propertyLayout;
	/**
	 * Measured size of the property panel; its width is subtracted from the screen width when
	 * slotGap is computed and added into the overlay width.
	 */
	private int propertyWidth;
	private int propertyHeight;
	/**
	 * Current category: 0 attack, 1 defense, 2 speed, matching the tab order in
	 * GameResources.selectPlayIncludeIds and used as the index into every per-category JSON array.
	 */
	private int equipType;
	private RelativeLayout topBar;
	/**
	 * Pixel gap between adjacent slots, horizontally and vertically; it is also the length of
	 * every connector line.
	 */
	private int slotGap;
	/**
	 * Set by refreshPropertyBars; updateTabHighlight iterates it, so it must be filled before any
	 * selectTab call.
	 */
	private List<Integer> tabIds;

	private TankTextView goldText;
	private TankTextView coinText;
	private CustomToast loadingProgress; // 加载进度
	private LoadingToastDialog waitingDialog;
	private ImageView wifiIcon;
	private CustomImageView backButton;
	private Animation equipAnimation;
	private String currentSelection;
	/**
	 * Tank type from the intent, counted from 1; parseEquipValue subtracts one to index the mask
	 * JSON.
	 */
	private int tankType;
	/**
	 * Indexed [row][column], 3 rows by 5 columns, created once in createEquipSlots and reused;
	 * later refreshes only change visibility, images, animations and listeners.
	 */
	private View[][] equipSlots;
	/**
	 * Pixel size of the equip_bg_lock bitmap, used as the slot size for grid spacing, connector
	 * placement and overlay width.
	 */
	private int lockImageHeight;
	private int lockImageWidth;
	private ImageView mengbanOverlay;
	/**
	 * Overlay width after the last animated update; the next slide starts from it, and it returns
	 * to 0 when no slot is lit.
	 */
	private float lastMengbanWidth = 0f;
	/**
	 * Every line added by drawConnectors is kept here so refreshEquipSlots can remove the whole
	 * set before drawing the next one; otherwise lines of the previous category would remain on
	 * screen.
	 */
	private List<ImageView> connectorLines = new ArrayList<ImageView>(); // 连接线
	/**
	 * Touches on the tab whose id equals this are swallowed, so re-choosing the current tab does
	 * not redraw anything.
	 */
	private int selectedTabId;

	/**
	 * Set when a slot touch opens the equipment dialog and cleared in its close callback; while
	 * set, slot touches are ignored so only one dialog opens at a time.
	 */
	private boolean dialogShowing;
	
	/**
	 * Shared by the three category tabs; the branches differ only in the equipType they set. A
	 * press dims the tab background to 0.1 alpha, a release restores it and switches only if the
	 * release point is still inside the background, so dragging off cancels. Returning true keeps
	 * the gesture's later events coming here through ACTION_UP.
	 */
	private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView itemBg = (ImageView) v.findViewById(R.id.property_item_bg);
			if (v.getId() == R.id.select_play_include_attack) {
				// 点击主动技能
				if (selectedTabId == v.getId()) {
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					itemBg.setAlpha(0.1f);
					break;
				case MotionEvent.ACTION_UP:
					itemBg.setAlpha(1f);
					if(isTouchInside(itemBg,event.getRawX(), event.getRawY())){
						if(soundPool != null){
							soundPool.play("ui_click.mp3");
						}
						// Order matters: slots are hidden first, equipType is set before
						// updateMengban and selectTab read it, and selectTab's refreshEquipSlots
						// then makes only the new category's slots visible again.
						hideAllSlots();
						//刷新装备界面
						invalidateView(equipContainer);
						equipType = 0;
						updateMengban();
						selectTab(findViewById(R.id.select_play_include_attack));
						selectedTabId = v.getId();
						refreshTabs(equipType);
					}
					break;
				}
			} else if (v.getId() == R.id.select_play_include_defense) {
				// 点击防御技能
				if (selectedTabId == v.getId()) {
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					itemBg.setAlpha(0.1f);
					break;
				case MotionEvent.ACTION_UP:
					itemBg.setAlpha(1f);
					if(isTouchInside(itemBg,event.getRawX(), event.getRawY())){
						if(soundPool != null){
							soundPool.play("ui_click.mp3");
						}
						hideAllSlots();
						//刷新装备界面
						invalidateView(equipContainer);
						
						equipType = 1;
						updateMengban();
						selectTab(findViewById(R.id.select_play_include_defense));
						selectedTabId = v.getId();
						refreshTabs(equipType);
					}
					break;
				}
			}else if (v.getId() == R.id.select_play_include_speed) {
				// 点击灵动技能
				if (selectedTabId == v.getId()) {
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					itemBg.setAlpha(0.1f);
					break;
				case MotionEvent.ACTION_UP:
					itemBg.setAlpha(1f);
					if(isTouchInside(itemBg,event.getRawX(), event.getRawY())){
						if(soundPool != null){
							soundPool.play("ui_click.mp3");
						}
						hideAllSlots();
						//刷新装备界面
						invalidateView(equipContainer);
						equipType = 2;
						updateMengban();
						selectTab(findViewById(R.id.select_play_include_speed));
						selectedTabId = v.getId();
						refreshTabs(equipType);
					}
					break;
				}
			}
			return true;
		}
	};
	/**
	 * One remembered background width per tab, all 0 at start; refreshTabs skips a tab's slide
	 * animation while its entry is still 0.
	 */
	private int[] lastTabWidths = new int[GameResources.selectPlayIncludeIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_equip_change);
		Intent intent = getIntent();
		// Both default to 0 when absent; equipType picks the initially selected tab and category.
		tankType = intent.getIntExtra("tankType", 0);
		equipType = intent.getIntExtra("equipType", 0);
		Logger.logInfo("tankType===" + tankType);
		currentSelection = "0";

		initViews();
	}

	/**
	 * The order below is required: measureSizes supplies sizes for the gap in createEquipSlots;
	 * refreshPropertyBars sets tabIds before refreshEquipView's selectTab highlights tabs; slotGap
	 * and propertyWidth exist before updateMengban sizes the overlay. equipAnimation is loaded at
	 * the end, after the first slot pass, so refreshEquipSlots loads it itself when still null.
	 * The gold and coin labels share the back button's listener, which tells them apart by view
	 * id.
	 */
	private void initViews() {
		loadingProgress = new CustomToast(this);
		waitingDialog = new LoadingToastDialog(this);
		titleText = (TankTextView) findViewById(R.id.common_top_text);
		equipContainer = (RelativeLayout) findViewById(R.id.include_equip_container_right);
		propertyLayout = (LinearLayout) findViewById(R.id.include_equip_change_property);
		topBar = (RelativeLayout) findViewById(R.id.include_equip_change_top);
		backButton = (CustomImageView) findViewById(R.id.top_back);
		wifiIcon = (ImageView) findViewById(R.id.imag_wifi);
		goldText = (TankTextView) findViewById(R.id.textview_gold);
		coinText = (TankTextView) findViewById(R.id.textview_coin);
		mengbanOverlay = (ImageView) findViewById(R.id.equip_mengban);

		// 测量尺寸
		measureSizes();

		// 创建3行5列的装备格子
		createEquipSlots();

		refreshPropertyBars();
		// 技能更新
		refreshTabs(equipType);
		// 最后刷新界面依赖上面的数据
		refreshEquipView();
		
		updateMengban();

		backButton.setOnClickListener(backClickListener);
		goldText.setOnClickListener(backClickListener);
		coinText.setOnClickListener(backClickListener);
		
		// 装备可添加时的闪烁动画
		equipAnimation = AnimationUtils.loadAnimation(this, R.anim.equip_alpha_anim);
	}
	
	
	
	// 创建装备格子
	private void createEquipSlots() {
		// 间隙 5个装备位置，4个间隙，屏幕宽度-5个装备的宽度-属性框的宽度 平分给4个间隙
		slotGap = (screenWidth - lockImageWidth * 5 - propertyWidth) / 4;
		// With a 1280 px screen, 160 px slots and a 360 px panel the gap is (1280 - 800 - 360) / 4
		// = 30 px; integer division drops any remainder.
		Logger.logInfo("interval+++" + slotGap);

		// 加载装备区域的坐标位置
		equipSlots = new View[3][5]; // [行][列]

		// 添加装备;最上面一排
		for (int i = 0; i < 5; i++) {
			// Each slot is a fresh include_equip view with a generated id, placed only by margins
			// inside equipContainer: column i sits at left (slotGap + lockImageWidth) * i, so with
			// 30 px gaps and 160 px slots column 3 starts at 570. Rows 0, 1 and 2 use top margins
			// 0, lockImageHeight + slotGap and twice that.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			View equipPic = LayoutInflater.from(this).inflate(
					R.layout.include_equip, null);
			equipPic.setId(View.generateViewId());
			layoutParams.setMargins((slotGap + lockImageWidth) * i, 0, 0, 0);
			equipContainer.addView(equipPic, layoutParams);

			// 放到二位数组
			equipSlots[0][i] = equipPic;
		}

		// 添加装备;第二排
		for (int i = 0; i < 5; i++) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			View equipPic = LayoutInflater.from(this).inflate(
					R.layout.include_equip, null);
			equipPic.setId(View.generateViewId());
			layoutParams.setMargins((slotGap + lockImageWidth) * i, lockImageHeight
					+ slotGap, 0, 0);
			equipContainer.addView(equipPic, layoutParams);

			// 放到二位数组
			equipSlots[1][i] = equipPic;
		}

		// 添加装备;第三排
		for (int i = 0; i < 5; i++) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			View equipPic = LayoutInflater.from(this).inflate(
					R.layout.include_equip, null);
			equipPic.setId(View.generateViewId());
			layoutParams.setMargins((slotGap + lockImageWidth) * i,
					(lockImageHeight + slotGap) * 2, 0, 0);
			equipContainer.addView(equipPic, layoutParams);

			// 放到二位数组
			equipSlots[2][i] = equipPic;

		}
		Logger.logInfo("equipcon+++" + equipSlots);
	}

	/**
	 * 测量装备格子、属性栏和屏幕的尺寸
	 */
	private void measureSizes() {
		// Slot size is taken from the lock background bitmap's pixel size rather than from an
		// inflated slot, and every layout computation in this class builds on it.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.equip_bg_lock);

		lockImageHeight = bitmap.getHeight();
		lockImageWidth = bitmap.getWidth();
		propertyWidth = ScreenUtil.getViewWidth(propertyLayout);
		propertyHeight = ScreenUtil.getViewHeight(propertyLayout);
		screenWidth = ScreenUtil.getScreenWidth(this);
		screenHeight = ScreenUtil.getScreenHeight(this);
	}
	
	private void invalidateView(View view){
		view.invalidate();
	}

	/**
	 * 解析装备属性信息，并解析出来
	 * @param json
	 * @param position
	 */
	private String parseEquipValue(String json, int position) {

		// json is read as an array with one inner array per tank type; the result is json[tankType
		// - 1][position] as a string, so tankType 2 and position 1 give the second element of the
		// second inner array. Any JSONException, including an index out of range, is printed and
		// null is returned.
		JSONArray jsonArray;
		String value = null;
		try {
			jsonArray = new JSONArray(json);
			Logger.logInfo("jsonArray+++" + jsonArray.toString());
			if (jsonArray != null) {
				JSONArray childArray = jsonArray.getJSONArray(tankType - 1); // -1对应数组的下标
				value = childArray.getString(position);
				return value;
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return value;
	}

	
	// 根据当前装备类型刷新装备格子和连接线
	@SuppressWarnings("unchecked")
	private void refreshEquipSlots() {
		// Rebuilds the grid for equipType: old connectors are removed, then each cell of the
		// category's layout is hidden, shown as owned, shown as addable, or shown locked, gets its
		// connector lines and a touch listener.
		Logger.logInfo("equipType+++" + equipType);

		// 当前坦克该类装备的显示掩码
		String maxStr = parseEquipValue(GameData.tileMaskJson, equipType);

		try {
			// 先清空连接线
			for (ImageView imageView : connectorLines) {
				equipContainer.removeView(imageView);
			}
			connectorLines.clear();
			String equipCons = new JSONArray(GameData.mapTreeJson).getString(equipType);
			JSONArray constantArr = new JSONArray(equipCons);

			String eqmentLble = new JSONArray(GameData.equipmentConfigJson).getString(equipType);
			JSONArray equipArray = new JSONArray(eqmentLble);
			// One '0' or '1' per equipment id, where position id - 1 is '1' when that item is
			// owned; up, down and father ids index it the same way.
			String binaryStr = TankStats.getEquipmentBits(equipType, tankType);
			
			Logger.logInfo("MaxStr+++" + maxStr + "binaryStr+++" + binaryStr + "---" + tankType);

			// 二维布局
			for (int i = 0; i < constantArr.length(); i++) {
				String ArrString = constantArr.getString(i);
				JSONArray rowArray = new JSONArray(ArrString);
				for (int j = 0; j < rowArray.length(); j++) {
					String jsonString = rowArray.getString(j);
					JSONObject jsonObject = new JSONObject(jsonString);
					// The layout's outer array is read as columns and each inner array as rows, so
					// entry j of column i lands in equipSlots[j][i].
					View equip = equipSlots[j][i];
					// An empty object marks a cell with no equipment; it is hidden and skipped, so
					// it gets no lines and no new listener.
					if (jsonObject.toString().equals("{}")) {
						equip.clearAnimation();
						equip.setVisibility(View.INVISIBLE);
						continue;
					}
					String id = jsonObject.getString("id");
					// Ids count from 1: id "4" reads character 3 of both the mask and the
					// ownership bits, and entry 3 of the category's config array.
					int slotIndex = Integer.parseInt(id) - 1;

					char maxChar = maxStr.charAt(slotIndex);// 最大值掩码值
					char binaryChar = binaryStr.charAt(slotIndex);// 状态值

					String up = jsonObject.getString("up");
					String down = jsonObject.getString("down");
					String father = jsonObject.getString("father");
					// A '0' in the tank's mask hides the slot; such slots get no lines and no new
					// listener in this pass.
					if (maxChar == '0') {
						// 不显示
						equip.clearAnimation();
						equip.setVisibility(View.INVISIBLE);
					}else {
						// 显示
						equip.setVisibility(View.VISIBLE);
						// Only element 5, the image base name, is used here; the whole array goes
						// to the dialog on touch. getString throws if the array has fewer than
						// seven elements, which ends the pass in the catch below.
						final JSONArray equipInfo = equipArray.getJSONArray(slotIndex);
						String equipArr = equipInfo.getString(0);
						String equipName = equipInfo.getString(1);
						String shortDiscription = equipInfo.getString(2);
						String longDiscription = equipInfo.getString(3);
						String longDiscription2 = equipInfo.getString(4);
						String imgRes = equipInfo.getString(5);
						String weight = equipInfo.getString(6);
						
						ImageView equipImageView = (ImageView) equip.findViewById(R.id.equip_pic);
						ImageView equipMengban = (ImageView) equip.findViewById(R.id.equip_status);
						ImageView equipBg = (ImageView) equip.findViewById(R.id.equip_bg);
						
						// The image name built with true is set first; every state branch below
						// sets the image again, with false for owned or addable slots and true for
						// locked ones.
						equipImageView.setImageResource(ResourceUtils
								.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,true),
										"drawable"));

						// 放入线
						drawConnectors(jsonObject, equip, binaryStr);

						// Final so the touch listener below can capture it: 2 for owned, 1 for
						// addable (equip_add with blinking), 0 for locked; the value is handed to
						// EquipmentShowDialog.
						final int state;
						if(binaryChar == '1'){
							equipMengban.setVisibility(View.GONE);
							equipImageView.setImageResource(ResourceUtils
									.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,false),
											"drawable"));
							equipBg.setImageResource(R.drawable.equip_bg_has);
							equip.clearAnimation();
							state = 2;
						}// 没有装备
						else{
							// For an unowned slot, each neighbour id that is present is looked up
							// in the ownership bits.
							boolean upOwned = false;
							boolean downOwned = false;
							boolean parentOwned = false;
							boolean isComplete = false;
							
							if(!up.equals("") && binaryStr.charAt(Integer.parseInt(up)-1) == '1'){
								//有up
								upOwned = true;
							}
							if(!down.equals("") && binaryStr.charAt(Integer.parseInt(down)-1) == '1'){
								//有down
								downOwned = true;
							}
							if(!father.equals("") && binaryStr.charAt(Integer.parseInt(father)-1) == '1'){
								//有father
								parentOwned = true;
							}
							
							// Each comparison holds when a neighbour is either absent or owned, so
							// isComplete means every listed neighbour is owned. Example: up "3"
							// owned, down empty, father "5" unowned gives true, true, false, so
							// the slot stays locked.
							if(((!up.equals("")) == upOwned) && ((!down.equals("")) == downOwned) && ((!father.equals("")) == parentOwned)){
								//有可能存在添加的情况
								isComplete = true;
							}
							
							if(isComplete){
								//可以添加
								String maxCount = TankStats.getEquipmentSlots(equipType,String.valueOf(tankType)).split(",")[2];
								
								// A slot with no neighbours: the one at column 0, row 1 is always
								// addable; in a later column it is addable only when the third
								// field of TankStats.getEquipmentSlots, the count updateMengban
								// also reads, equals its column index, so with a count of 2 only
								// column 2 offers it. Column 0 rows 0 and 2 stay locked.
								if(up.equals("") && down.equals("") && father.equals("")){
									//单独的，三个都没有数据
									if(i == 0 && j == 1){
										equip = equipSlots[j][i];
										
										equipImageView = (ImageView) equip.findViewById(R.id.equip_pic);
										equipMengban = (ImageView) equip.findViewById(R.id.equip_status);
										equipBg = (ImageView) equip.findViewById(R.id.equip_bg);
										
										equipMengban.setVisibility(View.VISIBLE);
										equipMengban.setImageResource(R.drawable.equip_add);
										equipBg.setImageResource(R.drawable.equip_bg_unlock);
										
										equipImageView.setImageResource(ResourceUtils
												.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,false),
														"drawable"));
										// On the first pass from initViews the animation is not
										// loaded yet, so it is loaded here on demand; one
										// Animation instance is shared by every blinking slot.
										if(equipAnimation == null){
											equipAnimation = AnimationUtils.loadAnimation(EquipChangeActivity.this, R.anim.equip_alpha_anim);
										}
										equip.startAnimation(equipAnimation);
										state = 1;
									}else{
										//非添加装备位置的侧面
										if(i > 0){
											if(Integer.parseInt(maxCount) == i){
												Logger.logInfo("可以添加装备");
												equipMengban.setVisibility(View.VISIBLE);
												equipMengban.setImageResource(R.drawable.equip_add);
												equipBg.setImageResource(R.drawable.equip_bg_unlock);
												
												equipImageView.setImageResource(ResourceUtils
														.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,false),
																"drawable"));
												if(equipAnimation == null){
													equipAnimation = AnimationUtils.loadAnimation(EquipChangeActivity.this, R.anim.equip_alpha_anim);
												}
												equip.startAnimation(equipAnimation);
												state = 1;
											}else{
												Logger.logInfo("无法添加装备");
												equipMengban.setVisibility(View.VISIBLE);
												equipMengban.setImageResource(R.drawable.equip_lock);
												equipImageView.setImageResource(ResourceUtils
														.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,true),
																"drawable"));
												equipBg.setImageResource(R.drawable.equip_bg_lock);
												equip.clearAnimation();
												state = 0;
											}
										}else{
											Logger.logInfo("无法添加装备");
											equipMengban.setVisibility(View.VISIBLE);
											equipMengban.setImageResource(R.drawable.equip_lock);
											equipImageView.setImageResource(ResourceUtils
													.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,true),
															"drawable"));
											equipBg.setImageResource(R.drawable.equip_bg_lock);
											equip.clearAnimation();
											state = 0;
										}
									}
								}else{
									//有up，down，father数据
									Logger.logInfo("可以添加装备");
									// Any slot with at least one neighbour, all of them owned, can
									// be added.
									equipMengban.setVisibility(View.VISIBLE);
									equipMengban.setImageResource(R.drawable.equip_add);
									equipBg.setImageResource(R.drawable.equip_bg_unlock);
									
									equipImageView.setImageResource(ResourceUtils
											.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,false),
													"drawable"));
									if(equipAnimation == null){
										equipAnimation = AnimationUtils.loadAnimation(EquipChangeActivity.this, R.anim.equip_alpha_anim);
									}
									equip.startAnimation(equipAnimation);
									state = 1;
								}
							}else{
								//不存在添加装备的情况
								Logger.logInfo("无法添加装备");
								equipMengban.setVisibility(View.VISIBLE);
								equipMengban.setImageResource(R.drawable.equip_lock);
								equipImageView.setImageResource(ResourceUtils
										.getResourceId(EquipChangeActivity.this, BitmapUtil.buildEquipImageName(imgRes,true),
												"drawable"));
								equipBg.setImageResource(R.drawable.equip_bg_lock);
								equip.clearAnimation();
								state = 0;
							}
			
						}
					
					// Only ACTION_DOWN acts: it plays the click, sets dialogShowing and opens the
					// dialog with this slot's state and config. On close the bars, slots, overlay
					// and currency are refreshed, which attaches fresh listeners carrying updated
					// states, and the flag is cleared. onBuyError shows the login timeout popup.
					equip.setOnTouchListener(new View.OnTouchListener() {
								@SuppressWarnings({ "deprecation", "unchecked" })
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									final int action = event.getAction();
									if(dialogShowing){
										return true;
									}
									switch (action) {
									case MotionEvent.ACTION_DOWN:
										if (soundPool != null) {
											soundPool.play("ui_click.mp3");
										}
										dialogShowing = true;
										new EquipmentShowDialog(context,tankType,equipType,state,equipInfo,
												networkConnected,soundPool, new EquipmentShowDialog.EquipmentDialogListener() {
													
													@Override
													public void onDialogClosed() {
														if(soundPool != null){
															soundPool.play("menuhide.mp3");
														}
														refreshPropertyBars();
														refreshEquipSlots();
														updateMengban();
														//顺便更新一下头部金币的数值
														refreshGoldAndCoin();
														dialogShowing = false;
													}
													
													@Override
													public void onBuyError() {
														showLoginTimeout();
													}
												});

										
										break;
									case MotionEvent.ACTION_UP:

										break;
									default:
										break;
									}
									return false;
									
								}
							});
					}
				}
			}
		
		} catch (JSONException e) {
			// A malformed layout or config string stops the pass here, so cells not yet reached
			// keep whatever hideAllSlots or the previous pass left.
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 逻辑运算的出画哪几根线
	 * 
	 * @param jsonObject
	 * @param equip
	 * @param binaryStr
	 * @throws JSONException
	 */
	private void drawConnectors(JSONObject jsonObject, View equip, String binaryStr)
			throws JSONException {
		// Adds up to three connector lines for one visible slot, placed from its margins. A line
		// is yellow only when both this slot and the neighbour it leads to are owned, otherwise
		// border-coloured; each line goes into connectorLines for later removal.
		String equipIndex = jsonObject.getString("id");
		String up = jsonObject.getString("up");
		String down = jsonObject.getString("down");
		String father = jsonObject.getString("father");

		// Line positions come from the slot margins set in createEquipSlots, so they follow the
		// same grid.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) equip.getLayoutParams();
		int left = layoutParams.leftMargin;
		int top = layoutParams.topMargin;
		char binaryChar = binaryStr.charAt(Integer.parseInt(equipIndex) - 1);

		if (!up.equals("")) {
			ImageView line = new ImageView(this);
			char UpBinChar = binaryStr.charAt(Integer.parseInt(up) - 1);
			if (binaryChar == '1' && UpBinChar == '1') {
				line.setBackgroundColor(getResources().getColor(R.color.common_color_yellow));
			} else {
				line.setBackgroundColor(getResources().getColor(R.color.border_clolor));
			}
			// The up line is 10 px wide and one gap tall, at the slot's horizontal middle in the
			// gap above it: a 160 px slot at left 190 and top 210 with a 30 px gap puts it at
			// (270, 180).
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, slotGap);
			params.setMargins(left + lockImageWidth / 2, top - slotGap, 0, 0);
			equipContainer.addView(line, params);
			connectorLines.add(line);
		}
		if (!down.equals("")) {
			ImageView line = new ImageView(this);
			char DbinChar = binaryStr.charAt(Integer.parseInt(down) - 1);
			if (binaryChar == '1' && DbinChar == '1') {
				line.setBackgroundColor(getResources().getColor(R.color.common_color_yellow));
			} else {
				line.setBackgroundColor(getResources().getColor(R.color.border_clolor));
			}
			// The down line fills the gap below the slot, starting at the slot's bottom edge.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, slotGap);
			params.setMargins(left + lockImageWidth / 2, lockImageHeight
					+ top, 0, 0);
			equipContainer.addView(line, params);
			connectorLines.add(line);
		}
		if (!father.equals("")) {
			ImageView line = new ImageView(this);
			char FbinChar = binaryStr.charAt(Integer.parseInt(father) - 1);
			if (binaryChar == '1' && FbinChar == '1') {
				line.setBackgroundColor(getResources().getColor(R.color.common_color_yellow));
			} else {
				line.setBackgroundColor(getResources().getColor(R.color.border_clolor));
			}
			// The father line is horizontal, one gap wide and 10 px tall, filling the gap to the
			// slot's left at its vertical middle, toward the previous column.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(slotGap, 10);
			params.setMargins(left - slotGap, top + lockImageHeight / 2, 0, 0);
			equipContainer.addView(line, params);
			connectorLines.add(line);
		}
	}

	/**
	 * Gold and coin come from the application object; only gold is passed through
	 * TankStats.formatGold.
	 */
	private void refreshGoldAndCoin() {
		String gold = application.getUserGold();
		String coin = application.getUserCoin();
		goldText.setText(TankStats.formatGold(gold));
		coinText.setText(coin);
	}

	/**
	 * Runs once from initViews: refreshes currency, highlights and fills the initial tab's
	 * category via selectTab, then forces every slot picture to the lock bitmap's pixel size so
	 * all pictures share one size whatever their drawable.
	 */
	private void refreshEquipView() {
		refreshGoldAndCoin();
		View tab = findViewById(GameResources.selectPlayIncludeIds[equipType]);
		Logger.logInfo("equipType+++" + equipType);

		// 隐藏掉所有的装备
		hideAllSlots();
		// 点击
		selectTab(tab);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.equip_bg_lock);
		int lockImageWidth2 = bitmap.getWidth();
		int lockImageHeight2 = bitmap.getHeight();
		for (int i = 0; i < equipSlots.length; i++) {
			for (int j = 0; j < equipSlots[i].length; j++) {
				ImageView equipImageView = (ImageView) equipSlots[i][j]
						.findViewById(R.id.equip_pic);
				// Width and height set next replace the WRAP_CONTENT given to the constructor.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.width = lockImageWidth2;
				params.height = lockImageHeight2;
				equipImageView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Fills the three tab bars with label, current and max text and progress cells, and attaches
	 * tabTouchListener. It also sets tabIds, which selectTab needs, so it must run before the
	 * first selectTab.
	 */
	private void refreshPropertyBars() {
		String bars = TankStats.getTankStats(String.valueOf(tankType),this);
		tabIds = Arrays.asList(GameResources.selectPlayIncludeIds);

		titleText.setText(getResources().getString(
				R.string.UserHome_aModified));
		for (int i = 0; i < 3; i++) {
			RelativeLayout bar = (RelativeLayout) findViewById(GameResources.selectPlayIncludeIds[i]);
			TankTextView propertyType = ((TankTextView) bar
					.findViewById(R.id.property_type));
			TankTextView propertyNumCurrent = ((TankTextView) bar
					.findViewById(R.id.property_current));
			TankTextView propertyNumMax = ((TankTextView) bar
					.findViewById(R.id.property_max));
			propertyType.setText(getString(GameResources.attributeLabels[i]));
			// All five cells are hidden first so cells beyond a smaller new maximum do not linger
			// from an earlier call.
			for (int j = 0; j < 5; j++) {
				ImageView progress = (ImageView) bar
						.findViewById(GameResources.propertyProgressIds[j]); // 状态格子
				progress.setVisibility(View.GONE);
			}
			// 解析类型前命名对应的 总最大属性格子
			String equipmentNum = TankStats.getEquipmentSlots(i,String.valueOf(tankType));
			Logger.logInfo("nums+++" + equipmentNum);
			// Fields 0 and 1 are the cells to fill and to show: "2,4,..." shows four outlined
			// cells and fills the first two.
			String current = equipmentNum.split(",")[0];
			String max = equipmentNum.split(",")[1];
			int currentInt = Integer.parseInt(current); // 现在
			int maxInt = Integer.parseInt(max); // 最高
			for (int j = 0; j < maxInt; j++) {
				ImageView progress = (ImageView) bar
						.findViewById(GameResources.propertyProgressIds[j]); // 状态格子
				progress.setImageResource(R.drawable.rectangle_progress_out);
				progress.setVisibility(View.VISIBLE);
				if (j < currentInt) {
					// 代表点亮
					progress.setImageResource(R.drawable.rectangle_progress_in);
				}
			}

			// bars holds six comma-separated values, current and max for attack, defense and speed
			// in that order; the switch picks the pair for this tab.
			String attackCurrent = bars.split(",")[0];
			String attackMax = bars.split(",")[1];

			String defenseCurrent = bars.split(",")[2];
			String defenseMax = bars.split(",")[3];

			String speedCurrent = bars.split(",")[4];
			String speedMax = bars.split(",")[5];
			switch (i) {
			case 0:
				propertyNumCurrent.setText(attackCurrent);
				propertyNumMax.setText("/" + attackMax);
				break;
			case 1:
				propertyNumCurrent.setText(defenseCurrent);
				propertyNumMax.setText("/" + defenseMax);
				break;
			case 2:
				propertyNumCurrent.setText(speedCurrent);
				propertyNumMax.setText("/" + speedMax);
				break;
			}
			bar.setOnTouchListener(tabTouchListener);
		}
	}

	/**
	 * Gives the chosen tab the focus background and a 400 ms fade-in of its icon, and hides the
	 * other icons. Each tab's count text then slides in from an offset based on how much its
	 * background width changed since the last call.
	 */
	private void refreshTabs(int equipType) {
		for (int index = 0; index < GameResources.selectPlayIncludeIds.length; index++) {
			RelativeLayout tab = (RelativeLayout) findViewById(GameResources.selectPlayIncludeIds[index]);
			ImageView tabIcon = (ImageView) tab.findViewById(R.id.property_logo);
			ImageView tabBg = (ImageView) tab.findViewById(R.id.property_item_bg);
			LinearLayout tabText = (LinearLayout) tab.findViewById(R.id.property_count);

			// 清除容器动画效果
			tabText.clearAnimation();

			if (index == equipType) {
				// 清除图标的动画效果
				tabIcon.clearAnimation();

				tabIcon.setImageResource(GameResources.skillIcons[index]); // 大图标id
				tabIcon.setVisibility(View.VISIBLE); // 显示图标
				tabBg.setImageResource(R.drawable.select_play_skill_container_focus);
				// 创建透明度变化的动画，从完全透明到不透明
				AlphaAnimation alphaAnim = new AlphaAnimation(0F, 1F);
				alphaAnim.setDuration(400);
				// 开始动画
				tabIcon.startAnimation(alphaAnim);
			} else {
				tabBg.setImageResource(R.drawable.select_play_skill_container_unfocus12);
				tabIcon.setVisibility(View.GONE); // 隐藏显示图标
			}

			// 创建移动动画effect
			// 根据上次记录的宽度计算起始偏移
			float fromXValue = (tabBg.getWidth() - lastTabWidths[index])
					* 1.0f / tabBg.getWidth();
			// The offset is a fraction of the text's own width: a background that grew from 200 to
			// 300 px gives (300 - 200) / 300, about 0.33, so the text starts a third of its width
			// to the right and settles over 300 ms. Before layout the widths are 0, hence the
			// guard below.
			Logger.logInfo("fromX=" + fromXValue);
			TranslateAnimation translateAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, fromXValue,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			translateAnim.setDuration(300);
			translateAnim.setInterpolator(new DecelerateInterpolator());
			// 开始动画
			// 初始化时宽度是0，不需要动画效果，因此初始化时0不开启动画
			if (lastTabWidths[index] != 0) {
				tabText.startAnimation(translateAnim);
			}
			// 记录当前背景的宽度
			lastTabWidths[index] = tabBg.getWidth();
		}
	}

	/**
	 * Stops each slot's blink and hides it; selectTab's refreshEquipSlots makes the current
	 * category's slots visible again.
	 */
	private void hideAllSlots() {
		for (int i = 0; i < equipSlots.length; i++) {
			for (int j = 0; j < equipSlots[i].length; j++) {
				View equip = equipSlots[i][j];
				equip.clearAnimation();
				equip.setVisibility(View.INVISIBLE);
			}
		}
	}

	// 点击tab触发事件
	private void selectTab(View tab) {
		// 点击顶部技能按钮
		updateTabHighlight(tab);

		// 刷新装备格子
		refreshEquipSlots();
	}

	// 更新技能图标透明度
	private void updateTabHighlight(View focusTab) {
		// The unboxed id is compared with the tab's id: the chosen tab becomes fully opaque and
		// the others half transparent.
		for (Integer id : tabIds) {
			if (id == focusTab.getId()) {
				findViewById(id).setAlpha(1F);
			}else {
				findViewById(id).setAlpha(0.5F);
			}
		}
	}

	/**
	 * Shown when the dialog reports a purchase error: cancels the loading toast and opens a popup
	 * whose exit dismisses the waiting dialog and logs out through BaseActivity.
	 */
	private void showLoginTimeout() {
		if (loadingProgress != null) {
			loadingProgress.cancel();
		}
		new BluePopWindow(this.context, getResources().getString(
				R.string.Encode_loginTimeOut), getResources().getString(
				R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {
			@Override
			public void onExit() {
				if (waitingDialog != null && waitingDialog.isShowing()) {
					waitingDialog.dismiss();
				}
				EquipChangeActivity.super.logout();
			}

		});
	}

	// 根据已点亮的装备个数显示蒙版
	private void updateMengban() {
		// Field 1 of the category's slot counts is taken as the total and field 2 as the lit
		// count; together they pick hidden, partial or full-screen width.
		String nums = TankStats.getEquipmentSlots(equipType,String.valueOf(tankType));
		String maxStr = nums.split(",")[1];
		String currentStr = nums.split(",")[2]; // 这个值就是点亮的装备个数
		int maxInt = Integer.parseInt(maxStr);
		int currentInt = Integer.parseInt(currentStr);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mengbanOverlay.getLayoutParams();

		mengbanOverlay.clearAnimation(); // 清空之前的动画效果

		if (currentInt > 0 && currentInt < maxInt) {
			// 蒙版部分显示
			layoutParams.width = propertyWidth + lockImageWidth
					* currentInt + (2 * currentInt - 1) * slotGap / 2;
			// The partial width above covers the panel, the lit slot columns, the gaps between
			// them and half the next gap: a 360 px panel, 160 px slots, 30 px gaps and 2 lit give
			// 360 + 320 + 3 * 30 / 2 = 725. Height is the full screen.
			layoutParams.height = screenHeight;
			mengbanOverlay.setLayoutParams(layoutParams);
			mengbanOverlay.setVisibility(View.VISIBLE);
			Logger.logInfo("show mengban" + layoutParams.width);
		} else if (currentInt == 0) {
			// 如果 currentInt 等于 0，表示蒙版完全隐藏
			mengbanOverlay.setVisibility(View.GONE);
			lastMengbanWidth = 0f;
		} else if (currentInt == maxInt) {
			// 如果 currentInt 等于 maxInt，表示蒙版完全显示
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			mengbanOverlay.setLayoutParams(layoutParams);
			mengbanOverlay.setVisibility(View.VISIBLE);
			Logger.logInfo("show mengban" + layoutParams.width);
		}

		// The slide starts at (lastWidth - newWidth) / newWidth of the overlay's own width,
		// limited to -0.5: growing from 725 to 915 px gives about -0.21, while from 0 it would be
		// -1 and is clamped. A shrinking overlay gives a positive start with no limit.
		if (currentInt != 0) {
			// 从上次的宽度平移到当前宽度，最多偏移一半
			float fromXValue = (lastMengbanWidth - layoutParams.width)
					* 1.0f / layoutParams.width;
			if (fromXValue < -0.5f) {
				fromXValue = -0.5f;
			}
			TranslateAnimation translateAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, fromXValue,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			Logger.logInfo("show mengban" + mengbanOverlay.getWidth());
			translateAnim.setDuration(800);
			translateAnim.setInterpolator(new DecelerateInterpolator());
			// 开始动画
			mengbanOverlay.startAnimation(translateAnim);
			// This is recorded only while some slots are lit; the currentInt == 0 branch above
			// resets it to 0, so the next showing starts from the clamp.
			lastMengbanWidth = layoutParams.width;
		}
	}

	/**
	 * The wifi icon turns green or red from networkConnected before the icon and wifiName are
	 * passed to WifiStatePopup.showWifiState.
	 */
	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		Logger.logInfo("netWorkState:" + networkConnected);
		if (networkConnected) {
			wifiIcon.setImageResource(R.drawable.wifi_green);
		} else {
			wifiIcon.setImageResource(R.drawable.wifi_red);
		}
		WifiStatePopup.showWifiState(this, wifiIcon, wifiName);
	}

	@Override
	protected void onResume() {
		// Currency is refreshed on every resume so values changed while another activity, such as
		// the shop opened from the currency labels, was in front are shown on return.
		super.onResume();
		refreshGoldAndCoin();
		AnalyticsTracker.trackEventWithValue(context, "page", "equipment");
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	protected void initSoundPool() {
		// Preloads five sounds by name once the base pool exists; playback elsewhere refers to
		// them by the same names.
		super.initSoundPool();
		if (soundPool != null) {
			String[] soundNames = new String[] { "menuhide.mp3",
					"ui_skill_buy.mp3", "sfx_fire_unuse.mp3", "ui_click.mp3",
					"ui_conform.mp3" };
			soundPool.load(soundNames);
		}
	}

	@Override
	public void onBackPressed() {
		// The fade pair replaces the default exit transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_alpha_inter,
				R.anim.activity_alpha_out);
	}
	
	// 顶部返回和货币按钮的点击监听
	SingleClickListener backClickListener = new SingleClickListener() {
		// One listener for the back button and both currency labels, told apart by view id. Back
		// hands the top bar to AnimationHelper.animateOutAndFinish; gold opens ShopActivity with
		// type 1 and coin with type 0, each with the fade transition.
		@Override
		protected void onSingleClick(View v) {
			switch (v.getId()) {
			case R.id.top_back:
				if (soundPool != null) {
					soundPool.play("ui_back.mp3");
				}
				AnimationHelper.animateOutAndFinish(EquipChangeActivity.this, topBar);
				break;
			case R.id.textview_gold:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				Intent goldShop = new Intent(EquipChangeActivity.this, ShopActivity.class);
				goldShop.putExtra("type", 1);
				startActivity(goldShop);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
				break;
			case R.id.textview_coin:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				Intent coinShop = new Intent(EquipChangeActivity.this, ShopActivity.class);
				coinShop.putExtra("type", 0);
				startActivity(coinShop);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
				break;
			}
		}
	};
	
	// 检测触摸点是否在指定View区域内
	private boolean isTouchInside(View view, float x, float y) {
		// Compares raw screen coordinates with the view's on-screen rectangle, edges inclusive: a
		// view at (100, 50) measuring 200 by 80 accepts x from 100 to 300 and y from 50 to 130.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float left = location[0];
		float top = location[1];

		float right = left + view.getMeasuredWidth();
		float bottom = top + view.getMeasuredHeight();

		Logger.logInfo("l:" + left + "R:" + right + "t:" + top
				+ "b:" + bottom + "x:" + x + "y:" + y);

		return y >= top && y <= bottom && x >= left && x <= right;
	}	
	
}
