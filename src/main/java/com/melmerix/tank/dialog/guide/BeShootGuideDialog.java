package com.melmerix.tank.dialog.guide;

import android.content.Context;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankTextView;

/**
 * Guide 7, shown the first time the player's tank is hit in practice: what a hit costs and how
 * the tank comes back. It closes itself ("next" or back) and then reports onFinish.
 */
public class BeShootGuideDialog extends FullscreenDialog {

	public BeShootGuideDialog(Context context, Callback callback) {
		super(context, R.layout.guide_be_shoot, callback);
		TankTextView nextButton = (TankTextView) findViewById(R.id.guide_btn_next);
		closeWith(nextButton);
		show();
	}
}
