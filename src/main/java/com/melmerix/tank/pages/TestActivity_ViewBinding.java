/*
 * Fills TestActivity's view fields from a layout and later clears them, following ButterKnife's
 * Unbinder contract. The constructor looks up each required view by id under source, checks its
 * type, stores it in the matching target field, and hooks a debounced click on the back view to
 * target.onViewClicked. unbind undoes all of that exactly once: it nulls every field it set and
 * detaches the one listener, so the activity must not touch these views afterwards.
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

public class TestActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it is set to null by unbind, which is how a second unbind is
   * detected.
   */
  private TestActivity target;

  /**
   * The only view given a listener, kept so unbind can remove that listener without another
   * lookup.
   */
  private View searchBackView;

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error quoting the description string when the id is absent
    // under source, so every id here must exist in the inflated layout.
    view =
        Utils.findRequiredView(source,
            com.melmerix.tank.R.id.search_back,
            "field 'searchBack' and method 'onViewClicked'");
    // castView rejects a view that is not a CustomImageView, again naming the field in the error.
    target.searchBack =
        Utils.castView(view, com.melmerix.tank.R.id.search_back, "field 'searchBack'", CustomImageView.class);
    searchBackView = view;
    // The debouncing listener filters out repeated taps arriving in quick succession, so
    // onViewClicked is not run once per touch of a rapid burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    // findRequiredViewAsType combines the lookup and cast above; the class passed must match the
    // view type declared in the layout, or binding fails while the constructor runs.
    target.searchTopCarBg =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.search_top_car_bg, "field 'searchTopCarBg'",
            ImageView.class);
    target.searchTopCar =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.search_top_car, "field 'searchTopCar'",
            ImageView.class);
    target.connectCarLight =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_light, "field 'connectCarLight'",
            ImageView.class);
    target.searchCutLine =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.search_cut_line, "field 'searchCutLine'",
            ImageView.class);
    target.handConnect =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.hand_connect, "field 'handConnect'", ImageView.class);
    // Containers are bound with their own layout types rather than ImageView; changing a view's
    // type in the layout means changing the class here and the field type in TestActivity.
    target.connectingCarContainer =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connecting_car_container, "field 'connectingCarContainer'",
            LinearLayout.class);
    target.connectCarBigcar =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_bigcar, "field 'connectCarBigcar'",
            ImageView.class);
    target.connectCarDesc1 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_desc1, "field 'connectCarDesc1'",
            ImageView.class);
    target.imageView3 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.imageView3, "field 'imageView3'", ImageView.class);
    target.connectCarDesc2 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_desc2, "field 'connectCarDesc2'",
            ImageView.class);
    target.imageView4 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.imageView4, "field 'imageView4'", ImageView.class);
    target.imageView6 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.imageView6, "field 'imageView6'", ImageView.class);
    target.connectCarDesc5 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_desc5, "field 'connectCarDesc5'",
            ImageView.class);
    target.imageView8 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.imageView8, "field 'imageView8'", ImageView.class);
    target.connectCarDesc3 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_desc3, "field 'connectCarDesc3'",
            ImageView.class);
    target.imageView9 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.imageView9, "field 'imageView9'", ImageView.class);
    target.connectCarDesc4 =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_desc4, "field 'connectCarDesc4'",
            ImageView.class);
    target.connectCarBluetoothLight =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_bluetooth_light, "field 'connectCarBluetoothLight'",
            ImageView.class);
    target.connectedCarContainer =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connected_car_container, "field 'connectedCarContainer'",
            ConstraintLayout.class);
    // Last binding; adding a field means adding its lookup here and its null assignment in unbind.
    target.connectingDesc =
        Utils.findRequiredViewAsType(source, com.melmerix.tank.R.id.connect_car_connecting_desc, "field 'connectingDesc'",
            ShimmerTextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets this.target be cleared first while the activity's fields are still
    // reachable for nulling.
    TestActivity target = this.target;
    // A second unbind call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field releases the views, so the activity no longer holds the layout after
    // unbinding.
    target.searchBack = null;
    target.searchTopCarBg = null;
    target.searchTopCar = null;
    target.connectCarLight = null;
    target.searchCutLine = null;
    target.handConnect = null;
    target.connectingCarContainer = null;
    target.connectCarBigcar = null;
    target.connectCarDesc1 = null;
    target.imageView3 = null;
    target.connectCarDesc2 = null;
    target.imageView4 = null;
    target.imageView6 = null;
    target.connectCarDesc5 = null;
    target.imageView8 = null;
    target.connectCarDesc3 = null;
    target.imageView9 = null;
    target.connectCarDesc4 = null;
    target.connectCarBluetoothLight = null;
    target.connectedCarContainer = null;
    target.connectingDesc = null;

    // Detaching the listener drops the anonymous class, which captures target, from the view.
    searchBackView.setOnClickListener(null);
    searchBackView = null;
  }
}
