/*
 * Runs the tank pairing screen. It scans for nearby armor devices through the shared tankService
 * and connects to the first close-enough match. It then sends the user to setup, play selection, a
 * firmware update or a serial repair. Scan results go from onDeviceFound to handleDevice, which
 * either starts a DFU transfer or connects; onDeviceConnectionStatus then picks an over-the-link
 * update, a second-tank repair or a roll-code request. onRollCodeReceived sends activated tanks on
 * after a server update check, while tanks whose first roll-code byte is 0 go through the repair
 * dialog and writeSn. Per-address serial and update flags are kept as JSON under the SN_MAC key,
 * and most flags are fields set by one callback and read by a later one, so the order of service
 * callbacks matters.
 */
package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * The base activity's hooks (onServiceReady, onDeviceFound, onDeviceConnectionStatus,
 * onRollCodeReceived, onDataReceived, onMessage, handleMessage) are the entry points, and the flow
 * begins when onServiceReady starts the scan.
 */
public class TestActivity extends BaseActivity {

    @BindView(R.id.search_back)
    CustomImageView searchBack;
    @BindView(R.id.search_top_car_bg)
    ImageView searchTopCarBg;
    @BindView(R.id.search_top_car)
    ImageView searchTopCar;
    @BindView(R.id.search_cut_line)
    ImageView searchCutLine;
    @BindView(R.id.hand_connect)
    ImageView handConnect;
    @BindView(R.id.image_view_3)
    ImageView imageView3;
    @BindView(R.id.image_view_4)
    ImageView imageView4;
    @BindView(R.id.image_view_6)
    ImageView imageView6;
    @BindView(R.id.image_view_8)
    ImageView imageView8;
    @BindView(R.id.image_view_9)
    ImageView imageView9;
    @BindView(R.id.connecting_car_container)
    LinearLayout connectingCarContainer;
    @BindView(R.id.connect_car_bluetooth_light)
    ImageView connectCarBluetoothLight;
    @BindView(R.id.connect_car_desc_1)
    ImageView connectCarDesc1;
    @BindView(R.id.connect_car_desc_2)
    ImageView connectCarDesc2;
    @BindView(R.id.connect_car_desc_3)
    ImageView connectCarDesc3;
    @BindView(R.id.connect_car_desc_4)
    ImageView connectCarDesc4;
    @BindView(R.id.connect_car_desc_5)
    ImageView connectCarDesc5;
    @BindView(R.id.connect_car_light)
    ImageView connectCarLight;
    @BindView(R.id.connect_car_bigcar)
    ImageView connectCarBigcar;
    @BindView(R.id.connected_car_container)
    ConstraintLayout connectedCarContainer;
    @BindView(R.id.connecting_desc)
    ShimmerTextView connectingDesc;

