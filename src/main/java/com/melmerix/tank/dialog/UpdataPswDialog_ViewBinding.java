/*
 * Connects UpdataPswDialog to its layout. The constructor finds each required view under source,
 * casts four of them into the dialog's fields, and gives all five a DebouncingOnClickListener that
 * forwards to onViewClicked. unbind reverses this once, clearing the fields and the listeners; a
 * second call throws IllegalStateException.
 */
package com.melmerix.tank.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankButton;

public class UpdataPswDialog_ViewBinding implements Unbinder {
  private UpdataPswDialog target;

  private View viewUserPswEt;

  private View viewUserPswNew;

  private View viewUserPswReg;

  private View viewConfigBtnPsw;

  private View viewImageCancel;

  @UiThread
  public UpdataPswDialog_ViewBinding(UpdataPswDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.user_psw_et, "field 'userPswEt' and method 'onViewClicked'");
    target.userPswEt = Utils.castView(view, R.id.user_psw_et, "field 'userPswEt'", EditText.class);
    viewUserPswEt = view;
    // Every listener passes the clicked view on unchanged, so onViewClicked tells the views apart
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_psw_new, "field 'userPswNew' and method 'onViewClicked'");
    target.userPswNew = Utils.castView(view, R.id.user_psw_new, "field 'userPswNew'", EditText.class);
    viewUserPswNew = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_psw_reg, "field 'userPswReg' and method 'onViewClicked'");
    target.userPswReg = Utils.castView(view, R.id.user_psw_reg, "field 'userPswReg'", EditText.class);
    viewUserPswReg = view;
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
    // The cancel image has no field in the dialog, so only its view is kept, so that unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.image_cancel, "method 'onViewClicked'");
    viewImageCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdataPswDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above and throw.
    this.target = null;

    target.userPswEt = null;
    target.userPswNew = null;
    target.userPswReg = null;
    target.configBtnPsw = null;

    // Listeners are removed before the view references are dropped, so the views no longer hold
    // callbacks into the dialog.
    viewUserPswEt.setOnClickListener(null);
    viewUserPswEt = null;
    viewUserPswNew.setOnClickListener(null);
    viewUserPswNew = null;
    viewUserPswReg.setOnClickListener(null);
    viewUserPswReg = null;
    viewConfigBtnPsw.setOnClickListener(null);
    viewConfigBtnPsw = null;
    viewImageCancel.setOnClickListener(null);
    viewImageCancel = null;
  }
}
