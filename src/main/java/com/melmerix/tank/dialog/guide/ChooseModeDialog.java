package com.melmerix.tank.dialog.guide;

import android.content.Context;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankTextView;

/**
 * Guide 4 on the mode page: explains hosting a room and joining one. Shown on construction;
 * "next" or back closes it and reports onFinish.
 */
public class ChooseModeDialog extends FullscreenDialog {

	public ChooseModeDialog(Context context, Callback callback) {
		super(context, R.layout.guide_choose_mode, callback);
		TankTextView nextButton = (TankTextView) findViewById(R.id.guide_btn_next);
		closeWith(nextButton);
		show();
	}
}
