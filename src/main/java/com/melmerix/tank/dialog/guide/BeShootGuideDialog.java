package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

/**
 * Guide 7, shown the first time the player's tank is hit in practice: what a hit costs and how
 * the tank comes back. It closes itself ("next" or back) and then reports onFinish.
 */
public class BeShootGuideDialog extends FullscreenDialog {

	private Callback callback;

	public BeShootGuideDialog(Context context, Callback callback) {
		super(context);
		this.callback = callback;
		setContentView(R.layout.guide_be_shoot);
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
