package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.skill.SkillConfig;
import com.melmerix.tank.skill.SkillItem;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.view.TankTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Skill guides of a match, with the current skill's icon and name. Step 0 (guide 5) explains the
 * skill button with the skill's description from SkillConfig; step 1 (guide 6) explains switching
 * between several skills. Shown on construction; "next" or back closes it and reports onFinish.
 */
public class SkillGuideDialog extends FullscreenDialog {

	public SkillGuideDialog(Context context, int step, SkillConfig skillConfig, SkillItem current, Callback callback) {
		super(context, R.layout.guide_skill, callback);

		ImageView skillIcon = (ImageView) findViewById(R.id.guide_skill_icon);
		TankTextView skillName = (TankTextView) findViewById(R.id.guide_skill_name);
		TankTextView skillDesc = (TankTextView) findViewById(R.id.guide_desc);
		// The same resource names HufengSkillDialog shows a skill with.
		skillIcon.setImageResource(ResourceUtils.getResourceId(context, current.pic + "_top", "drawable"));
		skillName.setText(context.getString(ResourceUtils.getResourceId(context, current.skillName, "string")));
		if (step == 0) {
			try {
				JSONObject config = skillConfig.getSkillConfig(current.skillId);
				skillDesc.setText(context.getString(ResourceUtils.getResourceId(context, config.getString("desc"), "string")));
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			skillDesc.setVisibility(View.GONE);
		}
		findViewById(R.id.guide_skill_use_tip).setVisibility(step == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.guide_skill_switch_tip).setVisibility(step == 0 ? View.GONE : View.VISIBLE);

		TankTextView nextButton = (TankTextView) findViewById(R.id.guide_btn_next);
		closeWith(nextButton);
		show();
	}
}
