package com.melmerix.tank.view.effect;

import android.os.Build;
import android.view.View;

/**
 * Shared setup of the app's pressable text views (TankButton, TankTextView, TankRadioButton).
 * They give their own press feedback and the screens play their own click sounds through
 * SoundPlayer, so the platform's click sound and press (elevation) animation are turned off.
 */
public class ViewEffects {

    public static void apply(View view) {
        view.setSoundEffectsEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setStateListAnimator(null);
        }
    }
}
