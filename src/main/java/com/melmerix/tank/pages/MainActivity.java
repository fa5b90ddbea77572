/*
 * Runs the game's home screen. It shows the player's profile, gold and coin, the linked tank, two
 * monthly rankings, a daily sign-in reward, server-driven event buttons, a first-run guide and an
 * announcement prompt. Button handlers mostly share one pattern: they set a listener on the reused
 * bottomOutAnim, then call startOutAnimations, so the chosen screen opens once the top and bottom
 * panels have slid away. playEntryAnimation brings the panels back on the next resume. Network
 * answers arrive through ResponseCallback fields. Some are forwarded through mainHandler to
 * handleMessage as codes 2, 32 and 151, and a set of boolean flags (exitFlag, signRequesting,
 * dialogShowing, needSignFetch, rankLoaded) decides which prompts may appear.
 */
package com.melmerix.tank.pages;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.BadgeAdapter;
import com.melmerix.tank.adapter.PlayerListAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.ActionDialog;
import com.melmerix.tank.dialog.BadgeListDialog;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.HuodongImageDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.LockableDialog;
import com.melmerix.tank.dialog.PermissionDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.dialog.ShareWebDialog;
import com.melmerix.tank.dialog.VersionUpgradeDialog;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.model.Badget;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.TankInfo;
import com.melmerix.tank.net.GuideListener;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationEndListener;
import com.melmerix.tank.util.AppStateUtils;
import com.melmerix.tank.util.BitmapUtil;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.GuideHelper;
import com.melmerix.tank.util.ImageUrlUtil;
import com.melmerix.tank.util.LocaleContextWrapper;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.NetworkMonitor;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.util.image.ImageRequestBuilder;
import com.melmerix.tank.view.BunceListView;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.GifView;
import com.melmerix.tank.view.CustomerGridView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SingleItemClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankLinearLayout;
import com.melmerix.tank.view.TankRadioButton;
import com.melmerix.tank.view.TankRelativeLayout;
import com.melmerix.tank.view.TankTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen activity. BaseActivity supplies application, soundPool, tankService, mainHandler,
 * context, networkConnected and wifiName, which this class reads throughout.
 */
public class MainActivity extends BaseActivity {
	private ImageView progressImage;
	private CustomerGridView rankBadgeGrid;
	private ImageView smallHeadImage;
	private GifView startGameGif;
	/**
	 * Level-progress artwork decoded once at full size; its width stands for a full level, and
	 * refreshUserInfo scales a copy down to the player's share of it.
	 */
	private Bitmap progressBitmap;
	private int progressWidth;
	private int progressHeight;
	private ImageView selectCarImage, selectCarLight,selectCarLightGreen;
	/**
	 * Used only to post the press and release scale animations of the start button from the touch
	 * listener.
	 */
	private Handler uiHandler = new Handler();
	private TankTextView nameText, levelCallText, levelListText,
			firstGameText, killNumberText, budgetNumberText,
			goldText, coinText, rankUserName,
			rankLevelCall, rankTotal, rankWinPercent, rankListText,
			rankShowType, showMeText, resetDaysText, startGameDesc;
	private ImageView levelPicImage, rankLevelPic;
	private TankButton changeTankButton;
	private Animation lightToDarkAnim;
	private CustomImageView practiceImage;
	/**
	 * Holds the last screen Intent built inside an animation-end listener; each navigation path
	 * overwrites it before calling startActivity.
	 */
	private Intent pendingIntent;
	private RadioGroup rankRadioGroup;
	private TankRadioButton fightRadioButton;
	private int rankMode; // 0表示显示对战排行 1表示显示里程排行
	private PlayerListAdapter closedRankAdapter, fightRankAdapter,
			distanceRankAdapter;
	private BunceListView closedRankList, openRankList;
	private View rankHeadView;
	/**
	 * Per-day views of the sign-in dialog. showSignDialog rebuilds these six lists on every
	 * opening, and loadSignData reads them by day index.
	 */
	private List<ImageView> regardIconViews, regardMaskViews;
	private List<TankTextView> regardNumberTexts, regardDayTexts, regardGotTexts;
	private List<TankButton> regardGetButtons;
	private ImageView rankHeadImage, rankCancelView, announcementDot;
	private List<Player> fightRankList, distanceRankList;
	private RelativeLayout closedRankContainer, openRankContainer,
			activityContainer;
	private LinearLayout myInfoContainer;
	private ImageView wifiImage;
	/**
	 * lastAnnouncement starts empty so that the first non-empty event-button list from the
	 * home-page request always counts as new.
	 */
	private String integralScore, mileage, lastAnnouncement = "";
	private LoadingToastDialog loadingDialog;
	private LockableDialog rankDialog, signDialog;
	private Animation topOutAnim, bottomOutAnim, topEntryAnim, bottomEntryAnim;
	private LinearLayout topContainer, bottomContainer;
	
	//签到请求标记
	private boolean signRequesting;
	/**
	 * The day entry whose status is "1" in the stored sign data. loadSignData sets it and
	 * showRewardDialog reads its type and value.
	 */
	private JSONObject selectedReward;
	private ImageLoader imageLoader;
	/**
	 * exitFlag is true while a tank disconnect is expected: no link, the user chose to disconnect,
	 * or the app is quitting. handleMessage case 151 offers a reconnect only when it is false.
	 * loginTimeoutShown keeps a second login-timeout popup from stacking on the first.
	 */
	private boolean exitFlag, loginTimeoutShown;
	private CustomToast customToast;