    /**
     * Created on demand by startDfu or showUpgradeDialog and driven by dfuListener and onMessage;
     * onUpgradeFailed drops the reference so the next update builds a new dialog.
     */
    private HardwareUpdateDialog upgradeDialog;
    private ShimmerAnimator shimmerAnimator;
    /**
     * Each instance is shared: lightBlink by connectCarLight and connectCarBluetoothLight,
     * descBlink by the five description images, so the views that share one blink in step.
     */
    private AlphaAnimation lightBlink, descBlink;
    /**
     * One-second guard in onDeviceFound so a burst of scan results cannot start several
     * connections at once.
     */
    private boolean isConnecting;
    private ConfirmDialog searchFailDialog;
    /**
     * Address of the tank connected on the normal or update branch; writeSn, macCallback and
     * disconnectAndRescan all read it, and disconnectAndRescan does not clear it.
     */
    private String tempTankAddress;
    private CustomToast messageHelper;
    private HardwareRepairDialog repairDialog;
    /**
     * repairViaOther sends the next successful connection to onConnectSuccess; wechatFixNeeded
     * makes the next repair retry leave the screen; firmwareRepaired makes it dismiss and rescan;
     * upgradeOnConnect is set by handleDevice and used up by the next successful connection.
     */
    private boolean repairViaOther, wechatFixNeeded, firmwareRepaired, upgradeOnConnect;
    /**
     * tankUuid holds the latest bytes from onDataReceived and is encoded in place by encryptUuid;
     * rollCode starts as the device's roll code and may be replaced by a stored or server-supplied
     * serial before writeSn.
     */
    private byte[] tankUuid, rollCode;
    // XOR key applied to the encoded serial
    private byte[] xorKey = new byte[]{0x00, 0x00, 0x00};
    /**
     * First manufacturer-data byte of the last scan result handled; handleDevice branches on it
     * and requestFirmware sends it to the server.
     */
    private byte firmwareType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting_car);
        // Binding must follow setContentView so the @BindView ids resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        initConnectingViews();
    }

    private void initConnectingViews() {
        messageHelper = new CustomToast(this);
        // The screen starts in the connecting state; showConnectedCar swaps the two containers
        // later.
        connectedCarContainer.setVisibility(View.GONE);
        connectingCarContainer.setVisibility(View.VISIBLE);
        setupShimmer();
        startAnimations();
    }

    private void startAnimations() {
        // The hand slides from one parent width to the right back to its place in 1.5 s, linearly,
        // and repeats forever.
        TranslateAnimation handConnectTs = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        handConnectTs.setInterpolator(new LinearInterpolator());
        handConnectTs.setDuration(1500);
        handConnectTs.setFillAfter(true);
        handConnectTs.setRepeatCount(Animation.INFINITE);
        handConnect.startAnimation(handConnectTs);

        // The cut line enters from half a parent width to the left, on the same 1.5 s linear loop.
        TranslateAnimation CutLineTs = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        CutLineTs.setInterpolator(new LinearInterpolator());
        CutLineTs.setDuration(1500);
        CutLineTs.setFillAfter(true);
        CutLineTs.setRepeatCount(Animation.INFINITE);
        searchCutLine.startAnimation(CutLineTs);

        // A 100 ms fade-in played in reverse on every repeat, so the light goes fully on and off
        // every 200 ms, endlessly.
        lightBlink = new AlphaAnimation(0.0f, 1.0f);
        lightBlink.setDuration(100);
        lightBlink.setRepeatCount(Animation.INFINITE);
        lightBlink.setRepeatMode(Animation.REVERSE);

        // repeatCount 20 gives 21 plays of 80 ms, so the description blink lasts 1680 ms in total.
        descBlink = new AlphaAnimation(0.0f, 1.0f);
        descBlink.setDuration(80);
        descBlink.setRepeatCount(20);
        descBlink.setRepeatMode(Animation.REVERSE);
        AlphaAnimation connectBlink = new AlphaAnimation(0.0f, 1.0f);
        connectBlink.setDuration(80);
        connectBlink.setRepeatCount(3);
        connectBlink.setRepeatMode(Animation.RESTART);

        connectCarLight.setAnimation(lightBlink);
    }

    private void setupShimmer() {
        // The null check keeps a second call from starting another animator on connectingDesc.
        if (shimmerAnimator == null) {
            shimmerAnimator = new ShimmerAnimator();
            shimmerAnimator.setRepeatDelay(1000);
            shimmerAnimator.setDuration(2000);
            shimmerAnimator.startShimmer(connectingDesc);
        }
    }

    @OnClick(R.id.search_back)
    public void onViewClicked() {
        if (soundPool != null) {
            soundPool.play("ui_back.mp3");
        }
        exitActivity();
    }

    private void exitActivity() {
        Logger.logInfo("tankAddress:" + application.tankAddress);
        // Clears the connection state and cancels both addresses without rescanning before the
        // service is stopped.
        disconnectAndRescan(false);
        if (tankService != null) {
            tankService.stopMusic();
            tankService.exitGame();
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
        }
        finish();
        // Fade transition; the same pair of animations is used by every screen change in this
        // class.
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window does not outlive the destroyed activity.
        if (searchFailDialog != null && searchFailDialog.isShowing()) {
            searchFailDialog.dismiss();
        }
        if (tankService != null) {
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
        }
        if (shimmerAnimator != null) {
            shimmerAnimator.stop();
        }
        // Removes the listener that startDfu registers.
        DfuServiceListenerHelper.unregisterProgressListener(this, dfuListener);
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // Scanning starts only once the service is ready, and results come back through
        // onDeviceFound.
        if (tankService != null) {
            tankService.startScanning(this, 15000);//开始搜索战甲
            tankService.stopMusic();
            tankService.playMusic(R.raw.link_car);
        }
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            // Preloaded so later plays in showConnectedCar, showUpgradeDialog and
            // navigateByTankType do not wait on loading.
            String[] sounds = new String[]{"after_connected.mp3", "start_game.mp3", "menushow.mp3", "menuhide.mp3"};
            soundPool.load(sounds);
        }
    }


    /**
     * Always marks the game as exited, disconnects both the confirmed and the temporary address,
     * and clears tankAddress and connectState. With rescan true it also plays the link sound and
     * scans for 15 seconds. tankService must be set.
     */
    private void disconnectAndRescan(boolean rescan) {
        Logger.logInfo("tankApplication.tankAddress:" + application.tankAddress + "::" + "tempTankAddress:" + tempTankAddress + "::");
        // The game status and isConnected are reset before any cancellation, so they hold even if
        // an address is empty.
        application.gameStatus = GameStatus.GAME_STATUS_EXIT;
        application.isConnected = false;
        if (!TextUtils.isEmpty(application.tankAddress)) {
            tankService.cancelConnection(application.tankAddress);
        }
        if (!TextUtils.isEmpty(tempTankAddress)) {
            tankService.cancelConnection(tempTankAddress);
        }
        application.connectionState = 0;
        application.tankAddress = "";
        if (rescan) {
            tankService.playMusic(R.raw.link_car);
            tankService.startScanning(this, 15000);
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, final String manuData) {
        super.onDeviceFound(device, rssi, manuData);
        Logger.logInfo("rssi--->" + rssi + "name--->" + device.getName() + "address = " + device.getAddress() + "manuData--->" + manuData);
        // While the one-second guard is set, every scan result is dropped.
        if (isConnecting) {
            return;
        }
        // Only names containing "Melmerix-Armor" with RSSI above -63 dBm are taken. This also
        // matches the "Melmerix-Armor-DFU" name that handleDevice checks.
        if (rssi > -63 && device.getName() != null && device.getName().contains("Melmerix-Armor")) {
            isConnecting = true;
            // The timer clears the guard after 1 s; bindToLifecycle keeps it from running after
            // the activity ends.
            Observable.timer(1000, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).subscribe(aLong -> isConnecting = false);
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
            handleDevice(device, manuData);
            // isConnected is set as soon as the device is handed to handleDevice, before any
            // connection status arrives.
            application.isConnected = true;
        }
    }

    @Override
    public void onDeviceConnectionStatus(String address, int status, String message) {
        super.onDeviceConnectionStatus(address, status, message);
        // Status 102 only records the address, 101 is logged as a successful connection and 103 is
        // only logged as a failure.
        if (status == 102) {
            application.tankAddress = address;
        } else if (status == 101) {
            Logger.logInfo("连接成功");
            application.connectionState = 1;
            application.tankAddress = address;
            // repairViaOther is checked first, so a second tank during repair never triggers an
            // update or a roll-code request, even if upgradeOnConnect is set.
            if (repairViaOther) {
                runOnUiThread(() -> onConnectSuccess(address));
            } else if (upgradeOnConnect) {
                // A tank picked for an update at scan time gets it over the link once connected.
                upgradeOnConnect = false;
                tempTankAddress = address;
                runOnUiThread(() -> showUpgradeDialog(address));
            } else {
                tempTankAddress = address;
                // The answer to this request arrives in onRollCodeReceived.
                tankService.startRollCode(address);
            }
        } else if (status == 103) {
            Logger.logInfo("连接失败");
        }
    }

    @Override
    public void showNotFoundDialog(boolean success, int errorCode) {
        // Built on the UI thread. Confirming clears the stored address and leaves; cancelling
        // scans for another 15 s.
        runOnUiThread(() -> searchFailDialog = new ConfirmDialog(context, getResources().getString(R.string.SearchTank_searchNotank), getResources().getString(R.string.SearchTank_ok), new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                application.connectionState = 0;
                application.tankAddress = "";
                tankService.stopMusic();
                finish();
            }

            @Override
            public void onCancel() {
                tankService.startScanning(TestActivity.this, 15000);
            }
        }));
    }

    /**
     * 收到设备返回的rollcode
     */
    @Override
    public void onRollCodeReceived(String address, byte[] rollcodeByte) {
        super.onRollCodeReceived(address, rollcodeByte);
        // With no roll code there is nothing to decide on, so the screen is left.
        if (rollcodeByte == null) {
            exitActivity();
            return;
        }
        rollCode = rollcodeByte;
        assert rollcodeByte != null;
        // For example a roll code starting 0x00 takes the repair path, while one starting 0x12 is
        // treated as activated.
        if (rollcodeByte[0] == 0) {//0为未激活的设备
            Logger.logInfo("固件修复");
            //可能可以修复的设备
            tankService.requestStatus(address);
            runOnUiThread(() -> showRepairDialog(address));
        } else {//可用的设备
            // The server update check runs while the connected view plays its 1.5 s handoff.
            requestFirmware(address);
            runOnUiThread(() -> showConnectedCar(address));
        }
    }

    @Override
    public void onDataReceived(String address, byte[] data) {
        Logger.logInfo(HexUtil.toHex(data));
        // Each packet replaces tankUuid entirely, so only the last one received counts for
        // writeSn.
        tankUuid = data;
    }

    private void onConnectSuccess(String address) {
        // Here address is the second tank's, looked up in SN_MAC for a stored serial.
        String snByAddress = getLocalSn(address);
        // repairDialog is set in showRepairDialog, which has run before repairViaOther can be
        // true.
        repairDialog.showFetchingData();
        repairViaOther = false;
        repairDialog.setDesc(getResources().getString(R.string.SearchTank_ware_connect_success));
        if (networkConnected) {
            // An empty result means SN_MAC is empty or has no entry for this address.
            if (snByAddress.equals("")) {// 没有SN
                //微信公众号修复
                Logger.logInfo("微信公众号解决");
                AnalyticsTracker.trackEvent(this, "start_local_falied");
                repairDialog.showNetworkFailed();
                wechatFixNeeded = true;
            } else {
                //先上传获取
                Logger.logInfo("无需微信公众号");
                try {
                    // Sends the first tank's roll code and application.tankAddress, which
                    // onDeviceConnectionStatus has just set to the second tank; the answer goes to
                    // snCallback.
                    ApiClient.getDefaultInstance().getAnotherTank(HexUtil.toHex(rollCode), application.tankAddress, snCallback);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            messageHelper.showError(getResources().getString(R.string.Common_noWifi));
            // Message 29 is posted after one second; handleMessage here acts only on 8, so 29 is
            // left to super.
            mainHandler.sendEmptyMessageDelayed(29, 1000);
        }
    }

    private void showConnectedCar(String address) {
        Logger.logInfo("连接战甲成功");
        if (tankService != null) {
            tankService.stopMusic();
        }
        // The back icon is disabled so the screen cannot be left through it during the handoff
        // timer.
        searchBack.setEnabled(false);
        connectingCarContainer.setVisibility(View.GONE);
        connectedCarContainer.setVisibility(View.VISIBLE);
        connectingDesc.setAlpha(0.5f);
        connectingDesc.setText(getResources().getString(R.string.SearchTank_connectSuccess));
        connectingDesc.setTextColor(getResources().getColor(R.color.common_color_yellow));

        connectCarBluetoothLight.setAnimation(lightBlink);
        connectCarDesc1.setAnimation(descBlink);
        connectCarDesc2.setAnimation(descBlink);
        connectCarDesc3.setAnimation(descBlink);
        connectCarDesc4.setAnimation(descBlink);
        connectCarDesc5.setAnimation(descBlink);
        if (soundPool != null) {
            soundPool.play("after_connected.mp3");
        }
        // Waits 1.5 s, is bound to the lifecycle and switches to the main thread before starting
        // activities.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> navigateByTankType(address));
    }

    private void navigateByTankType(String address) {
        // rollCode[0] is a signed byte printed in decimal: 0x12 gives "18" and 0x85 gives "-123",
        // which must equal a stored tank_type string.
        String tankType = String.valueOf(rollCode[0]);
        if (tankService != null) {
            // The tank's life is set to 100 before any navigation.
            tankService.updateLife(address, 100);
        }
        Logger.logInfo("tankType+++++" + tankType);
        try {
            String tankInfo = AccountStore.getTankInfo();
            Logger.logInfo(tankInfo);
            List<String> types = new ArrayList<>();
            // tankInfo must be a JSON array of objects with string fields tank_type and status; a
            // parse error is only logged and the screen stays as it is.
            JSONArray jsonArray = new JSONArray(tankInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String tank_type = jsonObject.getString("tank_type");
                types.add(tank_type);
                if (tankType.equals(tank_type)) {
                    //有本地数据，直接拿
                    Logger.logInfo(jsonObject.toString());
                    // The matching entry is stored with the roll code hex as its key.
                    application.setSecondaryConfig(HexUtil.toHex(rollCode), jsonObject.toString());
                    // Status "0" leads to NewCarActivity with the roll code; any other status
                    // leads to SelectPlayActivity with the address.
                    if (jsonObject.getString("status").equals("0")) {
                        //跳转调试，初始化坦克
                        Intent selectIntent = new Intent(this, NewCarActivity.class);
                        selectIntent.putExtra("tankRollCode", HexUtil.toHex(rollCode));
                        startActivity(selectIntent);
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                        finish();
                    } else {
                        //跳转选择增强，选择战甲
                        if (soundPool != null) {
                            soundPool.play("start_game.mp3");
                        }
                        Intent selectIntent = new Intent(this, SelectPlayActivity.class);
                        Logger.logInfo("address:" + application.tankAddress);
                        selectIntent.putExtra("address", application.tankAddress);
                        startActivity(selectIntent);
                        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                        finish();
                    }
                }
            }
            // A type with no stored entry is treated as a new tank.
            if (!types.contains(tankType)) {
                //本地没有保存，跳转新车页面
                Intent i = new Intent(this, NewCarActivity.class);
                i.putExtra("tankRollCode", HexUtil.toHex(rollCode));
                startActivity(i);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                finish();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Expects JSON with a boolean code and a hex data string; when code is false nothing happens
     * and the dialog keeps its current text.
     */
    ResponseCallback snCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            Logger.logInfo(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                boolean code = jsonObject.getBoolean("code");
                if (code) {
                    String data = jsonObject.getString("data");
                    // The server serial replaces the roll code; writeSn then needs it to decode to
                    // exactly 4 bytes, 8 hex characters.
                    rollCode = HexUtil.fromHex(data);
                    repairDialog.setDesc(getResources().getString(R.string.SearchTank_ware_getData_success));
                    repairFirmware();
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onError(Object error) {
            // Errors show a toast and post the same delayed message 29 as the no-network case.
            messageHelper.showError(ErrorMessages.getErrorMessage(error, TestActivity.this));
            mainHandler.sendEmptyMessageDelayed(29, 1000);
        }
    };

    private void showRepairDialog(String address) {
        tankService.stopMusic();
        // Built only once; its callbacks capture the first tank's address for the getLocalSn
        // lookup.
        if (repairDialog == null) {
            repairDialog = new HardwareRepairDialog(this, soundPool, new HardwareRepairDialog.RepairCallback() {
                @Override
                public void onRetry() {
                    // Order of checks: wechatFixNeeded leaves the screen, firmwareRepaired
                    // dismisses and rescans, otherwise a local serial is written or a second tank
                    // is awaited.
                    if (!wechatFixNeeded) {
                        if (firmwareRepaired) {
                            //SN写入完毕
                            Logger.logInfo("修复成功");
                            repairDialog.dismiss();
                            application.isConnected = false;
                            // Message 8 reaches handleMessage after 500 ms, which disconnects and
                            // rescans.
                            mainHandler.sendEmptyMessageDelayed(8, 500);
                        } else {
                            //判断是否有SN，无SN去链接另一台
                            String localSN = getLocalSn(address);
                            Logger.logInfo("localSN:" + localSN);
                            if (!localSN.equals("")) {
                                //本地取到SN修复
                                Logger.logInfo("本地获取SN修复");
                                // The stored serial is the hex written by saveSnMac, so 8 hex
                                // characters become the 4 bytes writeSn requires.
                                rollCode = HexUtil.fromHex(localSN);
                                repairFirmware();
                            } else {
                                //通过另一台zega修复
                                Logger.logInfo("通过另一台zega修复");
                                repairDialog.showDoubleZegaAnimation();
                                application.isConnected = false;
                                repairViaOther = true;
                                // A fresh 15 s scan; the next successful connection goes to
                                // onConnectSuccess because repairViaOther is now set.
                                tankService.startScanning(TestActivity.this, 15000);
                            }
                        }
                    } else {
                        repairDialog.dismiss();
                        exitActivity();
                    }
                }

                @Override
                public void onCancel() {
                    // Clearing the flags and the reference makes the next showRepairDialog build a
                    // fresh dialog. disconnectAndRescan(true) then disconnects and scans again.
                    repairViaOther = false;
                    wechatFixNeeded = false;
                    repairDialog.dismiss();
                    disconnectAndRescan(true);
                    repairDialog = null;
                }
            });
        }
    }

    /**
     * The success view and firmwareRepaired are set only when writeSn succeeds. The next confirm
     * in the repair dialog then takes the finished branch.
     */
    private void repairFirmware() {
        if (writeSn()) {
            repairDialog.showRepairSuccess();
            firmwareRepaired = true;
            Logger.logInfo("固件修复成功");
        } else {
            // firmwareRepaired stays false, so the next retry looks up the serial again.
            Logger.logInfo("固件修复失败");
        }
    }

    private String getLocalSn(String address) {
        // SN_MAC holds a JSON object mapping each address to {sn, address, canUpdate}, written by
        // saveSnMac.
        String snMacStr = AccountStore.getPlain("SN_MAC");
        Logger.logInfo("snMacStr:" + snMacStr + "address:" + address);
        try {
            // An empty store, a missing address or malformed JSON all give "".
            if (!snMacStr.equals("")) {
                JSONObject jsonObject = new JSONObject(snMacStr);
                if (jsonObject.has(address)) {
                    JSONObject sn = jsonObject.getJSONObject(address);
                    return sn.getString("sn");
                }
            } else {
                return "";
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Returns false without writing unless rollCode is exactly 4 bytes and tankUuid exactly 14 (12
     * encrypted bytes, the input of crc1, plus two). The frame goes to tempTankAddress, which is set
     * only on the branch of onDeviceConnectionStatus where repairViaOther is false.
     */
    private boolean writeSn() {
        Logger.logInfo("writeSN");
        if (rollCode == null || rollCode.length != 4) {
            Logger.logInfo("rollcode长度不正确");
            return false;
        }
        if (tankUuid == null || tankUuid.length != 14) {
            Logger.logInfo("tankUUID长度不正确");
            return false;
        }
        // encryptUuid changes tankUuid in place and must run first, because crc1 and tempBuffer1
        // both read the encoded bytes.
        encryptUuid();
        String sendStr = buildEncSn();
        Logger.logInfo("sendStr:" + sendStr);
        byte[] theAction = buildAction(sendStr);
        Logger.logInfo(HexUtil.toHex(theAction));
        // The frame is sent without waiting for a reply, so true only means it was sent.
        tankService.sendToTank(tempTankAddress, theAction);
        return true;
    }

    private void encryptUuid() {
        // keyCount cycles 0, 1, 2: at j = 3 it reaches 3, is reset to 0, and over 12 bytes each
        // key byte is used four times.
        int keyCount = 0;
        for (int j = 0; j < 12; j++) {
            if (keyCount > 2) {
                keyCount = 0;
            }
            // Only bytes 0 to 11 are encoded; bytes 12 and 13 are left as received.
            tankUuid[j] = (byte) (reverseBits(tankUuid[j]) ^ xorKey[keyCount]);
            keyCount++;
        }
    }

    private byte reverseBits(byte b) {
        // Swaps nibbles, then bit pairs, then single bits, which reverses the bit order; the masks
        // drop bits that >> sign-extends from a negative byte. For example 0x01 becomes 0x10, then
        // 0x40, then 0x80.
        b = (byte) (((b << 4) & 0xf0) | ((b >> 4) & 0x0f));
        b = (byte) (((b << 2) & 0xcc) | ((b >> 2) & 0x33));
        b = (byte) (((b << 1) & 0xaa) | ((b >> 1) & 0x55));
        return b;
    }

    private String buildEncSn() {
        // tempBuffer1 mixes the first four encoded UUID bytes with rollCode; tempBuffer2 carries
        // the two CRCs.
        byte[] tempBuffer1 = new byte[4];
        byte[] tempBuffer2 = new byte[4];
        // crc1 is the CRC of tankUuid bytes 0 to 11 and crc2 that of the 4 rollCode bytes.
        int crc1 = HexUtil.crc16(tankUuid, 12);
        int crc2 = HexUtil.crc16(rollCode, 4);
        for (int j = 0; j < 4; j++) {
            // Each byte is XORed with the matching rollCode byte and then bit-reversed, so
            // position j depends only on byte j of both arrays.
            tempBuffer1[j] = reverseBits((byte) (tankUuid[j] ^ rollCode[j]));
        }
        // Only xorKey[0] and xorKey[1] are used here; the byte cast keeps the low 8 bits, so a
        // crc2 of 0x1234 gives 0x12 and 0x34 before the key and the reversal.
        tempBuffer2[0] = reverseBits((byte) ((crc2 >> 8) ^ xorKey[0]));
        tempBuffer2[1] = reverseBits((byte) ((crc2 & 0xff) ^ xorKey[1]));
        tempBuffer2[2] = reverseBits((byte) ((crc1 >> 8) ^ xorKey[0]));
        tempBuffer2[3] = reverseBits((byte) ((crc1 & 0xff) ^ xorKey[1]));
        // 4 + 4 bytes become 16 hex characters.
        String encSNStr = HexUtil.toHex(HexUtil.concat(tempBuffer1, tempBuffer2));
        Logger.logInfo("encSNStr:" + encSNStr);
        return encSNStr;
    }

    private byte[] buildAction(String sendStr) {
        // Three fixed lead bytes, the 8-byte payload and one trailing byte make an 11-byte frame;
        // sendStr must be even-length hex.
        String theAction = "cc0608" + sendStr + "ee";
        Logger.logInfo("theAction:" + theAction);
        return HexUtil.fromHex(theAction);
    }
    //==================================================== 固件升级 ====================================================//

    private void handleDevice(BluetoothDevice device, String manuData) {
        // A device advertising the DFU name gets the transfer right away, without connecting
        // first.
        if (device.getName().equals("Melmerix-Armor-DFU")) {
            startDfu(device.getAddress());//Melmerix-Armor-DFU
            return;
        }
        if (TextUtils.isEmpty(manuData)) return;
        byte[] values = HexUtil.fromHex(manuData);
        // With fewer than 3 bytes the device is ignored and no connection starts, though
        // onDeviceFound has already set isConnected.
        if (values == null || values.length < 3) return;
        firmwareType = values[0];
        byte poweronCount = values[2];
        // For example manuData "120305" gives firmwareType 0x12 and poweronCount 0x05; 0x12 is not
        // below 0x11, so only a plain connection follows.
        if (firmwareType == 0) {
            //原设备升级
            upgradeOnConnect = true;
            tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
        } else {
            //已激活设备升级
            if (canUpdate(device.getAddress()) && poweronCount == AppConfig.maxCount && firmwareType < 0x11) {
                startDfu(device.getAddress());
            } else if (canUpdate(device.getAddress()) && firmwareType < 0x11) {
                upgradeOnConnect = true;
                tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
            } else {
                tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
            }
        }
    }

    private void startDfu(String address) {
        // Registered on every call; onDestroy unregisters it.
        DfuServiceListenerHelper.registerProgressListener(this, dfuListener);
        if (upgradeDialog == null) {
            upgradeDialog = new HardwareUpdateDialog(this, soundPool);
        }
        // Packet receipt notifications are enabled only below API 23, one every 12 packets. The
        // firmware must already be at filesDir/tankDFU.zip (LoginActivity downloads it); setZip
        // gets a null Uri, so the path is used.
        final DfuServiceInitiator starter = new DfuServiceInitiator(address)
                .setKeepBond(false)
                .setForceDfu(false)
                .setPacketsReceiptNotificationsEnabled(Build.VERSION.SDK_INT < 23)
                .setPacketsReceiptNotificationsValue(12)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true);
        String mFilePath = String.valueOf(getFilesDir()) + "/" + "tankDFU.zip";
        Logger.logInfo(mFilePath + "====" + new File(mFilePath).getTotalSpace() + "tempTankAddress = " + tempTankAddress + "===" + (Build.VERSION.SDK_INT < 23));
        starter.setZip(null, mFilePath);
        starter.start(this, DfuService.class);
    }

    private final DfuProgressListener dfuListener = new DfuProgressListenerAdapter() {

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {
            // Dialog work from the DFU callbacks is posted to the UI thread.
            runOnUiThread(() -> upgradeDialog.showReadyToUpgrade());
            Logger.logInfo("onDfuProcessStarting = " + deviceAddress);
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {
            runOnUiThread(() -> onUpgradeDone());
            Logger.logInfo("onDfuCompleted = " + deviceAddress);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent,
                                      final float speed,
                                      final float avgSpeed,
                                      final int currentPart,
                                      final int partsTotal) {
            // Progress is only logged, so the DFU path shows no percentage in the dialog.
            Logger.logInfo("currentPart = " + currentPart + "percent = " + percent + "speed = " + speed + "avgSpeed = " + avgSpeed + "partsTotal = " + partsTotal);
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            // Any DFU error, whatever its type, ends in onUpgradeFailed.
            runOnUiThread(() -> onUpgradeFailed());
        }
    };

    private void showUpgradeDialog(String address) {
        tankService.stopMusic();
        if (soundPool != null) {
            soundPool.play("after_connected.mp3");
        }
        Logger.logInfo("弹出升级固件：：：：" + upgradeDialog);
        // Starts the over-the-link update; its progress comes back through onMessage codes 3 to 6.
        tankService.startHardwareUpdate(address);
        if (upgradeDialog == null) {
            upgradeDialog = new HardwareUpdateDialog(TestActivity.this, soundPool);
        }
    }

    /**
     * A missing or empty store, a missing address or an entry without canUpdate (JSONException)
     * all give false.
     */
    private boolean canUpdate(String address) {
        //本地SN_MAC记录中该地址是否可升级
        String snMacStr = AccountStore.getPlain("SN_MAC");
        Logger.logInfo("snMacStr:" + snMacStr);
        try {
            if (!snMacStr.equals("")) {
                JSONObject jsonObject = new JSONObject(snMacStr);
                if (jsonObject.has(address)) {
                    JSONObject sn = jsonObject.getJSONObject(address);
                    return sn.getBoolean("canUpdate");
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    private void onUpgradeDone() {
        // Unlike the failure path, the dialog reference is kept for reuse.
        upgradeDialog.showUpdateEnd();
        upgradeDialog.dismiss();
        // After 500 ms the tank is disconnected and searched for again.
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> disconnectAndRescan(true));
    }

    private void onUpgradeFailed() {
        // The null check covers a failure reported before any dialog was made; clearing it makes
        // the next update build a new one.
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
        messageHelper.showError(getResources().getString(R.string.SearchTank_upgradFailed));
        disconnectAndRescan(true);
    }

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
    public void onMessage(int what, Object msg) {
        super.onMessage(what, msg);
        // Codes from the over-the-link update: 3 ready, 4 progress (msg must be a Double), 5 done,
        // 6 failed; all others are ignored.
        switch (what) {
            case 3:
                runOnUiThread(() -> upgradeDialog.showReadyToUpgrade());
                break;
            case 4:
                runOnUiThread(() -> upgradeDialog.setProgress((Double) msg));
                break;
            case 5:
                runOnUiThread(() -> onUpgradeDone());
                break;
            case 6:
                runOnUiThread(() -> onUpgradeFailed());
                break;
            default:
                break;
        }
    }

    /**
     * 查询固件是否可升级
     */
    private void requestFirmware(String address) {
        try {
            // firmwareType is sent as a signed decimal string, e.g. 0x12 becomes "18".
            String deviceType = String.valueOf(firmwareType);
            // Only the server gets the lowercased address; SN_MAC keys use tempTankAddress
            // unchanged.
            ApiClient.getDefaultInstance().checkDeviceUpdate(HexUtil.toHex(rollCode), address.toLowerCase(), deviceType, macCallback);
        } catch (Exception e) {
            Logger.logInfo(e.toString());
            ThrowableExtension.printStackTrace(e);
        }
    }

    ResponseCallback macCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String response) {
            Logger.logInfo(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                // Only the exact string "0" means no update; any other data string counts as
                // updatable.
                boolean canUpdate = !data.equals("0");
                // Keyed by tempTankAddress as it is when the answer arrives.
                saveSnMac(tempTankAddress, canUpdate);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onError(Object error) {
            Logger.logInfo(error.toString());
            // On error the tank is stored as not updatable, so canUpdate returns false for it
            // later.
            saveSnMac(tempTankAddress, false);
        }
    };

    private void saveSnMac(String address, boolean canUpdate) {
        try {
            // Stores rollCode as hex at the time of saving, so a serial written during repair
            // replaces the roll code.
            String strSN = HexUtil.toHex(rollCode);
            Logger.logInfo("strSN:" + strSN + "address:" + address);
            String snMacStr = AccountStore.getPlain("SN_MAC");
            Logger.logInfo("snMacStr:" + snMacStr);
            JSONObject jsonObject;
            JSONObject jsonObject2;
            if (snMacStr.equals("")) {
                jsonObject = new JSONObject();
                jsonObject2 = new JSONObject();
            } else {
                jsonObject = new JSONObject(snMacStr);
                // An existing entry is reused so any other keys survive, while sn, address and
                // canUpdate are overwritten.
                if (jsonObject.has(address)) {
                    jsonObject2 = jsonObject.getJSONObject(address);
                } else {
                    jsonObject2 = new JSONObject();
                }
            }
            jsonObject2.put("sn", strSN);
            jsonObject2.put("address", address);
            jsonObject2.put("canUpdate", canUpdate);
            jsonObject.put(address, jsonObject2);
            Logger.logInfo("address:" + address + "jsonObject:" + jsonObject.toString());
            // The whole map is written back as one string under SN_MAC.
            AccountStore.savePlain("SN_MAC", jsonObject.toString());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
