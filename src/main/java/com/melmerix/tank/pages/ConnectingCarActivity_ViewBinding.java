/*
 * Connects ConnectingCarActivity's view fields and its back-button click to the views of an
 * inflated layout, following Butter Knife's Unbinder contract. The constructor looks up each view
 * by resource id in source, checks its type and assigns it to the activity; a missing or wrongly
 * typed view stops binding with an exception. The search_back view also gets a debounced click
 * listener that calls the activity's onViewClicked. unbind undoes this once: it clears every field
 * and the listener, then clears its own target, so a second call throws.
 */
package com.melmerix.tank.pages;

import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melmerix.tank.R;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.ShimmerView.ShimmerTextView;

public class ConnectingCarActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ConnectingCarActivity target;

  /**
   * Kept separately so unbind can still remove the click listener after the activity's field has
   * been nulled.
   */
  private View searchBackView;

  @UiThread
  public ConnectingCarActivity_ViewBinding(final ConnectingCarActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with the description text in its message, when the id is not in
    // source.
    view = Utils.findRequiredView(source, R.id.search_back, "field 'searchBack' and method 'onViewClicked'");
    // castView checks that the same view is a CustomImageView and reports the field name if it is
    // not.
    target.searchBack = Utils.castView(view, R.id.search_back, "field 'searchBack'", CustomImageView.class);
    searchBackView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // calls onViewClicked once.
    searchBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    // Each remaining lookup finds and casts in one step; any missing id or wrong type ends binding
    // with an exception.
    target.searchTopCarBg = Utils.findRequiredViewAsType(source, R.id.search_top_car_bg, "field 'searchTopCarBg'", ImageView.class);
    target.searchTopCar = Utils.findRequiredViewAsType(source, R.id.search_top_car, "field 'searchTopCar'", ImageView.class);
    target.connectCarLight = Utils.findRequiredViewAsType(source, R.id.connect_car_light, "field 'connectCarLight'", ImageView.class);
    target.searchCutLine = Utils.findRequiredViewAsType(source, R.id.search_cut_line, "field 'searchCutLine'", ImageView.class);
    target.handConnect = Utils.findRequiredViewAsType(source, R.id.hand_connect, "field 'handConnect'", ImageView.class);
    target.connectingCarContainer = Utils.findRequiredViewAsType(source, R.id.connecting_car_container, "field 'connectingCarContainer'", LinearLayout.class);
    target.connectCarBigcar = Utils.findRequiredViewAsType(source, R.id.connect_car_bigcar, "field 'connectCarBigcar'", ImageView.class);
    target.connectCarDesc1 = Utils.findRequiredViewAsType(source, R.id.connect_car_desc1, "field 'connectCarDesc1'", ImageView.class);
    target.connectCarDesc2 = Utils.findRequiredViewAsType(source, R.id.connect_car_desc2, "field 'connectCarDesc2'", ImageView.class);
    target.connectCarDesc5 = Utils.findRequiredViewAsType(source, R.id.connect_car_desc5, "field 'connectCarDesc5'", ImageView.class);
    target.connectCarDesc3 = Utils.findRequiredViewAsType(source, R.id.connect_car_desc3, "field 'connectCarDesc3'", ImageView.class);
    target.connectCarDesc4 = Utils.findRequiredViewAsType(source, R.id.connect_car_desc4, "field 'connectCarDesc4'", ImageView.class);
    target.connectCarBluetoothLight = Utils.findRequiredViewAsType(source, R.id.connect_car_bluetooth_light, "field 'connectCarBluetoothLight'", ImageView.class);
    target.connectedCarContainer = Utils.findRequiredViewAsType(source, R.id.connected_car_container, "field 'connectedCarContainer'", ConstraintLayout.class);
    target.connectingDesc = Utils.findRequiredViewAsType(source, R.id.connect_car_connecting_desc, "field 'connectingDesc'", ShimmerTextView.class);
  }

  @Override
  public void unbind() {
    ConnectingCarActivity target = this.target;
    // The first unbind nulls target, so a repeated call fails here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchBack = null;
    target.searchTopCarBg = null;
    target.searchTopCar = null;
    target.connectCarLight = null;
    target.searchCutLine = null;
    target.handConnect = null;
    target.connectingCarContainer = null;
    target.connectCarBigcar = null;
    target.connectCarDesc1 = null;
    target.connectCarDesc2 = null;
    target.connectCarDesc5 = null;
    target.connectCarDesc3 = null;
    target.connectCarDesc4 = null;
    target.connectCarBluetoothLight = null;
    target.connectedCarContainer = null;
    target.connectingDesc = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the view no
    // longer keeps it reachable.
    searchBackView.setOnClickListener(null);
    searchBackView = null;
  }
}
