package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

/**
 * Guide 4 on the mode page: explains hosting a room and joining one. Shown on construction;
 * "next" or back closes it and reports onFinish.
 */
public class ChooseModeDialog extends FullscreenDialog {

	private Callback callback;

	public ChooseModeDialog(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		setContentView(R.layout.guide_choose_mode);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		TankTextView nextButton = (TankTextView) findViewById(R.id.guide_btn_next);
		nextButton.setOnClickListener(clickListener);
		show();
	}

	private void close() {
		dismiss();
		callback.onFinish();
	}

	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View v) {
			close();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
