/*
 * Shows a username and password login form, filled from the account stored by the last successful
 * login. On confirm it checks the fields, shows a loading toast and posts the URL-encoded
 * credentials with device details through ApiClient, and loginCallback handles the reply. On
 * success it saves the account and user data, marks the app logged in and asks LoginActivity to
 * resume the saved login. Cancel and any key press restore the login page's views through
 * resetLoginPage; the register and find-password links open their own screens and close this
 * dialog.
 */
package com.melmerix.tank.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.pages.GetPasswordActivity;
import com.melmerix.tank.pages.LoginActivity;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {

    private EditText nameField;
    private EditText passwordField;
    private TankButton confirmButton;

    private Context context;
    private String username, password;
    private LoadingToastDialog loadingDialog;
    private CustomToast toastHelper;
    private SoundPlayer soundPlayer;
    /**
     * Captured once at construction and never re-checked. When it is false, confirm is refused
     * with a no-wifi message.
     */
    private boolean wifiAvailable;

    /**
     * Builds and shows the dialog at once, so callers only need to construct it.
     */
    public LoginDialog(final Context context, SoundPlayer soundPlayer, boolean wifiAvailable) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.wifiAvailable = wifiAvailable;

        initLayout();
        initViews();
        show();
    }

    private void initLayout() {
        setContentView(R.layout.dialog_login);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        // Created before any click can reach doLogin or loginCallback, which both use them.
        toastHelper = new CustomToast(context);
        loadingDialog = new LoadingToastDialog(context);

        nameField = (EditText) findViewById(R.id.login_name_textview);
        passwordField = (EditText) findViewById(R.id.login_password_textview);
        confirmButton = (TankButton) findViewById(R.id.login_confirm);
        TankTextView regButton = (TankTextView) findViewById(R.id.login_register_btn_con);
        TankTextView findPasswordButton = (TankTextView) findViewById(R.id.login_find_password);
        ImageView cancelButton = (ImageView) findViewById(R.id.dialog_cancel);

        // setFlags replaces all paint flags with underline alone, so anti-aliasing is turned back
        // on right after.
        regButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        regButton.getPaint().setAntiAlias(true);// 抗锯齿

        findPasswordButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        findPasswordButton.getPaint().setAntiAlias(true);

        confirmButton.setOnClickListener(clickListener);
        nameField.setOnClickListener(clickListener);
        regButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        findPasswordButton.setOnClickListener(clickListener);

        // Load user information from save file
        String info = AccountStore.getEncrypted("default_account");
        // The saved value has the form written by saveAccount. It is split before each part is
        // decoded, and an empty value means no account has been saved.
        try {
            String decodeInfo = info;
            if (!decodeInfo.equals("")) {
                String[] arr = decodeInfo.split(",");
                // Both parts are needed. They were Uri-encoded when saved, so a comma typed in a
                // name or password is stored as %2C and cannot break the split. A value with no
                // comma throws an index error, which this catch does not handle.
                String name = URLDecoder.decode(arr[0], "UTF-8");
                String pass = URLDecoder.decode(arr[1], "UTF-8");
                nameField.setText(name);
                passwordField.setText(pass);
                // The cursor stays hidden over a prefilled name until the field is tapped (see the
                // login_name_textview case).
                nameField.setCursorVisible(false);
            }
        } catch (UnsupportedEncodingException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void doLogin() {
        // Leading and trailing spaces are cut before validation, so a name made only of spaces
        // counts as empty.
        username = nameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (username == null || username.length() == 0) {
            toastHelper.showError(context.getResources().getString(R.string.Api_userNameOrPasswordCannotBeNil));
            return;
        }

        if (password == null || password.length() == 0) {
            toastHelper.showError(context.getResources().getString(R.string.Login_passwordCannotBeNil));
            return;
        }

        // loginCallback later updates this toast with a success or failure message.
        loadingDialog.showLoading(context.getResources().getString(R.string.Login_login));

        // The fields are overwritten with their encoded values, which saveAccount later stores as
        // they are, and initViews decodes them with URLDecoder. For example, a password a,b is
        // sent and saved as a%2Cb.
        username = Uri.encode(username, "UTF-8");
        password = Uri.encode(password, "UTF-8");
        // Names and values alternate: each key string is followed by its value. device_type joins
        // the device info with the BLE support level.
        String[] args = {"login_location", TankApplication.getInstance().position, "user_name",
                username, "user_password",
                password, "user_pic", "mypic1", "login_type", "1",
                "device_type", TankApplication.getInstance().deviceInfo + "; BLE:"
                + TankApplication.getInstance().bleSupportLevel, "device_id",
                TankApplication.getInstance().bluetoothAddress};
        try {
            // Exceptions from building or sending the request are only printed, and the loading
            // toast stays shown.
            ApiClient.getDefaultInstance().loginUser(JsonArrayUtil.toJsonObject(args), loginCallback);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void saveAccount() {
        // Stored as the encoded name, a comma, then the encoded password, which is the form
        // initViews splits on the comma. Only the name goes to the log.
        String userInfo = username + "," + password;
        Logger.logInfo("userInfo:" + username);
        AccountStore.saveEncrypted("default_account", userInfo);
    }

    /**
     * Makes the login views visible again when this dialog goes away without logging in. When
     * the login type is "3" (QQ), it also signs the QQ session out.
     */
    private void resetLoginPage() {

        // Looks LoginActivity up in the activity stack, which must hold it, and shows its login
        // views again.
        LoginActivity login = (LoginActivity) ActivityStack.getInstance().findActivity(LoginActivity.class);
        login.setLoginViewsVisible(View.VISIBLE);

        if (TankApplication.getInstance().getLoginType().equals("3")) {
            login.logoutQq();
        }
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_cancel:
                    if (soundPlayer != null) {
                        soundPlayer.play("menuhide.mp3");
                    }
                    resetLoginPage();
                    dismiss();
                    break;
                case R.id.login_confirm:
                    if (wifiAvailable) {
                        doLogin();
                    } else {
                        toastHelper.showError(context.getString(R.string.Common_noWifi));
                    }
                    break;
                case R.id.login_name_textview:
                    nameField.setCursorVisible(true);
                    break;
                case R.id.login_register_btn_con:
                    // loginType is set before the register dialog is created, so that dialog
                    // sees the new value.
                    TankApplication.getInstance().loginType = "1";
                    new RegisterDialog(context, null, soundPlayer, null, wifiAvailable);
                    if (soundPlayer != null) {
                        soundPlayer.play("menushow.mp3");
                    }
                    dismiss();
                    break;
                case R.id.login_find_password:
                    // context is cast to Activity for the fade transition, so this dialog must be
                    // created from an Activity.
                    Intent intent = new Intent(context, GetPasswordActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    ResponseCallback loginCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            Logger.logInfo("String:" + result);
            try {
                // The reply must be a JSON object with a boolean code and a string data. A missing
                // key or a non-object raises JSONException, which is reported below as a failure.
                JSONObject object = new JSONObject(result);
                boolean code = object.getBoolean("code");
                String data = object.getString("data");
                if (!code) {
                    // A false code is reported as a wrong user or password, whatever data holds.
                    loadingDialog.showFailure(context.getString(R.string.Api_userDoesNotExistOrPasswordError));
                } else {
                    if (soundPlayer != null) {
                        soundPlayer.play("menuhide.mp3");
                    }
                    Logger.logInfo(result);
                    loadingDialog.showMessageShort(context.getResources().getString(R.string.Login_loginSuccess));
                    // Order matters: saveUserInfo stores "data" before loadUserFromSession reads
                    // it back. The logged-in flag is set before the login page resumes the saved
                    // login (checkSavedLogin).
                    saveAccount();
                    AccountStore.saveUserInfo(data); // 保存用户信息
                    TankApplication.getInstance().loadUserFromSession(); // 读取用户信息
                    TankApplication.getInstance().setLoggedIn(true); // 登录标志位
                    ((LoginActivity) ActivityStack.getInstance().findActivity(LoginActivity.class)).checkSavedLogin();
                    dismiss();
                    AnalyticsTracker.trackAccount(context);
                }

            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                loadingDialog.showFailure(ErrorMessages.getErrorMessage(e, context));
            }
        }

        @Override
        public void onError(Object message) {
            Logger.logInfo("String:" + message.toString());
            // ErrorMessages turns the error into the text shown by the loading toast.
            loadingDialog.showFailure(ErrorMessages.getErrorMessage(message, context));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, before the default key handling.
        resetLoginPage();
        return super.onKeyDown(keyCode, event);
    }

}
