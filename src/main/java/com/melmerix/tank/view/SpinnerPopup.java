package com.melmerix.tank.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melmerix.tank.R;
import com.melmerix.tank.adapter.LanguageSpinnerAdapter;
import com.melmerix.tank.data.AppConfig;

/**
 * Drop-down list of the app languages (AppConfig.languageNames). Tapping a row closes the popup
 * and reports the row's position, which is the index into AppConfig.locales.
 */
public class SpinnerPopup extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    private OnItemSelectListener listener;

    public SpinnerPopup(Context context, OnItemSelectListener listener) {
        super(context);
        this.listener = listener;

        ListView listView = new ListView(context);
        listView.setAdapter(new LanguageSpinnerAdapter(context, AppConfig.languageNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                SpinnerPopup.this.listener.onItemSelected(position);
            }
        });
        setContentView(listView);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.setting_class_bg));
        // Focusable so a tap outside or back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }
}
