/*
 * Lets the player choose how to play with the linked tank whose address comes in the "address"
 * extra. Each button sets the service's game mode, then starts TankOperation or ModeSelect with
 * that address, or opens the AI pairing dialog. While the dialog is open, scan results, scan
 * time-outs and link changes come back through the overridden callbacks: onDeviceFound picks a
 * follower, onDeviceConnectionStatus turns link changes into handler messages 151, 161 and 162,
 * and handleMessage updates the dialog or restarts the scan. application.isTankAiMode and
 * application.aiTankAddress are the shared state these steps read, and the cancel and disconnect
 * paths clear them.
 */
package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.TankAiDialog;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;

/**
 * The practice-or-battle choice once the tank is linked. Practice opens the play screen alone
 * (team practice when the team_mode setting is on), the AI follower first pairs a second tank
 * through TankAiDialog, and battle goes on to ModeSelect to host or join a room.
 */
public class SelectPlayActivity extends BaseActivity {

	private String address;
	/**
	 * Non-null while AI pairing is in progress; onDeviceFound, showNotFoundDialog and
	 * handleMessage treat it as the pairing-open flag. onCancel, onResume and the own-tank-lost
	 * exit set it back to null.
	 */
	private TankAiDialog tankAiDialog;
	private ImageView carView;
	private TankButton practiceButton;
	private TankButton tankAiButton;
	private TankButton battleButton;
	private CustomImageView backView;

	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View view) {
			// Switches on the id of the tapped view; a view bound to this listener with any other
			// id does nothing.
			switch (view.getId()) {
			case R.id.select_play_back:
				goBack();
				break;
			case R.id.select_play_practice:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				// Practice and the AI follower both run in GAME_MODE_SINGLE; only battle sets
				// GAME_MODE_TEAM. The mode is set on the service before the next screen or the
				// dialog opens.
				tankService.setGameMode(GameMode.GAME_MODE_SINGLE);
				Intent practiceIntent = new Intent(SelectPlayActivity.this, TankOperation.class);
				practiceIntent.putExtra("address", address);
				practiceIntent.putExtra("isfight", false);
				startActivity(practiceIntent);
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				break;
			case R.id.select_play_tankai:
				if (soundPool != null) {
					soundPool.play("menushow.mp3");
				}
				tankService.setGameMode(GameMode.GAME_MODE_SINGLE);
				showTankAiDialog();
				break;
			case R.id.select_play_battle:
				if (soundPool != null) {
					soundPool.play("ui_conform.mp3");
				}
				tankService.setGameMode(GameMode.GAME_MODE_TEAM);
				Intent battleIntent = new Intent(SelectPlayActivity.this, ModeSelect.class);
				battleIntent.putExtra("address", address);
				startActivity(battleIntent);
				overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to ActivityStack here and removed in onDestroy, so the stack holds this screen
		// only while it exists.
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_select_play);
		address = getIntent().getStringExtra("address");
		Logger.logInfo("address:" + address);

		carView = (ImageView) findViewById(R.id.select_play_car);
		practiceButton = (TankButton) findViewById(R.id.select_play_practice);
		tankAiButton = (TankButton) findViewById(R.id.select_play_tankai);
		battleButton = (TankButton) findViewById(R.id.select_play_battle);
		backView = (CustomImageView) findViewById(R.id.select_play_back);

		// The config's level value is passed straight in as a drawable resource id.
		carView.setImageResource(application.getSecondaryConfig().getLevelValue());
		practiceButton.setOnClickListener(clickListener);
		tankAiButton.setOnClickListener(clickListener);
		battleButton.setOnClickListener(clickListener);
		backView.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from an AI game: the play screen has already released the follower, so the
		// pairing dialog is closed.
		if (tankAiDialog != null && !application.isTankAiMode && TextUtils.isEmpty(application.aiTankAddress)) {
			tankAiDialog.dismiss();
			tankAiDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the dialog is closed here; isTankAiMode and aiTankAddress keep whatever value they
		// had.
		if (tankAiDialog != null && tankAiDialog.isShowing()) {
			tankAiDialog.dismiss();
		}
		ActivityStack.getInstance().removeActivity(this);
	}

	/**
	 * Opens the AI pairing dialog and scans for a second tank. isTankAiMode is set first, because
	 * TankService keeps its own tank address for tanks that connect while it is set;
	 * aiTankAddress then holds the follower's address, as the play screen and SpeedSendTask read it.
	 */
	private void showTankAiDialog() {
		application.isTankAiMode = true;
		// An empty address means no follower has been chosen yet, and onDeviceFound takes a tank
		// only while it is empty.
		application.aiTankAddress = "";
		tankAiDialog = new TankAiDialog(this, soundPool, tankService, false,
				new TankAiDialog.TankAiCallback() {
					@Override
					public void onCancel() {
						// Cancel stops the tank device with argument 0, disconnects the follower
						// if one was chosen, then clears both shared fields and the dialog
						// reference, so later scan and link callbacks here do nothing.
						tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
						if (!TextUtils.isEmpty(application.aiTankAddress)) {
							tankService.disconnectDevice(application.aiTankAddress, DeviceType.DEVICE_TYPE_TANK);
						}
						application.isTankAiMode = false;
						application.aiTankAddress = "";
						tankAiDialog = null;
					}
				});
		// Scans for 15000 ms; when a scan ends with no follower, showNotFoundDialog starts another
		// while the dialog is open.
		tankService.startScanning(this, 15000);
	}

	/**
	 * While the AI dialog waits, the first other tank found nearby (stronger than -63 dBm) is taken
	 * as the follower.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi, String manufacturerData) {
		super.onDeviceFound(device, rssi, manufacturerData);
		Logger.logInfo("rssi--->" + rssi + "name--->" + device.getName() + "address = " + device.getAddress());
		// Besides the signal limit, the name must contain the text checked below and the address
		// must differ from the own tank. aiTankAddress is filled before connecting, so later
		// results of the same scan fail the empty check and only one tank is taken. Example: rssi
		// -70 is skipped, -60 passes.
		if (tankAiDialog != null && TextUtils.isEmpty(application.aiTankAddress) && rssi > -63
				&& device.getName() != null && device.getName().contains("Melmerix-Armor")
				&& !device.getAddress().equals(address)) {
			tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
			application.aiTankAddress = device.getAddress();
			tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
		}
	}

	/**
	 * A scan that ends without a follower is started again while the AI dialog waits.
	 */
	@Override
	public void showNotFoundDialog(boolean backCar, int resId) {
		super.showNotFoundDialog(backCar, resId);
		if (tankAiDialog != null && TextUtils.isEmpty(application.aiTankAddress)) {
			tankService.startScanning(this, 15000);
		}
	}

	/**
	 * Follower linked: message 161. Follower lost: message 162. Own tank lost: message 151.
	 */
	@Override
	public void onDeviceConnectionStatus(String deviceAddress, int status, String deviceType) {
		super.onDeviceConnectionStatus(deviceAddress, status, deviceType);
		// Only tank links are handled here; other device types return after the base class has
		// seen them.
		if (!deviceType.equals("tank")) {
			return;
		}
		// Status 101 counts only for the chosen follower. Status 103 is told apart by address: the
		// follower gives 162, the own tank 151, and any other address sends nothing.
		if (status == 101 && deviceAddress.equals(application.aiTankAddress)) {
			Logger.logInfo("tank ai connected " + deviceAddress);
			// The dialog work is not done in this callback but posted to mainHandler and run in
			// handleMessage.
			mainHandler.sendEmptyMessage(161);
		} else if (status == 103) {
			Logger.logInfo("disconnected from " + deviceAddress);
			if (deviceAddress.equals(application.aiTankAddress)) {
				mainHandler.sendEmptyMessage(162);
			} else if (deviceAddress.equals(address)) {
				mainHandler.sendEmptyMessage(151);
			}
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 151:
			showDisconnectedDialog();
			break;
		case 161:
			if (tankAiDialog != null) {
				tankAiDialog.onConnected();
			}
			break;
		case 162:
			// Clearing the address lets onDeviceFound take a new tank; the scan restarts only
			// while the dialog exists.
			application.aiTankAddress = "";
			if (tankAiDialog != null) {
				tankAiDialog.onDisconnected();
				tankService.startScanning(this, 15000);
			}
			break;
		default:
			break;
		}
	}

	private void showDisconnectedDialog() {
		// After the player confirms, the dialog and the AI state are cleared and this screen is
		// replaced by ConnectingCarActivity.
		new BluePopWindow(context, getResources().getString(R.string.Play_disconnectedYourTank),
				getResources().getString(R.string.SearchTank_ok), true, new BluePopWindow.ExitCallback() {
					@Override
					public void onExit() {
						if (tankAiDialog != null) {
							tankAiDialog.dismiss();
							tankAiDialog = null;
						}
						application.isTankAiMode = false;
						application.aiTankAddress = "";
						Intent intent = new Intent(SelectPlayActivity.this, ConnectingCarActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
						finish();
					}
				});
	}

	private void goBack() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		// finish comes before overridePendingTransition, so the fade applies to leaving this
		// screen.
		finish();
		overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			// These names must match the strings passed to soundPool.play on this screen.
			String[] soundNames = { "ui_conform.mp3", "ui_back.mp3", "menushow.mp3", "menuhide.mp3" };
			soundPool.load(soundNames);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the back button and is consumed, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
