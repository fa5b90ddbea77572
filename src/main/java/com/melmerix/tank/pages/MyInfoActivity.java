/*
 * Displays the signed-in player's profile and lets them manage the account. onCreate binds the
 * views, decodes the full-size level bar, builds the four third-party login helpers, records which
 * login apps are installed and registers a receiver for login broadcasts. Each onResume refills
 * the profile from the application object and from JSON strings in AccountStore. Clicks open
 * dialogs or the shop, or switch account. A bind choice starts one SDK login, records its type in
 * pendingLoginTypeValue for onActivityResult, and on success saves the payload and broadcasts it
 * inside this package.
 */
package com.melmerix.tank.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.net.LoginCallback;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.dialog.BadgeListDialog;
import com.melmerix.tank.dialog.BaseDialog;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.MilitaryDialog;
import com.melmerix.tank.dialog.OtherLoginDialog;
import com.melmerix.tank.dialog.SelectHeadDialog;
import com.melmerix.tank.dialog.UpdataPswDialog;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.receiver.ThirdLoginReceiver;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.ImageUrlUtil;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.login.FacebookLogin;
import com.melmerix.tank.login.MyTwitter;
import com.melmerix.tank.login.TencentLogin;
import com.melmerix.tank.login.WechatLoginHelper;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;
import com.tencent.tauth.Tencent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page activity; it uses context, application, soundPool, tankService, networkConnected
 * and wifiName from BaseActivity.
 */
public class MyInfoActivity extends BaseActivity {

	private ImageLoader imageLoader;
	private TankTextView goldText;
	private TankTextView coinText;
	private TankTextView distanceText;
	private TankTextView killCountText;
	private TankTextView killNumberText;
	private TankTextView budgetText;
	private TankTextView winPercentText;
	private TankTextView biggestScoreText;
	private TankTextView gameNumText;
	private TankTextView beKilledText;
	private RelativeLayout topContainer;
	private TankButton bindButton;
	private TankTextView nameText;
	private TankTextView userIdText;
	private TankTextView currentHonourText;
	private ImageView budgetBgView;
	/**
	 * Measured once in loadProgressBitmap so the bar can be scaled from the unscaled source on
	 * every refresh.
	 */
	private int progressBitmapWidth;// 等级进度条图片宽度
	private int progressBitmapHeight;// 等级进度条图片高度
	private TankTextView nextLevelHonourText;
	private TankTextView levelCallText;
	private ImageView headImageView;
	private ImageView levelPicView;
	/**
	 * Kept unscaled; each refreshUserInfo builds a new scaled copy from it rather than rescaling a
	 * previous result.
	 */
	private Bitmap progressBitmap;

	private ImageView levelProgressView;
	private ImageView wifiIconView;

	/**
	 * Set while the badge dialog is open; budgetTouchListener consumes every touch and does
	 * nothing while it is true.
	 */
	private boolean touchLocked;

