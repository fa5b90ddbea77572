package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.View;

import com.melmerix.tank.R;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankTextView;

/**
 * "Task complete" card of the practice guide: task 0 is the circle, task 1 the figure-eight.
 * Shown on construction with the guide's entrance sound; "continue" or back closes it and reports
 * onFinish.
 */
public class CompleteTaskDialog extends FullscreenDialog {

	public CompleteTaskDialog(Context context, SoundPlayer soundPlayer, int task, Callback callback) {
		super(context, R.layout.guide_complete_task, callback);
		// Both texts are in the layout; the task picks the one shown.
		findViewById(R.id.complete_task_circle).setVisibility(task == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.complete_task_eight).setVisibility(task == 1 ? View.VISIBLE : View.GONE);
		TankTextView continueButton = (TankTextView) findViewById(R.id.guide_btn_challenge);
		continueButton.setText(context.getResources().getString(R.string.guide_button_continue));
		closeWith(continueButton);
		show();
		if (soundPlayer != null) {
			soundPlayer.play("guide_tangoin.wav");
		}
	}
}
