/*
 * Checks the typed name, sends it to the server through ApiClient and handles the reply, keeping
 * the dialog open after a failure so the user can edit and retry. Input goes from nameInput
 * through submitName to updateTankInfo, and the answer comes back on responseListener while a
 * loading dialog covers the wait. close() calls onDismiss before dismissing and is used by the X,
 * by back and after a successful rename; the login-timeout reply dismisses without it.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.net.ErrorMessages;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames one of the user's tanks, shown on construction. The request is the one NewCarActivity
 * sends for a new tank: updateTankInfo with the tank number and {"tank_name": <URL-encoded>,
 * "status": "1"}; the tank list of the reply is stored.
 */
public class ChangeTankNameDialog extends BaseDialog {

    /**
     * onNameChanged runs after the new tank list is stored, and onDismiss runs on every close().
     * onLoginTimeout runs when the reply is "send_data_error"; by then the dialog is already
     * dismissed and onDismiss is not called.
     */
    public interface Callback {
        void onNameChanged();

        void onLoginTimeout();

        void onDismiss();
    }

    private Context context;
    private String tankNo;
    /**
     * Set only here and never rechecked, so it reflects the network state when the dialog was
     * built.
     */
    private boolean wifiAvailable;
    private Callback callback;
    private EditText nameInput;
    private CustomToast toast;
    private LoadingToastDialog loadingDialog;

    /**
     * tankNo is the 1-based tank type sent as "tank_type".
     */
    public ChangeTankNameDialog(Context context, String currentName, String tankNo, boolean wifiAvailable, Callback callback) {
        super(context);
        this.context = context;
        this.tankNo = tankNo;
        this.wifiAvailable = wifiAvailable;
        this.callback = callback;
        setupLayout();
        bindViews(currentName);
        show();
    }

    private void setupLayout() {
        setContentView(R.layout.dialog_change_tank_name);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void bindViews(String currentName) {
        toast = new CustomToast(context);
        loadingDialog = new LoadingToastDialog(context);
        nameInput = (EditText) findViewById(R.id.change_name_input);
        TankButton confirmButton = (TankButton) findViewById(R.id.change_name_confirm);
        ImageView cancelButton = (ImageView) findViewById(R.id.dialog_cancel);
        nameInput.setText(currentName);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * The same checks as NewCarActivity: not empty, at most 24 bytes; then the network.
     */
    private void submitName() {
        // Trimmed first, so a name of only spaces counts as empty.
        String newTankName = nameInput.getText().toString().trim();
        if (newTankName.length() == 0) {
            toast.showError(context.getResources().getString(R.string.PercentView_armorNamecannotBeEmpty));
            return;
        }
        // Counts encoded bytes, not characters: with UTF-8, 24 ASCII letters pass and 25 fail,
        // while 8 three-byte CJK characters make 24 and pass.
        if (newTankName.getBytes().length > 24) {
            toast.showError(context.getResources().getString(
                    R.string.EditName_noMoreThanFourWordInChineseAndNoMoreThanTwelveCharacters));
            return;
        }
        // The network check comes last, so input errors are reported even when offline.
        if (!wifiAvailable) {
            toast.showError(context.getResources().getString(R.string.Common_noWifi));
            return;
        }
        // The loading dialog stays up until a reply handler dismisses it or replaces it with a
        // failure.
        loadingDialog.showLoading(context.getResources().getString(R.string.ViewController_loading));
        // Encoding happens after the length check, so the sent value can be longer than 24 bytes;
        // for example "My Tank" becomes "My+Tank".
        try {
            newTankName = URLEncoder.encode(newTankName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Each array alternates key and value entries.
        String[] config = {"tank_name", newTankName, "status", "1"};
        String[] tankInfo = {"tank_type", tankNo, "tank_config", JsonArrayUtil.toEscapedJsonObject(config)};
        try {
            // The reply arrives on responseListener.
            ApiClient.getDefaultInstance().updateTankInfo(JsonArrayUtil.toJsonObject(tankInfo), responseListener);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The owner is told before the dialog closes.
     */
    private void close() {
        callback.onDismiss();
        dismiss();
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.change_name_confirm:
                    submitName();
                    break;
                case R.id.dialog_cancel:
                    close();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * "code" true carries the user's tank list in "data"; false carries the server's message.
     */
    ResponseCallback responseListener = new ResponseCallback() {
        @Override
        public void onSuccess(String result) {
            Logger.logInfo(result);
            // This marker is not JSON, so it is checked before parsing.
            if (result.equals("send_data_error")) {
                loadingDialog.dismiss();
                dismiss();
                callback.onLoginTimeout();
                return;
            }
            try {
                // A body that is not JSON, or one with no boolean "code", ends in the catch below.
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.optString("data");
                // The tank list is saved before onNameChanged, so the callback can read the new
                // list.
                if (jsonObject.getBoolean("code")) {
                    loadingDialog.dismiss();
                    AccountStore.saveTankInfo(data);
                    callback.onNameChanged();
                    close();
                } else {
                    // The dialog stays open, and the server's text replaces the loading message.
                    loadingDialog.showFailure(data);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                // An empty error yields the generic message.
                loadingDialog.showFailure(ErrorMessages.getErrorMessage("", context));
            }
        }

        @Override
        public void onError(Object error) {
            // Network errors also leave the dialog open for another try.
            loadingDialog.showFailure(ErrorMessages.getErrorMessage(error, context));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and runs the same close() as the X.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
