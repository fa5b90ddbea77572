/*
 * Runs the pre-game countdown screen and then hands off to TankOperation. onCreate records the
 * start time on TankApplication and starts a timer whose ticks light four indicator images in turn
 * and play a sound each; the fifth tick launches the game after a 500 ms delay. Connection-status
 * callbacks turn a disconnect of a tank, client, server or upan device into message codes 151–154
 * posted to mainHandler. handleMessage then shows a dialog whose exit button routes to team
 * building, car reconnection or mode select. The back key is swallowed so the countdown cannot be
 * left that way.
 */
package com.melmerix.tank.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.view.CustomToast;

public class GameReady extends BaseActivity {
	
	private CountDownTimer countDownTimer;
	private ImageView gameBeforeImage;
	private CustomToast toast;
	private String deviceAddress;
	/**
	 * Set only when a upan disconnect arrives while rank is 2, and passed on to TankOperation as
	 * isDuoQiUpandisconnect.
	 */
	private boolean duoqiUpandisconnect = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_game_ready);
		Logger.logInfo("onCreate");
		deviceAddress = this.getIntent().getStringExtra("address");
		// Stored in a static field on TankApplication, so later screens can read when this game
		// started.
		TankApplication.startTimestamp = System.currentTimeMillis();
		Logger.logInfo("player.startTime" + TankApplication.startTimestamp);
		
		toast = new CustomToast(this);
		startCountdown();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Logger.logInfo("onStart");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// startTankOperation cancels and nulls the timer itself, so this check covers both a
		// countdown still running and one already handed off.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		System.gc();
		ActivityStack.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		// Peers are reset only once the service is bound, because tankService is not usable before
		// this callback.
		tankService.resetPeers();
		Logger.logInfo("onServiceConnected");
	}
	
	@Override
	protected void onServiceUnbound() {
		super.onServiceUnbound();
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Codes come from onDeviceConnectionStatus and map to dialog kinds: 151 tank → 3, 152
		// server → 1, 153 client → 2, 154 upan → 4. For example a "client" disconnect posts 153,
		// which shows kind 2 and later returns to TeamBuilding.
		switch (msg.what) {
		case 151:
			AnalyticsTracker.trackEventWithValue(context, "disconnect", "tank");
			showDisconnectDialog(3);
			break;
		case 152:
			AnalyticsTracker.trackEventWithValue(context, "disconnect", "server");
			showDisconnectDialog(1);
			break;
		case 153:
			AnalyticsTracker.trackEventWithValue(context, "disconnect", "client");
			showDisconnectDialog(2);
			break;
		case 154:
			AnalyticsTracker.trackEventWithValue(context, "disconnect", "upan");
			// At rank 2 the upan loss ends the round through dialog kind 4; at any other rank only
			// a toast is shown, and not at all once the game status is EXIT, and this screen
			// carries on.
			if (application.rank == 2) {
				duoqiUpandisconnect = true;
				showDisconnectDialog(4);
			} else {
				if (application.gameStatus != GameStatus.GAME_STATUS_EXIT) {
					AnalyticsTracker.trackEventWithValue(context, "disconnect", "tank");
					Logger.logInfo("UPAN断开连接了");
					toast.showError(getResources().getString(R.string.Play_disconnectedYourGameDevice));
				}
			}
			break;
		}
	}
	
	// disconnect: 1 server, 2 client, 3 tank, 4 upan
	private void showDisconnectDialog(int disconnect) {
		// The message stays empty for a kind outside 1–4; every caller here passes one of those
		// four.
		String message = "";
		switch (disconnect) {
		case 1:
			message = getResources().getString(R.string.Play_gameDisconnected);
			break;
		case 2:
			message = getResources().getString(R.string.Play_gameDisconnected);
			break;
		case 3:
			message = getResources().getString(R.string.Play_disconnectedYourTank);
			break;
		case 4:
			message = getResources().getString(R.string.Play_disconnectedYourGameDevice);
			break;
		}
		
		new BluePopWindow(context, message, getResources().getString(R.string.SearchTank_ok), true,
			new BluePopWindow.ExitCallback() {
			
				@Override public void onExit() {
					// Server and client losses both return to TeamBuilding, keeping this device's
					// side: "master" if it holds the server role, otherwise "slaver".
					if (disconnect == 1 || disconnect == 2) {
						Intent intent = new Intent(GameReady.this, TeamBuilding.class);
						if (tankService.isServerRole()) {
							intent.putExtra("mode", "master");
						} else {
							intent.putExtra("mode", "slaver");
						}
						startActivity(intent);
						finish();
					} else if (disconnect == 3) {
						Intent intent = new Intent(GameReady.this, ConnectingCarActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
						finish();
					} else if (disconnect == 4) {
						// Peer links and the phone device link are torn down and the status reset
						// to IDLE before ModeSelect opens with the stored tank address.
						tankService.disconnectPeers();
						tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
						application.gameStatus = GameStatus.GAME_STATUS_IDLE;
						handleUpanDisconnect();
						Intent intent = new Intent(GameReady.this, ModeSelect.class);
						intent.putExtra("address", application.tankAddress);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
						finish();
					}
				}
			});
	}
	
	@Override public void onDeviceConnectionStatus(String address, int connected, String deviceType) {
		super.onDeviceConnectionStatus(address, connected, deviceType);
		// 102 negotiating, 101 connected and 103 disconnected; only 103 acts. Instead of reacting
		// inside the callback, the code posts a message to mainHandler so handleMessage shows the
		// dialog. Device types other than the four listed are ignored.
		if (connected == 102) {
			Logger.logInfo("negotiating connection with " + address);
		} else if (connected == 101) {
			Logger.logInfo("connected to " + address);
		} else if (connected == 103) {
			Logger.logInfo("disconnected from " + address);
			if (deviceType.equals("tank")) {
				Message msg = new Message();
				msg.what = 151;
				mainHandler.sendMessage(msg);
			} else if (deviceType.equals("client")) {
				Message msg = new Message();
				msg.what = 153;
				mainHandler.sendMessage(msg);
			} else if (deviceType.equals("server")) {
				Message msg = new Message();
				msg.what = 152;
				mainHandler.sendMessage(msg);
			} else if (deviceType.equals("upan")) {
				Message msg = new Message();
				msg.what = 154;
				mainHandler.sendMessage(msg);
			}
		}
	}
	
	private void startCountdown() {
		
		// Six seconds in total with one-second ticks; the counter i counts ticks, not seconds
		// left. Tick 1 does nothing, ticks 2–5 light game_before1 to game_before4, and tick 5 also
		// starts the game, cancelling the timer before onFinish can run.
		countDownTimer = new CountDownTimer(6000, 1000) {
			int i = 0;
			
			@Override public void onTick(long l) {
				i++;
				switch (i) {
				case 2:
					gameBeforeImage = (ImageView) findViewById(R.id.game_before1);
					gameBeforeImage.setImageResource(R.drawable.game_before_light);
					Logger.logInfo(soundPool + "");
					// Sounds play only if initSoundPool created a pool; the images are lit either
					// way.
					if (soundPool != null) {
						soundPool.play("ui_game_start.mp3");
					}
					break;
				case 3:
					gameBeforeImage = (ImageView) findViewById(R.id.game_before2);
					gameBeforeImage.setImageResource(R.drawable.game_before_light);
					if (soundPool != null) {
						soundPool.play("ui_game_start.mp3");
					}
					
					break;
				case 4:
					gameBeforeImage = (ImageView) findViewById(R.id.game_before3);
					gameBeforeImage.setImageResource(R.drawable.game_before_light);
					if (soundPool != null) {
						soundPool.play("ui_game_start.mp3");
					}
					break;
				case 5:
					gameBeforeImage = (ImageView) findViewById(R.id.game_before4);
					gameBeforeImage.setImageResource(R.drawable.game_before_light);
					if (soundPool != null) {
						soundPool.play("ui_game_start_ok.mp3");
					}
					startTankOperation();
					break;
				default:
					break;
				}
			}
			
			@Override public void onFinish() {
			}
		};
		countDownTimer.start();
	}
	
	private void startTankOperation() {
		Logger.logInfo("startTankOperation");
		// Cancelling stops further ticks, and nulling lets onDestroy skip a second cancel.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// The score is reset before the game screen opens, so a previous round's score is not
		// carried over.
		application.score = 0;
		// The 500 ms delay gives the last light and the start sound a moment before this activity
		// is replaced.
		mainHandler.postDelayed(new Runnable() {
			@Override public void run() {
				Intent intent = new Intent(GameReady.this, TankOperation.class);
				intent.putExtra("address", deviceAddress);
				intent.putExtra("myName", appState.name);
				intent.putExtra("isfight", true);
				intent.putExtra("isDuoQiUpandisconnect", duoqiUpandisconnect);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				finish();
			}
		}, 500);
		
	}
	
	/**
	 * Preloads the two sounds the countdown plays, so play() can find them by file name.
	 */
	@Override protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			String[] mediaList = {
				"ui_game_start.mp3", "ui_game_start_ok.mp3"
			};
			soundPool.load(mediaList);
		}
	}
	
	/**
	 * Back is consumed; other keys return false without reaching the superclass, so this screen
	 * handles none of them.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		
		return false;
	}
	
	/**
	 * Guarded because the service may not be bound when the dialog's exit runs.
	 */
	private void handleUpanDisconnect() {
		if (tankService != null) {
			tankService.handleUpanDisconnect();
		}
	}
}
