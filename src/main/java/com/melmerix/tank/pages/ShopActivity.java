/*
 * Runs the shop screen, where the user spends the coin balance on gold packs and then sees both
 * balances refreshed from the server reply. A list item click goes through buyGoldPack, which
 * checks the network and the balance against a fixed JSON price table and calls ApiClient.buyGold.
 * purchaseCallback then saves the returned user data, reloads it, refreshes the labels and opens a
 * reward dialog via showExchangeSuccess. A separate pay-result path, started from
 * onActivityResult, polls reportChargeFinished on a timer until a reply carrying a boolean "code"
 * arrives. Lifecycle hooks count restarts to re-upload the user picture, and a tank disconnect
 * sends the user back to the connection screen.
 */
package com.melmerix.tank.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.ShopRecycleAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.base.BaseRecyclerViewAdapter;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.dialog.RewardDialog;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.CustomerRecyclerView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends BaseActivity {

	/**
	 * Read from the "type" intent extra, 0 when absent; it is not read anywhere else in this
	 * class.
	 */
	private int shopType;
	private ImageView wifiIcon;
	private TankTextView coinText;
	private ShopRecycleAdapter shopAdapter;
	private CustomerRecyclerView recyclerView;
	private RelativeLayout topContainer;
	private TankTextView goldText;
	private CustomToast tipDialog;
	private LoadingToastDialog loadingDialog;
	/**
	 * Index of the pack last requested in buyGoldPack; showExchangeSuccess reads it after the
	 * server confirms, so it must be set before buyGold is called.
	 */
	private int selectedIndex;
	/**
	 * Amount of the pending purchase, kept so the failure analytics event in purchaseCallback can
	 * report it.
	 */
	private String goldNum;
	/**
	 * Set to "gold" by the item click and handed to RewardDialog on success.
	 */
	private String payType;
	/**
	 * Outer index into the price table, so item clicks pick from group 1, the same group
	 * showExchangeSuccess reads.
	 */
	private final int fixedType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		shopType = getIntent().getIntExtra("type", 0);
		// Registers the activity so finishActivitiesExcept can close it; onDestroy removes it
		// again.
		ActivityStack.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		tipDialog = new CustomToast(this);
		loadingDialog = new LoadingToastDialog(this);

		topContainer = (RelativeLayout) findViewById(R.id.myinfo_top_container);
		coinText = (TankTextView) findViewById(R.id.textview_coin);
		goldText = (TankTextView) findViewById(R.id.textview_gold);
		wifiIcon = (ImageView) findViewById(R.id.imag_wifi);
		recyclerView = (CustomerRecyclerView) findViewById(R.id.shopactivity_listview);
		CustomImageView backButton = (CustomImageView) findViewById(R.id.top_back);

		TankTextView topBarText = (TankTextView) findViewById(R.id.common_top_text);
		topBarText.setText(getResources().getString(R.string.Shop_shopTitle));
		// Fills the labels from cached application values before the list exists; they are
		// refreshed again after each successful server reply.
		refreshGoldAndCoin();

		shopAdapter = new ShopRecycleAdapter(this, true);
		recyclerView.setSpacing(DimenUtil.spToPx(this, 30), 0);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(shopAdapter);
		shopAdapter.setOnItemClickListener(itemClickListener);
		
		backButton.setOnClickListener(backClickListener);
		coinText.setOnClickListener(backClickListener);
		goldText.setOnClickListener(backClickListener);
	}

	private void refreshGoldAndCoin() {
		// set gold and coin
		goldText.setText(TankStats.formatGold(application.getUserGold()));
		// The coin balance is a String here; buyGoldPack parses this same value with
		// Integer.parseInt.
		coinText.setText(application.getUserCoin());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// register in wexin
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		applyLanguage();

		// wexin bug
		if (mIgnoreWxBugIndex > 1) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			uploadUserPic();
			mIgnoreWxBugIndex = 0;
		}
	}

	/**
	 * Builds an inner object with toEscapedJsonObject, sends it as the "user_config" value, and
	 * lets userConfigCallback store the returned profile.
	 */
	private void uploadUserPic() {
		String userPic = application.getUserPic();
		// upload user config
		String configData = JsonArrayUtil.toEscapedJsonObject(new String[] {
				"user_pic", userPic });
		try {
			Logger.logInfo("\"" + configData + "\"");
			String[] valuesAndKeys = { "user_config", configData };
			ApiClient.getDefaultInstance().updateUserInfo(
					JsonArrayUtil.toJsonObject(valuesAndKeys),
					userConfigCallback);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private void buyGoldPack(int whichType, final int whichBox) {
		try {
			selectedIndex = whichBox;
			// Two groups of three packs. In each entry, index 2 is the amount sent as gold_num and
			// index 3 is the coin price compared against the balance. With whichType 1 and
			// whichBox 0, the entry ["BuyCoin_gold_small","buy_gold_type1","1000","10"] gives
			// gold_num "1000" and price "10".
			String dataStr = "[[[\"BuyCoin_diamond_small\",\"buy_diamond_type1\",\"60\",\"ShopView_coin_type1\"],[\"BuyCoin_diamond_large\",\"buy_diamond_type2\",\"310\",\"ShopView_coin_type2\"],[\"BuyCoin_diamond_box\",\"buy_diamond_type3\",\"1250\",\"ShopView_coin_type3\"]],[[\"BuyCoin_gold_small\",\"buy_gold_type1\",\"1000\",\"10\"],[\"BuyCoin_gold_large\",\"buy_gold_type2\",\"5000\",\"50\"],[\"BuyCoin_gold_box\",\"buy_gold_type3\",\"30000\",\"300\"]]]";
			JSONArray oJsonArray = new JSONArray(dataStr);
			// An out-of-range whichType or whichBox throws JSONException, which is caught below,
			// so no request is sent.
			JSONArray goldpack = oJsonArray.getJSONArray(whichType);
			JSONArray goldValue = goldpack.getJSONArray(whichBox);
			String gold_num = goldValue.getString(2);
			String price = goldValue.getString(3);

			AnalyticsTracker.trackEventWithValue(context, "buy_gold_start",
					gold_num);

			// A non-numeric balance throws NumberFormatException, which the generic catch absorbs.
			// Example: a balance of "25" against a price of "50" gives -25 and the lack-of-diamond
			// dialog; a balance of "60" gives 10 and the purchase proceeds.
			int curNum = Integer.parseInt(application.getUserCoin());
			int leftCoinNum = curNum - Integer.parseInt(price);
			Logger.logInfo("leftCoinNum+++" + leftCoinNum);
			// The network is checked before the balance, so an offline user sees the no-wifi error
			// even when short of coins.
			if (!networkConnected) {
				tipDialog.showError(context.getResources().getString(
						R.string.Common_noWifi));
			} else if (leftCoinNum < 0) {
				if (soundPool != null) {
					soundPool.play("sfx_fire_unuse.mp3");
				}
				new ConfirmDialog(context, context.getResources().getString(
						R.string.Api_lackOfDiamond), new ConfirmDialog.ConfirmCallback() {

					@Override
					public void onConfirm() {
					}

					@Override
					public void onCancel() {
						if (soundPool != null) {
							soundPool.play("menuhide.mp3");
						}
					}
				});
			} else {
				// The loading dialog stays up until purchaseCallback replaces it with a message or
				// dismisses it.
				loadingDialog.showLoading(context.getResources().getString(
						R.string.BuyCoin_dealingWithPurchase));
				String[] values = { "gold_num", gold_num };
				// Stored only on this branch, so goldNum always matches the request actually sent.
				goldNum = gold_num;
				ApiClient.getDefaultInstance().buyGold(
						JsonArrayUtil.toJsonObject(values), purchaseCallback);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	BaseRecyclerViewAdapter.OnItemClickListener itemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {

		@Override
		public void onClick(Bundle data) {
			int positionIndex = data.getInt("positionIndex");
			int valueIndex = data.getInt("valueIndex");
			if (soundPool != null) {
				soundPool.play("ui_click.mp3");
			}
			payType = "gold";
			// valueIndex chooses the pack inside group fixedType.
			buyGoldPack(fixedType, valueIndex);
		}
	};

	SingleClickListener backClickListener = new SingleClickListener() {

		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.top_back:
				if (soundPool != null) {
					soundPool.play("ui_back.mp3");
				}
				// Animates the top container out and then finishes, the same exit that
				// onBackPressed uses.
				AnimationHelper.animateOutAndFinish(ShopActivity.this,
						topContainer);
				break;
			}
		}
	};

	/****************************************** CallBacks ******************************************/

	ResponseCallback userConfigCallback = new ResponseCallback() {

		@Override
		public void onError(Object error) {
			Logger.logInfo(error.toString());
		}

		@Override
		public void onSuccess(String result) {
			JSONObject userConfig;
			try {
				Logger.logInfo(result);
				// "send_data_error" is dropped silently here, whereas purchaseCallback treats it
				// as an expired login.
				if (result.equals("send_data_error")) {
					return;
				}
				userConfig = new JSONObject(result);
				// A missing "code" or "data" key throws JSONException, so a malformed reply leaves
				// the stored profile and the labels unchanged.
				boolean code = userConfig.getBoolean("code");
				String retStr = userConfig.getString("data");
				if (code) {
					Logger.logInfo(retStr);
					AccountStore.saveUserInfo(retStr);
					// Reloads the just-saved profile so refreshGoldAndCoin reads the new values.
					TankApplication.getInstance().loadUserInfo(1);
					refreshGoldAndCoin();
				} else {
					Logger.logInfo(retStr);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	};

	ResponseCallback purchaseCallback = new ResponseCallback() {

		@Override
		public void onError(Object error) {
			// ErrorMessages turns the error into the text shown in place of the loading spinner.
			loadingDialog.showFailure(ErrorMessages
					.getErrorMessage(error, context));
			Logger.logInfo(error + "");
		}

		@Override
		public void onSuccess(String result) {
			// Treated as an expired session: the relogin popup is shown and the spinner is closed.
			if (result.equals("send_data_error")) {
				showLoginTimeout();
				loadingDialog.dismiss();
				return;
			}
			Logger.logInfo(result);
			try {
				JSONObject oJsonObject = new JSONObject(result);
				boolean code = oJsonObject.getBoolean("code");
				String retStr = oJsonObject.getString("data");
				if (code) {
					if (soundPool != null) {
						soundPool.play("ui_skill_buy.mp3");
					}

					AccountStore.saveUserInfo(retStr);
					// Reload cached user data before refreshGoldAndCoin so the labels show the new
					// balances.
					application.loadUserInfo(0);
					loadingDialog.showMessageShort(context.getResources()
							.getString(R.string.skillList_succeedBuySkill));
					refreshGoldAndCoin();
					// Runs after the refresh, so the reward dialog appears over the updated
					// balances; it reads selectedIndex set in buyGoldPack.
					showExchangeSuccess();
				} else {
					tipDialog.showError(context.getResources().getString(
							R.string.skillList_failedBuySkill));
					AnalyticsTracker.trackEventWithValue(context,
							"buy_gold_fail", goldNum);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	};

	@Override
	public void onDeviceConnectionStatus(String address, int status, String type) {
		super.onDeviceConnectionStatus(address, status, type);
		// The three statuses are logged as negotiating, connected and disconnected. Only a
		// disconnect of a device of type "tank" posts message 151 to mainHandler, so the dialog is
		// opened from handleMessage rather than from inside this callback.
		if (status == 102) {
			Logger.logInfo("negotiating connection with " + address);
		} else if (status == 101) {
			Logger.logInfo("connected to " + address);
		} else if (status == 103) {
			Logger.logInfo("disconnected from " + address);
			if (type.equals("tank")) {
				Message message = new Message();
				message.what = 151;
				mainHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 151:
			showTankDisconnectedDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * On exit every activity except MainActivity is finished, ConnectingCarActivity is started
	 * with a fade transition, and this activity finishes itself.
	 */
	private void showTankDisconnectedDialog() {
		String message = getResources().getString(
				R.string.Play_disconnectedYourTank);
		String btncontent = getResources().getString(
				R.string.SearchTank_ok);
		new BluePopWindow(context, message, btncontent, true,
				new BluePopWindow.ExitCallback() {
					@Override
					public void onExit() {
						ActivityStack.getInstance().finishActivitiesExcept(
								MainActivity.class);
						Intent intent = new Intent(ShopActivity.this,
								ConnectingCarActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_alpha_inter,
								R.anim.activity_alpha_out);
						finish();
					}
				});
	}

	// shows the login timeout popup that leads to relogin
	private void showLoginTimeout() {
		// Closes any tip toast so the relogin popup is the only message showing.
		if (tipDialog != null) {
			tipDialog.cancel();
		}
		String message = getResources().getString(R.string.Encode_loginTimeOut);
		String button = getResources().getString(R.string.Encode_relogin);
		new BluePopWindow(context, message, button, true, new BluePopWindow.ExitCallback() {
			@Override
			public void onExit() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// Calls BaseActivity's logout directly, bypassing any override in this class.
				ShopActivity.super.logout();
			}
		});
	}

	private void showExchangeSuccess() {
		try {
			String dataStr = "[[[\"BuyCoin_diamond_small\",\"buy_diamond_type1\",\"60\",\"ShopView_coin_type1\"],[\"BuyCoin_diamond_large\",\"buy_diamond_type2\",\"310\",\"ShopView_coin_type2\"],[\"BuyCoin_diamond_box\",\"buy_diamond_type3\",\"1250\",\"ShopView_coin_type3\"]],[[\"BuyCoin_gold_small\",\"buy_gold_type1\",\"1000\",\"10\"],[\"BuyCoin_gold_large\",\"buy_gold_type2\",\"5000\",\"50\"],[\"BuyCoin_gold_box\",\"buy_gold_type3\",\"30000\",\"300\"]]]";
			JSONArray oJsonArray = new JSONArray(dataStr);
			// Always reads group 1, whatever type was passed to buyGoldPack; this matches
			// fixedType.
			JSONArray iJsonArray = oJsonArray.getJSONArray(1);
			JSONArray goldValue = iJsonArray.getJSONArray(selectedIndex);
			String buyGoldNum = goldValue.getString(2);
			/************************************ trackEvent **********************************/
			if (buyGoldNum != null && !buyGoldNum.equals("")) {
				AnalyticsTracker.trackEventWithValue(context,
						"buy_gold_success", buyGoldNum);
				// Coin spend is derived with integer division: 5000 gives -5000 / 100 = -50,
				// matching that pack's price column. The gold gain below is logged at the full
				// amount.
				AnalyticsTracker.trackMoney(context,
						-Integer.valueOf(buyGoldNum) / 100, "coin", "兑换金币");
				AnalyticsTracker.trackMoney(context,
						Integer.valueOf(buyGoldNum), "gold", "钻石兑换");
			}

			/************************************ trackEvent **********************************/
			new RewardDialog(context, soundPool, payType, buyGoldNum,
					new RewardDialog.OnConfirmListener() {

						@Override
						public void onConfirm() {
							if (soundPool != null) {
								soundPool.play("ui_click.mp3");
							}
						}
					});
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 carries the payment result; only RESULT_OK results start a poll.
		if (requestCode == 1) {// pay
			if (resultCode == RESULT_OK) {
				handlePayResult(data);
			}
		}
	}

	private void handlePayResult(Intent data) {
		// Without a result intent there is nothing to report, and no timer is started.
		if (data == null) {
			return;
		}
		startPayQuery(data.getExtras().getString("pay_result"));
	}

	/**
	 * Set by startPayQuery and read by the timer task on every tick, together with the status
	 * below.
	 */
	private String payResultCode;
	private String payResultStatus;
	private Timer payQueryTimer;

	/**
	 * Maps the pay result to the code and status pair sent to the server: "success" gives
	 * "1"/"finished", "cancel" gives "3"/"quxiao", and anything else gives "2"/"finished".
	 */
	private void startPayQuery(String msg) { // success fail cancel
		payResultCode = "";
		payResultStatus = "";
		Logger.logInfo("result:" + msg);
		if (loadingDialog != null) {
			loadingDialog.showLoading(getResources().getString(
					R.string.ViewController_loading));
		}
		if (msg.equals("success")) {
			payResultCode = "1";
			payResultStatus = "finished";
		} else if (msg.equals("cancel")) {
			payResultCode = "3";
			payResultStatus = "quxiao";
		} else { // fail
			payResultCode = "2";
			payResultStatus = "finished";
		}
		// The Timer fires immediately and then every 2500 ms on its own thread, resending the
		// report until payQueryCallback cancels it.
		payQueryTimer = new Timer();
		payQueryTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					ApiClient.getDefaultInstance().reportChargeFinished(
							application.nickname, payResultCode,
							payResultStatus, payQueryCallback);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}, 0L, 2500L);

	}

	/**
	 * handler pay query result
	 */
	ResponseCallback payQueryCallback = new ResponseCallback() {

		@Override
		public void onError(Object error) {
			Logger.logInfo(error.toString());
			// Errors show the no-wifi toast while the timer keeps retrying.
			tipDialog.showError(getResources()
					.getString(R.string.Common_noWifi));
		}

		@Override
		public void onSuccess(String result) {
			Logger.logInfo(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean code = jsonObject.getBoolean("code");
				// Any reply with a boolean "code" stops polling, whether the code is true or
				// false. A reply that fails to parse throws before this point, so polling
				// continues.
				if (payQueryTimer != null) {
					payQueryTimer.cancel();
				}
				if (code) {
					String data = jsonObject.getString("data");
					AccountStore.saveUserInfo(data);
					TankApplication.getInstance().loadUserInfo(1);
					// After 1500 ms the success text is shown, only if the spinner is still up,
					// and the labels are refreshed from the reloaded profile.
					mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog
										.showMessageShort(getResources()
												.getString(
														R.string.skillList_succeedBuySkill));
							}
							refreshGoldAndCoin();
						}
					}, 1500L);
				} else {
					Logger.logInfo("code:" + code);
					// A false code closes the spinner without a message.
					if (loadingDialog != null)
						loadingDialog.cancel();
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	};

	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		// The icon colour follows networkConnected, then the popup shows the current wifi name.
		if (networkConnected) {
			wifiIcon.setImageResource(R.drawable.wifi_green);
		} else {
			wifiIcon.setImageResource(R.drawable.wifi_red);
		}
		WifiStatePopup.showWifiState(this, wifiIcon, wifiName);
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		// Preloads three clips, including menuhide.mp3, which plays when the low-balance dialog is
		// cancelled.
		if (soundPool != null) {
			String[] sounds = new String[] { "menuhide.mp3", "menushow.mp3",
					"gold_reward.mp3" };
			soundPool.load(sounds);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * Restart counter used by onStart and onResume; it resets to 0 after each upload.
	 */
	private int mIgnoreWxBugIndex;

	@Override
	protected void onRestart() {
		super.onRestart();
		mIgnoreWxBugIndex++;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.logInfo("mIgnoreWxBugIndex:" + mIgnoreWxBugIndex);
		// onStart runs before onResume, so the dialog shown here is the one onResume dismisses on
		// the same return. It is recreated first if it is null.
		if (mIgnoreWxBugIndex > 1) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingToastDialog(this);
			}
			loadingDialog.showLoading(getResources().getString(
					R.string.ViewController_loading));
		}
	}

	@Override
	public void onBackPressed() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		// Uses the same animated exit as the top back button.
		AnimationHelper.animateOutAndFinish(ShopActivity.this, topContainer);
	}

}
