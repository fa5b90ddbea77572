/*
 * Drives the screen that finds a nearby tank over Bluetooth, connects to it, and then sends it to
 * a firmware upgrade, a serial-number repair or the next game screen. Scan results arrive in
 * onDeviceFound, which picks one close device and hands it to checkFirmwareUpdate. Connection and
 * roll-code callbacks then choose between a DFU or service-driven upgrade, the repair dialog, and
 * the connected animation that leads to navigateAfterConnect. Fields such as connectInProgress,
 * rollCode, tankUuid and tempTankAddress carry state between these asynchronous callbacks.
 * disconnectAndRescan resets the shared application connection state, and per-tank serial and
 * update flags persist as JSON under the SN_MAC key.
 */
package com.melmerix.tank.pages;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.HardwareRepairDialog;
import com.melmerix.tank.dialog.HardwareUpdateDialog;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.services.DfuService;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.ShimmerView.ShimmerAnimator;
import com.melmerix.tank.view.ShimmerView.ShimmerTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Extends BaseActivity, which supplies tankService, application, soundPool, mainHandler and the
 * device callbacks overridden here.
 */
public class ConnectingCarActivity extends BaseActivity {
    @BindView(R.id.zg_back_connect)
    CustomImageView searchBack;
    @BindView(R.id.tank_search_top_car_bg)
    ImageView searchTopCarBg;
    @BindView(R.id.tank_search_top_car)
    ImageView searchTopCar;
    @BindView(R.id.tank_search_top_car_cutline)
    ImageView searchCutLine;
    @BindView(R.id.tank_search_hand)
    ImageView handConnect;
    @BindView(R.id.tank_search_connecting_container)
    LinearLayout connectingCarContainer;
    @BindView(R.id.tank_search_connected_container)
    ConstraintLayout connectedCarContainer;
    @BindView(R.id.connecting_desc)
    ShimmerTextView connectingDesc;
    @BindView(R.id.connect_car_bigcar)
    ImageView connectCarBigcar;
    @BindView(R.id.connect_car_bluetooth_light)
    ImageView connectCarBluetoothLight;
    @BindView(R.id.connect_car_light)
    ImageView connectCarLight;
    @BindView(R.id.connect_car_desc1)
    ImageView connectCarDesc1;
    @BindView(R.id.connect_car_desc5)
    ImageView connectCarDesc5;
    @BindView(R.id.connect_car_desc2)
    ImageView connectCarDesc2;
    @BindView(R.id.connect_car_desc4)
    ImageView connectCarDesc4;
    @BindView(R.id.connect_car_desc3)
    ImageView connectCarDesc3;

    /**
     * Bytes last delivered by onDataReceived; the SN write accepts them only when exactly 14 long
     * and scrambles the first 12 in place.
     */
    private byte[] tankUuid;
    /**
     * Set by startSnRepair so the next retry press on the repair dialog dismisses it and triggers
     * a rescan instead of repairing again; reset whenever a new repair dialog is built.
     */
    private boolean repairDone;
    /**
     * True while a second tank is being scanned for to supply the serial; onDeviceConnectionStatus
     * then sends that connection to handleTankConnected instead of the local upgrade check.
     */
    private boolean connectingFromOther;
    /**
     * Set when the helper tank has no locally stored serial; the next retry then dismisses the
     * dialog and leaves the screen.
     */
    private boolean snMissing;
    /**
     * Roll code from the tank, later replaced by a serial from local storage or the server; byte 0
     * selects the tank type and the SN write requires exactly 4 bytes.
     */
    private byte[] rollCode;
    /**
     * Guards onDeviceFound so only one device is handled at a time; cleared on connection, on DFU
     * completion or error, and by disconnectAndRescan.
     */
    private boolean connectInProgress;
    private HardwareRepairDialog repairDialog;
    private HardwareUpdateDialog upgradeDialog;
    /**
     * Address of the tank reached through the normal path; it stays unchanged while a helper tank
     * connects, so the SN write and the update flags go to the tank being repaired.
     */
    private String tempTankAddress;
    private CustomToast tipView;
    private ShimmerAnimator shimmerAnimator;
    /**
     * Byte 0 of the advertised manufacturer data, compared as a signed byte against the stored
     * version numbers.
     */
    private byte firmwareVersion;

