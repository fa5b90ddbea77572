package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.view.TankTextView;

/**
 * "How to do it" for the practice tasks: circleMode 0 shows the circle (hold forward and right),
 * 1 the figure-eight. Shown on construction; "OK" or back closes it and reports onFinish.
 */
public class GuideCircleDetailsDialog extends FullscreenDialog {

	public GuideCircleDetailsDialog(Context context, int circleMode, Callback callback) {
		super(context, R.layout.guide_circle_details, callback);
		ImageView picture = (ImageView) findViewById(R.id.guide_imag);
		picture.setImageResource(circleMode == 1 ? R.drawable.guide_circle_8 : R.drawable.guide_circle);
		findViewById(R.id.guide_circle_desc).setVisibility(circleMode == 1 ? View.GONE : View.VISIBLE);
		findViewById(R.id.guide_eight_desc).setVisibility(circleMode == 1 ? View.VISIBLE : View.GONE);
		TankTextView okButton = (TankTextView) findViewById(R.id.guide_btn_next);
		closeWith(okButton);
		show();
	}
}
