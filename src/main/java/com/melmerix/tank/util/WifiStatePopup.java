/*
 * Attaches a click listener to a Wi-Fi icon. A click shows a small popup with the network name, or
 * a no-Wi-Fi message when wifiName is null, and the popup closes after one second.
 */
package com.melmerix.tank.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankTextView;

public class WifiStatePopup {

    public static void showWifiState(final Context context, final ImageView imageView, final String wifiName) {
        final View popupView = LayoutInflater.from(context).inflate(R.layout.item_wifi_state, null);
        // Measuring with 0, 0 (unspecified, size 0) makes the popup's own size readable before it
        // is shown, which the placement needs.
        popupView.measure(0, 0);
        final TankTextView wifistate = popupView.findViewById(R.id.wifistate);
        if (wifiName == null) {
            wifistate.setText(context.getResources().getString(R.string.Wifi_noWifi));
        } else {
            wifistate.setText("WiFi:" + wifiName);
        }
        // A one-element array lets the anonymous listener replace the popup reference between
        // clicks.
        final PopupWindow[] ppw = {null};
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the popup is still showing does nothing.
                if (!(ppw[0] != null && ppw[0].isShowing())) {
                    ppw[0] = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);
                    // Places the popup left of and below the icon: an icon at (500, 40) with a 200
                    // by 60 popup shows it at (300, 100).
                    ppw[0].showAtLocation(imageView, Gravity.NO_GRAVITY, location[0] - ppw[0].getContentView().getMeasuredWidth(), location[1] + ppw[0].getContentView().getMeasuredHeight());
                    // Counts 1000 ms in 100 ms ticks; only onFinish acts, dismissing the popup.
                    new CountDownTimer(1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            ppw[0].dismiss();
                        }
                    }.start();
                }
            }
        });
    }
}
