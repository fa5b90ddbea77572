/*
 * Walks a user through resetting a password, showing each step by toggling the visibility of four
 * panels. Step one checks the user name with the server; step two shows connection tips. The tip
 * button scans for tanks, connects each found address, polls it for status every second until a
 * reply arrives, stores the reply as hex per address and shows that tank's icon. Submitting the
 * user name with the collected replies reveals the password panel, and a matching new password
 * clears the account and restarts at LoginActivity. cleanUp stops polling, music and tank links,
 * and runs on cancel, back and a successful reset.
 */
package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import rx.Observable;
import rx.Subscription;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasswordActivity extends BaseActivity {
    @BindView(R.id.user_ll) RelativeLayout connectCar;
    private AlphaAnimation alphaAnim;
    /**
     * Holds the one running status poll; starting a new poll first unsubscribes the old one.
     */
    private Subscription subscription;
    private RotateAnimation rotateAnim;
    private CustomToast toast;
    private LoadingToastDialog loadingDialog;
    private String userName;
    /**
     * Maps a tank address to the hex of the data it sent. It is submitted with the user name,
     * stops known addresses from being reconnected, and lists the links cleanUp must cancel.
     */
    private ConcurrentHashMap<String, String> addressDataMap;
    @BindView(R.id.progress_login) ImageView tankProgress;
    @BindView(R.id.tank_login) ImageView ivTank;
    @BindView(R.id.user_psw) TankTextView textPsw;
    @BindView(R.id.user_name_et) EditText userNameEt;
    @BindView(R.id.user_psw_et) EditText userPswEt;
    @BindView(R.id.user_psw_reg) TankTextView textPswReg;
    @BindView(R.id.user_psw_et_reg) EditText userPswEtReg;
    @BindView(R.id.user_name) TankTextView userNameTv;
    @BindView(R.id.user_psw_tv) TankTextView userPswTv;
    @BindView(R.id.user_tip_text) TankTextView userTipText;
    @BindView(R.id.user_tip_button) TankButton userTipButton;
    @BindView(R.id.const_username) ConstraintLayout constUserName;
    @BindView(R.id.const_psw) ConstraintLayout constUserPsw;
    @BindView(R.id.const_tip) ConstraintLayout constUserTip;
    @BindView(R.id.config_btn_psw) TankButton configBtnPsw;
    @BindView(R.id.config_btn) TankButton configBtn;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        ButterKnife.bind(this);
        initDialogs();
        // Starts with only the user-name panel visible; the other three panels are revealed step
        // by step.
        constUserName.setVisibility(View.VISIBLE);
        constUserTip.setVisibility(View.GONE);
        connectCar.setVisibility(View.GONE);
        constUserPsw.setVisibility(View.GONE);
    }

    private void initDialogs() {
        toast = new CustomToast(context);
        loadingDialog = new LoadingToastDialog(context);
        addressDataMap = new ConcurrentHashMap<>();
    }

    //开启登陆转圈动画
    private void startSearchAnimations() {
        // Spins the progress image about its own centre, one full turn every 3 seconds, repeating
        // until cleared in showTankImage.
        rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(3000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setFillAfter(false);
        Interpolator lin = new Interpolator() {
            @Override public float getInterpolation(float input) {
                // Dividing by 1.0 and capping at 1 leaves any input in 0–1 unchanged, e.g. 0.25 →
                // 0.25, so both animations run at constant speed.
                float x = input / 1.0f;
                if (x < 1.0f) {
                    return x;
                } else {
                    return 1.0f;
                }
            }
        };
        rotateAnim.setInterpolator(lin);
        tankProgress.startAnimation(rotateAnim);

        //开启tank闪烁的动画
        alphaAnim = new AlphaAnimation(0.3f, 1f);
        alphaAnim.setDuration(2000);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setInterpolator(lin);
        alphaAnim.setFillAfter(false);
        ivTank.startAnimation(alphaAnim);
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @OnClick({
        R.id.image_cancel, R.id.user_tip_button, R.id.config_btn_psw, R.id.config_updata_psw,
        R.id.config_btn, R.id.user_psw_et
    }) public void onViewClicked(View view) {
        // Each button id maps to one step: config_btn checks the name, user_tip_button connects
        // the car, config_updata_psw submits tank data, config_btn_psw sets the password.
        switch (view.getId()) {
            //提交用户名和车辆数据
            case R.id.config_updata_psw:
                submitTankData();
                break;
            //   提交用户名验证
            case R.id.config_btn:
                checkUserName();
                break;
            //   连接车子
            case R.id.user_tip_button:
                startCarConnect();
                break;
            //  确认修改密码，跳转到登陆页面
            case R.id.config_btn_psw:
                submitNewPassword();
                break;
            case R.id.user_psw_et:
                userPswEt.setCursorVisible(true);
                break;
            //  返回
            case R.id.image_cancel:
                cleanUp();
                finish();
                break;
        }
    }

    private ResponseCallback submitPswCallback = new ResponseCallback() {

        @Override public void onSuccess(String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                // A missing or non-boolean "code" throws JSONException and shows the same "user
                // name does not exist" message as a false code.
                final boolean code = response.getBoolean("code");
                if (code) {
                    loadingDialog.showMessageShort(
                        getResources().getString(R.string.AddNewCar_toBeSuccessful));
                    showPasswordInput();
                } else {
                    loadingDialog.showFailure(getString(R.string.Api_userNameNotExist));
                }
            } catch (JSONException exception) {
                ThrowableExtension.printStackTrace(exception);
                loadingDialog.showFailure(getString(R.string.Api_userNameNotExist));
                return;
            }
        }

        @Override public void onError(Object error) {
            loadingDialog.showFailure(
                ErrorMessages.getErrorMessage(error, context));
        }
    };

    private void submitTankData() {
        if (tankService != null) {
            // The tank device is stopped before the network check, so it is stopped even when the
            // submit is refused for lack of Wi-Fi.
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
        }
        if (!networkConnected) {
            toast.showError(getResources().getString(R.string.Common_noWifi));
            return;
        }
        loadingDialog.showLoading(getResources().getString(R.string.Register_submitting));
        // Sends the userName saved by checkUserName together with every address→hex pair collected
        // so far.
        ApiClient.getDefaultInstance().fetchAppConfigWithData(userName, addressDataMap, submitPswCallback);
    }

    /**
     * 校验两次输入的密码并提交新密码
     */
    private void submitNewPassword() {
        // Both fields are trimmed, so a password of only spaces counts as empty; the checks run in
        // order empty, mismatch, no network.
        final String password = userPswEt.getText().toString().trim();
        final String repassword = userPswEtReg.getText().toString().trim();
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
            toast.showError(getResources().getString(R.string.Login_passwordCannotBeNil));
            return;
        }
        if (!repassword.equals(password)) {
            toast.showError(getResources().getString(R.string.Register_notSame));
            return;
        }
        if (!networkConnected) {
            toast.showError(getResources().getString(R.string.Common_noWifi));
            return;
        }

        String encodedPassword = Uri.encode(password, "UTF-8");
        loadingDialog.showLoading(getResources().getString(R.string.Register_submitting));
        try {
            // Keys and values alternate in the array, giving user_name and user_password pairs for
            // the request body.
            String[] resetParam = new String[] { "user_name", userName, "user_password", encodedPassword };
            Logger.logInfo(JsonArrayUtil.toJsonObject(resetParam));
            ApiClient.getDefaultInstance().requestResetPassword(JsonArrayUtil.toJsonObject(resetParam), changePswCallback);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return;
        }
    }

    //  修改密码
    private ResponseCallback changePswCallback = new ResponseCallback() {
        // Only a true "code" counts as success; a false code, bad JSON and a network error all
        // show the same fixed failure text.
        @Override public void onSuccess(String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                final boolean code = response.getBoolean("code");
                if (code) {
                    loadingDialog.showMessageShort("修改密码成功");
                    logoutToLogin();
                } else {
                    loadingDialog.showFailure("修改密码失败");
                }
            } catch (JSONException exception) {
                ThrowableExtension.printStackTrace(exception);
                loadingDialog.showFailure("修改密码失败");
                return;
            }
        }

        @Override public void onError(Object error) {
            loadingDialog.showFailure("修改密码失败");
        }
    };

    private void logoutToLogin() {
        //  清除本地用户数据
        AccountStore.clearAccount();
        application.clearLoginInfo();
        application.setLoggedIn(false);

        cleanUp();
        application.connectionState = 0;
        application.tankAddress = "";
        ActivityStack.getInstance().finishAll();
        startActivity(new Intent(GetPasswordActivity.this, LoginActivity.class));
        finish();
    }

    private void startCarConnect() {
        constUserTip.setVisibility(View.GONE);
        // Swaps the tip panel for the connection panel and starts both animations; 15000 is passed
        // as the scan duration and the link_car track replaces any music.
        connectCar.setVisibility(View.VISIBLE);
        startSearchAnimations();
        if (tankService != null) {
            tankService.startScanning(this, 15000);
            tankService.stopMusic();
            tankService.playMusic(R.raw.link_car);
        }
    }

    //  校验用户名
    private void checkUserName() {
        // Saved in a field because the later tank-data submit and password reset both send this
        // name.
        userName = userNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            toast.showError(getResources().getString(R.string.Login_nameCannotBeAllSpaces));
            return;
        }
        if (!networkConnected) {
            // Offline, only an error toast is shown and no loading dialog opens.
            toast.showError(getResources().getString(R.string.Common_noWifi));
        } else {
            loadingDialog.showLoading(context.getResources().getString(R.string.Login_login));
            ApiClient.getDefaultInstance().fetchAppConfigForUser(userName, checkUserNameCallback);
        }
    }

    private ResponseCallback checkUserNameCallback = new ResponseCallback() {
        @Override public void onSuccess(String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                final boolean code = response.getBoolean("code");
                if (code) {
                    loadingDialog.showMessageShort(
                        getResources().getString(R.string.AddNewCar_toBeSuccessful));
                    showTipStep();
                } else {
                    loadingDialog.showFailure(getString(R.string.Api_userNameNotExist));
                }
            } catch (JSONException exception) {
                ThrowableExtension.printStackTrace(exception);
                loadingDialog.showFailure(getString(R.string.Api_userNameNotExist));
                return;
            }
        }

        @Override public void onError(Object error) {
            loadingDialog.showFailure(
                ErrorMessages.getErrorMessage(error, context));
        }
    };

    //  显示提示连车的步骤
    private void showTipStep() {
        constUserName.setVisibility(View.GONE);
        constUserTip.setVisibility(View.VISIBLE);
    }

    @Override protected void onServiceReady() {
        super.onServiceReady();
        // Scanning is prepared as soon as the service is bound, before the user reaches the
        // connect step.
        tankService.prepareScan();
    }

    @Override public void onDeviceFound(BluetoothDevice device, int rssi, String extra) {
        super.onDeviceFound(device, rssi, extra);
        if (tankService != null) {
            // Addresses already in the map have sent their data, so finding them again on a rescan
            // does not reconnect them.
            if (!addressDataMap.containsKey(device.getAddress())) {
                tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_TANK, 0);
            }
        }
    }

    @Override public void onDeviceConnectionStatus(final String address, int connected, String deviceType) {
        super.onDeviceConnectionStatus(address, connected, deviceType);
        // On a successful connection (101) any earlier poll is replaced by one that requests
        // status from this address every second. It is bound to DESTROY so it stops with the
        // activity, and because only one poll is kept, a second tank connecting stops the first
        // tank's poll.
        if (connected == 101) {
            Logger.logInfo("连接成功" + address);
            if (subscription != null) {
                subscription.unsubscribe();
            }
            subscription = Observable.interval(1L, TimeUnit.SECONDS)
                .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
                .subscribe(new rx.functions.Action1<Object>() {
                @Override public void call(Object o) {
                    tankService.requestStatus(address);
                }
            });
        }
    }

    @Override public void onDataReceived(final String address, final byte[] data) {
        super.onDataReceived(address, data);
        Logger.logInfo("address = " + address + "data = " + data + "---" + HexUtil.toHex(data));
        // The reply is stored as hex and polling stops; the view update is then moved to the main
        // thread, and is also bound to DESTROY.
        addressDataMap.put(address, HexUtil.toHex(data));
        if (subscription != null) {
            subscription.unsubscribe();
        }
        Observable.just(address)
            .compose(bindUntilEvent(com.trello.rxlifecycle.android.ActivityEvent.DESTROY))
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new rx.functions.Action1<Object>() {
                @Override public void call(Object s) {
                    showTankImage(data);
                }
            });
    }

    //显示id到数组中的内容
    private void showTankImage(final byte[] data) {
        Logger.logInfo("data = " + data + "===" + HexUtil.toHex(data));
        tankProgress.clearAnimation();
        tankProgress.setVisibility(View.GONE);
        ivTank.clearAnimation();
        ivTank.setAlpha(1f);
        // data[0] is treated as a 1-based icon number: 3 selects homeCarIcons[2]. A value of 0 or
        // below keeps the default tank image, though the animations are still cleared.
        if (data[0] > 0) {
            ivTank.setImageResource(GameResources.homeCarIcons[data[0] - 1]);
        }
    }

    //显示密码输入步骤
    private void showPasswordInput() {
        connectCar.setVisibility(View.GONE);
        constUserPsw.setVisibility(View.VISIBLE);
    }

    /**
     * When the not-found dialog is shown, the tank device is stopped and a fresh scan with the
     * same duration starts.
     */
    @Override public void showNotFoundDialog(boolean enabled, int connectionFailures) {
        super.showNotFoundDialog(enabled, connectionFailures);
        if (tankService != null) {
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
            tankService.startScanning(this, 15000);
        }
    }

    private void cleanUp() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (tankService != null) {
            tankService.stopMusic();
            tankService.stopDevice(DeviceType.DEVICE_TYPE_TANK, 0);
            // For each tank address that replied, the game status is set to EXIT, its connection
            // is cancelled and the shared connection state and tankAddress are reset.
            for (String addressData : addressDataMap.keySet()) {
                Logger.logInfo("address = " + addressData);
                application.gameStatus = GameStatus.GAME_STATUS_EXIT;
                tankService.cancelConnection(addressData);
                application.connectionState = 0;
                application.tankAddress = "";
            }
        }
        // Clearing the map lets those addresses be connected again by a later scan.
        addressDataMap.clear();
        // Set here so the fade applies to the finish() each caller makes right after cleanUp.
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }

    @Override public void onBackPressed() {
        // The superclass handles back first; cleanUp then stops tank activity and finish() closes
        // the screen.
        super.onBackPressed();
        cleanUp();
        finish();
    }
}
