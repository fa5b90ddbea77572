package com.melmerix.tank.dialog;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.pages.LoginActivity;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form (name, password twice, head), shown on construction. The head opens
 * SelectHeadDialog in mode 1, which opens a new RegisterDialog with the picked head. The account
 * type is TankApplication.getLoginType() ("1" password, "2".."5" a third party, bound by its id:
 * QQ's open id comes as openId, the others' from their stored sign-in). A created account is
 * signed in the same way as LoginDialog does.
 */
public class RegisterDialog extends BaseDialog {

    private Context context;
    private SoundPlayer soundPlayer;
    private String openId;
    private boolean wifiAvailable;
    private String head;
    private String username, password;

    private EditText nameField;
    private EditText passwordField;
    private EditText passwordAgainField;
    private CustomToast toastHelper;
    private LoadingToastDialog loadingDialog;

    /**
     * The QQ open id of the sign-up under way: the head pick (SelectHeadDialog mode 1) opens a new
     * dialog without it.
     */
    private static String pendingOpenId;

    /**
     * headName is null for the default head "mypic1"; it is a built-in head name or a picture URL
     * otherwise.
     */
    public RegisterDialog(Context context, String headName, SoundPlayer soundPlayer, String openId, boolean wifiAvailable) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.openId = openId == null ? pendingOpenId : openId;
        pendingOpenId = this.openId;
        this.wifiAvailable = wifiAvailable;
        this.head = headName == null ? GameResources.picNames[0] : headName;
        setupLayout();
        bindViews();
        show();
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_register);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews() {
        toastHelper = new CustomToast(context);
        loadingDialog = new LoadingToastDialog(context);

        nameField = (EditText) findViewById(R.id.register_name);
        passwordField = (EditText) findViewById(R.id.register_password);
        passwordAgainField = (EditText) findViewById(R.id.register_password_again);
        ImageView headView = (ImageView) findViewById(R.id.register_head);
        TankButton confirmButton = (TankButton) findViewById(R.id.register_confirm);
        ImageView cancelButton = (ImageView) findViewById(R.id.dialog_cancel);

        // A built-in head shows its drawable; any other value is a picture URL of the third-party
        // account.
        int index = Arrays.asList(GameResources.picNames).indexOf(head);
        if (index >= 0) {
            headView.setImageResource(GameResources.bigPicIds[index]);
        } else {
            NetworkManager.getInstance(context).getImageLoader().get(head,
                    ImageLoader.getImageListener(headView, R.drawable.mypic_big1, R.drawable.mypic_big1));
        }

        headView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Checks in order, stopping at the first failure with a toast: empty name or password, the two
     * passwords differ, password shorter than 6 (URL-encoded, as UpdataPswDialog counts), no
     * network.
     */
    private void doRegister() {
        username = nameField.getText().toString().trim();
        password = passwordField.getText().toString().trim();
        String passwordAgain = passwordAgainField.getText().toString().trim();

        if (username.length() == 0) {
            toastHelper.showError(context.getResources().getString(R.string.Api_userNameOrPasswordCannotBeNil));
            return;
        }
        if (password.length() == 0) {
            toastHelper.showError(context.getResources().getString(R.string.Login_passwordCannotBeNil));
            return;
        }
        if (!password.equals(passwordAgain)) {
            toastHelper.showError(context.getResources().getString(R.string.Register_notSame));
            return;
        }
        username = Uri.encode(username, "UTF-8");
        password = Uri.encode(password, "UTF-8");
        if (password.getBytes().length < 6) {
            toastHelper.showError(context.getResources().getString(R.string.Login_passwordLessThan6Characters));
            return;
        }
        if (!wifiAvailable) {
            toastHelper.showError(context.getResources().getString(R.string.Common_noWifi));
            return;
        }

        loadingDialog.showLoading(context.getResources().getString(R.string.Register_submitting));
        TankApplication app = TankApplication.getInstance();
        String[] args = {"login_location", app.position, "user_name", username,
                "user_password", password, "user_pic", head, "login_type", app.getLoginType(),
                "device_type", app.deviceInfo + "; BLE:" + app.bleSupportLevel,
                "device_id", app.bluetoothAddress};
        try {
            JSONObject json = new JSONObject(JsonArrayUtil.toJsonObject(args));
            String accountId = "3".equals(app.getLoginType()) ? openId : thirdPartyId(app.getLoginType());
            if (accountId != null) {
                json.put("open_id", accountId);
            }
            ApiClient.getDefaultInstance().registerUser(json.toString(), registerCallback);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The id of the WeChat, Facebook or Twitter account just signed in with, from what its sign-in
     * stored (QQ's profile has none: its open id comes as openId); null for a password account.
     */
    private String thirdPartyId(String loginType) {
        try {
            if (loginType.equals("2")) {
                return new JSONObject(AccountStore.getEncrypted("wx_register")).getString("unionid");
            } else if (loginType.equals("4")) {
                return new JSONObject(AccountStore.getPlain("fb_register")).getString("id");
            } else if (loginType.equals("5")) {
                return new JSONObject(AccountStore.getPlain("tt_register")).getString("id");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * Gives the login page its buttons back when the dialog closes without an account.
     */
    private void cancelRegister() {
        if (soundPlayer != null) {
            soundPlayer.play("menuhide.mp3");
        }
        if (context instanceof LoginActivity) {
            ((LoginActivity) context).setLoginViewsVisible(View.VISIBLE);
        }
        dismiss();
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.register_head:
                    if (soundPlayer != null) {
                        soundPlayer.play("menushow.mp3");
                    }
                    new SelectHeadDialog(context, soundPlayer, head, wifiAvailable, 1, null);
                    dismiss();
                    break;
                case R.id.register_confirm:
                    doRegister();
                    break;
                case R.id.dialog_cancel:
                    cancelRegister();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * "code" true carries the new user's info in "data", stored like a login; false carries the
     * server's message.
     */
    ResponseCallback registerCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            Logger.logInfo("register:" + result);
            try {
                JSONObject object = new JSONObject(result);
                String data = object.getString("data");
                if (!object.getBoolean("code")) {
                    loadingDialog.showFailure(data);
                    return;
                }
                loadingDialog.showMessageShort(context.getResources().getString(R.string.Login_loginSuccess));
                AccountStore.saveEncrypted("default_account", username + "," + password);
                AccountStore.saveUserInfo(data);
                TankApplication.getInstance().loadUserFromSession();
                TankApplication.getInstance().setLoggedIn(true);
                if (context instanceof LoginActivity) {
                    ((LoginActivity) context).checkSavedLogin();
                }
                dismiss();
                AnalyticsTracker.trackAccount(context);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public void onError(Object error) {
            loadingDialog.showFailure(ErrorMessages.getErrorMessage(error, context));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancelRegister();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
