/*
 * Connects GetPasswordActivity's view fields and its one click handler to the views under a given
 * root, using ButterKnife's Utils lookups. The constructor finds each required view by id, casts
 * it to the field's declared type and stores it in the target. For each clickable view it also
 * keeps a private reference and attaches a debouncing listener that forwards to
 * target.onViewClicked. unbind reverses all of this: it nulls the target's fields, removes every
 * listener it attached and drops its own references. It can run only once per binding.
 */
package com.melmerix.tank.pages;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

public class GetPasswordActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind. A null here marks the binding as already
     * cleared, so a second unbind throws.
     */
    private GetPasswordActivity target;

    /**
     * Views that received a click listener, kept so unbind can remove it. image_cancel and
     * config_updata_psw are held only here, because the activity has no field for them.
     */
    private View viewImageCancel;
    private View viewConfigBtn;
    private View viewIvTank;
    private View viewUserNameEt;
    private View viewUserPswEt;
    private View viewUserTipButton;
    private View viewConfigBtnPsw;
    private View viewUserPswEtReg;
    private View viewConfigUpdataPsw;

    /**
     * Must run on the UI thread after the layout exists. If an id is absent from source, or the
     * view is of a different class, the Utils lookup throws and uses the quoted description to
     * name the field or method.
     */
    @UiThread
    public GetPasswordActivity_ViewBinding(GetPasswordActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: it holds the raw view so it can be cast into the target
        // field and also kept for unbind.
        View view;
        target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTv'", TankTextView.class);
        view = Utils.findRequiredView(source, R.id.user_name_et, "field 'userNameEt' and method 'onViewClicked'");
        target.userNameEt = Utils.castView(view, R.id.user_name_et, "field 'userNameEt'", EditText.class);
        viewUserNameEt = view;
        // DebouncingOnClickListener ignores a click that arrives before the main thread has
        // re-enabled clicks after an earlier one, so a fast double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Passes the clicked view, so the single shared handler receives the view that
                // fired.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.config_btn, "field 'configBtn' and method 'onViewClicked'");
        target.configBtn = Utils.castView(view, R.id.config_btn, "field 'configBtn'", TankButton.class);
        viewConfigBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.constUserName = Utils.findRequiredViewAsType(source, R.id.const_user_name, "field 'constUserName'", ConstraintLayout.class);
        target.userTipText = Utils.findRequiredViewAsType(source, R.id.user_tip_text, "field 'userTipText'", TankTextView.class);
        view = Utils.findRequiredView(source, R.id.user_tip_button, "field 'userTipButton' and method 'onViewClicked'");
        target.userTipButton = Utils.castView(view, R.id.user_tip_button, "field 'userTipButton'", TankButton.class);
        viewUserTipButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.constUserTip = Utils.findRequiredViewAsType(source, R.id.const_user_tip, "field 'constUserTip'", ConstraintLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_tank, "field 'ivTank' and method 'onViewClicked'");
        target.ivTank = Utils.castView(view, R.id.iv_tank, "field 'ivTank'", ImageView.class);
        viewIvTank = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.tankProgress = Utils.findRequiredViewAsType(source, R.id.tank_progress, "field 'tankProgress'", ImageView.class);
        target.connectCar = Utils.findRequiredViewAsType(source, R.id.connect_car, "field 'connectCar'", RelativeLayout.class);
        target.userPswTv = Utils.findRequiredViewAsType(source, R.id.user_psw_tv, "field 'userPswTv'", TankTextView.class);
        target.textPsw = Utils.findRequiredViewAsType(source, R.id.text_psw, "field 'textPsw'", TankTextView.class);
        view = Utils.findRequiredView(source, R.id.user_psw_et, "field 'userPswEt' and method 'onViewClicked'");
        target.userPswEt = Utils.castView(view, R.id.user_psw_et, "field 'userPswEt'", EditText.class);
        viewUserPswEt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.textPswReg = Utils.findRequiredViewAsType(source, R.id.text_psw_reg, "field 'textPswReg'", TankTextView.class);
        view = Utils.findRequiredView(source, R.id.user_psw_et_reg, "field 'userPswEtReg' and method 'onViewClicked'");
        target.userPswEtReg = Utils.castView(view, R.id.user_psw_et_reg, "field 'userPswEtReg'", EditText.class);
        viewUserPswEtReg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.config_btn_psw, "field 'configBtnPsw' and method 'onViewClicked'");
        target.configBtnPsw = Utils.castView(view, R.id.config_btn_psw, "field 'configBtnPsw'", TankButton.class);
        viewConfigBtnPsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.constUserPsw = Utils.findRequiredViewAsType(source, R.id.const_user_psw, "field 'constUserPsw'", ConstraintLayout.class);
        // This view and config_updata_psw are bound only for clicks, so only the private reference
        // keeps them available for unbind.
        view = Utils.findRequiredView(source, R.id.image_cancel, "method 'onViewClicked'");
        viewImageCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.config_updata_psw, "method 'onViewClicked'");
        viewConfigUpdataPsw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // this.target is copied to a local and then nulled first, so a repeated call finds null
        // and throws instead of touching fields that are already cleared.
        GetPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the target's fields releases its references to the layout's views.
        target.userNameTv = null;
        target.userNameEt = null;
        target.configBtn = null;
        target.constUserName = null;
        target.userTipText = null;
        target.userTipButton = null;
        target.constUserTip = null;
        target.ivTank = null;
        target.tankProgress = null;
        target.connectCar = null;
        target.userPswTv = null;
        target.textPsw = null;
        target.userPswEt = null;
        target.textPswReg = null;
        target.userPswEtReg = null;
        target.configBtnPsw = null;
        target.constUserPsw = null;

        // Each listener is removed before its reference is dropped, which ends the listener's
        // reference to the target. These fields must still be non-null here, so unbind depends on
        // the constructor having completed.
        viewUserNameEt.setOnClickListener(null);
        viewUserNameEt = null;
        viewConfigBtn.setOnClickListener(null);
        viewConfigBtn = null;
        viewUserTipButton.setOnClickListener(null);
        viewUserTipButton = null;
        viewIvTank.setOnClickListener(null);
        viewIvTank = null;
        viewUserPswEt.setOnClickListener(null);
        viewUserPswEt = null;
        viewUserPswEtReg.setOnClickListener(null);
        viewUserPswEtReg = null;
        viewConfigBtnPsw.setOnClickListener(null);
        viewConfigBtnPsw = null;
        viewImageCancel.setOnClickListener(null);
        viewImageCancel = null;
        viewConfigUpdataPsw.setOnClickListener(null);
        viewConfigUpdataPsw = null;
    }
}
