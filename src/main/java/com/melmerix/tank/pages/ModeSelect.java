/*
 * Runs the screen where the player chooses to host or join a multiplayer game. On creation it
 * resets the shared game state on the application object (coins, group, rank, stars, players and
 * skills), binds the views and may show a one-time guide. The two mode buttons and the back action
 * all play exit animations on the top bar and the bottom container. The end listener of
 * bottomOutAnim then starts the next activity and finishes this one. Once the service is ready,
 * the screen advertises status 4 and drops upan devices. A tank disconnect posts message 151,
 * which opens a dialog leading back to ConnectingCarActivity.
 */
package com.melmerix.tank.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.guide.ChooseModeDialog;
import com.melmerix.tank.dialog.guide.FullscreenDialog;
import com.melmerix.tank.util.AnimationEndListener;
import com.melmerix.tank.util.GuideHelper;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

/**
 * The select mode screen.
 */
public class ModeSelect extends BaseActivity {

	/**
	 * Read from the launching intent in onCreate and forwarded unchanged, on the join path only,
	 * to TeamBuilding.
	 */
	private String address;

	/**
	 * Created in bindViews and cancelled in onStop.
	 */
	private CustomToast wifiTipsDialog;
	private TankButton masterButton;
	private TankButton slaverButton;
	private CustomImageView topBackView;
	private RelativeLayout topBar;
	private LinearLayout bottomContainer;
	/**
	 * Both exit animations are loaded in bindViews with fill-after set, so the views stay in their
	 * moved-out position until this activity finishes. Each navigation path replaces the listener
	 * on bottomOutAnim before starting it, so only the most recent target runs when it ends.
	 */
	private Animation topOutAnim;
	private Animation bottomOutAnim;
	private TankTextView requestDescView;
	private TankTextView wifiStateView;
	private ImageView wifiImageView;