	/**
	 * Views are looked up in initViews before bindRankViews, because binding uses the header views
	 * and adapters that initViews creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registers with ActivityStack so that exitApp in showQuitDialog can close this screen;
		// onDestroy removes it again.
		ActivityStack.getInstance().addActivity(this);
		initViews();
		logScreenInfo();
		bindRankViews();
		exitFlag = false;
		loginTimeoutShown = false;
		needSignFetch = true;
		// Runs before the guide is posted, so dialogShowing is already true when an announcement
		// dialog opens, and showGuide then stays quiet.
		showNewAnnouncement();
		// The 300 ms delay gives the layout time to attach before GuideHelper draws over
		// startConContainer.
		mainHandler.postDelayed(this::showGuide, 300L);
	}
	
	/**
	 * Shows guide step 0 only when GuideHelper reports it is still needed and no announcement or
	 * sign dialog has set dialogShowing. Starting the game from the guide and skipping it both
	 * mark the step as shown.
	 */
	private void showGuide() {
		guideHelper = new GuideHelper(this);
		boolean needGuide = guideHelper.shouldShow(0);
		Logger.logInfo("stepIndex--->" + AccountStore.getPlain("user_guide") + "needGuide--->" + needGuide);
		if(needGuide && !dialogShowing) {
			guideHelper.show(R.layout.guide_base, soundPool, 0, startConContainer, new GuideListener() {
				@Override
				public void onStartGame() {
					// With no tank linked, the guide's start action goes to the permission check
					// and the connect screen after the panels slide out. With a tank linked it
					// hands over to onConnectClicked, which starts its own out animation.
					bottomOutAnim.setAnimationListener(new AnimationEndListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							if(application.connectionState == 0) {
								checkLocationPermission();
								if (soundPool != null) {
									soundPool.play("ui_conform.mp3");
								}
							}else {
								onConnectClicked();
							}
						}
					});
					startOutAnimations();
					Logger.logInfo("guide1--->" + guideHelper.markShown(0));
					// The guide may have hidden the start container while it highlighted it, so it
					// is made visible again.
					startConContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSkip() {
					guideHelper.markShown(0);
				}
			});
		}
	}

	/**
	 * Opens the tank-connecting screen with a fade. Every connect path reaches it through
	 * checkLocationPermission or the permission dialog.
	 */
	private void openConnecting() {
		startActivity(new Intent(MainActivity.this, ConnectingCarActivity.class));
		overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
	}

	private void logScreenInfo() {
		String heightPix = ScreenUtil.getScreenHeight(this) + "";
		String widthPix = ScreenUtil.getScreenWidth(this) + "";
		String density = ScreenUtil.getDensity(this) + "";
		Logger.logInfo("heightPixels-->" + heightPix + "--<widthPixels-->"
				+ widthPix + "--<density-->" + density);
	}

	/**
	 * The header is added as not selectable, so tapping it fires no item click. Its index 0 is why
	 * rankItemClickListener subtracts one from each position.
	 */
	private void bindRankViews() {
		Logger.logInfo("" + getResources().getConfiguration().locale);
		resetDaysText.setText(getResources().getString(R.string.RankList_daysLaterResetIt, daysUntilReset()));
		openRankList.addHeaderView(rankHeadView, null, false);
		closedRankList.setAdapter(closedRankAdapter);
		// The collapsed list only previews the battle ranking; disabling it leaves taps to the
		// container's rankToggleListener.
		closedRankList.setEnabled(false);
		openRankList.setAdapter(fightRankAdapter);
		// The radio button is checked before the listener is attached, so selecting the default
		// tab at start-up plays no click sound and sends no analytics event.
		fightRadioButton.setChecked(true);
		openRankList.setOnItemClickListener(rankItemClickListener);
		rankRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * Fallback used when the ranking request fails: it re-parses the last raw response stored by
	 * rankCallback, and an empty cache is skipped.
	 */
	private void loadRankCache() {
		String rankDataCache;
		try {
			rankDataCache = AccountStore.getPlain("rank_data_cache");
			Logger.logInfo(rankDataCache);
			if (!rankDataCache.equals("")) {
				JSONObject jsonRankDataCache = new JSONObject(rankDataCache);
				parseRankInfo(jsonRankDataCache);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The request body is an empty JSON object. Any exception thrown while issuing the call is
	 * only logged, and rankLoaded stays false so onResume asks again.
	 */
	private void requestRankData() {
		try{
			ApiClient.getDefaultInstance().getTopRanking("{}", rankCallback);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Set once a ranking answer has code true; until then every onResume issues a new ranking
	 * request.
	 */
	private boolean rankLoaded;

	/**
	 * 获取首页排行榜的反馈信息
	 */
	ResponseCallback rankCallback = new ResponseCallback() {

		@Override
		public void onSuccess(String responseString) {
			Logger.logInfo("RequestDataUpdate:"+responseString);
			try {
				// The literal "send_data_error" arrives in place of JSON when the session is no
				// longer accepted, and it leads to the login-timeout popup instead of parsing.
				if(responseString.equals("send_data_error")){
					Logger.logInfo("send_data_error");
					showLoginTimeout();
					return;
				}
				JSONObject jsonObj = new JSONObject(responseString);
				// The raw answer is cached before its code is checked, so loadRankCache may later
				// parse an answer whose code was false.
				AccountStore.savePlain("rank_data_cache", responseString);
				boolean codeState = jsonObj.getBoolean("code");
				if (codeState) {
					// Only an answer with code true marks the ranking as loaded, fills both lists
					// and keeps an encrypted copy under "rank_info".
					rankLoaded = true;
					parseRankInfo(jsonObj);
					AccountStore.saveEncrypted("rank_info", responseString);
				} else
					Logger.logInfo(responseString);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		public void onError(Object error) {
			// A failed request shows the cached ranking, so the lists are not left empty while
			// offline.
			loadRankCache();
			Logger.logInfo("error:" + error.toString());
		}

	};

	/**
	 * Switches the open ranking between battle score (rankMode 0) and monthly distance (rankMode
	 * 1). The header text and the adapter change together, and rankItemClickListener reads
	 * rankMode to pick the matching list.
	 */
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (soundPool != null) {
				soundPool.play("ui_click.mp3");
			}
			switch (checkedId) {
				case R.id.main_radiobtn_fight:
					AnalyticsTracker.trackEventWithValue(context, "home_rank_tap_click", "info_attack_score");
					// For example, with integralScore "120" the header reads the localized score
					// label followed by 120 inside parentheses. The distance tab adds "m" after
					// the mileage instead.
					rankMode = 0;
					showMeText.setText("("
							+ getResources().getString(
									R.string.RankList_yourcurrentIntegral)
							+ integralScore + ")");
					openRankList.setAdapter(fightRankAdapter);
					break;
				case R.id.main_radiobtn_distance:
					AnalyticsTracker.trackEventWithValue(context, "home_rank_tap_click", "info_move");
					rankMode = 1;
					showMeText.setText("("
							+ getResources().getString(
									R.string.RankList_yourcurrentMileage)
							+ mileage + "m)");
					openRankList.setAdapter(distanceRankAdapter);
					break;
			}
		}
	};
	/**
	 * Opens a detail dialog for the tapped player in the ranking currently shown.
	 */
	SingleItemClickListener rankItemClickListener = new SingleItemClickListener() {

		@Override
		protected void onSingleItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//list view 加了header ， 点击事件中的position需要减去header view 对应的position
			position --;
			if (soundPool != null) {
				soundPool.play("menushow.mp3");
			}
			// A new dialog is inflated on every tap, so the dialog view fields below are
			// reassigned each time and always belong to the newest dialog.
			rankDialog = new LockableDialog(MainActivity.this,
					R.layout.dialog_home_rank);
			rankCancelView = (ImageView) rankDialog
					.findViewById(R.id.dialog_cancel);
			rankHeadImage = (ImageView) rankDialog
					.findViewById(R.id.dialog_rank_list_headimag);
			rankLevelPic = (ImageView) rankDialog
					.findViewById(R.id.dialog_rank_list_leval_pic);
			rankUserName = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list_username);
			rankTotal = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list_total);
			rankLevelCall = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list_leval_call);
			rankWinPercent = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list_winpercent);
			rankListText = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list);
			rankShowType = (TankTextView) rankDialog
					.findViewById(R.id.dialog_rank_list_showtype);
			rankBadgeGrid = (CustomerGridView) rankDialog
					.findViewById(R.id.dialog_rank_list_gridview);
			rankHeadImage.requestFocus();

			rankCancelView.setOnClickListener(new SingleClickListener() {
				@Override
				protected void onSingleClick(View v) {
					if (soundPool != null) {
						soundPool.play("menuhide.mp3");
					}
					rankDialog.dismiss();
				}
			});
			List<Player> pl;

			if (rankMode == 0) {
				AnalyticsTracker.trackEventWithValue(context, "home_rank_info_click", "info_attack_score");
				rankShowType.setText(getResources().getString(
						R.string.RankList_againstTheIntegral));
				// The battle tab shows the player's monthly score; the distance tab shows the
				// distance with "m" appended.
				rankListText.setText(fightRankList.get(position).scorePerMon);
				pl = fightRankList;
			} else {
				AnalyticsTracker.trackEventWithValue(context, "home_rank_info_click", "info_move");
				rankShowType.setText(getResources().getString(
						R.string.UserInfo_totalDriving));
				rankListText.setText(distanceRankList.get(position).distance + "m");
				pl = distanceRankList;
			}
			// Win rate is wins divided by games. With firstNum 3 and gameNum 12 the float division
			// gives 0.25, times 100 and truncated gives 25, shown as "25%". Without the float
			// cast, integer division would give 0.
			int total = pl.get(position).gameNum;
			int winPercent = (int) ((float) pl.get(position).firstNum / total * 100);
			String headImageUrl = pl.get(position).pic;
			int rankLevelPicId = pl.get(position).levelPic;
			rankLevelPic.setImageResource(rankLevelPicId);
			rankUserName.setText(pl.get(position).name);
			rankLevelCall.setText(pl.get(position).levelCall);
			rankTotal.setText(String.valueOf(total));
			rankWinPercent.setText(winPercent + "%");
			loadHeadImage(headImageUrl, rankHeadImage,R.drawable.mypic_big1,true);

			fillBadges(position, pl);
		}
	};
	/**
	 * Shows a head picture. A name in GameResources.picNames maps to a bundled drawable, and
	 * anything else is fetched as an image URL. A null url leaves the view untouched.
	 */
	private void loadHeadImage(String url, ImageView imageView, int sizeId, boolean big) {
		List<String> picNamesList = Arrays.asList(GameResources.picNames);
		if(url != null){
			// Built-in picture names get a size suffix inserted after their fifth character, so a
			// name shaped like mypic1 becomes mypic_big1 or mypic_small1, and that name is looked
			// up among the drawables.
			if (picNamesList.contains(url)) {
				StringBuffer sb = new StringBuffer(url);
				if(big){
					sb = sb.insert(5, "_big");
				}else {
					sb = sb.insert(5, "_small");
				}
				int resoutId = ResourceUtils.getResourceId(this,
						sb.toString(), "drawable");
				imageView.setImageResource(resoutId);
			} else {
				// A remote picture is sized to the bitmap of sizeId first, so the loaded image and
				// the mypic_big1 placeholder and error image take the same space.
				Logger.logInfo("myPic:" + ImageUrlUtil.resolveImageUrl(url));
				int[] size = BitmapUtil.getBitmapSize(this, sizeId);
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.width = size[0];
				layoutParams.height = size[1];
				imageView.setLayoutParams(layoutParams);
				// The Volley ImageLoader requests the image scaled to at most those dimensions and
				// sets it on the view when it arrives.
				imageLoader.get(ImageUrlUtil.resolveImageUrl(url), ImageLoader.getImageListener(imageView, R.drawable.mypic_big1, R.drawable.mypic_big1), size[0], size[1]);
			}
		}
	}

	/**
	 * 对弹出的排行详情窗口添加勋章数据
	 */
	private void fillBadges(int position, List<Player> pl) {
		// Collects only the badges the player holds, with the count of each, and binds them to the
		// dialog's badge grid.
		List<Badget> mBadgets = new ArrayList<Badget>();
		JSONArray badgetAll = null;

		try {
			// Each row is read by position: index 1 is a string resource name for the title, index
			// 2 one for the description, and index 3 is passed to setRegardGold. Row i describes
			// the same badge as badgeIcons[i] and the player's badge count at index i.
			badgetAll = new JSONArray("[[\"0\",\"BadgeConfig_badgeKill2\",\"BadgeConfig_badgeKill2Desc\",\"10\",\"badgeKill2\"],[\"1\",\"BadgeConfig_badgeKill3\",\"BadgeConfig_badgeKill3Desc\",\"30\",\"badgeKill3\"],[\"2\",\"BadgeConfig_badgeKillNoDie\",\"BadgeConfig_badgeKillNoDieDesc\",\"30\",\"badgeKillNoDie\"],[\"3\",\"BadgeConfig_badgeTop0\",\"BadgeConfig_badgeTop0Desc\",\"10\",\"badgeTop0\"],[\"4\",\"BadgeConfig_badgeTop1\",\"BadgeConfig_badgeTop1Desc\",\"150\",\"badgeTop1\"],[\"5\",\"BadgeConfig_badgeTop2\",\"BadgeConfig_badgeTop2Desc\",\"200\",\"badgeTop2\"],[\"6\",\"BadgeConfig_badgeTop3\",\"BadgeConfig_badgeTop3Desc\",\"300\",\"badgeTop3\"],[\"7\",\"BadgeConfig_badgePerfect\",\"BadgeConfig_badgePerfectDesc\",\"100\",\"badgePerfect\"],[\"8\",\"BadgeConfig_badgeLast\",\"BadgeConfig_badgeLastDesc\",\"50\",\"badgeLast\"]]");
			for (int i = 0; i < GameResources.badgeIcons.length; i++) {
				List<Integer> badges = pl.get(position).badgets;
				JSONArray fillBadge = badgetAll.getJSONArray(i);
				// A player whose badge field was empty has no list, and the grid is given an empty
				// adapter.
				if (badges == null) {
					break;
				} else {
					// A count of zero means the badge is not owned, so it is left out of the grid.
					if (badges.get(i) != 0) {
						Badget badget = new Badget();
						badget.setIcon(GameResources.badgeIcons[i]);
						String nameStr = fillBadge.getString(1);
						int resourceId = ResourceUtils.getResourceId(this, nameStr, "string");
						badget.setName(getString(resourceId));
						// A JSONException from the table stops the loop, and the grid still
						// receives the badges gathered before it.
						badget.setRegardGold(fillBadge.getString(3));
						String infoStr = fillBadge.getString(2);
						int infoResourceId = ResourceUtils.getResourceId(this, infoStr, "string");
						badget.setDescription(getString(infoResourceId));
						badget.setNum(badges.get(i));
						mBadgets.add(badget);
					}
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// The adapter is replaced on each call because the dialog, and therefore the grid, is new
		// for every tapped player.
		BadgeAdapter badgeAdapter = new BadgeAdapter(this, mBadgets, 2);
		rankBadgeGrid.setAdapter(badgeAdapter);
	}

	/**
	 * 本月剩余天数
	 */
	private String daysUntilReset() {
		// Returns the days left in the current month as text for the ranking header.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DATE, 1);
		// Setting the date to the 1st and rolling it back one day wraps within the same month to
		// its last day. In a 30-day month this gives 30.
		c.roll(Calendar.DATE, -1);
		int maxDate = c.get(Calendar.DATE);
		Date NowDay = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		String thisDay = sdf.format(NowDay);
		Logger.logInfo("maxDate+++" + maxDate + "++++++thisDay+++" + thisDay);
		// On the 12th of a 30-day month this returns "18". On the last day it returns "0".
		return String.valueOf(maxDate - Integer.parseInt(thisDay));
	}

	/**
	 * Finds every home-screen view, creates the dialogs, adapters and animations, and wires touch
	 * and click listeners. It must run before bindRankViews and before any callback that touches
	 * these fields.
	 */
	private void initViews() {
		
		customToast=new CustomToast(this);
		loadingDialog = new LoadingToastDialog(this);
		activityContainer = (RelativeLayout) findViewById(R.id.huodong);
		// The shared Volley ImageLoader that loadHeadImage uses for remote head pictures.
		imageLoader = NetworkManager.getInstance(this).getImageLoader();
		closedRankList = (BunceListView) findViewById(R.id.main_listview_close);
		openRankList = (BunceListView) findViewById(R.id.main_listview_open);

		closedRankContainer = (RelativeLayout) findViewById(R.id.main_listview_container_close);
		openRankContainer = (RelativeLayout) findViewById(R.id.main_listview_container_open);
		wifiImage = (ImageView) findViewById(R.id.imag_wifi);
		myInfoContainer = (LinearLayout) findViewById(R.id.home_myinfo_container);
		startGameGif = (GifView) findViewById(R.id.guide_home_startgame);
		// The start button starts with the connect animation; updateTankStatus swaps it for the
		// start animation once a tank is linked.
		startGameGif.setMovieResource(R.raw.connect_button);

		changeTankButton = (TankButton) findViewById(R.id.home_change_tank);
		levelPicImage = (ImageView) findViewById(R.id.home_myinfo_levelpic);
		levelListText = (TankTextView) findViewById(R.id.myinfo_level_list);
		levelCallText = (TankTextView) findViewById(R.id.myinfo_level_call);
		budgetNumberText = (TankTextView) findViewById(R.id.home_budget_number);
		selectCarImage = (ImageView) findViewById(R.id.home_select_car);
		selectCarLight = (ImageView) findViewById(R.id.home_select_car_light);
		selectCarLightGreen = (ImageView) findViewById(R.id.home_select_car_light_green);
		nameText = (TankTextView) findViewById(R.id.home_myinfo_name);
		smallHeadImage = (ImageView) findViewById(R.id.include_small_head);
		goldText = (TankTextView) findViewById(R.id.textview_gold);
		firstGameText = (TankTextView) findViewById(R.id.myinfo_firstgame);
		killNumberText = (TankTextView) findViewById(R.id.myinfo_kill_number);

		practiceImage = (CustomImageView) findViewById(R.id.home_practice);
		progressImage = (ImageView) findViewById(R.id.main_progress);
		topContainer = (LinearLayout) findViewById(R.id.home_top_container);
		bottomContainer = (LinearLayout) findViewById(R.id.home_bottom_container);

		rankRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		fightRadioButton = (TankRadioButton) findViewById(R.id.main_radiobtn_fight);
		coinText = (TankTextView) findViewById(R.id.textview_coin);

		// The battle ranking feeds both closedRankAdapter (the collapsed preview) and
		// fightRankAdapter (the open list), while distanceRankAdapter serves the mileage tab.
		closedRankAdapter = new PlayerListAdapter(MainActivity.this, 2);
		fightRankAdapter = new PlayerListAdapter(MainActivity.this, 3, 0);
		distanceRankAdapter = new PlayerListAdapter(MainActivity.this, 3, 1);
		// The header is inflated against the open list for layout parameters but is not attached
		// here; bindRankViews adds it as the list header. The score text and reset text live
		// inside it.
		rankHeadView = LayoutInflater.from(this).inflate(
				R.layout.item_rank_headview, openRankList, false);
		showMeText = (TankTextView) rankHeadView
				.findViewById(R.id.headview_showme);
		resetDaysText = (TankTextView) rankHeadView
				.findViewById(R.id.headview_reset);
		startGameDesc = (TankTextView) findViewById(R.id.home_startgame_desc);
		startConContainer = (FrameLayout) findViewById(R.id.home_start_con);

		FrameLayout myInfoHeadLayout = (FrameLayout) findViewById(R.id.myinfo_head);
		RelativeLayout myInfoInfoLayout = (RelativeLayout) findViewById(R.id.myinfo_info);
		TankTextView settingTextView = (TankTextView) findViewById(R.id.main_setting_text);
		TankTextView helpTextView = (TankTextView) findViewById(R.id.main_help_text);
		TankLinearLayout settingContainer = (TankLinearLayout) findViewById(R.id.main_setting_container);
		TankRelativeLayout helpContainer = (TankRelativeLayout) findViewById(R.id.main_help_container);
		FrameLayout wifiContainer = (FrameLayout) findViewById(R.id.main_wifi_container);
		TankRelativeLayout equipContainer = (TankRelativeLayout) findViewById(R.id.myinfo_equip_container);
		TankButton myTeamButton = (TankButton) findViewById(R.id.home_myteam);
		// The small dot on the help entry that updateAnnouncementDot shows while a new
		// announcement is flagged.
		announcementDot = (ImageView) helpContainer.findViewById(R.id.main_help_tips);
		initAnimations();
		initProgressBitmap();
		applyGradientText(settingTextView, helpTextView);
		// The car image and the start button use tankTouchListener, which handles press feedback
		// and triggers navigation on ACTION_UP itself.
		selectCarImage.setOnTouchListener(tankTouchListener);
		startGameGif.setOnTouchListener(tankTouchListener);
		// Both ranking containers share rankToggleListener, which hides one and shows the other to
		// expand or collapse the ranking.
		closedRankContainer.setOnClickListener(rankToggleListener);
		openRankContainer.setOnClickListener(rankToggleListener);
		wifiImage.setOnClickListener(mainClickListener);
		myInfoContainer.setOnClickListener(mainClickListener);

		changeTankButton.setOnClickListener(mainClickListener);
		practiceImage.setOnClickListener(mainClickListener);
		selectCarImage.setOnClickListener(mainClickListener);
		goldText.setOnClickListener(mainClickListener);
		coinText.setOnClickListener(mainClickListener);
		myTeamButton.setOnClickListener(mainClickListener);
		settingContainer.setOnClickListener(mainClickListener);
		helpContainer.setOnClickListener(mainClickListener);
		wifiContainer.setOnClickListener(mainClickListener);
		myInfoHeadLayout.setOnClickListener(mainClickListener);
		myInfoInfoLayout.setOnClickListener(mainClickListener);
		equipContainer.setOnClickListener(mainClickListener);
	}

	/**
	 * Loads the animations once. The out animations are reused on every navigation, so setting
	 * their listener replaces the previous one.
	 */
	private void initAnimations() {
		lightToDarkAnim = AnimationUtils.loadAnimation(this,
				R.anim.light_to_dark);
		topOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.top_translate_anim_out);
		bottomOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.bottom_translate_anim_out);
		topEntryAnim = AnimationUtils.loadAnimation(this,
				R.anim.top_translate_anim_entr);
		bottomEntryAnim = AnimationUtils.loadAnimation(this,
				R.anim.bottom_translate_anim_entr);
	}

	private void applyGradientText(TankTextView myteamTextView,
			TankTextView announcementTextView) {
		// A vertical gradient from the top of the first view down to its height. Clamp mode
		// repeats the end colours beyond that range. The same shader is set on both views' paints.
		final LinearGradient mLinearGradient = new LinearGradient(0, 0, 0,
				ScreenUtil.getViewHeight(myteamTextView), Color.parseColor("#B3C0C9"),
				Color.parseColor("#76838F"), Shader.TileMode.CLAMP);
		myteamTextView.getPaint().setShader(mLinearGradient);
		announcementTextView.getPaint().setShader(mLinearGradient);
	}

	/**
	 * Decodes the progress bar image once; its width and height are kept for the scaling in
	 * refreshUserInfo.
	 */
	private void initProgressBitmap() {
		progressBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.myinfo_level_progress);
		progressWidth = progressBitmap.getWidth();
		progressHeight = progressBitmap.getHeight();
	}

	/**
	 * Sends the user id, token, device info and screen size to the home-page endpoint. The
	 * answer's data field holds the list of event buttons to draw.
	 */
	private void uploadDeviceInfo() {
		JSONObject para = new JSONObject();
		try {
			para.put("user_id", application.getUserIdString());
			para.put("user_token", application.getLoginToken());
			para.put("device", AppStateUtils.getDeviceInfo());
			// The screen is sent as width, "*", height, for example "1080*1920".
			para.put("screen", ScreenUtil.getScreenWidth(this) + "*" + ScreenUtil.getScreenHeight(this));
			ApiClient.getDefaultInstance().getHomePage(para, new ResponseCallback() {

				@Override
				public void onSuccess(String responseString) {
					Logger.logInfo(responseString);
					try {
						JSONObject homePageJob = new JSONObject(responseString);
						if (homePageJob.getBoolean("code")) {
							// Only a non-empty list that differs from the one shown before is
							// posted, so network changes that return the same list do not rebuild
							// the buttons.
							String href = homePageJob.getString("data");
							if (!TextUtils.isEmpty(href)) {
								// The list goes through mainHandler as message 2, and
								// handleMessage draws it only while the network is connected.
								if (!href.equals(lastAnnouncement)) {
									lastAnnouncement = href;
									//展示按钮
									mainHandler.obtainMessage(2, href)
											.sendToTarget();
								}
							}
						}
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}

				}

				@Override
				public void onError(Object error) {
					Logger.logInfo(error.toString());
				}
			});
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Handles the sign-in status request. The data field is a JSON array with one entry per day,
	 * and each entry has status, type and value.
	 */
	ResponseCallback signCallback = new ResponseCallback() {

		@Override
		public void onSuccess(String string) {
			Logger.logInfo("string+++++" + string);
			// The session-expired marker opens the login-timeout popup instead of parsing.
			if(string.equals("send_data_error")){
				showLoginTimeout();
				return;
			}
			try {
				JSONObject signJsonObject = new JSONObject(string);
				boolean getData = signJsonObject.getBoolean("code");
				String regard = signJsonObject.getString("data");
				if (getData) {
					// A successful answer stops onResume from asking again.
					needSignFetch = false;
					// needSignFetch is cleared only on code true, so a failed or unreadable answer
					// is retried on the next onResume.
					JSONArray regardJonArray = new JSONArray(regard);
					Logger.logInfo("连续登录++++++"+regardJonArray);
					// The raw day list is stored encrypted under "user_sign_get"; loadSignData
					// reads it from there instead of receiving it directly.
					AccountStore.saveEncrypted("user_sign_get", regard);
					boolean signStatus = false;
					// Any entry with status "1" makes the sign dialog appear. That is the status
					// loadSignData marks with a visible claim button.
					for (int i = 0; i < regardJonArray.length(); i++) {
						JSONObject jsonSign = (JSONObject) regardJonArray
								.get(i);
						String re_status = jsonSign.getString("status");
						if(re_status.equals("1")){
							signStatus = true;
						}
						
					}
					Logger.logInfo("signStatus+++++"+signStatus);
					// The dialog opens only if none is already showing. dialogShowing is set first
					// so the guide stays hidden until the reward dialog is confirmed.
					if(signStatus){
						if (signDialog == null
								|| ((signDialog != null) && (!signDialog
										.isShowing()))) {
							Logger.logInfo("signStatus+++++"+signStatus);
							dialogShowing = true;
							showSignDialog();
						}
					}
				} else {
					Logger.logInfo(regard);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		public void onError(Object error) {
			Logger.logInfo("" + error);
		}
	};
	/**
	 * Handles the answer to claiming the day's sign-in reward.
	 */
	ResponseCallback regardCallback = new ResponseCallback() {

		@Override
		public void onSuccess(String string) {
			try {
				Logger.logInfo(string);
				// Each early exit clears signRequesting, so the claim button works again after a
				// timeout or a failed answer.
				if(string.equals("send_data_error")){
					signRequesting = false;
					showLoginTimeout();
					return;
				}
				JSONObject jsonObject = new JSONObject(string);
				boolean isFinish = jsonObject.getBoolean("code");
				String data = jsonObject.getString("data");
				// On success the sign dialog closes and the new data string is passed on as
				// message 32 after 100 ms. signRequesting stays true until handleMessage has
				// stored the data and shown the reward.
				if (isFinish) {
					if (soundPool != null) {
						soundPool.play("menuhide.mp3");
					}
					// Shows the localized success message briefly through the loading dialog
					// before the sign dialog closes.
					loadingDialog.showMessageShort(getResources().getString(R.string.UserHome_requestSuccess));
					signDialog.dismiss();
					Message msg = Message.obtain();
					msg.what = 32;
					msg.obj = data;
					mainHandler.sendMessageDelayed(msg, 100);
				} else {
					// A code of false clears the flag and removes the loading indicator without
					// closing the sign dialog, so the user can try again.
					signRequesting = false;
					loadingDialog.dismiss();
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
				signRequesting = false;
				loadingDialog.dismiss();
			}
		}

		// A network error clears the flag, shows the message from ErrorMessages for the error code
		// and closes the sign dialog if it is still open.
		@Override
		public void onError(Object code) {
			Logger.logInfo("" + code);
			signRequesting = false;
			loadingDialog.showFailure(ErrorMessages.getErrorMessage(code,MainActivity.this));
			if (signDialog != null && signDialog.isShowing()) {
				signDialog.dismiss();
			}
		}
	};
	/**
	 * Created in showGuide and kept so the guide callbacks can mark step 0 as shown.
	 */
	private GuideHelper guideHelper;
	/**
	 * The start-button container that guide step 0 is drawn around.
	 */
	private FrameLayout startConContainer;
	/**
	 * Set while the announcement, the sign dialog or its reward is up; the guide will not open
	 * while it is true.
	 */
	private boolean dialogShowing;
	/**
	 * False until the first onResume, so the screen appears without an entry animation the first
	 * time and with one on each later resume.
	 */
	private boolean hasPlayedEntry;
	/**
	 * True until a sign-status request returns code true. onCreate and both announcement dialog
	 * callbacks set it again.
	 */
	private boolean needSignFetch;

	/**
	 * Sends the sign-in claim with an empty JSON body; regardCallback handles the answer. The
	 * claim button in the sign dialog reaches this through mainClickListener.
	 */
	private void claimSignReward() {
		// 防止重复请求签到
		if(!signRequesting){
			// Stays true until handleMessage case 32, onError, the "send_data_error" path or a
			// failed or unreadable answer clears it.
			signRequesting = true;
			Logger.logInfo("hahaha");
			loadingDialog.showLoading(getResources().getString(R.string.Checkin_check_inProcess));
			try{
				ApiClient.getDefaultInstance().updateSignInfo("{}", regardCallback);
			}catch (Exception e){
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * 点击我的队伍
	 */
	private void openMyTeam() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		// The team screen opens only after the bottom panel's slide-out finishes, because the
		// listener fires on that animation's end.
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				pendingIntent = new Intent(MainActivity.this,
						MyTeamActivity.class);
				startActivity(pendingIntent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
			}
		});
		startOutAnimations();
	}

	/**
	 * The small tank button does different things by link state. With no link (0) it goes to the
	 * connect path after the slide-out. With a link (1) it asks for confirmation and then
	 * disconnects.
	 */
	private void onChangeTankClicked() {
		switch (application.connectionState) {
		case 0:
			AnalyticsTracker.trackEventWithValue(context, "home_goto_select_tank", "mini_button");
			if (soundPool != null) {
				soundPool.play("ui_conform.mp3");
			}
			bottomOutAnim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					checkLocationPermission();
				}
			});
			startOutAnimations();
			break;
		case 1:
			AnalyticsTracker.trackEvent(context, "home_disconnect_tank");
			if (soundPool != null) {
				soundPool.play("ui_click.mp3");
			}
			// The popup's exit callback carries out the disconnect. A missing or empty tank
			// address leaves everything unchanged.
			new BluePopWindow(context, getResources().getString(R.string.UserHome_confirmTheDisconnectThecurrentconnectionReconnectTheTank), getResources().getString(R.string.SearchTank_ok), false, new BluePopWindow.ExitCallback() {
				@Override
				public void onExit() {
                    // exitFlag is set before the connection is cancelled, so the disconnect event
                    // that follows does not raise the reconnect dialog. The state is then reset to
                    // 0 and the UI is redrawn for no tank.
                    if(application.tankAddress!=null && !application.tankAddress.equals("")){
                        exitFlag = true;
                        application.gameStatus = GameStatus.GAME_STATUS_EXIT;
                        tankService.cancelConnection(application.tankAddress);
                        application.connectionState = 0;
                        updateTankStatus();
                        selectCarLight.clearAnimation();
                    }
				}
			});
			break;
		}
	}

	/**
	 * Action of the start button, also used by the guide. With no tank linked it leads to the
	 * connect screen; with one linked it opens the play-mode screen, passing the tank address
	 * under "address".
	 */
	private void onConnectClicked() {
		switch (application.connectionState) {
		case 0:
			AnalyticsTracker.trackEventWithValue(context, "home_goto_select_tank", "connect_button");
			bottomOutAnim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					checkLocationPermission();
				}
			});
			startOutAnimations();
			break;
		case 1:
			AnalyticsTracker.trackEvent(context, "home_start_game");
			bottomOutAnim.setAnimationListener(new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
					pendingIntent = new Intent(MainActivity.this,
							SelectPlayActivity.class);
					pendingIntent.putExtra("address",
							application.tankAddress);
					startActivity(pendingIntent);
					overridePendingTransition(R.anim.activity_alpha_inter,
							R.anim.activity_alpha_out);
				}
			});
			startOutAnimations();
			break;
		}
		// The confirm sound plays after the switch for both link states.
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
	}

	/**
	 * Opens the profile screen after the panels slide out; both the head area and the info area of
	 * the profile lead here.
	 */
	private void openMyInfo() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				pendingIntent = new Intent(MainActivity.this,
						MyInfoActivity.class);
				startActivity(pendingIntent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
			}
		});
		startOutAnimations();
	}

	/**
	 * 点击练习: with a linked tank a single practice starts at once; without one the connect path
	 * runs as it does for the start button.
	 */
	private void openPractice() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				if (application.connectionState == 0) {
					checkLocationPermission();
					return;
				}
				pendingIntent = new Intent(MainActivity.this,
						TankOperation.class);
				pendingIntent.putExtra("address", application.tankAddress);
				// "isfight" false sends the practice screen into single practice rather than a
				// fight.
				pendingIntent.putExtra("isfight", false);
				startActivity(pendingIntent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
			}
		});
		startOutAnimations();
	}

	/**
	 * Opens the help screen after the panels slide out.
	 */
	private void openHelper() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
					pendingIntent = new Intent(MainActivity.this,
							HelperActivity.class);
					startActivity(pendingIntent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
			}
		});
		startOutAnimations();
	}

	/**
	 * Opens the settings screen after the panels slide out.
	 */
	private void openSetting() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				pendingIntent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivity(pendingIntent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
			}
		});
		startOutAnimations();
	}

	// 顶部与底部区域的退出动画
	private void startOutAnimations() {
		// fillAfter keeps both panels at their off-screen end position while the next screen
		// opens. playEntryAnimation clears it on return.
		topOutAnim.setFillAfter(true);
		bottomOutAnim.setFillAfter(true);
		topContainer.startAnimation(topOutAnim);
		bottomContainer.startAnimation(bottomOutAnim);
	}

	/**
	 * One click handler for the home buttons and the sign dialog's claim button.
	 * SingleClickListener is the base class for each of them, and the view id picks the action.
	 */
	SingleClickListener mainClickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.home_change_tank:
				onChangeTankClicked();
				break;
			case R.id.main_setting_container:
				openSetting();
				break;
			case R.id.main_help_container:
				openHelper();
				break;
			case R.id.myinfo_head:
			case R.id.myinfo_info:
				openMyInfo();
				break;
			case R.id.home_myteam:
				openMyTeam();
				break;
			case R.id.home_practice:
				openPractice();
				break;
			// Gold opens the shop with type 1 and coin opens it with type 0. Both open at once
			// without the panel animation.
			case R.id.textview_gold: {
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				Intent intent = new Intent(MainActivity.this,
						ShopActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
				break;
			}
			case R.id.textview_coin: {
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				Intent intent = new Intent(MainActivity.this,
						ShopActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_alpha_inter,
						R.anim.activity_alpha_out);
				break;
			}
			// Every day slot's claim button shares this id; claimSignReward ignores taps while a
			// claim is in progress.
			case R.id.login_regard_getbtn:
				claimSignReward();
				break;
			// The equipment area opens the badge list dialog, which is also public as
			// showBadgeList.
			case R.id.myinfo_equip_container:
				showBadgeList();
				break;
			}
		}
	};

	/**
	 * Plays a click, then opens the badge list dialog; confirming it plays the hide sound.
	 */
	public void showBadgeList() {
	    if(soundPool!=null){
            soundPool.play("ui_click.mp3");
        }
		new BadgeListDialog(context, new ActionDialog.ActionCallback() {
			@Override
			public void onConfirm() {
                if(soundPool!=null){
                    soundPool.play("menuhide.mp3");
                }
			}
		});
	}

	/**
	 * Press handling for the car image and the start button. Alpha and scale give the pressed
	 * look, and ACTION_UP triggers the action for the current link state.
	 */
	private View.OnTouchListener tankTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_DOWN and ACTION_UP are handled; other events of the gesture change
			// nothing.
			if(selectCarImage == view){
				switch (application.connectionState){
					case 0:
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// The car dims to 0.2 while pressed. With no link it comes back to
								// full alpha only after the slide-out, when the connect path
								// starts.
								selectCarImage.setAlpha(0.2f);
								break;
							case MotionEvent.ACTION_UP:
								AnalyticsTracker.trackEventWithValue(context, "home_goto_select_tank", "line_car");
								// Releasing the car with no tank linked follows the same connect
								// path as the connect button, but the confirm sound plays at the
								// end of the slide-out.
								bottomOutAnim.setAnimationListener(new AnimationEndListener() {
									@Override
									public void onAnimationEnd(Animation arg0) {
										selectCarImage.setAlpha(1.0f);
										if (soundPool != null) {
											soundPool.play("ui_conform.mp3");
										}
										checkLocationPermission();
									}
								});
								startOutAnimations();
								break;
						}
						break;
					case 1:
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// With a tank linked, the car restores its alpha at once on release and
						// leads to play-mode selection, like the start button.
						selectCarImage.setAlpha(0.2f);
						break;
					case MotionEvent.ACTION_UP:
						selectCarImage.setAlpha(1.0f);
						if (soundPool != null) {
							soundPool.play("ui_conform.mp3");
						}
						bottomOutAnim
								.setAnimationListener(new AnimationEndListener() {
									@Override
									public void onAnimationEnd(Animation arg0) {
										pendingIntent = new Intent(
												MainActivity.this,
												SelectPlayActivity.class);
										pendingIntent.putExtra("address",
												application.tankAddress);
										startActivity(pendingIntent);
										overridePendingTransition(
												R.anim.activity_alpha_inter,
												R.anim.activity_alpha_out);
									}
								});
						startOutAnimations();
						break;
					}
						break;
				}
			}

			// 点击启动按钮的处理方式
			if (startGameGif == view) {
				// A pair of 50 ms linear animators is built for every event. One shrinks the start
				// button to 90 % and the other grows it back to full size.
				Animator animator = ObjectAnimator.ofPropertyValuesHolder(startGameGif,
						PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f),
						PropertyValuesHolder
								.ofFloat("scaleY", 1.0f, 0.9f));
				animator.setDuration(50);
				animator.setInterpolator(new LinearInterpolator());

				Animator animator2 = ObjectAnimator.ofPropertyValuesHolder(startGameGif,
						PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f),
						PropertyValuesHolder
								.ofFloat("scaleY", 0.9f, 1.0f));
				animator2.setDuration(50);
				animator2.setInterpolator(new LinearInterpolator());
				// Each posted runnable ends the opposite animator before starting its own, so a
				// quick tap still finishes at the correct scale.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startGameGif.setAlpha(0.3f);
					// The button also dims to 0.3 alpha while held and returns to full alpha on
					// release.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							animator2.end();
							animator.start();
						}
					});
					break;
				case MotionEvent.ACTION_UP:
					startGameGif.setAlpha(1.0f);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							animator.end();
							animator2.start();
						}
					});
					// The action fires only when the finger is lifted inside the button's bounds,
					// so sliding off before release cancels it.
					if (isPointInView(startGameGif, event.getX(), event.getY()))
						onConnectClicked();
					break;
				}
			}
			// Returning true consumes the whole gesture, so ACTION_UP keeps arriving after
			// ACTION_DOWN.
			return true;
		}
	};
	/**
	 * Expands or collapses the ranking by swapping the two containers' visibility. Only expanding
	 * is reported to analytics.
	 */
	View.OnClickListener rankToggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_listview_container_close:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				AnalyticsTracker.trackEvent(context, "rank_list");

				closedRankContainer.setVisibility(View.GONE);
				openRankContainer.setVisibility(View.VISIBLE);
				break;
			case R.id.main_listview_container_open:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				openRankContainer.setVisibility(View.GONE);
				closedRankContainer.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
	}

	/**
	 * Returning from another screen closes any sign dialog left open and restarts menu music when
	 * the "music_long" setting is on (true by default) and the tank service is bound.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.logInfo("onRestart++++");
		if (signDialog != null) {
			signDialog.dismiss();
		}
		if (AccountStore.getBoolean("music_long", true)&&tankService != null) {
			tankService.playMusic(R.raw.music_menu);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * soundPool is cleared here, which is why every play call in this class checks it for null
	 * first.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		soundPool = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each resume reapplies the app language and refreshes tank state, profile, ranking (until
	 * loaded), sign-in status (until fetched) and the announcement dot. It also plays the entry
	 * animation and registers for network changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 应用语言设置
		LocaleContextWrapper.setLanguage(getApplicationContext(), LocaleUtil.getAppLanguage(this));
		AnalyticsTracker.trackEventWithValue(context, "page", "mycar");
		updateTankStatus();
		refreshUserInfo();
		// Skipped once rankCallback has marked a successful load, so returning from other screens
		// does not reload the ranking.
		if(!rankLoaded)
			requestRankData();
		playEntryAnimation();
		// The sign status is likewise requested until one request succeeds.
		if(needSignFetch) {
			fetchSignStatus();
		}
		updateAnnouncementDot();
		NetworkMonitor.getInstance(this).register(this);
	}

	/**
	 * Asks for the sign-in status with an empty JSON body; signCallback handles the answer.
	 */
	private void fetchSignStatus() {
		try{
			ApiClient.getDefaultInstance().getSignInfo("{}", signCallback);
		}catch (Exception e){
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The first call only records that the screen has been shown. Later calls clear fillAfter on
	 * the out animations and slide both panels back in.
	 */
	private void playEntryAnimation() {
		if(hasPlayedEntry) {
			topOutAnim.setFillAfter(false);
			bottomOutAnim.setFillAfter(false);
			topContainer.startAnimation(topEntryAnim);
			bottomContainer.startAnimation(bottomEntryAnim);
		}
		hasPlayedEntry = true;
	}

	/**
	 * The dot is visible while "has_new_announcement" is true and invisible otherwise, so it still
	 * takes up its space.
	 */
	private void updateAnnouncementDot() {
		boolean hasNewAnnouncement = AccountStore.getBoolean("has_new_announcement", false);
		announcementDot.setVisibility(hasNewAnnouncement ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reloads the user record and fills the profile panel: name, level artwork and title, level
	 * progress, first-place count, attack count, badge total, gold and coin, and head picture.
	 */
	private void refreshUserInfo() {
		application.loadUserInfo(0);
		String firstGame = "0";
		String attackLife = "0";
		String userName;
		String userHonor;
		String firstGameStr = "";
		String killNumberStr = "";
		String headIconName = "";
		try {

			refreshGoldAndCoin();
			userName = application.getUserName();
			userHonor = application.getUserHonour();

			// The level map gives the rank text, the honour needed for the level and resource
			// names for the title string and picture, which are turned into ids here.
			Map<String, Object> levelMap = GameResources
					.getLevelInfo(userHonor);
			String levelList = (String) levelMap.get("level_list");
			String levelHonor = (String) levelMap.get("level_honour");
			String levelCall = (String) levelMap.get("level_call");
			int levelCallId = ResourceUtils.getResourceId(this, levelCall,
					"string");
			levelCall = getString(levelCallId);

			String levelPic = (String) levelMap.get("level_pic");
			int levelPickId = ResourceUtils.getResourceId(this, levelPic,
					"drawable");

			headIconName = application.getUserPic();
			firstGameStr = application.getUserGameInfo();
			killNumberStr = application.getUserGameBudge();
			int killBudge = 0;

			// 首秀和击杀数
			if (!firstGameStr.equals("")) {
				// The game-info JSON supplies the first-place count and attack count as strings;
				// an empty field leaves both at "0".
				JSONObject userFirstInfo = new JSONObject(firstGameStr);
				firstGame = userFirstInfo.getString("firstNum");
				attackLife = userFirstInfo.getString("attackLife");
			}

			if (!killNumberStr.equals("")) {
				JSONObject userKillInfo = new JSONObject(killNumberStr);
				// The badge total is the sum of every value in the badge JSON, so
				// {"a":"2","b":"3"} shows 5.
				Iterator<String> it = userKillInfo.keys();
				while (it.hasNext()) {
					String key = it.next();
					killBudge += Integer.parseInt(userKillInfo.getString(key));
				}
			}

			// The level picture and texts are set only when the picture name resolves to a
			// drawable id other than 0.
			if (levelPickId != 0) {
				levelPicImage.setImageResource(levelPickId);
				levelListText.setText(levelList);
				levelCallText.setText(levelCall);
			}

			// Progress length is honour over the level's honour times the full bar width. With
			// honour 50, level honour 200 and a 400 px bar this is 100 px.
			int leLength = (int) (Float.parseFloat(userHonor) / Float
					.parseFloat(levelHonor) * progressWidth);
			// A length of 0 skips scaling, because createScaledBitmap rejects a zero width, and
			// the bar keeps its previous image.
			if (leLength != 0) {
				Bitmap progressBit = Bitmap.createScaledBitmap(
						progressBitmap, leLength, progressHeight, true);
				progressImage.setImageBitmap(progressBit);
			}
			nameText.setText(userName);
			firstGameText.setText(firstGame);
			killNumberText.setText(attackLife);
			budgetNumberText.setText(String.valueOf(killBudge));

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Runs after the try block, so the head picture still loads when parsing the profile JSON
		// failed.
		loadHeadImage(headIconName, smallHeadImage, R.drawable.mypic_small1, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rankDialog != null && rankDialog.isShowing()) {
			rankDialog.dismiss();
		}
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * Shown when the linked tank drops unexpectedly; closing the popup starts the connect path
	 * again.
	 */
	private void showReconnectDialog() {
		new BluePopWindow(context, getResources().getString(
				R.string.Play_disconnectedYourTank),
				getResources().getString(R.string.SearchTank_ok), true, new BluePopWindow.ExitCallback() {
			@Override
			public void onExit() {
				checkLocationPermission();
			}
		});
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// 151 is raised by onDeviceConnectionStatus when the current tank disconnects. It prompts
		// a reconnect only when the disconnect was not expected.
		case 151:
			Logger.logInfo("exitFlag:"+exitFlag);
			if(!exitFlag ){
				showReconnectDialog();
			}
			break;
		// 2 carries the event-button list from uploadDeviceInfo; it is ignored if the network
		// dropped in the meantime.
		case 2:
			String hrefStr = (String) msg.obj;
			Logger.logInfo("data===" + hrefStr);
			if(networkConnected) {
				showPageButtons(hrefStr);
			}
			break;
		// 32 carries the data returned after a successful claim. It is stored as user info and
		// reloaded before the reward dialog reads it, and only then is the claim flag released.
		case 32:
			String signInfo = (String) msg.obj;
			AccountStore.saveUserInfo(signInfo);
			application.loadUserInfo(0);
			showRewardDialog();
			signRequesting = false;
			break;
		}

	}

	/**
	 * 以按钮的形式展示活动入口
	 * @param hrefStr
	 */
	private void showPageButtons(String hrefStr) {
		// Draws one event button per entry of the JSON array, placed at the pixel frame each entry
		// gives.
		try {
			// Old buttons are removed first so a new list replaces the previous one.
			activityContainer.removeAllViews();
			JSONArray hrefJArray = new JSONArray(hrefStr);
			for (int i = 0; i < hrefJArray.length(); i++) {
				JSONObject hrefJObj = hrefJArray.getJSONObject(i);
				String button_image = hrefJObj.getString("button_image");
				String button_text = hrefJObj.optString("button_text");
				// Frame values arrive as strings and are parsed to whole pixels; a non-numeric
				// value throws NumberFormatException, which the JSONException handler does not
				// catch.
				JSONObject button_frame_json = hrefJObj.getJSONObject("button_frame");
				String page_url = hrefJObj.getString("page_url");
				String share_info = hrefJObj.getString("share_info");
				String page_pic = hrefJObj.optString("page_pic");

				// An empty share_info leaves the share data null for the dialogs below.
				JSONObject share_info_json = null;
				if (!share_info.equals("")) {
					share_info_json = new JSONObject(share_info);
				}
				Logger.logInfo("" + share_info_json);
				Logger.logInfo(button_text);
				int left = Integer.parseInt(button_frame_json.getString("left"));
				int top = Integer.parseInt(button_frame_json.getString("top"));
				int width = Integer.parseInt(button_frame_json
						.getString("width"));
				int height = Integer.parseInt(button_frame_json
						.getString("height"));
				SimpleDraweeView simpleDraweeView = new SimpleDraweeView(this);
				// The image and the optional text share these layout parameters, so the text sits
				// exactly over the image.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
				layoutParams.setMargins(left, top, 0, 0);
				simpleDraweeView.setLayoutParams(layoutParams);
				activityContainer.addView(simpleDraweeView);
				if (!TextUtils.isEmpty(button_text)) {
					Logger.logInfo("buttonText==" + button_text);
					TankTextView buttonTextView = new TankTextView(
							MainActivity.this);
					buttonTextView.setText(button_text);
					buttonTextView.setWidth(width);
					buttonTextView.setHeight(height);
					// Text size is the frame width divided by the character count, converted from
					// pixels to sp. A 120 px frame with four characters gives 30 px.
					buttonTextView.setTextSize(DimenUtil.pxToSp(this,
							width / button_text.length()));
					buttonTextView.setTextColor(getResources().getColor(
							R.color.common_color_red));
					buttonTextView.setGravity(Gravity.CENTER);
					buttonTextView.setLayoutParams(layoutParams);
					activityContainer.addView(buttonTextView);
				}
				// An image-loading failure is caught here, so the remaining entries are still
				// drawn.
				try {
					ImageRequestBuilder.with(simpleDraweeView).width(width).height(height).load(button_image);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					Logger.logInfo("--" + e);
				}

				// Each entry with an http picture opens its image dialog straight away, so a list
				// with several such entries opens several dialogs.
				if(!TextUtils.isEmpty(page_pic) && page_pic.startsWith("http")){
					new HuodongImageDialog(MainActivity.this, soundPool, page_pic, page_url, share_info_json,networkConnected);
				}
				// Each entry's page URL and share data are captured for that entry's own click
				// handler, which opens the page in ShareWebDialog.
				final String pageUrl = page_url;
				final JSONObject shareInfo = share_info_json;
				simpleDraweeView.setOnClickListener(new SingleClickListener() {
					@Override
					protected void onSingleClick(View v) {
						new ShareWebDialog(MainActivity.this, pageUrl,
								shareInfo,networkConnected);
					}
				});
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Shows the relogin popup once, however many requests come back with the session-expired
	 * marker. Closing it resets the flag, closes any loading or sign dialog and logs out through
	 * BaseActivity.
	 */
	private void showLoginTimeout() {
		if(customToast!=null){
			customToast.cancel();
		}
		if(!loginTimeoutShown){
			loginTimeoutShown = true;
			new BluePopWindow(context, getResources().getString(
					R.string.Encode_loginTimeOut),
					getResources().getString(R.string.Encode_relogin), true, new BluePopWindow.ExitCallback() {
				@Override
				public void onExit() {
					loginTimeoutShown = false;
					if(loadingDialog !=null && loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
					if(signDialog != null && signDialog.isShowing()){
						signDialog.dismiss();
					}
					MainActivity.super.logout();
				}
			});
		}
	}

	/**
	 * Reads gold and coin from application. Gold is formatted through TankStats.formatGold and
	 * coin is shown as stored.
	 */
	private void refreshGoldAndCoin() {
		//获取金币和钻石数量并且更新UI
		String userGold = application.getUserGold();
		String userDiamond = application.getUserCoin();
		Logger.logInfo("userGold+++" + userGold);
		String goldString = TankStats.formatGold(userGold);
		goldText.setText(goldString);
		coinText.setText(userDiamond);
	}

	/**
	 * Fills both rankings from one answer: info holds the user's own stats and the battle list,
	 * and data holds the distance list.
	 */
	private void parseRankInfo(JSONObject jsonObj) {
		try {
			JSONObject pRankInfoJsonObj = jsonObj.getJSONObject("info");
			JSONArray data = jsonObj.getJSONArray("data");
			String attack_self = pRankInfoJsonObj.getString("attack_self");
			String move_self = pRankInfoJsonObj.getString("move_self");

			// attack_self and move_self are either the text "false", read as 0, or JSON holding
			// the monthly score or distance.
			if (attack_self.equals("false")) {
				integralScore = "0";
			} else {
				JSONObject attack_self_json = new JSONObject(attack_self);
				integralScore = attack_self_json
						.getString("user_score_month");
			}

			if (move_self.equals("false")) {
				mileage = "0";
			} else {
				JSONObject move_self_json = new JSONObject(move_self);
				mileage = move_self_json.getString("tank_distance_month");
			}

			// integralScore must be set above before this call, because parseBattleRank writes it
			// into the header text.
			parseBattleRank(pRankInfoJsonObj);

			parseRankList(data);

			// The collapsed preview is hidden when the battle ranking has fewer than three
			// players.
			if (fightRankList.size() < 3) {
				closedRankContainer.setVisibility(View.GONE);
			} else {
				closedRankContainer.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Builds the distance ranking, one Player per entry, and hands it to the distance adapter.
	 */
	private void parseRankList(JSONArray data) {
		try {
			// 组装里程排行
			List<Player> data_pl = new ArrayList<Player>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject jar = (JSONObject) data.get(i);
				Player player = new Player();
				String userName = jar.getString("user_name");
				// Names are URL-decoded as UTF-8, so "ace+1" becomes "ace 1" and percent escapes
				// are turned back into characters.
				userName = URLDecoder.decode(jar.optString("user_name"),"UTF-8");
				String userPic = jar.getString("user_pic");
				String userMileage = jar.getString("tank_distance_month");
				String userGameInfo = jar.getString("user_game_info");
				String userBadge = jar.getString("user_game_budge");
				String userHonorStr = jar.getString("user_honour");
				Map<String, Object> levelMap = GameResources
						.getLevelInfo(userHonorStr);
				String levelList = (String) levelMap.get("level_list");
				String levelCall = (String) levelMap.get("level_call");
				int levelCallId = ResourceUtils.getResourceId(this,
						levelCall, "string");
				levelCall = getString(levelCallId);

				String levelPic = (String) levelMap.get("level_pic");
				int levelPickId = ResourceUtils.getResourceId(this, levelPic,
						"drawable");

				player.name = userName;
				player.pic = userPic;
				player.levelPic = levelPickId;
				player.distance = userMileage;
				player.levelList = levelList;
				player.levelCall = levelCall;

				// Game and win counts are set only when user_game_info is not empty; otherwise the
				// Player keeps its defaults.
				if (!userGameInfo.equals("")) {
					JSONObject userInfo = new JSONObject(userGameInfo);
					int userGameNum = userInfo.getInt("gameNum");
					int userWin = userInfo.getInt("firstNum");

					player.gameNum = userGameNum;
					player.firstNum = userWin;
				}

				// An empty badge field leaves badgets null, which fillBadges treats as no badges.
				if (!userBadge.equals("")) {
					player.badgets = GameResources
							.parseBadgeList(userBadge);
				}

				data_pl.add(player);
			}
			Logger.logInfo("填充里程排行数据");
			// The list is kept for rankItemClickListener, which reads the same indexes the adapter
			// shows.
			distanceRankList = data_pl;
			distanceRankAdapter.setPlayers(data_pl);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Builds the battle ranking from info.user_attack_score_list and updates the header with the
	 * user's current score.
	 */
	private void parseBattleRank(JSONObject pRankInfoJsonObj) {
		try {
			// 组装对战排行
			List<Player> al_pl = new ArrayList<Player>();

			// 更新字符串
			showMeText.setText("("
					+ getResources().getString(
							R.string.RankList_yourcurrentIntegral)
					+ integralScore + ")");

			JSONArray all_battle_list = pRankInfoJsonObj
					.getJSONArray("user_attack_score_list");

			for (int i = 0; i < all_battle_list.length(); i++) {
				Player player = new Player();
				JSONObject jo = (JSONObject) all_battle_list.get(i);
				String userName = URLDecoder.decode(jo.optString("user_name"),"UTF-8");
				String userPic = jo.getString("user_pic");
				String userScoreM = jo.getString("user_score_month");
				String userHonorStr = jo.getString("user_honour");
				String userGameInfo = jo.getString("user_game_info");
				String userBadge = jo.getString("user_game_budge");
				Map<String, Object> levelMap = GameResources
						.getLevelInfo(userHonorStr);
				String levelList = (String) levelMap.get("level_list");
				String levelCall = (String) levelMap.get("level_call");
				int levelCallId = ResourceUtils.getResourceId(this,
						levelCall, "string");
				levelCall = getString(levelCallId);

				String levelPic = (String) levelMap.get("level_pic");
				int levelPickId = ResourceUtils.getResourceId(this, levelPic,
						"drawable");

				player.name = userName;
				player.pic = userPic;
				player.levelPic = levelPickId;
				player.scorePerMon = userScoreM;
				player.levelList = levelList;
				player.levelCall = levelCall;

				if (!userGameInfo.equals("")) {
					JSONObject userInfo = new JSONObject(userGameInfo);
					int userGameNum = userInfo.getInt("gameNum");
					int userWin = userInfo.getInt("firstNum");
					player.gameNum = userGameNum;
					player.firstNum = userWin;
				}

				if (!userBadge.equals("")) {
					player.badgets = GameResources
							.parseBadgeList(userBadge);
				}

				al_pl.add(player);
			}
			Logger.logInfo("填充对战排行数据");
			// The same list feeds the collapsed preview and the open battle tab.
			fightRankList = al_pl;
			closedRankAdapter.setPlayers(al_pl);
			fightRankAdapter.setPlayers(al_pl);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (UnsupportedEncodingException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Shows the reward for the claimed day. Its kind is "gold" for type user_gold and "coin" for
	 * any other type, with the value as the amount.
	 */
	private void showRewardDialog() {
		try {
			// If no reward was picked yet, the stored sign data is loaded first to find the day
			// with status "1".
			if (selectedReward == null) {
				loadSignData();
			}
			String kind = selectedReward.getString("type");
			String number = selectedReward.getString("value");
			String goldOrCoin = kind.equals("user_gold") ? "gold" : "coin";
			new RewardDialog(context, soundPool, goldOrCoin, number, new RewardDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					// Confirming the reward clears dialogShowing, so the guide may open again
					// later, and refreshes the gold and coin counts.
					dialogShowing = false;
					if(soundPool != null) {
						soundPool.play("ui_click.mp3");
					}
					refreshGoldAndCoin();
				}
			});
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 签到的数据展示
	 */
	private void showSignDialog() {
		// The dialog is shown before the views are collected, and loadSignData then fills the
		// seven slots.
		signDialog = new LockableDialog(this, R.layout.dialog_login_regard);
		signDialog.show();
		regardIconViews = new ArrayList<ImageView>();
		regardMaskViews = new ArrayList<ImageView>();
		regardNumberTexts = new ArrayList<TankTextView>();
		regardDayTexts = new ArrayList<TankTextView>();
		regardGotTexts = new ArrayList<TankTextView>();
		regardGetButtons = new ArrayList<TankButton>();
		// Seven day slots, one per GameResources.regardIncludeIds entry. All six lists share the
		// index, so loadSignData can address a day by i.
		for (int i = 0; i < 7; i++) {
			FrameLayout singFrame = (FrameLayout) signDialog
					.findViewById(GameResources.regardIncludeIds[i]);
			ImageView reIconImageView = (ImageView) singFrame
					.findViewById(R.id.login_regard_pic_coin);
			ImageView reMaskImageView = (ImageView) singFrame
					.findViewById(R.id.login_regard_mengban);
			TankTextView reNumberTextView = (TankTextView) singFrame
					.findViewById(R.id.login_regard_number);
			TankTextView reDayTextView = (TankTextView) singFrame
					.findViewById(R.id.login_regard_day);
			TankTextView reHasGet = (TankTextView) singFrame
					.findViewById(R.id.login_regard_hasget);
			TankButton reButton = (TankButton) singFrame
					.findViewById(R.id.login_regard_getbtn);
			reButton.setOnClickListener(mainClickListener);
			regardIconViews.add(reIconImageView);
			regardMaskViews.add(reMaskImageView);
			regardNumberTexts.add(reNumberTextView);
			regardDayTexts.add(reDayTextView);
			regardGotTexts.add(reHasGet);
			regardGetButtons.add(reButton);
		}
		loadSignData();
	}

	/**
	 * Fills the sign dialog from the stored day list. Entry i drives slot i: status "2" shows the
	 * amount, the got label and the mask, and status "1" shows the claim button and hides the day
	 * label.
	 */
	private void loadSignData() {
		String regardStr = AccountStore.getEncrypted("user_sign_get");
		// Nothing is filled when no sign data has been stored yet.
		if (regardStr != null) {
			try {
				JSONArray regardJsonArray = new JSONArray(regardStr);
				for (int i = 0; i < regardJsonArray.length(); i++) {
					JSONObject regardJsonObject = (JSONObject) regardJsonArray
							.get(i);
					String statusString = regardJsonObject.getString("status");
					String regardKind = regardJsonObject.getString("type");
					String regardNum = regardJsonObject.getString("value");
					if (statusString.equals("2")) {
						regardNumberTexts.get(i).setVisibility(View.VISIBLE);
						regardGotTexts.get(i).setVisibility(View.VISIBLE);
						regardMaskViews.get(i).setVisibility(View.VISIBLE);
					} else if (statusString.equals("1")) {
						regardGetButtons.get(i).setVisibility(View.VISIBLE);
						regardDayTexts.get(i).setVisibility(View.INVISIBLE);
						// When several entries have status "1", the last one is the reward that
						// showRewardDialog uses.
						selectedReward = regardJsonObject;
						AnalyticsTracker.trackEventWithValue(context, "userCheckin", getString(GameResources.checkinDayStrings[i]));

					}
                    String kind;
					// user_gold shows the gold icon; any other type shows the diamond icon and is
					// reported as "coin".
					if (regardKind.equals("user_gold")) {
						regardIconViews.get(i).setImageResource(
								R.drawable.login_regard_gold);
                        kind = "gold";

					} else {
						regardIconViews.get(i).setImageResource(
								R.drawable.login_regard_diamond);
                        kind = "coin";
					}
                    // Each day's amount is parsed as an integer and sent to analytics along with
                    // its kind, including days already collected.
                    AnalyticsTracker.trackMoney(context, Integer.valueOf(regardNum), kind, "签到奖励");
					regardNumberTexts.get(i).setText(regardNum);
					regardDayTexts.get(i).setText(
							getString(GameResources.checkinDayStrings[i]));
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Handles link events from the tank service. 102 and 101 are logged, and 103 may raise the
	 * reconnect message 151.
	 */
	@Override
	public void onDeviceConnectionStatus(String deviceAddress,
										 int connectionState, String type) {
		Logger.logInfo("deviceConnectionStatus");
		super.onDeviceConnectionStatus(deviceAddress, connectionState, type);
		if (connectionState == 102) {
			Logger.logInfo("negotiating connection with " + deviceAddress);
		} else if (connectionState == 101) {
			Logger.logInfo("connected to " + deviceAddress);
			// A device that finishes connecting while this screen gets the event is disconnected
			// again at once.
			tankService.cancelConnection(deviceAddress);
		} else if (connectionState == 103) {
			Logger.logInfo("disconnected from " + deviceAddress);
			// Only the current tank dropping its link raises message 151. Other devices are only
			// logged.
			// TankService has already cleared application.tankAddress for a dropped tank; its own tank
			// address is kept.
			if (type.equals("tank")&& deviceAddress.equals(tankService.getTankAddress())) {
				Message disconnectedMessage = new Message();
				disconnectedMessage.what = 151;
				mainHandler.sendMessage(disconnectedMessage);
			}
		}


	}

	/**
	 * Redraws the tank area for the link state. 0 shows the connect button, a transparent car and
	 * no switch button. 1 shows the start button, the pulsing light, the switch button and the
	 * linked tank's picture.
	 */
	private void updateTankStatus() {
		Logger.logInfo("tankLinkStatus:" + application.connectionState);
		switch (application.connectionState) {
		case 0:
			application.gameStatus = GameStatus.GAME_STATUS_NONE;
			// With no link, any later disconnect event counts as expected and raises no reconnect
			// prompt.
			exitFlag = true;
			startGameGif.setMovieResource(R.raw.connect_button);
			selectCarLight.setVisibility(View.GONE);
			selectCarLightGreen.setVisibility(View.GONE);
			selectCarImage.setImageResource(R.drawable.home_car_transparent);
			changeTankButton.setVisibility(View.GONE);
			startGameDesc.setText(getResources().getString(R.string.Home_tank_disConnect));
			changeTankButton.setBackgroundResource(R.drawable.home_nolink_bg);
			startGameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.common_textsize_big));
			break;
		case 1:
			application.gameStatus = GameStatus.GAME_STATUS_IDLE;
			// Once linked, an unexpected drop of this tank should show the reconnect dialog, so
			// the flag is cleared.
			exitFlag = false;
			startGameGif.setMovieResource(R.raw.start_button);
			TankInfo tank = application.getSecondaryConfig();
			selectCarLight.setVisibility(View.VISIBLE);
			selectCarLight.startAnimation(lightToDarkAnim);
			changeTankButton.setText(getResources().getString(R.string.UserHome_switchTheTank));
			changeTankButton.setVisibility(View.VISIBLE);
			changeTankButton.setBackgroundResource(R.drawable.home_link_bg);
			startGameDesc.setText(getResources().getString(R.string.Home_tank_connected));
			startGameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_textsize_big));
			// The tank picture is set only when secondary config exists; otherwise the car image
			// keeps whatever it showed before.
			if(tank != null) {
				selectCarImage.setImageResource(tank.getLevelValue());
			}
			break;
		}
	}

	/**
	 * Asks before quitting. Confirming marks the coming disconnect as expected and closes the app
	 * through ActivityStack, and cancelling does nothing.
	 */
	private void showQuitDialog() {

		new ConfirmDialog(context,
				getResources().getString(R.string.Play_quitTheGame),
				getResources().getString(R.string.SearchTank_ok),
				new ConfirmDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						exitFlag = true;
						ActivityStack.getInstance().exitApp(MainActivity.this);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is always consumed here and shows the quit prompt instead of leaving the screen.
		case KeyEvent.KEYCODE_BACK:
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Colours the wifi icon green or red. A connection also sends the device report that brings
	 * the event buttons, and the wifi popup is shown in both states.
	 */
	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		Logger.logInfo("netWorkState:" + networkConnected);
		if (networkConnected) {
			wifiImage.setImageResource(R.drawable.wifi_green);
			uploadDeviceInfo();
		} else {
			wifiImage.setImageResource(R.drawable.wifi_red);
		}
		WifiStatePopup.showWifiState(this,wifiImage,wifiName);
	}

	/**
	 * 有新公告时弹出公告对话框
	 */
	public void showNewAnnouncement() {
		// Opens the announcement dialog from the cached page configuration only while
		// "has_new_announcement" is set.
		boolean hasNewAnnouncement = AccountStore.getBoolean("has_new_announcement", false);
		if (hasNewAnnouncement) {
			String configCache = AccountStore.getPlain("webcache_announcement");
			// The page address gets a random number from 0 to 999 as its time value.
			String url = "http://www.game-portal.example/cn/m/app/?time="
					+ new Random().nextInt(1000);
			// Keeps the guide from opening over this dialog; its callbacks clear it.
			dialogShowing = true;
			new VersionUpgradeDialog(context, configCache, false,
					new VersionUpgradeDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Both choices ask onResume to fetch the sign status again and allow
							// the guide. Confirming also opens the page in a browser and finishes
							// this screen.
							needSignFetch = true;
							dialogShowing = false;
							Intent it = new Intent();
							it.setAction(android.content.Intent.ACTION_VIEW);
							it.setData(Uri.parse(url));
							startActivity(it);
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
							finish();
						}
						@Override
						public void onCancel() {
							needSignFetch = true;
							dialogShowing = false;
						}
					});
		}
	}

	/**
	 * Preloads the sound files by name once the pool exists, so play calls made by this screen and
	 * the dialogs it passes soundPool to can find them.
	 */
	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			String[] gameSound = new String[] {
					"menuhide.mp3",
					"ui_conform.mp3",
					"ui_click.mp3",
					"sfx_fire_unuse.mp3",
					"ui_skill_buy.mp3",
					"menushow.mp3",
					"guide_tangoin.wav",
					"gold_reward.mp3"};
			soundPool.load(gameSound);
		}
	}

	/**
	 * Checks whether a touch point, given relative to the view, falls inside its measured size;
	 * the screen location is read but not used in the test.
	 */
	private boolean isPointInView(View btn, float x, float y) {
		int[] location = new int[2];
		btn.getLocationOnScreen(location);
		 // The touch coordinates are relative to the view, so the bounds are the view's own
		 // measured size from 0, with edges included.
		 float l = 0;
		 float t = 0;
		float r = l + btn.getMeasuredWidth();
		float b = t + btn.getMeasuredHeight();
		Logger.logInfo("l:" + l + "R:" + r + "t:" + t + "b:" + b + "x:" + x + "y:"
				+ y);
		return (y >= t && y <= b && x >= l && x <= r);
	}

	// Android 6.0 以上需先获得定位权限才能进入连接页面
	private void checkLocationPermission() {
		// On API 23 and later, a missing fine location permission routes through PermissionDialog;
		// on older versions, or when it is granted, the connect screen opens at once.
		if (Build.VERSION.SDK_INT >= 23
				&& ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			showPermissionDialog();
			return;
		}
		openConnecting();
	}

	/**
	 * Explains the permission request. Confirming continues to the connect screen. Cancelling
	 * plays the entry animation, because the panels had already slid out with fillAfter and would
	 * otherwise stay hidden.
	 */
	private void showPermissionDialog() {
		if (soundPool != null) {
			soundPool.play("ui_click.mp3");
		}
		new PermissionDialog(context, new PermissionDialog.Callback() {
			@Override
			public void onConfirm() {
				openConnecting();
			}

			@Override
			public void onCancel() {
				if (soundPool != null) {
					soundPool.play("menuhide.mp3");
				}
				playEntryAnimation();
			}
		});
	}

}
