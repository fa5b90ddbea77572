/*
 * Shows a full-screen dialog that describes one device skill, with an icon and title chosen by a
 * type code and a battery gauge for its power level. The constructor sets the content and binds
 * the views itself before calling show(), so everything is in place when the dialog appears.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.BatteryView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankTextView;

public class UpanSkillDialog extends BaseDialog {
	
	private Context context;
	private String type;
	private int power;
	private ImageView skillIcon;
	private ImageView duoqiIcon;
	private SoundPlayer soundPlayer;
    private TankTextView powerText;
    private TankTextView settingText;
	private TankTextView skillTitleText;
    private TankTextView skillTitleText2;
	private BatteryView powerView;
    private String role;

	public UpanSkillDialog(Context context, String type, int power, SoundPlayer soundPlayer, String role) {
		super(context);
		this.context = context;
		this.soundPlayer = soundPlayer;
        this.role = role;
		this.power = power;
		this.type = type;
		initLayout();
		bindViews();
		show();
	}

	private void initLayout() {
		setContentView(R.layout.dialog_duoqi_upanskill);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	private void bindViews() {
		ImageView closeButton = (ImageView) findViewById(R.id.select_head_cancel_btn);
		powerView = (BatteryView) findViewById(R.id.iv_upan_power);
		powerText = (TankTextView) findViewById(R.id.tv_upan_power);
		settingText = (TankTextView) findViewById(R.id.tv_upan_setting);
        skillIcon = (ImageView) findViewById(R.id.iv_upan_skill);
		duoqiIcon = (ImageView) findViewById(R.id.iv_upan_duoqi);
        skillTitleText = (TankTextView) findViewById(R.id.tv_skill_title);
        skillTitleText2 = (TankTextView) findViewById(R.id.tv_skill_title2);
        closeButton.setOnClickListener(cancelListener);

        // "master" shows the power gauge and text, "slaver" hides them, and any other role keeps
        // the layout's own visibility. role must be non-null because equals is called on it.
        if(role.equals("master")){
            powerText.setVisibility(View.VISIBLE);
            powerView.setVisibility(View.VISIBLE);
        }else if(role.equals("slaver")) {
            powerText.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
        }

		// type is compared with AppConfig.optionA and optionB; a type matching neither keeps the
		// layout's default icons and titles. Both title views get the same text.
		if (AppConfig.optionA.equals(type)) {
			skillIcon.setImageResource(R.drawable.host_gamedevice_yellow);
			duoqiIcon.setImageResource(R.drawable.duoqi_yellow);
            skillTitleText.setText(R.string.host_duoQi_a);
            skillTitleText2.setText(R.string.host_duoQi_a);
		} else if (AppConfig.optionB.equals(type)) {
            skillIcon.setImageResource(R.drawable.host_gamedevice_guard);
			duoqiIcon.setImageResource(R.drawable.duoqi_blue);
            skillTitleText.setText(R.string.host_duoQi_b);
            skillTitleText2.setText(R.string.host_duoQi_b);
		}
		// power goes to the gauge unchanged and to the label with a percent sign, so 75 shows
		// "75%".
		powerView.setPower(power);
		powerText.setText(power + "%");
	}
	
	SingleClickListener cancelListener = new SingleClickListener() {

		@Override
		protected void onSingleClick(View v) {
			switch(v.getId()){
			case R.id.select_head_cancel_btn:
				// The close sound is optional; with a null player the dialog closes silently.
				if (soundPlayer != null) {
					soundPlayer.play("menuhide.mp3");
				}
				Logger.logInfo("选择技能弹窗消失");
				dismiss();
				break;
			}
			
		}
		
	};
	

}