    // XOR key for the SN write command
    private byte[] xorKey = new byte[]{0x00, 0x00, 0x00};
    /**
     * Built in startAnimations and shared by the connected-state light views so they blink
     * together.
     */
    private AlphaAnimation connectLightAnim;
    private AlphaAnimation connectDescAnim;
    private ConfirmDialog messageDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_car);
        // ButterKnife fills the @BindView fields here, so initConnectingViews must run after it.
        ButterKnife.bind(this);
        initConnectingViews();
    }

    /**
     * Starts in the searching layout; showConnectedState later swaps to the connected one.
     */
    private void initConnectingViews() {
        tipView = new CustomToast(this);
        connectedCarContainer.setVisibility(View.GONE);
        connectingCarContainer.setVisibility(View.VISIBLE);
        initShimmer();
        startAnimations();
    }

    /**
     * Returns true when scanning can start now. On API 23 and above without fine location it asks
     * for it with request code 101 and returns false, leaving the scan to
     * onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used by checkLocationPermission is handled.
        if (requestCode == 101) {
            boolean b = true;
            // Every denied permission gets its own toast, and any denial opens the app's system
            // settings page instead of scanning. An empty result array leaves b true, so the scan
            // starts.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.zg_toast_permission_denied, permissions[i]), Toast.LENGTH_LONG).show();
                    b = false;
                }
            }
            if (b) {
                tankService.startScanning(this, 15000);
            } else {
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * The hand slides from one parent width to the right back to its place every 1.5 s, and the
     * cut line from half a width to the left; both run linearly and forever.
     */
    private void startAnimations() {
        TranslateAnimation searchHandAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                1.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f);
        searchHandAnim.setInterpolator(new LinearInterpolator());
        searchHandAnim.setDuration(1500);
        searchHandAnim.setFillAfter(true);
        searchHandAnim.setRepeatCount(Animation.INFINITE);
        handConnect.startAnimation(searchHandAnim);

        TranslateAnimation cutLineAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT,
                -0.5f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f, TranslateAnimation.RELATIVE_TO_PARENT,
                0.0f);
        cutLineAnim.setInterpolator(new LinearInterpolator());
        cutLineAnim.setDuration(1500);
        cutLineAnim.setFillAfter(true);
        cutLineAnim.setRepeatCount(Animation.INFINITE);
        searchCutLine.startAnimation(cutLineAnim);

        // Fades 0 to 1 and back every 100 ms without end.
        connectLightAnim = new AlphaAnimation(0.0f, 1.0f);
        connectLightAnim.setDuration(100);
        connectLightAnim.setRepeatCount(Animation.INFINITE);
        connectLightAnim.setRepeatMode(Animation.REVERSE);

        // Reverse mode with 20 repeats gives 21 passes of 80 ms, about 1.7 s of blinking, and then
        // stops.
        connectDescAnim = new AlphaAnimation(0.0f, 1.0f);
        connectDescAnim.setDuration(80);
        connectDescAnim.setRepeatCount(20);
        connectDescAnim.setRepeatMode(Animation.REVERSE);

        AlphaAnimation carLightAlphaDesc = new AlphaAnimation(0.0f, 1.0f);
        carLightAlphaDesc.setDuration(80);
        carLightAlphaDesc.setRepeatCount(3);
        carLightAlphaDesc.setRepeatMode(Animation.RESTART);

        // setAnimation attaches the animation without calling start, so it runs once the view is
        // next drawn.
        connectCarLight.setAnimation(connectLightAnim);

    }

    /**
     * The null check keeps a second call from starting another shimmer on the same text.
     */
    private void initShimmer() {
        if (shimmerAnimator == null) {
            shimmerAnimator = new ShimmerAnimator();
            shimmerAnimator.setDuration(1000);
            shimmerAnimator.setRepeatDelay(2000);
            shimmerAnimator.startShimmer(connectingDesc);
        }
    }

    @OnClick(R.id.zg_back_connect)
    public void onViewClicked() {
        if (soundPool != null) {
            soundPool.play("ui_back.mp3");
        }

        exitConnecting();
    }

    /**
     * Used by the back button, the back key, a null roll code and a repair with no serial
     * available. It tears down without rescanning, stops music and the game, then closes with a
     * fade.
     */
    private void exitConnecting() {
        Logger.logInfo("tankAddress:" + application.tankAddress);
        disconnectAndRescan(false);
        if (tankService != null) {
            tankService.stopMusic();
            tankService.exitGame();
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
        }
        finish();
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitConnecting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (tankService != null) {
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
        }
        if (shimmerAnimator != null) {
            shimmerAnimator.stop();
        }
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuListener);
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        if (tankService != null) {
            if (checkLocationPermission()) {
                tankService.startScanning(this, 15000);
            }

            tankService.stopMusic();
            tankService.playMusic(R.raw.link_car);
        }
    }

    /**
     * Clears the shared connection state and disconnects both the application address and
     * tempTankAddress. Only when rescan is true does it also play the link sound and restart a
     * 15-second scan.
     */
    private void disconnectAndRescan(boolean rescan) {
        Logger.logInfo("tankApplication.tankAddress:" + application.tankAddress + "::tempTankAddress:" + tempTankAddress + "::");
        connectInProgress = false;
        application.gameStatus = GameStatus.GAME_STATUS_EXIT;
        application.isConnected = false;
        // Both addresses are cancelled because, during repair, the application address can point
        // to the helper tank while tempTankAddress still holds the one being repaired.
        if (!TextUtils.isEmpty(application.tankAddress)) {
            tankService.cancelConnection(application.tankAddress);
        }
        if (!TextUtils.isEmpty(tempTankAddress)) {
            tankService.cancelConnection(tempTankAddress);
        }
        // The address is cleared only after the cancel calls above have used it.
        application.connectionState = 0;
        application.tankAddress = "";
        if (rescan) {
            tankService.playMusic(R.raw.link_car);
            tankService.startScanning(this, 15000);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String manufacturerData) {
        super.onDeviceFound(device, rssi, manufacturerData);
        Logger.logInfo("rssi--->" + rssi
                + "name--->" + device.getName()
                + "address = " + device.getAddress() + "manuData--->" + manufacturerData);
        if (!connectInProgress && rssi > -63) {
            // contains() also matches "Melmerix-Armor-DFU", which checkFirmwareUpdate sends straight
            // to DFU.
            if (device.getName() != null && device.getName().contains("Melmerix-Armor")) {
                connectInProgress = true;
                tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
                checkFirmwareUpdate(device, manufacturerData);
                // Set after checkFirmwareUpdate returns, so it ends true even on the paths where
                // that method starts DFU or rescans.
                application.isConnected = true;
            }
        }
    }

    @Override
    public void onDeviceConnectionStatus(String address, int status, String gattStatus) {
        super.onDeviceConnectionStatus(address, status, gattStatus);
        if (status == 102) {
            application.tankAddress = address;
        } else if (status == 101) {
            Logger.logInfo("连接成功");
            connectInProgress = false;
            application.connectionState = 1;
            application.tankAddress = address;
            if (connectingFromOther) {
                runOnUiThread(() -> handleTankConnected(address));
            } else {
                tempTankAddress = address;
                handleLocalUpdate(address);
            }
        } else if (status == 103) {
            Logger.logInfo("连接失败");
        }
    }

    @Override
    public void showNotFoundDialog(boolean bluetoothNotEnabled, int noDeviceFound) {
        runOnUiThread(() -> {
            messageDialog = new ConfirmDialog(context,
                    getResources().getString(R.string.SearchTank_searchNotank),
                    getResources().getString(R.string.SearchTank_ok),
                    new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            application.connectionState = 0;
                            application.tankAddress = "";
                            tankService.stopMusic();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            tankService.startScanning(ConnectingCarActivity.this, 15000);
                        }
                    });
        });
    }


    @Override
    public void onRollCodeReceived(String address, byte[] data) {
        super.onRollCodeReceived(address, data);
        Logger.logInfo("rollCode = " + Arrays.toString(data));
        if (data == null) {
            exitConnecting();
            return;
        }

        rollCode = data;
        assert rollCode != null;
        if (data[0] == 0) {
            Logger.logInfo("固件修复");
            tankService.requestStatus(address);
            runOnUiThread(() -> showRepairDialog(address));
        } else {
            queryTankInfo(address);
            runOnUiThread(() -> showConnectedState(address));
        }
    }


    @Override
    public void onDataReceived(String address, byte[] data) {
        Logger.logInfo(HexUtil.toHex(data));
        tankUuid = data;
    }

    /**
     * Runs when the helper tank connects during repair. If that tank has a stored serial, the
     * server is asked for the serial with the current roll code hex and the helper's address, and
     * snResponseListener writes the result to the tank being repaired. With no stored serial it
     * sets snMissing, so the next retry leaves; with no network it shows an error and posts
     * message 29 after 1 s.
     */
    private void handleTankConnected(String address) {
        String localSn = getLocalSn(address);
        repairDialog.showFetchingData();
        // Cleared now so a later connection goes through the normal path.
        connectingFromOther = false;
        repairDialog.setDesc(getResources().getString(R.string.SearchTank_ware_connect_success));
        if (networkConnected) {
            if (localSn.equals("")) {
                //微信公众号解决
                Logger.logInfo("微信公众号解决");
                AnalyticsTracker.trackEvent(this, "start_local_falied");
                repairDialog.showNetworkFailed();
                snMissing = true;
            } else {
                //无需微信公众号
                Logger.logInfo("无需微信公众号");
                try {
                    ApiClient.getDefaultInstance().getAnotherTank(HexUtil.toHex(rollCode), application.tankAddress, snResponseListener);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            tipView.showError(getResources().getString(R.string.Common_noWifi));
            mainHandler.sendEmptyMessageDelayed(29, 1000);
        }
    }

    /**
     * Disables the back button for the 1.5 s before navigateAfterConnect. bindToLifecycle ties the
     * timer to the activity's lifecycle.
     */
    private void showConnectedState(String address) {
        Logger.logInfo("连接战甲成功");
        if (tankService != null) {
            tankService.stopMusic();
        }
        searchBack.setEnabled(false);
        connectingCarContainer.setVisibility(View.GONE);
        connectedCarContainer.setVisibility(View.VISIBLE);
        connectingDesc.setAlpha(0.5f);
        connectingDesc.setText(getResources().getString(R.string.SearchTank_connectSuccess));
        connectingDesc.setTextColor(getResources().getColor(R.color.common_color_yellow));
        // One animation object drives the light and all five description images, so they blink in
        // step.
        connectCarBluetoothLight.setAnimation(connectLightAnim);
        connectCarDesc1.setAnimation(connectDescAnim);
        connectCarDesc2.setAnimation(connectDescAnim);
        connectCarDesc3.setAnimation(connectDescAnim);
        connectCarDesc4.setAnimation(connectDescAnim);
        connectCarDesc5.setAnimation(connectDescAnim);

        if (soundPool != null) {
            soundPool.play("after_connected.mp3");
        }
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    navigateAfterConnect(address);
                });
    }

    private void navigateAfterConnect(String address) {
        // tankType is the decimal text of the signed first roll-code byte: 0x03 gives "3" and 0x85
        // gives "-123". A tank_type match with status "0" opens NewCarActivity, other statuses
        // open SelectPlayActivity with the address, and no match at all opens NewCarActivity.
        String tankType = String.valueOf(rollCode[0]);
        if (tankService != null) {
            tankService.updateLife(address, 100);
        }
        Logger.logInfo("tankType+++++" + tankType);
        try {
            // Stored tank info that does not parse as a JSON array ends in the catch with no
            // navigation.
            String tankInfo = AccountStore.getTankInfo();
            Logger.logInfo(tankInfo);
            List<String> tankTypes = new ArrayList<>();
            JSONObject json;
            JSONArray tankArray = new JSONArray(tankInfo);
            String tankTypeStr;
            for (int i = 0; i < tankArray.length(); i++) {
                json = (JSONObject) tankArray.get(i);
                tankTypeStr = json.getString("tank_type");
                tankTypes.add(tankTypeStr);
                if (tankType.equals(tankTypeStr)) {
                    Logger.logInfo(json.toString());
                    // The matching entry is stored against the roll code hex before either screen
                    // opens.
                    application.setSecondaryConfig(HexUtil.toHex(rollCode), json.toString());
                    if (json.getString("status").equals("0")) {

                        Intent newCarIntent = new Intent(this, NewCarActivity.class);
                        newCarIntent.putExtra("tankRollCode", HexUtil.toHex(rollCode));
                        startActivity(newCarIntent);
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                        finish();
                    } else {
                        if (soundPool != null) {
                            soundPool.play("start_game.mp3");
                        }

                        Intent intent = new Intent(ConnectingCarActivity.this, SelectPlayActivity.class);
                        Logger.logInfo("address:" + application.tankAddress);
                        intent.putExtra("address", application.tankAddress);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                        finish();
                    }
                }
            }
            if (!tankTypes.contains(tankType)) {
                Intent newCarIntent = new Intent(this, NewCarActivity.class);
                newCarIntent.putExtra("tankRollCode", HexUtil.toHex(rollCode));
                startActivity(newCarIntent);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                finish();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Stops the link music and builds the repair dialog only when none exists; a call while one
     * exists does nothing more.
     */
    private void showRepairDialog(String address) {
        tankService.stopMusic();
        if (repairDialog == null) {
            // The dialog and its callbacks are built once per repair. onCancel and a finished
            // repair clear repairDialog, so the next call builds a new one for that tank.
            repairDone = false;
            repairDialog = new HardwareRepairDialog(this, soundPool, new HardwareRepairDialog.RepairCallback() {
                @Override
                public void onRetry() {
                    // Three outcomes: after a repair it dismisses and posts message 8 for a
                    // rescan; before one it repairs from a locally stored serial or scans for a
                    // helper tank; with snMissing set it leaves the screen.
                    if (!snMissing) {
                        if (repairDone) {
                            Logger.logInfo("修复成功");
                            repairDialog.dismiss();
                            repairDialog = null;
                            application.isConnected = false;
                            mainHandler.sendEmptyMessageDelayed(8, 500);
                        } else {
                            String localSN = getLocalSn(address);
                            Logger.logInfo("localSN:" + localSN);
                            if (!localSN.equals("")) {
                                Logger.logInfo("本地获取SN修复");
                                // The stored serial hex replaces the roll code so writeSnToTank
                                // sends it.
                                rollCode = HexUtil.fromHex(localSN);
                                startSnRepair();
                            } else {
                                Logger.logInfo("通过另一台zega修复");
                                repairDialog.showDoubleZegaAnimation();
                                application.isConnected = false;
                                // Routes the next connection to handleTankConnected rather than
                                // the local upgrade check.
                                connectingFromOther = true;
                                tankService.startScanning(ConnectingCarActivity.this, 15000);
                            }
                        }
                    } else {
                        repairDialog.dismiss();
                        exitConnecting();
                    }
                }

                @Override
                public void onCancel() {
                    // Clears both repair flags before the rescan so the next connection takes the
                    // normal path.
                    connectingFromOther = false;
                    snMissing = false;
                    repairDialog.dismiss();
                    disconnectAndRescan(true);
                    repairDialog = null;
                }
            });
        }
    }

    /**
     * repairDone is set even when the write fails, so the next onRepair press takes the dismiss
     * branch either way. Success is shown only when the SN was written.
     */
    private void startSnRepair() {
        repairDone = true;
        if (writeSnToTank()) {
            repairDialog.showRepairSuccess();
            Logger.logInfo("固件修复成功");
        } else {
            Logger.logInfo("固件修复失败");
        }
    }

    /**
     * Looks up the address in the SN_MAC JSON written by saveSnMac and returns its sn. Returns an
     * empty string when nothing is stored, the address key is absent or the JSON fails to parse;
     * the key match is case-sensitive.
     */
    private String getLocalSn(String address) {
        String snMacStr = AccountStore.getPlain("SN_MAC");
        Logger.logInfo("snMacStr:" + snMacStr + "address:" + address);
        try {
            if (snMacStr.equals("")) {
                return "";
            } else {
                JSONObject jsonObject = new JSONObject(snMacStr);
                if (jsonObject.has(address)) {
                    JSONObject json = jsonObject.getJSONObject(address);
                    String sn = json.getString("sn");
                    return sn;
                } else {
                    return "";
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Needs a 4-byte roll code and a 14-byte tankUuid; if either check fails it returns false with
     * nothing sent. The frame goes to tempTankAddress, the tank being repaired even when a helper
     * tank supplied the serial.
     */
    private boolean writeSnToTank() {
        Logger.logInfo("writeSN");
        if (rollCode == null || rollCode.length != 4) {
            Logger.logInfo("rollcode长度不正确");
            return false;
        }
        if (tankUuid != null && tankUuid.length == 14) {
            scrambleUuid();
            String sendStr = buildEncSnString();
            Logger.logInfo("sendStr:" + sendStr);
            byte[] action = buildActionBytes(sendStr);
            Logger.logInfo(HexUtil.toHex(action));
            tankService.sendToTank(tempTankAddress, action);
            return true;
        } else {
            Logger.logInfo("tankUUID长度不正确");
            return false;
        }
    }

    private void scrambleUuid() {
        // The key index cycles 0, 1, 2, 0, … over the first 12 bytes, leaving bytes 12 and 13
        // untouched. The change is made in place, so a second call would transform the already
        // scrambled bytes.
        for (int i = 0, bytePosition = 0; i < 12; i++, bytePosition++) {
            if (bytePosition > 2) {
                bytePosition = 0;
            }
            tankUuid[i] = (byte) (mixBits(tankUuid[i]) ^ xorKey[bytePosition]);
        }
    }

    // reverses the bit order of a byte
    private byte mixBits(byte b1) {
        // Swaps nibbles, then bit pairs, then single bits; the masks drop the sign bits that >>
        // brings in for negative bytes. For example, 0x01 becomes 0x10, then 0x40, then 0x80.
        b1 = (byte) ((b1 << 4 & 0xf0) | (b1 >> 4 & 0xf));
        b1 = (byte) ((b1 << 2 & 0xcc) | (b1 >> 2 & 0x33));
        b1 = (byte) ((b1 << 1 & 0xaa) | (b1 >> 1 & 0x55));
        return b1;
    }

    /**
     * Builds 8 bytes as 16 hex digits. Bytes 0 to 3 are the bit-reversed XOR of UUID and roll
     * code; bytes 4 to 7 are the roll-code CRC and UUID CRC, high byte first, each XORed with key
     * bytes 0 and 1 and bit-reversed. It must run after scrambleUuid, since both the XOR and the
     * UUID CRC read the scrambled bytes.
     */
    private String buildEncSnString() {
        byte[] firstHalf = new byte[4];
        byte[] secondHalf = new byte[4];
        int uuidCrc = HexUtil.crc16(tankUuid, 12);
        int rollCodeCrc = HexUtil.crc16(rollCode, 4);
        for (int i = 0; i < 4; i++) {
            firstHalf[i] = mixBits((byte) (tankUuid[i] ^ rollCode[i]));
        }
        secondHalf[0] = mixBits((byte) ((rollCodeCrc >> 8) ^ xorKey[0]));
        secondHalf[1] = mixBits((byte) ((rollCodeCrc & 0xff) ^ xorKey[1]));
        secondHalf[2] = mixBits((byte) ((uuidCrc >> 8) ^ xorKey[0]));
        secondHalf[3] = mixBits((byte) ((uuidCrc & 0xff) ^ xorKey[1]));
        String encSnString = HexUtil.toHex(HexUtil.concat(firstHalf, secondHalf));
        Logger.logInfo("encSNStr:" + encSnString);
        return encSnString;
    }

    /**
     * Wraps the 16 hex digits as cc 06 08, payload, ee, giving a 12-byte frame for sendToTank.
     */
    private byte[] buildActionBytes(String encSnString) {
        String theAction = "cc0608" + encSnString + "ee";
        Logger.logInfo("theAction:" + theAction);
        byte[] action = HexUtil.fromHex(theAction);
        return action;
    }

    /**
     * The DFU-named device always goes to DFU, and empty manufacturer data causes a rescan.
     * Otherwise DFU starts only when byte 2 equals AppConfig.maxCount and byte 0 is below the
     * stored DFU version, which is 0 when none is stored. For example, stored "20" with byte 0 =
     * 18 starts DFU, while byte 0 = 20 connects normally.
     */
    private void checkFirmwareUpdate(BluetoothDevice device, String manufacturerData) {

        if (device.getName().equals("Melmerix-Armor-DFU")) {
            startDfu(device.getAddress());

        } else if (TextUtils.isEmpty(manufacturerData)) {
            disconnectAndRescan(true);
        } else {

            byte[] data = HexUtil.fromHex(manufacturerData);

            String newDfuVersionStr = AccountStore.getPlain("hardware_new_version_dfu");
            // A stored value that is not a number makes parseInt throw NumberFormatException here.
            int newDfuVersion = TextUtils.isEmpty(newDfuVersionStr) ? 0 : Integer.parseInt(newDfuVersionStr);

            firmwareVersion = data[0];
            if (data[2] == AppConfig.maxCount && firmwareVersion < newDfuVersion) {
                startDfu(device.getAddress());
            } else {
                tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
            }
        }
    }

    /**
     * firmwareVersion 0 always opens the upgrade dialog. Otherwise an upgrade needs the SN_MAC
     * canUpdate flag for this address and a version below the stored one, 0x11 when none is
     * stored: version 16 with canUpdate true upgrades, version 17 does not. Without an upgrade,
     * startRollCode is called.
     */
    private void handleLocalUpdate(String address) {
        String newLVersionStr = AccountStore.getPlain("hardware_new_version_l");
        int newLVersion = TextUtils.isEmpty(newLVersionStr) ? 0x11 : Integer.parseInt(newLVersionStr);
        if (firmwareVersion == 0 || (canUpdate(address) && firmwareVersion < newLVersion)) {
            runOnUiThread(() -> showUpgradeDialog(address));
        } else {
            tankService.startRollCode(address);
        }
    }

    /**
     * Registers the progress listener, which onDestroy removes, and reuses an existing upgrade
     * dialog. Packet receipt notifications every 12 packets are on only below API 23. The firmware
     * is tankDFU.zip in the app's internal files directory.
     */
    private void startDfu(String address) {
        final boolean keepBond = false;
        DfuServiceListenerHelper.registerProgressListener(this, dfuListener);
        if (upgradeDialog == null) {
            upgradeDialog = new HardwareUpdateDialog(this, soundPool);
        }

        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setKeepBond(keepBond)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        String firmFilePath = getFilesDir() + "/" + "tankDFU.zip";
        Logger.logInfo(firmFilePath + "====" + new File(firmFilePath).getTotalSpace() + "tempTankAddress = " + tempTankAddress + "===" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M));
        starter.setZip(null, firmFilePath);
        starter.start(this, DfuService.class);
    }

    /**
     * Plays the connected sound, starts the service-driven upgrade, and makes sure the dialog
     * exists for the progress messages that onMessage receives.
     */
    private void showUpgradeDialog(String address) {

        tankService.stopMusic();
        if (soundPool != null) {
            soundPool.play("after_connected.mp3");
        }
        Logger.logInfo("弹出升级固件：：：：" + upgradeDialog);
        tankService.startHardwareUpdate(address);
        if (upgradeDialog == null) {
            upgradeDialog = new HardwareUpdateDialog(this, soundPool);
        }
    }

    /**
     * Same lookup as getLocalSn but reads the canUpdate flag. An unknown address, an empty store
     * or a parse failure gives false, so a tank never reported through queryTankInfo cannot take
     * the stored-version upgrade path.
     */
    private boolean canUpdate(String address) {
        String snMacStr = AccountStore.getPlain("SN_MAC");
        Logger.logInfo("snMacStr:" + snMacStr);
        try {
            if (snMacStr.equals("")) {
                return false;
            } else {
                JSONObject jsonObject = new JSONObject(snMacStr);
                if (jsonObject.has(address)) {
                    JSONObject json = jsonObject.getJSONObject(address);
                    boolean canUpdate = json.getBoolean("canUpdate");
                    return canUpdate;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Keeps upgradeDialog for reuse, unlike upgradeFailed, and waits 500 ms before disconnecting
     * and scanning again.
     */
    private void finishUpgrade() {
        upgradeDialog.showUpdateEnd();
        upgradeDialog.dismiss();
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    disconnectAndRescan(true);
                });
    }

    /**
     * Drops the dialog, shows the failure text and rescans; the next upgrade builds a fresh
     * dialog.
     */
    private void upgradeFailed() {
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        tipView.showError(getResources().getString(R.string.SearchTank_upgradFailed));
        disconnectAndRescan(true);
    }

    /**
     * Sends the roll code hex, the lowercased address and the decimal firmware version.
     * upgradeResponseListener stores the answer as the canUpdate flag for tempTankAddress.
     */
    private void queryTankInfo(String address) {
        try {
            String version = String.valueOf(firmwareVersion);
            ApiClient.getDefaultInstance().checkDeviceUpdate(HexUtil.toHex(rollCode), address.toLowerCase(), version, upgradeResponseListener);
        } catch (Exception e) {
            Logger.logInfo(e.toString());
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Merges into the SN_MAC JSON keyed by address, shaped as {address: {sn, address, canUpdate}},
     * and keeps other keys already in that entry. If the stored text fails to parse, the save is
     * skipped.
     */
    private void saveSnMac(String address, boolean canUpdate) {
        try {
            String strSN = HexUtil.toHex(rollCode);
            Logger.logInfo("strSN:" + strSN + "address:" + address);
            String snMacStr = AccountStore.getPlain("SN_MAC");
            Logger.logInfo("snMacStr:" + snMacStr);
            JSONObject snJson;
            JSONObject json;
            if (snMacStr.equals("")) {
                snJson = new JSONObject();
                json = new JSONObject();
            } else {
                snJson = new JSONObject(snMacStr);
                if (snJson.has(address)) {
                    json = snJson.getJSONObject(address);
                } else {
                    json = new JSONObject();
                }
            }
            json.put("sn", strSN);
            json.put("address", address);
            json.put("canUpdate", canUpdate);
            snJson.put(address, json);
            Logger.logInfo("address:" + address + "jsonObject:" + snJson.toString());
            AccountStore.savePlain("SN_MAC", snJson.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Callbacks from the DFU library for upgrades started by startDfu. UI work is posted to the
     * main thread, and completion or error clears connectInProgress so scan results are accepted
     * again.
     */
    private final DfuProgressListener dfuListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            runOnUiThread(() -> upgradeDialog.showReadyToUpgrade());
            Logger.logInfo("onDfuProcessStarting = " + deviceAddress);
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            runOnUiThread(() -> finishUpgrade());
            Logger.logInfo("onDfuCompleted = " + deviceAddress);
            connectInProgress = false;
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
            runOnUiThread(() -> upgradeDialog.setProgress((double) percent / 100));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            runOnUiThread(() -> upgradeFailed());
            connectInProgress = false;
        }
    };


    /**
     * Answer to the helper-tank serial request. A true code replaces the roll code with the
     * returned hex and writes it to the tank; a false code does nothing further. Network errors
     * show a message and post message 29 after 1 s.
     */
    ResponseCallback snResponseListener = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            Logger.logInfo(response);
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                if (jobj.getBoolean("code")) {
                    String data = jobj.getString("data");
                    rollCode = HexUtil.fromHex(data);
                    repairDialog.setDesc(getResources().getString(R.string.SearchTank_ware_getData_success));
                    startSnRepair();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onError(Object errorResponse) {
            tipView.showError(ErrorMessages.getErrorMessage(errorResponse, ConnectingCarActivity.this));
            mainHandler.sendEmptyMessageDelayed(29, 1000);
        }
    };

    /**
     * A data value of "0" stores canUpdate false and any other value stores true. An absent data
     * field ends in the catch with nothing saved, while a network error stores false.
     */
    ResponseCallback upgradeResponseListener = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            Logger.logInfo(response);
            JSONObject jobj;
            try {
                jobj = new JSONObject(response);
                String canUpdate = jobj.getString("data");

                if (canUpdate.equals("0")) {
                    saveSnMac(tempTankAddress, false);
                } else {
                    saveSnMac(tempTankAddress, true);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onError(Object errorResponse) {
            Logger.logInfo(errorResponse.toString());
            saveSnMac(tempTankAddress, false);
        }
    };

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 8 follows a finished SN repair: the repaired tank is searched for again and
        // then connects like any other.
        if (msg.what == 8) {
            disconnectAndRescan(true);
        }
    }

    @Override
    public void onMessage(int type, Object msg) {
        super.onMessage(type, msg);
        switch (type) {
            case 3:
                runOnUiThread(() -> upgradeDialog.showReadyToUpgrade());
                break;
            case 4:
                runOnUiThread(() -> upgradeDialog.setProgress(((double) msg)));
                break;
            case 5:
                runOnUiThread(() -> finishUpgrade());
                break;
            case 6:
                runOnUiThread(() -> upgradeFailed());
                break;
        }
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            String[] models = {"after_connected.mp3", "start_game.mp3", "menushow.mp3", "menuhide.mp3"};
            soundPool.load(models);
        }
    }


}
