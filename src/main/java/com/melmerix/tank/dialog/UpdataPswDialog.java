/*
 * Lets a user change their password in a full-screen dialog. The constructor inflates and binds
 * the views, creates the tip and loading dialogs, and then shows itself. The confirm button runs
 * submitPsw, which reads the three fields, checks them in turn and sends the old and new passwords
 * to ApiClient.resetPassword. The shared responseCallback parses the reply; on success,
 * onChangeSuccess closes both dialogs, overwrites the stored default account and tells the
 * DoneListener.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melmerix.tank.R;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankButton;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPswDialog extends BaseDialog {
    @BindView(R.id.user_psw_et)
    EditText userPswEt;
    @BindView(R.id.user_psw_new)
    EditText userPswNew;
    @BindView(R.id.user_psw_reg)
    EditText userPswReg;
    @BindView(R.id.config_btn_psw)
    TankButton configBtnPsw;

    private Context context;
    private SoundPlayer soundPlayer;
    private boolean hasNetwork;
    private String oldPsw;
    private String newPsw;
    private String regPsw;
    private CustomToast tipDialog;
    private LoadingToastDialog loadingDialog;
    private DoneListener doneListener;

    public UpdataPswDialog(Context context, SoundPlayer soundPlayer, boolean hasNetwork, DoneListener doneListener) {
        super(context);
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.hasNetwork = hasNetwork;
        this.doneListener = doneListener;
        // initView must run before initDialogs and show(), since ButterKnife.bind needs the
        // inflated layout to fill the @BindView fields.
        initView();
        initDialogs();
        show();
    }

    private void initView() {
        setContentView(R.layout.dialog_updata_psw);
        ButterKnife.bind(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void initDialogs() {
        tipDialog = new CustomToast(context);
        loadingDialog = new LoadingToastDialog(context);
    }

    /**
     * Clicks on the three text fields are routed here too, but they match no case and so do
     * nothing.
     */
    @OnClick({R.id.user_psw_et, R.id.user_psw_new, R.id.user_psw_reg, R.id.config_btn_psw, R.id.image_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.config_btn_psw:
                submitPsw();
                break;
            case R.id.image_cancel:
                dismiss();
                break;
        }
    }

    private void submitPsw() {
        oldPsw = userPswEt.getText().toString().trim();
        newPsw = userPswNew.getText().toString().trim();
        regPsw = userPswReg.getText().toString().trim();

        // Passwords are compared and sent in their URL-encoded form
        oldPsw = Uri.encode(oldPsw, "UTF-8");
        newPsw = Uri.encode(newPsw, "UTF-8");
        regPsw = Uri.encode(regPsw, "UTF-8");

        // The checks run in a fixed order, and the first failure shows its message and stops:
        // empty field, confirmation mismatch, new equal to old, no network, then length.
        if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(regPsw)) {
            tipDialog.showError(context.getResources().getString(R.string.Login_passwordCannotBeNil));
            return;
        }

        if (!newPsw.equals(regPsw)) {
            tipDialog.showError(context.getResources().getString(R.string.Register_notSame));
            return;
        }
        if (newPsw.equals(oldPsw)) {
            tipDialog.showError(context.getResources().getString(R.string.Password_newAndOldCannotSame));
            return;
        }

        if (!hasNetwork) {
            tipDialog.showError(context.getResources().getString(R.string.Common_noWifi));
            return;
        }
        // Length is measured in bytes of the encoded text, so encoding can push a short entry past
        // the limit. For example, "ab cd" becomes "ab%20cd", which is 7 bytes and passes although
        // only five characters were typed.
        int len = newPsw.getBytes().length;
        if (len < 6) {
            tipDialog.showError(context.getResources().getString(R.string.Login_passwordLessThan6Characters));
            return;
        }

        // The loading dialog stays up until the callback replaces it with a message or
        // onChangeSuccess dismisses it.
        loadingDialog.showLoading(context.getResources().getString(R.string.ViewController_loading));
        // These alternating key and value pairs are turned into the JSON request body by
        // JsonArrayUtil.toJsonObject.
        String[] userinfo = {"old_password", oldPsw,
                "new_password", newPsw
        };
        try {
            ApiClient.getDefaultInstance().resetPassword(JsonArrayUtil.toJsonObject(userinfo), responseCallback);
        } catch (Exception e) {
            // If building or sending the request throws, the error is only printed and the loading
            // dialog is left showing.
            e.printStackTrace();
        }
    }

    /**
     * Kept as a field, so every submit reuses one callback instance bound to this dialog.
     */
    private ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            try {
                Logger.logInfo("result = " + result);
                JSONObject jsonObject = new JSONObject(result);
                // "code" must be a JSON boolean; a missing or non-boolean value throws
                // JSONException, which is reported as a failure here.
                if (jsonObject.getBoolean("code")) {
                    loadingDialog.showMessageShort("修改密码成功");
                    onChangeSuccess();
                } else {
                    loadingDialog.showFailure("修改密码失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.showFailure("修改密码失败");
            }
        }

        @Override
        public void onError(Object errorMsg) {
            loadingDialog.showFailure("修改密码失败");
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The loading dialog is a separate window, so it is also closed here when back leaves the
        // password dialog.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        dismiss();
    }

    private void onChangeSuccess() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The stored default account is overwritten before onDone is called, so the listener runs
        // after the store has changed.
        AccountStore.saveEncrypted("default_account", "");
        doneListener.onDone();
        dismiss();

    }

    public interface DoneListener {
        void onDone();
    }
}
