/*
 * Builds the page that binds a newly scanned tank to the user's account. onCreate decodes the hex
 * "tankRollCode" extra and takes its first byte as the 1-based tank type, which picks a row of the
 * embedded config and the entries of the GameResources arrays. It then fills the page with the
 * tank's name, level bar and attribute bars. Confirming sends the edited name through ApiClient.
 * On a successful reply the activity stores the returned user and tank info, then chains handler
 * messages 38 and 39: a reward dialog, then finish with bindResult 1.
 */
package com.melmerix.tank.pages;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.GameData;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.net.GuideListener;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.GuideHelper;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  添加新车页面
 */
public class NewCarActivity extends BaseActivity {
	private TankTextView nameText;// 爱车名：
	private TankTextView levelText;// 等级：
	private TankTextView scoreCurrentText;// 战车当前经验
	private TankTextView scoreFullText;// 满级名字
	private TankTextView descText;// 战车描述
	private LinearLayout skillBar;// 技能
	private LinearLayout scoreBar;// 经验条
	private TankTextView scoreNext;// 下级经验
	private ImageView progressImage;// 等级条
	private ImageView headImage;// 头像
	private TankTextView tankTypeText;// 爱车类型
	private ImageView carImage;
	private TankTextView fightPowerText;// 战斗力：
	/**
	 * Decimal string of the first roll-code byte, for example "3". Callers subtract 1 from it to
	 * index the config array and the GameResources arrays.
	 */
	private String tankType;// 战车类型
	private String tankName;// 战车名字
	/**
	 * Score string parsed by showLevelProgress; loadTankConfig sets it before that method runs.
	 */
	private String tankScore;// 经验
	private EditText nameInput;
	/**
	 * Set false while the bind request is pending so onKeyDown swallows Back; reply and error
	 * paths set it true again.
	 */
	private boolean backEnabled = true;

	/**
	 * The raw roll code. Only byte 0 is read here, but the whole code is hex-encoded again when
	 * the bound tank is registered in setSecondaryConfig.
	 */
	private byte[] rollCode = null;

