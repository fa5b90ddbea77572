package com.melmerix.tank.util;

import android.app.Activity;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.dialog.guide.GuideDialog;
import com.melmerix.tank.net.GuideListener;
import com.melmerix.tank.view.SoundPlayer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * First-run guides of one screen. Which guide steps were already shown is kept in the plain
 * "user_guide" entry of AccountStore, a JSON array of eight "0"/"1" flags ("1" = shown), which
 * LoginActivity seeds and the settings page resets.
 */
public class GuideHelper {
    private static final String KEY = "user_guide";
    private static final int STEP_COUNT = 8;

    private final Activity activity;
    private GuideDialog guideDialog;

    public GuideHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True while the given step has not been shown yet.
     */
    public boolean shouldShow(int step) {
        return "0".equals(readFlags()[step]);
    }

    /**
     * Opens the guide dialog of a step over this screen; guideView is the view it points at, or
     * null.
     */
    public void show(int layoutId, SoundPlayer soundPlayer, int step, View guideView, GuideListener listener) {
        guideDialog = new GuideDialog(activity, soundPlayer, step, layoutId, guideView, listener);
    }

    /**
     * Closes the guide dialog opened by show, if it is still up.
     */
    public void dismiss() {
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        guideDialog = null;
    }

    /**
     * Stores the step as shown; returns whether the flags were written.
     */
    public boolean markShown(int step) {
        String[] flags = readFlags();
        flags[step] = "1";
        JSONArray array = new JSONArray();
        for (String flag : flags) {
            array.put(flag);
        }
        return AccountStore.savePlain(KEY, array.toString());
    }

    /**
     * The stored flags; steps with no flag stored count as not shown.
     */
    private String[] readFlags() {
        String[] flags = new String[STEP_COUNT];
        for (int i = 0; i < STEP_COUNT; i++) {
            flags[i] = "0";
        }
        String stored = AccountStore.getPlain(KEY);
        if (stored.equals("")) {
            return flags;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < STEP_COUNT && i < array.length(); i++) {
                flags[i] = array.getString(i);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return flags;
    }
}