	private TencentLogin tencentLogin;
	private MyTwitter myTwitter;
	/**
	 * Held in a field so the dialog's own callback can dismiss it.
	 */
	private OtherLoginDialog choiceDialog;
	private FacebookLogin facebookLogin;
	/**
	 * Empty until a bind login starts; then "3", "4" or "5" picks the SDK that onActivityResult
	 * forwards to, and "2" marks WeChat, which has no branch there.
	 */
	private String pendingLoginTypeValue = "";
	private WechatLoginHelper wechatLogin;
	private CustomToast tipView;
	private LoadingToastDialog loadingDialog;
	/**
	 * Takes the third-party results that the bind buttons broadcast. LoginActivity's own receiver
	 * is gone by now, because that page closes once the user is logged in.
	 */
	private ThirdLoginReceiver thirdLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that switchAccount can later finish activities through ActivityStack;
		// onDestroy removes it again.
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_myinfo);
		Logger.logInfo("onCreate");
		bindViews();
		// Paired with the unregisterReceiver call in onDestroy.
		registerThirdLoginReceiver();
	}

	/**
	 * Listens for the four actions the login callbacks below broadcast, so a bind result started
	 * here reaches a live receiver.
	 */
	private void registerThirdLoginReceiver() {
		thirdLoginReceiver = new ThirdLoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melmerix.tank.LOGINWX");
		filter.addAction("com.melmerix.tank.LOGINQQ");
		filter.addAction("com.melmerix.tank.LOGINFB");
		filter.addAction("com.melmerix.tank.LOGINTT");
		registerReceiver(thirdLoginReceiver, filter);
	}

	private void bindViews() {
		tipView = new CustomToast(this);
		loadingDialog = new LoadingToastDialog(this);
		imageLoader = NetworkManager.getInstance(this).getImageLoader();

		// The listeners set below need these views, so the lookups must happen before any listener
		// is attached.
		headImageView = (ImageView) findViewById(R.id.head_imag_big);
		nameText = (TankTextView) findViewById(R.id.myinfo_name);
		userIdText = (TankTextView) findViewById(R.id.myinfo_userid);
		goldText = (TankTextView) findViewById(R.id.textview_gold);
		coinText = (TankTextView) findViewById(R.id.textview_coin);
		currentHonourText = (TankTextView) findViewById(R.id.myinfo_current_honour);
		killCountText = (TankTextView) findViewById(R.id.myinfo_kill_count);
		killNumberText = (TankTextView) findViewById(R.id.myinfo_kill_number);
		budgetText = (TankTextView) findViewById(R.id.myinfo_budget_count);
		winPercentText = (TankTextView) findViewById(R.id.myinfo_win_percent);
		gameNumText = (TankTextView) findViewById(R.id.myinfo_gameNum);
		distanceText = (TankTextView) findViewById(R.id.myinfo_distanceCount);
		biggestScoreText = (TankTextView) findViewById(R.id.myinfo_biggest_score);
		beKilledText = (TankTextView) findViewById(R.id.myinfo_bekilledNum);
		levelPicView = (ImageView) findViewById(R.id.myinfo_level_pic);
		levelCallText = (TankTextView) findViewById(R.id.myinfo_level_call);
		nextLevelHonourText = (TankTextView) findViewById(R.id.myinfo_nextlevel_honour);
		wifiIconView = (ImageView) findViewById(R.id.imag_wifi);
		levelProgressView = (ImageView) findViewById(R.id.myinfo_level_progress);
		topContainer = (RelativeLayout) findViewById(R.id.myinfo_top_container);
		budgetBgView = (ImageView) findViewById(R.id.myinfo_budget_bg);
		bindButton = (TankButton) findViewById(R.id.myinfo_account_bind);
		TankTextView changeHeadWordText = (TankTextView) findViewById(R.id.myinfo_change_head_word);// 修改头像
		LinearLayout killContainer = (LinearLayout) findViewById(R.id.myinfo_kill_container);
		LinearLayout championContainer = (LinearLayout) findViewById(R.id.myinfo_champion_container);
		LinearLayout decorationContainer = (LinearLayout) findViewById(R.id.myinfo_decoration_container);
		TankTextView commonTopText = (TankTextView) findViewById(R.id.common_top_text);
		CustomImageView topBackView = (CustomImageView) findViewById(R.id.top_back);
		TankButton changeAccountButton = (TankButton) findViewById(R.id.myinfo_change_account);
		TankButton updateButton = (TankButton) findViewById(R.id.myinfo_account_updata);

		commonTopText.setText(getResources().getString(R.string.MyInfo_myInfo));
		// Only the change-head caption is resized; the other texts keep their layout sizes.
		applyLocalizedTitleSize(changeHeadWordText);

		headImageView.setOnClickListener(mainClickListener);
		topBackView.setOnClickListener(mainClickListener);
		changeAccountButton.setOnClickListener(mainClickListener);
		decorationContainer.setOnClickListener(mainClickListener);
		goldText.setOnClickListener(mainClickListener);
		coinText.setOnClickListener(mainClickListener);
		bindButton.setOnClickListener(mainClickListener);
		// Kill and champion containers only show a tip toast, so they use a plain listener instead
		// of mainClickListener.
		killContainer.setOnClickListener(countTipClickListener);
		championContainer.setOnClickListener(countTipClickListener);
		updateButton.setOnClickListener(mainClickListener);
		budgetBgView.setOnTouchListener(budgetTouchListener);

		loadProgressBitmap();
		// Must come after the views exist and before onResume, since updateThirdLoginAvailability
		// sets the flags the bind dialog reads.
		createThirdLogins();

	}

	private void createThirdLogins() {
		tencentLogin = new TencentLogin(this);
		wechatLogin = new WechatLoginHelper(this);
		facebookLogin = new FacebookLogin(this);
		myTwitter = new MyTwitter(this);

		updateThirdLoginAvailability();
	}

	/**
	 * For French, German, Spanish, Russian or English the text is set to 9sp converted to pixels;
	 * any other language keeps the layout size.
	 */
	private void applyLocalizedTitleSize(TankTextView view) {
		String language = LocaleUtil.getAppLanguage(this);
		if (language.equals(Locale.FRENCH.toString()) || language.equals(Locale.GERMAN.toString()) || language.equals(new Locale("es").toString()) || language.equals(new Locale("ru").toString()) || language.equals(Locale.ENGLISH.toString())) {
			// The size is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
			// second time.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.spToPx(this, 9.0F));
		}
	}

	private void loadProgressBitmap() {
		// Must run before onResume, because refreshUserInfo scales this bitmap by its measured
		// width and height.
		progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.myinfo_level_progress_big);
		progressBitmapWidth = progressBitmap.getWidth();
		progressBitmapHeight = progressBitmap.getHeight();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values changed in the shop or a dialog show up when the user
		// returns.
		applyLanguage();
		AnalyticsTracker.trackEventWithValue(context, "page", "myinfo");
		// Only whether a token exists is logged; its value is masked.
		Logger.logInfo("token-->" + (application.getLoginToken() != null ? "***" : "null"));
		refreshUserInfo();
		refreshGameStats();
	}

	private void loadHeadImage() {
		// A null picture leaves the head view unchanged; a name from GameResources.picNames is a
		// bundled drawable, anything else is loaded as a remote image.
		String userPic = application.getUserPic();
		int headSize = (int) getResources().getDimension(R.dimen.myinfo_head_size);
		List<String> picNameList = Arrays.asList(GameResources.picNames);
		Logger.logInfo("user_pic+++" + userPic);
		if (userPic != null) {
			if (picNameList.contains(userPic)) {
				// Inserts "_big" at index 5 to get the large drawable name; for example a
				// six-character name abcde1 becomes abcde_big1.
				String picName = new StringBuffer(userPic).insert(5, "_big").toString();
				headImageView.setImageResource(ResourceUtils.getResourceId(this, picName, "drawable"));
			} else {
				// Remote images get a fixed square of the myinfo_head_size dimension before
				// loading, and the request asks Volley for that same size.
				ViewGroup.LayoutParams layoutParams = headImageView.getLayoutParams();
				layoutParams.width = headSize;
				layoutParams.height = headSize;
				headImageView.setLayoutParams(layoutParams);
				imageLoader.get(ImageUrlUtil.resolveImageUrl(userPic),
						ImageLoader.getImageListener(headImageView, R.drawable.mypic_big1, R.drawable.mypic_big1), headSize, headSize);
			}
		}
	}

	/**
	 * Public so other code can ask for a refresh; it is also called from onResume.
	 */
	public void refreshUserInfo() {

		String userIdStr = application.getUserIdString();
		loadHeadImage();

		if (userIdStr == null) {
			// A missing id falls back to "0" so that the parseInt below gets a number.
			userIdStr = "0";
		}

		String userGold = application.getUserGold();
		String honour = application.getUserHonour();
		String loginTypeStr = application.getLoginType();
		// loginType picks how the bind button looks; the value is stored as a string on the
		// application object.
		int loginType = Integer.parseInt(loginTypeStr);
		Logger.logInfo("loginType-->" + loginType);
		// Values above 10 show a "bound" label from haveBindingStrings, offset by 12, and disable
		// the button; for example 13 reads index 1. Type 1 keeps the button active, and any other
		// value hides it.
		if (loginType > 10) {
			bindButton.setText(getResources().getString(GameResources.haveBindingStrings[loginType - 12]));
			bindButton.setEffectEnabled(false);
			bindButton.setClickable(false);

		} else if (loginType != 1) {
			bindButton.setVisibility(View.GONE);
		}

		int userId = Integer.parseInt(userIdStr);
		// The raw gold string is formatted for display by TankStats before it is shown.
		userGold = TankStats.formatGold(userGold);

		// getLevelInfo maps the honour total to the level's list index, the honour needed for the
		// next level, and the names of its title string and badge drawable.
		Map<String, Object> levelMap = GameResources.getLevelInfo(honour);

		String levelList = (String) levelMap.get("level_list");
		String levelHonour = (String) levelMap.get("level_honour");
		// The map holds resource names, so they are resolved to ids at runtime by type "string" or
		// "drawable".
		int call_name_res = ResourceUtils.getResourceId(this, (String) levelMap.get("level_call"), "string");
		String levelCall = getString(call_name_res);
		int level_pic = ResourceUtils.getResourceId(this, (String) levelMap.get("level_pic"), "drawable");
		goldText.setText(userGold);
		levelCallText.setText(levelCall);
		currentHonourText.setText(getResources().getString(R.string.LevelView_honorValue) + ":" + honour);
		levelPicView.setImageResource(level_pic);
		nextLevelHonourText.setText("/" + levelHonour);
		// The displayed ID is derived from the numeric user id rather than shown directly.
		int showId = encodeUserId(userId);
		userIdText.setText("ID:" + showId);
		nameText.setText(application.getUserName());

		String coin = application.getUserCoin();
		coinText.setText(coin);
		String distance = application.getTankDistance();
		distanceText.setText(distance + "m");

		// Level list "52" is treated as the top level: the honour line shows a max-honour message
		// and the next-level target is hidden.
		if (levelList.equals("52")) {
			currentHonourText.setText(getResources().getString(R.string.MyInfo_youGotTheHighestHonor));
			nextLevelHonourText.setVisibility(View.GONE);
		}

		// Honour "0" skips scaling, so the progress view keeps whatever image it had.
		if (!honour.equals("0")) {
			Double h = Double.parseDouble(honour);
			Double l_h = Double.parseDouble(levelHonour);
			Double percentage = h / l_h;
			// Width is the honour ratio times the full bar width; for example honour 300 against a
			// target of 1000 on a 400 px bar gives 0.3 × 400 = 120 px.
			int width = (int) (percentage * progressBitmapWidth);
			Bitmap newprogressBitmap = Bitmap.createScaledBitmap(progressBitmap, width, progressBitmapHeight, true);
			levelProgressView.setImageBitmap(newprogressBitmap);
		}
	}

	/**
	 * Fills the battle, badge and best-score texts from three JSON strings. An empty string skips
	 * its section. A JSONException stops the remaining sections, but texts already set stay.
	 */
	private void refreshGameStats() {
		try {
			String battleDataString = application.getUserGameInfo();
			if (!battleDataString.equals("")) {
				JSONObject battleData = new JSONObject(battleDataString);
				String dieCount = battleData.getString("dieLife"); // 被杀次数
				String killCount = battleData.getString("attackLife"); // 杀敌次数
				String totalGame = battleData.getString("gameNum"); // 总的游戏次数
				String firstNum = battleData.getString("firstNum"); // 获取第一的次数
				// Rounded share of games finished first; for example firstNum 3 and gameNum 8 give
				// 3 / 8 × 100 = 37.5, rounded to 38, shown as "38%".
				String winPercent = String.valueOf(Math.round((Double.parseDouble(firstNum) / Double
						.parseDouble(totalGame)) * 100));
				gameNumText.setText(totalGame);
				beKilledText.setText(dieCount);
				killCountText.setText(killCount);
				killNumberText.setText(firstNum);
				winPercentText.setText(winPercent + "%");
			}

			String log = application.getUserGameBudge();
			if (!log.equals("")) {
				int finalCount = 0; // 徽章总数
				// The badge JSON maps each badge key to a count stored as a string, and the counts
				// are summed; for example {"a":"2","b":"5"} shows 7.
				JSONObject logObj = new JSONObject(log);
				Iterator<?> it = logObj.keys();
				while (it.hasNext()) {
					String key = (String) it.next(); // 获得key
					int value = Integer.parseInt(logObj.getString(key)); // 获得值
					finalCount += value;
				}
				budgetText.setText(String.valueOf(finalCount));
			}

			// Cached rank response read through AccountStore.getEncrypted. It needs a true "code"
			// and an info.attack_self value that is not the string "false", which holds its own
			// JSON with score_month_max.
			String encodedInfo = AccountStore.getEncrypted("rank_info");
			if (!encodedInfo.equals("")) {
				JSONObject info = new JSONObject(encodedInfo);
				if (info.getBoolean("code")) {
					String score = info.getJSONObject("info").getString("attack_self");
					if (!score.equals("false")) {

						JSONObject data = new JSONObject(score);
						String checkUserMonthMax = data.getString("score_month_max");
						biggestScoreText.setText(checkUserMonthMax);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Derives the ID shown to the player from the numeric user id
	private int encodeUserId(int userId) {
		// Adds 618033 and the last decimal digit times 123580; for example userId 12 gives 12 +
		// 618033 + 2 × 123580 = 865205.
		return (userId + 618033) + (userId % 10) * 123580;
	}

	View.OnClickListener countTipClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myinfo_kill_container:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				tipView.showSuccess(getResources().getString(R.string.MyInfo_killCountTips));
				break;
			case R.id.myinfo_champion_container:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				tipView.showSuccess(getResources().getString(R.string.MyInfo_championCountTips));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles navigation and account actions; coin and gold both open ShopActivity, with type 0
	 * for coin and 1 for gold.
	 */
	SingleClickListener mainClickListener = new SingleClickListener() {

		@Override
		protected void onSingleClick(View view) {
			Intent intent;
			switch (view.getId()) {
			case R.id.head_imag_big:
				showHeadDialog();
				break;
			case R.id.myinfo_change_account:
				// Switching account needs the network; without it only an error toast is shown.
				if (networkConnected) {
					showSwitchAccountDialog();
				} else {
					tipView.showError(getResources().getString(R.string.Common_noWifi));
				}
				break;
			case R.id.myinfo_decoration_container:
				showMilitaryDialog();
				break;
			case R.id.textview_coin:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				intent = new Intent(MyInfoActivity.this, ShopActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				break;
			case R.id.textview_gold:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				intent = new Intent(MyInfoActivity.this, ShopActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				break;
			case R.id.top_back:
				if (soundPool != null) {
					soundPool.play("ui_back.mp3");
				}
				// Leaves the page after animating the top container out, the same path
				// onBackPressed uses.
				AnimationHelper.animateOutAndFinish(MyInfoActivity.this, topContainer);
				break;
			case R.id.myinfo_account_updata:
				showPasswordDialog();
				break;
			case R.id.myinfo_account_bind:
				showBindDialog();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * After a password change the user is signed out through switchAccount, the same way as after
	 * confirming an account switch.
	 */
	private void showPasswordDialog() {
		new UpdataPswDialog(MyInfoActivity.this, soundPool, networkConnected,
				new UpdataPswDialog.DoneListener() {

					@Override
					public void onDone() {
						switchAccount();
					}
				});
	}

	private void showBindDialog() {
		// Choice ids 0 to 3 are WeChat, QQ, Facebook and Twitter. Each checks the installed flag
		// set in updateThirdLoginAvailability before starting.
		choiceDialog = new OtherLoginDialog(2, MyInfoActivity.this, new OtherLoginDialog.Callback() {

			@Override
			public void onClick(int id) {
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				if (!networkConnected) {
					tipView.showError(getString(R.string.Common_noWifi));
					// Returns before dismissing, so with no network the dialog stays open for
					// another try.
					return;
				}
				if (id == 0) {
					if (application.wxInstalled) {
						loginWeChat();
					} else {
						tipView.showError(getResources().getString(R.string.noWX));
					}
				} else if (id == 1) {
					if (application.qqInstalled) {
						loginQQ();
					} else {
						tipView.showError(getResources().getString(R.string.noQQ));
					}
				} else if (id == 2) {
					if (application.facebookInstalled) {
						loginFacebook();
					} else {
						tipView.showError(getResources().getString(R.string.noFB));
					}
				} else if (id == 3) {
					if (application.twitterInstalled) {
						loginTwitter();
					} else {
						tipView.showError(getResources().getString(R.string.noTT));
					}
				}

				// Reached for every id once there is a network, whether a login started or an
				// error toast was shown.
				choiceDialog.dismiss();
			}

			@Override
			public void onCancel() {
				choiceDialog.dismiss();
			}
		});
	}

	private void showHeadDialog() {
		AnalyticsTracker.trackEventWithValue(context, "myinfo_page_click", "mypic_click");
		if (soundPool != null) {
			soundPool.play("ui_click.mp3");
		}
		// On success only the head and the gold/coin texts are reloaded, since the head change can
		// alter the balance shown.
		new SelectHeadDialog(this, soundPool, application.getUserPic(), networkConnected, 2, new SelectHeadDialog.HeadSelectCallback() {

			@Override
			public void onError() {
				// An error from the head dialog is treated as an expired login and leads to the
				// relogin popup.
				showLoginTimeoutDialog();
			}

			@Override
			public void onSuccess() {
				loadHeadImage();
				refreshGold();
			}
		});
	}

	private void showSwitchAccountDialog() {
		if (soundPool != null) {
			soundPool.play("ui_click.mp3");
		}
		new ConfirmDialog(context, getResources().getString(R.string.MyInfo_exitFromCurrentAccount), getResources()
				.getString(R.string.MyInfo_exit), new ConfirmDialog.ConfirmCallback() {

			@Override
			public void onConfirm() {
				switchAccount();
			}

			@Override
			public void onCancel() {
				if (soundPool != null) {
					soundPool.play("menuhide.mp3");
				}
			}
		});
	}

	/**
	 * Tears down the session in order: stored account, in-memory login data, logged-in flag, game
	 * service, then connection state and address. After that MainActivity is finished, QQ is
	 * logged out, LoginActivity is started and this page closes.
	 */
	private void switchAccount() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		AccountStore.clearAccount();
		application.clearLoginInfo();
		application.setLoggedIn(false);
		tankService.exitGame();
		application.connectionState = 0 ;
		application.tankAddress = "" ;
		// Finishes the main screen so that going back from the login page cannot return to a
		// signed-out session.
		ActivityStack.getInstance().finishActivitiesOf(MainActivity.class);
		Intent intent = new Intent(this, LoginActivity.class);
		tencentLogin.logout();
		startActivity(intent);
		overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
		this.finish();
	}

	private void refreshGold() {
		String userGold = application.getUserGold();
		String coin = application.getUserCoin();
		Logger.logInfo("userGold+++" + userGold);
		userGold = TankStats.formatGold(userGold);
		goldText.setText(userGold);
		coinText.setText(coin);
	}

	private void showLoginTimeoutDialog() {
		// Any showing toast is cancelled so it does not sit over the popup.
		if (tipView != null)
			tipView.cancel();
		new BluePopWindow(context, getResources().getString(R.string.Encode_loginTimeOut), getResources().getString(
				R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {

			@Override
			public void onExit() {
				if(loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Dismisses the loading dialog first so it does not outlive the page; logging out
				// is left to BaseActivity.
				MyInfoActivity.super.logout();
			}
		});
	}

	public void showMilitaryDialog() {
		if (soundPool != null) {
			soundPool.play("ui_click.mp3");
		}
		new MilitaryDialog(context, new BaseDialog.ActionCallback() {

			@Override
			public void onConfirm() {
				if (soundPool != null) {
					soundPool.play("menuhide.mp3");
				}
			}
		});
	}

	private View.OnTouchListener budgetTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the badge dialog is open, touches are consumed here, so more taps cannot open
			// a second dialog.
			if (touchLocked) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				// Dims the badge background on press as touch feedback; cancel and release restore
				// full opacity.
				budgetBgView.setAlpha(0.2f);
				return true;
			case MotionEvent.ACTION_CANCEL:
				budgetBgView.setAlpha(1f);
				return true;
			case MotionEvent.ACTION_UP:
				budgetBgView.setAlpha(1f);
				// The dialog opens only on release, so a drag that the system cancels never opens
				// it.
				showBudgetDialog();
				AnalyticsTracker.trackEventWithValue(context, "myinfo_page_click", "leval_info_click");
				budgetBgView.setAlpha(1f);
				return true;
			default:
				return true;
			}

		}
	};

	private void showBudgetDialog() {
		// The lock is lifted only in the dialog's onConfirm callback.
		touchLocked = true;
		new BadgeListDialog(context, new BaseDialog.ActionCallback() {

			@Override
			public void onConfirm() {
				if (soundPool != null) {
					soundPool.play("menuhide.mp3");
				}
				touchLocked = false;
			}
		});
	}

	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		if (networkConnected) {
			wifiIconView.setImageResource(R.drawable.wifi_green);
		} else {
			wifiIconView.setImageResource(R.drawable.wifi_red);
		}
		WifiStatePopup.showWifiState(this, wifiIconView, wifiName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate; it stays registered across stops until
		// the page is destroyed.
		unregisterReceiver(thirdLoginReceiver);
		ActivityStack.getInstance().removeActivity((Activity) this);

	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			String[] soundNames = { "menuhide.mp3", "sfx_fire_unuse.mp3", "ui_click.mp3", "ui_skill_buy.mp3", "ui_conform.mp3", };
			soundPool.load(soundNames);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels any toast still showing when the page leaves the screen.
		tipView.cancel();
	}

	@Override
	public void onBackPressed() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		AnimationHelper.animateOutAndFinish(MyInfoActivity.this, topContainer);
	}

	private void loginWeChat() {
		// Records the type before the SDK call so onActivityResult can match the result that comes
		// back.
		pendingLoginTypeValue = "2";
		wechatLogin.login();

	}

	private void loginQQ() {
		pendingLoginTypeValue = "3";
		// On success the QQ payload is saved encrypted and the openId travels in the broadcast;
		// the receiver registered in onCreate picks it up.
		tencentLogin.login(this, new LoginCallback() {

			@Override
			public void onError() {

			}

			@Override
			public void onSuccess(String info, String other) {
				Logger.logInfo("qq login info received");
				AccountStore.saveEncrypted("qq_register", info);
				Intent intent = new Intent(
						"com.melmerix.tank.LOGINQQ");
				intent.putExtra("openId", other);
				// Limiting the broadcast to this app's package keeps it from reaching receivers in
				// other apps.
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void loginTwitter() {
		pendingLoginTypeValue = "5";
		myTwitter.login(new LoginCallback() {

			@Override
			public void onError() {
			}

			@Override
			public void onSuccess(String info, String other) {
				// Unlike the QQ payload, the Twitter and Facebook payloads are saved with
				// savePlain.
				AccountStore.savePlain("tt_register", info);
				Intent intent = new Intent(
						"com.melmerix.tank.LOGINTT");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void loginFacebook() {
		pendingLoginTypeValue = "4";
		facebookLogin.login(this, new LoginCallback() {

			@Override
			public void onError() {
			}

			@Override
			public void onSuccess(String info, String other) {
				Logger.logInfo("facebook login info received");
				AccountStore.savePlain("fb_register", info);
				Intent intent = new Intent(
						"com.melmerix.tank.LOGINFB");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Returns true at the first package name the PackageManager knows and false if none are found;
	 * an empty array gives false.
	 */
	public boolean isAnyPackageInstalled(String[] packageNames) {
		PackageManager pm = getPackageManager();
		for (String packageName : packageNames) {
			try {
				// 如果packageName没有安装，则直接抛异常。
				pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	public void updateThirdLoginAvailability() {

		// Must run after createThirdLogins has built wechatLogin and tencentLogin. The flags it
		// sets are what showBindDialog checks before starting each login.
		if (!wechatLogin.getWxApi().isWXAppInstalled()) {
			// The flags are written to the shared application object, so they can be read outside
			// this page too.
			application.wxInstalled = false;
		} else {
			application.wxInstalled = true;
		}

		// QQ counts as available only when the helper exists and the Tencent SDK reports that
		// single sign-on is supported.
		if (tencentLogin == null || !tencentLogin.getTencent().isSupportSSOLogin(this)) {
			application.qqInstalled = false;
		} else {
			application.qqInstalled = true;
		}
		// Facebook and Twitter are detected by package lists in AppConfig, not by asking their
		// SDKs.
		if (!isAnyPackageInstalled(AppConfig.facebookPackages)) {
			application.facebookInstalled = false;
		} else {
			application.facebookInstalled = true;
		}
		if (!isAnyPackageInstalled(AppConfig.twitterPackages)) {
			application.twitterInstalled = false;
		} else {
			application.twitterInstalled = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Forward the result to the SDK of the login that was started last
		if (pendingLoginTypeValue.equals("3")) {
			// The QQ result goes through Tencent's static handler with the helper's listener,
			// which in turn reaches the callback given in loginQQ.
			Tencent.onActivityResultData(requestCode, resultCode, intent, tencentLogin.getQqListener());
		} else if (pendingLoginTypeValue.equals("4")) {
			// Facebook and Twitter results go to their clients' own callback managers, which call
			// the callbacks passed in loginFacebook and loginTwitter.
			facebookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, intent);
		} else if (pendingLoginTypeValue.equals("5")) {
			myTwitter.getAuthClient().onActivityResult(requestCode, resultCode, intent);
		}

	}
}