	private CustomToast toast;// 错误提示
	private CustomImageView changeNameButton;// 修改爱车名字
	private LoadingToastDialog messageDialog;
	private GuideHelper guideManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_new_car);
		Logger.logInfo("onCreate");
		// The extra must be present and decode to at least one byte, because rollCode[0] is read
		// on the next line.
		rollCode = HexUtil.fromHex(getIntent().getStringExtra("tankRollCode"));
		tankType = String.valueOf(rollCode[0]);
		Logger.logInfo("tankType+++" + tankType);
		initViews();
		// Posting delays the guide check by 300 ms, so it runs after onCreate has returned and
		// initViews has filled the views.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuideIfDue();
			}
		}, 300);
	}

	private void showGuideIfDue() {
		guideManager = new GuideHelper(this);

		// The guide appears only when GuideHelper reports that guide 1 is due. Both skip and start
		// just dismiss it.
		if (guideManager.shouldShow(1)) {
			int guideResId = R.layout.guide_base;
			guideManager.show(guideResId, soundPool, 1, null, new GuideListener() {

				@Override
				public void onSkip() {
					guideManager.dismiss();
				}

				@Override
				public void onStartGame() {
					guideManager.dismiss();

					Logger.logInfo(AccountStore.getPlain("user_guide"));
				}
			});
		}
	}

	private void initViews() {
		toast = new CustomToast(this);
		messageDialog = new LoadingToastDialog(this);

		nameInput = (EditText) findViewById(R.id.addnewcar_input);
		carImage = (ImageView) findViewById(R.id.tank_info_car);
		changeNameButton = (CustomImageView) findViewById(R.id.tank_info_changename);
		nameText = (TankTextView) findViewById(R.id.tank_info_name);
		progressImage = (ImageView) findViewById(R.id.tank_info_imag_prog);
		levelText = (TankTextView) findViewById(R.id.tank_info_level);
		scoreFullText = (TankTextView) findViewById(R.id.tank_info_score_full);
		scoreCurrentText = (TankTextView) findViewById(R.id.tank_info_score_curr);
		scoreNext = (TankTextView) findViewById(R.id.tank_info_score_next);
		scoreBar = (LinearLayout) findViewById(R.id.tank_info_score_con);
		descText = (TankTextView) findViewById(R.id.myteam_tank_desc);
		skillBar = (LinearLayout) findViewById(R.id.myteam_tank_skill_con);
		headImage = (ImageView) findViewById(R.id.tank_info_headimag);
		tankTypeText = (TankTextView) findViewById(R.id.tank_info_tanktype);
		fightPowerText = (TankTextView) findViewById(R.id.tank_info_fight_power);
		LinearLayout pageContainer = (LinearLayout) findViewById(R.id.page_top_container);
		CustomImageView backButton = (CustomImageView) findViewById(R.id.top_back);
		TankTextView titleView = (TankTextView) findViewById(R.id.common_top_text);
		TankButton confirmButton = (TankButton) findViewById(R.id.addnewcar_confirm);
		// The common top bar, rename button and skill bar are hidden, so this page shows only the
		// bind-specific input, confirm and back controls.
		pageContainer.setVisibility(View.GONE);
		changeNameButton.setVisibility(View.GONE);
		descText.setVisibility(View.VISIBLE);
		skillBar.setVisibility(View.GONE);
		// The type is 1-based, so type 3 selects homeCarIcons[2]. Types 1 to 6 map to array slots
		// 0 to 5.
		carImage.setImageResource(GameResources.homeCarIcons[Integer.parseInt(tankType) - 1]);
		titleView.setText(this.getResources().getString(R.string.AddNewCar_theBindingOfNewZEGA));
		confirmButton.setOnClickListener(clickListener);
		nameInput.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		loadTankConfig();
	}

	private void loadTankConfig() {
		try {
			// Six rows of per-type stats. The lookup below goes by array position, not by the
			// "index" field, so the rows must stay in type order.
			JSONArray jsonArray = new JSONArray("[{\"index\":\"1\",\"name\":\"Leo\",\"pic\":\"red\",\"desc\":"
					+ "\"PercentView_universal\",\"fightPower\":\"44150\",\"descTank\":\"TankConfig_universalDesc\","
					+ "\"attack\":\"220\",\"defense\":\"10\",\"speed\":\"650\","
					+ "\"allCdTime\":\"1\",\"attackMax\":\"340\",\"defenseMax\":\"170\",\"speedMax\":\"800\"},"

					+ "{\"index\":\"2\",\"name\":\"Gondar\",\"pic\":\"blue\",\"desc\":"
					+ "\"PercentView_attacking\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_attackingDesc\","
					+ "\"attack\":\"250\",\"defense\":\"0\",\"speed\":\"600\","
					+ "\"allCdTime\":\"1.1\",\"attackMax\":\"400\",\"defenseMax\":\"150\",\"speedMax\":\"750\"},"

					+ "{\"index\":\"3\",\"name\":\"Razor\",\"pic\":\"green\",\"desc\":"
					+ "\"PercentView_speedType\",\"fightPower\":\"45150\",\"descTank\":\"TankConfig_speedTypeDesc\","
					+ "\"attack\":\"200\",\"defense\":\"0\",\"speed\":\"700\","
					+ "\"allCdTime\":\"0.9\",\"attackMax\":\"300\",\"defenseMax\":\"150\",\"speedMax\":\"900\"},"

					+ "{\"index\":\"4\",\"name\":\"Puck\",\"pic\":\"grey\",\"desc\":"
					+ "\"PercentView_defensive\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
					+ "\"attack\":\"200\",\"defense\":\"50\",\"speed\":\"600\","
					+ "\"allCdTime\":\"1.1\",\"attackMax\":\"300\",\"defenseMax\":\"250\",\"speedMax\":\"750\"},"

					+ "{\"index\":\"5\",\"name\":\"CHI\",\"pic\":\"chi\",\"desc\":"
					+ "\"PercentView_strategy\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
					+ "\"attack\":\"220\",\"defense\":\"80\",\"speed\":\"660\","
					+ "\"allCdTime\":\"1.1\",\"attackMax\":\"350\",\"defenseMax\":\"250\",\"speedMax\":\"850\"},"

					+ "{\"index\":\"6\",\"name\":\"LEE\",\"pic\":\"lee\",\"desc\":"
					+ "\"PercentView_power\",\"fightPower\":\"42650\",\"descTank\":\"TankConfig_defensiveDesc\","
					+ "\"attack\":\"280\",\"defense\":\"30\",\"speed\":\"630\","
					+ "\"allCdTime\":\"1.1\",\"attackMax\":\"400\",\"defenseMax\":\"200\",\"speedMax\":\"800\"}]");

			JSONObject temp = jsonArray.getJSONObject(Integer.parseInt(tankType) - 1);
			Logger.logInfo(temp.toString());
			// "descTank" holds a string-resource name, resolved at runtime; for type 3 it is
			// TankConfig_speedTypeDesc.
			String desc = getString(ResourceUtils.getResourceId(this, temp.getString("descTank"), "string"));
			tankName = temp.getString("name");
			tankName = URLDecoder.decode(tankName, "UTF-8");
			// None of the embedded rows has a "tank_score" key, so the default "0" is used and a
			// new tank starts at zero score.
			tankScore = temp.optString("tank_score", "0");
			descText.setText(desc);
			nameText.setText(tankName);
			// The input is pre-filled with the default name so the user can confirm without
			// typing.
			nameInput.setText(tankName);

			showLevelProgress();
			showTankProperties();
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void showLevelProgress() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.myinfo_level_progress);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// Level comes from the score; the experience table below is then read at level-1 (current
		// threshold) and level (next threshold).
		int currTankLevel = TankStats.getTankLevelByScore(tankScore);
		Logger.logInfo("currTankLevel+++" + currTankLevel + "tankScore+++" + tankScore);
		levelText.setText(String.valueOf(currTankLevel));
		try {
			JSONArray jsonArray = new JSONArray(GameData.expTableJson);
			// The branch runs only if a next threshold exists. At or past the table's last level,
			// the full-level text replaces the score counters.
			if (currTankLevel < jsonArray.length()) {
				String curr = jsonArray.getString(currTankLevel - 1);
				String next = jsonArray.getString(currTankLevel);
				float sc = Integer.parseInt(tankScore) - Integer.parseInt(curr);
				float scnext = Integer.parseInt(next) - Integer.parseInt(curr);
				// Fill width is the fraction of the way from the current threshold to the next
				// one. For example, curr 100, next 300 and score 150 give 50/200, so a 200 px
				// bitmap is drawn 50 px wide.
				int imgWidth = (int) (sc / scnext * bitmapWidth);
				// createScaledBitmap rejects a zero width, so a bar with no progress is hidden
				// instead of scaled.
				if (imgWidth != 0) {
					Bitmap progressBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, bitmapHeight, true);
					progressImage.setVisibility(View.VISIBLE);
					progressImage.setImageBitmap(progressBitmap);
				} else {
					progressImage.setVisibility(View.INVISIBLE);
				}
				scoreBar.setVisibility(View.VISIBLE);
				scoreFullText.setVisibility(View.INVISIBLE);
				scoreCurrentText.setText(tankScore + "/");
				scoreNext.setText(next);
			} else {
				progressImage.setVisibility(View.VISIBLE);
				scoreBar.setVisibility(View.GONE);
				scoreFullText.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void showTankProperties() {
		// 头像
		headImage.setImageResource(GameResources.tankForIcons[Integer.parseInt(tankType) - 1]);
		tankTypeText.setText(getString(GameResources.propertyLabels[Integer.parseInt(tankType) - 1]));
		String propertyString = TankStats.getTankStats(String.valueOf(Integer.parseInt(tankType)), this);
		// The stats string is comma-separated. Fields 0 to 5 are current/max pairs for the three
		// attributes, and field 6 is the value shown as effectiveness.
		String effectiveness = propertyString.split(",")[6];

		fightPowerText.setText(this.getResources().getString(R.string.UserHome_effectiveness) + effectiveness);
		for (int i = 0; i < 3; i++) {
			LinearLayout cur = (LinearLayout) findViewById(GameResources.tankInfoPropertyIds[i]);
			TankTextView type = (TankTextView) cur.findViewById(R.id.tank_info_type);
			TankTextView current = (TankTextView) cur.findViewById(R.id.tank_info_attack_current);
			TankTextView max = (TankTextView) cur.findViewById(R.id.tank_info_attack_max);
			type.setText(getString(GameResources.attributeLabels[i]));
			// Attribute i uses fields 2i and 2i+1; for i=1 those are fields 2 and 3.
			current.setText(propertyString.split(",")[i * 2] + "/");
			max.setText(propertyString.split(",")[(i * 2) + 1]);
			// 显示进度条
			String nums = TankStats.getEquipmentSlots(i, String.valueOf(Integer.parseInt(tankType)));
			Logger.logInfo("nums+++" + nums);
			// Slot string "filled,shown". For "2,4", slots 0 to 3 are visible, 0 and 1 use the
			// "in" drawable, 2 and 3 use "out", and slot 4 is gone.
			String inumString = nums.split(",")[0];
			String onumString = nums.split(",")[1];
			int inum = Integer.parseInt(inumString);
			int onum = Integer.parseInt(onumString);
			for (int progress = 0; progress < 5; progress++) {
				ImageView cimage = (ImageView) cur.findViewById(GameResources.propertyProgressIds[progress]);
				if (progress < onum) {
					cimage.setVisibility(View.VISIBLE);
				} else {
					cimage.setVisibility(View.GONE);
				}
				// Each slot is first reset to the empty drawable, then switched to filled if it is
				// below inum.
				cimage.setImageResource(R.drawable.rectangle_progress_out);
				if (progress < inum)
					cimage.setImageResource(R.drawable.rectangle_progress_in);
			}
		}
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// Menu music starts only once the service is bound; before then tankService may be null.
		if (tankService != null) {
			tankService.playMusic(R.raw.music_menu);
		}
	}

	private void submitName() {
		String newTankName = nameInput.getText().toString().trim();
		if (newTankName == null || newTankName.length() == 0) {
			toast.showError(this.getResources().getString(R.string.PercentView_armorNamecannotBeEmpty));
			return;
		}
		// The limit counts bytes in the platform charset, UTF-8 on Android. Eight three-byte CJK
		// characters (24 bytes) pass, and 25 ASCII letters fail.
		if (newTankName.getBytes().length > 24) {
			toast.showError(this.getResources().getString(
					R.string.EditName_noMoreThanFourWordInChineseAndNoMoreThanTwelveCharacters));
			return;
		}
		// 屏蔽返回键
		backEnabled = false;

		// 显示对话框
		messageDialog.showLoading(getResources().getString(R.string.AddNewCar_theBindingProcess));

		// The name is URL-encoded before being embedded. If encoding throws, the trimmed raw name
		// is sent instead.
		try {
			newTankName = URLEncoder.encode(newTankName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
		String[] config = { "tank_name", newTankName, "status", "1" };
		// tank_config is sent as an escaped JSON string nested inside the outer object, not as a
		// nested object.
		String[] tankInfo = { "tank_type", tankType, "tank_config", JsonArrayUtil.toEscapedJsonObject(config) };
		try {
			Logger.logInfo(JsonArrayUtil.toJsonObject(tankInfo));
			// The reply arrives in responseListener. Until then Back stays blocked and the loading
			// dialog stays up.
			ApiClient.getDefaultInstance().updateTankInfo(JsonArrayUtil.toJsonObject(tankInfo), responseListener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.addnewcar_input:
				nameInput.setCursorVisible(true);
				break;
			case R.id.addnewcar_confirm:
				if (soundPool != null)
					soundPool.play("ui_conform.mp3");
				submitName();
				break;
			case R.id.top_back:
				if (soundPool != null)
					soundPool.play("ui_back.mp3");
				// A reset is sent only when a tank address is recorded. Then the game status is
				// marked as exit before leaving.
				if (application.tankAddress != null && !application.tankAddress.equals("")) {
					tankService.sendReset(application.tankAddress);
					application.gameStatus = GameStatus.GAME_STATUS_EXIT;
				}

				// bindResult 0 marks a cancelled bind; message 39 sets it to 1 on success.
				application.bindResult = 0;
				finish();
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				break;
			default:
				break;
			}
		}
	};

	ResponseCallback responseListener = new ResponseCallback() {
		@Override
		public void onSuccess(String arg0) {
			try {
				Logger.logInfo(arg0);
				// This exact reply string is treated as an expired session and leads to logout, so
				// backEnabled is left false on this path.
				if (arg0.equals("send_data_error")) {
					showLoginTimeout();
				} else {
					backEnabled = true;
					JSONObject jsonObject = new JSONObject(arg0);
					// "code" must be a boolean. A missing or non-boolean value throws and falls to
					// the catch below, which shows a generic failure.
					boolean code = jsonObject.getBoolean("code");
					String data = jsonObject.optString("data");
					String info = jsonObject.optString("info");
					if (code == true) {
						Logger.logInfo("data+++" + data);
						Logger.logInfo("info+++" + info);
						// On success, "data" must be a JSON array string of tank objects, each
						// with a "tank_type" field.
						JSONArray ja = new JSONArray(data);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject temp2 = (JSONObject) ja.get(i);
							String mytankType = temp2.getString("tank_type");
							// The reply lists every tank. Only the entry whose tank_type matches
							// binds here; the whole list is stored as the tank info and "info"
							// (the user's updated account) as the user info.
							if (tankType.equals(mytankType)) {
								Logger.logInfo(temp2.toString());
								AccountStore.saveUserInfo(info);
								application.setSelectedTank(0);
								AccountStore.saveTankInfo(data);
								// 绑定新车
								application.setSecondaryConfig(HexUtil.toHex(rollCode), temp2.toString());
								// 网络返回绑定成功，设置游戏ui提示绑定成功
								messageDialog.showMessageShort(getResources().getString(
										R.string.AddNewCar_activationAndBindTheTankSuccess));
								// After a 1 s delay, message 38 opens the reward dialog through
								// handleMessage.
								BaseActivity.mainHandler.sendEmptyMessageDelayed(38, 1000);
							}
						}
						// This event is recorded whenever code is true, whether or not an entry
						// matched this tank type.
						AnalyticsTracker.trackEventWithValue(context, "tank_add", "tank_rebind");
					} else {
						Logger.logInfo(data);
						// On a false code, the server's "data" text is shown as the message.
						messageDialog.showMessageShort(data);
					}
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				backEnabled = true;
				// An empty code is passed to ErrorMessages, so the user sees its generic text for
				// an unreadable reply.
				messageDialog.showFailure(ErrorMessages.getErrorMessage("", NewCarActivity.this));
			}
		}

		@Override
		public void onError(Object arg0) {
			Logger.logInfo(arg0.toString());
			backEnabled = true;
			// Transport errors re-enable Back and show the text that ErrorMessages derives from
			// the error object.
			messageDialog.showFailure(ErrorMessages.getErrorMessage(arg0, NewCarActivity.this));
		}
	};

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// Message 38 is sent after a successful bind.
		case 38:
			showRewardDialog();
			break;
		// Message 39 is sent 1 s after the reward dialog is confirmed; it reports success and
		// closes the page.
		case 39:
			application.bindResult = 1;
			finish();

			break;
		}
	}

	private void showRewardDialog() {
		if (soundPool != null)
			soundPool.play("gcoin.mp3");
		// Only confirming the dialog moves the flow on to message 39.
		new RewardDialog(context, new RewardDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if (soundPool != null)
					soundPool.play("ui_click.mp3");
				BaseActivity.mainHandler.sendEmptyMessageDelayed(39, 1000);
			}
		});
	}

	private void showLoginTimeout() {
		if (toast != null) {
			toast.cancel();
		}
		// A popup with a relogin action. Exiting it closes any open loading dialog, then logs out
		// through BaseActivity.
		new BluePopWindow(context, getResources().getString(R.string.Encode_loginTimeOut), getResources().getString(
				R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {

			@Override
			public void onExit() {
				if (messageDialog != null && messageDialog.isShowing()) {
					messageDialog.dismiss();
				}
				NewCarActivity.super.logout();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面访问
		AnalyticsTracker.trackEventWithValue(context, "page", "add_newcar");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed is closed here, since it was
		// created with this activity.
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logInfo("onKeyDown");
		// Returning false lets the system handle Back when allowed. Returning true consumes it
		// while a bind is in flight.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backEnabled) {
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			// Preloads the clips this page plays for confirm, reward, click and the guide.
			String[] soundNames = { "ui_conform.mp3", "gcoin.mp3", "ui_click.mp3", "guide_tangoin.wav" };
			soundPool.load(soundNames);
		}
	}
}