	/**
	 * One listener is shared by the host button, the join button, the top back view and the Wi-Fi
	 * state text, and it dispatches on the view id.
	 */
	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.top_back:
				goBack();
				break;
			case R.id.guide_mode_master:
				// The server role is marked before the Wi-Fi check, so it is already set even when
				// only the error tip appears and no navigation happens.
				application.markAsServer(appState);
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				// Hosting needs Wi-Fi, unless stars is 3; the same stars check decides whether the
				// request tip is shown in updateRequestTip.
				if (!(wifiConnected || application.bleSupportLevel == 3)) {
					wifiTipsDialog.showError(getResources().getString(R.string.tips_join_wifi));
				} else {
					bottomOutAnim.setAnimationListener(new AnimationEndListener() {
						public void onAnimationEnd(Animation animation) {
							application.playerArray = null;
							Intent modeSettingIntent = new Intent(ModeSelect.this,
									TeamSetting.class);
							modeSettingIntent.putExtra("mode", "master");
							// The host passes application.tankAddress as the address, while the joining
							// side passes the address this screen received.
							modeSettingIntent.putExtra("address", application.tankAddress);
							modeSettingIntent.putExtra("myName", appState.name);
							startActivity(modeSettingIntent);
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
							finish();
						}
					});
					// Both animations start together, but navigation hangs only on the end of
					// bottomOutAnim.
					topBar.startAnimation(topOutAnim);
					bottomContainer.startAnimation(bottomOutAnim);
				}
				break;
			case R.id.guide_mode_slaver:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				bottomOutAnim.setAnimationListener(new AnimationEndListener() {
					public void onAnimationEnd(Animation animation) {
						Intent slaverIntent = new Intent(ModeSelect.this,
								TeamBuilding.class);
						slaverIntent.putExtra("mode", "slaver");
						slaverIntent.putExtra("address", address);
						startActivity(slaverIntent);
						overridePendingTransition(R.anim.activity_alpha_inter,
								R.anim.activity_alpha_out);
						finish();
					}
				});
				topBar.startAnimation(topOutAnim);
				bottomContainer.startAnimation(bottomOutAnim);
				break;
			case R.id.mode_select_wifistate:
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				wifiTipsDialog.showSuccess(getResources().getString(
						R.string.Wifi_wifiConnectionTips));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so ActivityStack can later finish this screen
		// together with others.
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_mode_select);
		Logger.logInfo("onCreate");
		// Is null when the launching intent has no "address" extra.
		address = getIntent().getStringExtra("address");
		application.coins = 0;
		application.gameGroup = com.melmerix.tank.skill.GameGroup.GAME_GROUP_NONE;

		// resetRoomDefaults sets several fields that the following lines set again to the same
		// values.
		resetRoomDefaults();
		GameResources.applyUserHonourLevel();
		application.selectedStar = 0;
		appState.starLevel = 1;
		application.clearPlayers();
		application.readyPlayerCount = 1;
		application.getSecondaryConfig().clearSkills();
		// Must run after setContentView because it uses findViewById, and before any click or
		// network callback touches the view fields.
		bindViews();
		showModeGuide();
	}

	private void showModeGuide() {
		final GuideHelper guideHelper = new GuideHelper(this);
		// Guide step 4 is marked as shown only from the dialog's onFinish callback.
		if (guideHelper.shouldShow(4)) {
			new ChooseModeDialog(this, new FullscreenDialog.Callback() {
				@Override
				public void onFinish() {
					guideHelper.markShown(4);
				}
			});
		}
	}

	private void bindViews() {
		wifiTipsDialog = new CustomToast(this);
		topBar = (RelativeLayout) findViewById(R.id.include_mode_select_page_top);
		// The top bar is an included layout, so its children are looked up through topBar rather
		// than through the activity.
		TankTextView middleText = (TankTextView) topBar.findViewById(R.id.common_top_text);
		TankTextView careerText = (TankTextView) topBar.findViewById(R.id.textview_coin);
		TankTextView diamondText = (TankTextView) topBar.findViewById(R.id.textview_gold);
		requestDescView = (TankTextView) findViewById(R.id.mode_select_request_desc);
		wifiStateView = (TankTextView) findViewById(R.id.mode_select_wifistate);
		masterButton = (TankButton) findViewById(R.id.guide_mode_master);
		slaverButton = (TankButton) findViewById(R.id.guide_mode_slaver);
		bottomContainer = (LinearLayout) findViewById(R.id.mode_select_bottom_container);
		topBackView = (CustomImageView) topBar.findViewById(R.id.top_back);
		wifiImageView = (ImageView) topBar.findViewById(R.id.imag_wifi);

		middleText.setText(getResources().getString(R.string.Help_multiplayer));
		careerText.setVisibility(View.GONE);
		diamondText.setVisibility(View.GONE);
		// Runs before the animations are loaded and needs only requestDescView, which was bound
		// above.
		updateRequestTip();
		masterButton.setOnClickListener(clickListener);
		slaverButton.setOnClickListener(clickListener);
		topBackView.setOnClickListener(clickListener);
		wifiStateView.setOnClickListener(clickListener);
		topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_translate_anim_out);
		bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_translate_anim_out);
		topOutAnim.setFillAfter(true);
		bottomOutAnim.setFillAfter(true);
	}

	private void resetRoomDefaults() {
		// The rank value is logged under the label gameType.
		application.rank = 0;
		Logger.logInfo("tankApplication.gameType-->" + application.rank);
		GameResources.applyUserHonourLevel();
		application.selectedStar = 0;
		appState.starLevel = 1;
		application.gameMinutes = 3;
		application.readyPlayerCount = 1;
	}

	private void updateRequestTip() {
		// When bleSupportLevel is 3, the layout's own text for this view is left in place.
		if (!(application.bleSupportLevel == 3)) {
			requestDescView.setText(getResources().getString(R.string.tips_mode_request));
		}
	}

	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// Status 4 in the advertised record is neither an open (1) nor a closed (0) room, so
		// scanning phones do not list this one while it is choosing a mode.
		tankService.setBluetoothName(4);
		// Needs tankService, so it runs once the service is ready rather than in onCreate.
		clearDeviceList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	private void goBack() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		// The back path uses the same animated exit, but it finishes without starting another
		// activity.
		bottomOutAnim.setAnimationListener(new AnimationEndListener() {
			public void onAnimationEnd(Animation animation) {
				finish();
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
			}
		});
		topBar.startAnimation(topOutAnim);
		bottomContainer.startAnimation(bottomOutAnim);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides any Wi-Fi tip that is still showing once the screen is no longer visible.
		wifiTipsDialog.cancel();
	}

	private void showDisconnectedDialog() {
        // Leaving the dialog finishes every SelectPlayActivity on the stack, opens
        // ConnectingCarActivity and then finishes this screen.
        new BluePopWindow(context, getResources().getString(R.string.Play_disconnectedYourTank),
            getResources().getString(R.string.SearchTank_ok), true, new BluePopWindow.ExitCallback() {
                @Override
                public void onExit() {
                    ActivityStack.getInstance().finishActivitiesOf(SelectPlayActivity.class);
                    Intent selectMode = new Intent(ModeSelect.this, ConnectingCarActivity.class);
                    startActivity(selectMode);
                    overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    finish();
                }
            }
        );
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Message 151 is posted by onDeviceConnectionStatus when a tank disconnects. Routing it
		// through mainHandler means the dialog is built in handleMessage, not inside the service
		// callback.
		case 151:
			showDisconnectedDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceConnectionStatus(String address, int status, String deviceType) {
		super.onDeviceConnectionStatus(address, status, deviceType);
		// Judging by the log text, 102 means negotiating, 101 means connected and 103 means
		// disconnected. On connect, a upan device is flagged GAME_STATUS_UPANDATEB and
		// disconnected at once, while other types are only logged.
		if (status == 102) {
			Logger.logInfo("negotiating connection with " + address);
		} else if (status == 101) {
			if (deviceType.equals("upan")) {
				TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_UPANDATEB;
				tankService.disconnectDevice(address, DeviceType.DEVICE_TYPE_UPAN);
			}
			Logger.logInfo("connected to " + address);
		} else if (status == 103) {
			Logger.logInfo("disconnected from " + address);
			// Only a tank disconnect leads to the dialog; the loss of any other device type is
			// only logged.
			if (deviceType.equals("tank")) {
				Message message = new Message();
				message.what = 151;
				mainHandler.sendMessage(message);
			}
		}
	}

	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		Logger.logInfo("netWorkState:" + networkConnected);
		// The icon follows networkConnected while the text follows wifiName, so the two can
		// disagree. For example, a connected network with a null wifiName shows a green icon with
		// the no-Wi-Fi text.
		if (networkConnected) {
			wifiImageView.setImageResource(R.drawable.wifi_green);
		} else {
			wifiImageView.setImageResource(R.drawable.wifi_red);
		}
		Logger.logInfo("wifiName:" + wifiName);
		if (wifiName == null) {
			wifiStateView.setText(getResources().getString(R.string.Wifi_noWifi));
		} else {
			wifiStateView.setText("WiFi:" + wifiName);
		}
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			// Only the confirm sound is registered with the pool here.
			String[] soundNames = { "ui_conform.mp3" };
			soundPool.load(soundNames);
		}
	}

	private void clearDeviceList() {
		// The steps run in this order: stop the upan device, disconnect each upan address, reset
		// peers, then clear the map. Clearing comes after the loop so the key set is not changed
		// while it is being iterated.
		tankService.stopDevice(DeviceType.DEVICE_TYPE_UPAN,0);
		for (String deviceAddress: tankService.getUpanDevices().keySet()) {
			tankService.disconnectDevice(deviceAddress,DeviceType.DEVICE_TYPE_UPAN);
		}
		tankService.resetPeers();
		tankService.getUpanDevices().clear();
	}
	
	@Override
	public void onBackPressed() {
		// The system back key takes the same animated exit as the top back button.
		goBack();
	}
}
