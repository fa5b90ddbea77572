package com.melmerix.tank.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmerix.tank.R;

/**
 * Short on-screen message in the app's toast_universal_use look: an icon for the kind of message
 * (success or failure) above the text. Plain messages and notices show the text alone. A new
 * message replaces the one still showing.
 */
public class CustomToast {

    private Context context;

    private Toast toast;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void showSuccess(String message) {
        show(message, R.drawable.popdialog_success, Toast.LENGTH_SHORT);
    }

    public void showError(String message) {
        show(message, R.drawable.popdialog_failed, Toast.LENGTH_SHORT);
    }

    public void showWarning(String message) {
        show(message, R.drawable.popdialog_failed, Toast.LENGTH_LONG);
    }

    public void showMessage(String message) {
        show(message, 0, Toast.LENGTH_SHORT);
    }

    public void showNotice(String message) {
        show(message, 0, Toast.LENGTH_LONG);
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * iconRes 0 hides the icon.
     */
    private void show(String message, int iconRes, int duration) {
        cancel();
        View view = LayoutInflater.from(context).inflate(R.layout.toast_universal_use, null);
        ImageView icon = (ImageView) view.findViewById(R.id.toast_bg);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView text = (TextView) view.findViewById(R.id.toast_textview);
        text.setText(message);

        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
