/*
 * Pages through five skill slots and, for the current index, shows an icon, a name, a description
 * and a cooldown, plus a battery level set once at construction. index is the shared state: the
 * constructor sets it, the arrow listener moves and clamps it, then showSkill and refreshArrows
 * redraw from it and the callback is told the new value. mode picks the layout: "master" shows the
 * arrows and the battery, while "slaver" hides them and changes the setting text. Every slot
 * except "5999" reads its name, description and cooldown from SkillConfig. Closing only dismisses;
 * the callback hears nothing.
 */
package com.melmerix.tank.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.skill.SkillConfig;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.view.BatteryView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class UpanSkillSelectDialog extends BaseDialog {

    private ImageButton prevButton;
    private ImageButton nextButton;
    private Context context;
    /**
     * This is the current slot in skillIcons and skillIds. Only the arrow listener changes it
     * after construction, and it keeps the value within 0..4.
     */
    private int index;
    private SoundPlayer soundPlayer;
    private ImageView skillIcon;
    private TankTextView skillTitle;
    private TankTextView skillDesc;
    private TankTextView skillCdText;
    /**
     * These three fields hold the values last read in showSkill and keep them between calls.
     */
    private String skillCdTime;
    private String skillDescText;
    private BatteryView powerView;
    private TankTextView powerText;
    private String skillName;
    /**
     * Drawn once in initViews and never refreshed afterwards.
     */
    private int power;
    /**
     * It is compared with equals in initViews and refreshArrows, so it must be non-null.
     */
    private String mode;
    private TankTextView settingText;
    /**
     * Icons are indexed by slot and run parallel to skillIds. Adding a slot means extending both
     * arrays and changing the literal 4 in the arrow clamp.
     */
    public int[] skillIcons = {R.drawable.host_gamedevice_life, R.drawable.host_gamedevice_weapon,
            R.drawable.host_gamedevice_guard,R.drawable.host_gamedevice_speed, R.drawable.random_gamedevice};
    /**
     * skillIds runs parallel to skillIcons by index. "5999" is the last entry and is shown from
     * fixed strings instead of SkillConfig.
     */
    private String[] skillIds = {"5001", "5002", "5003", "5004", "5999"};
    /**
     * Told the index after each arrow press. It is not used when the dialog closes.
     */
    protected SkillSelectCallback callback;

    /**
     * index must be 0..4, since it is used unchecked in skillIds[index] during construction.
     */
    public UpanSkillSelectDialog(Context context, int index, int power, SoundPlayer soundPlayer, String mode, SkillSelectCallback callback) {
        super(context);
        this.index = index;
        this.context = context;
        this.soundPlayer = soundPlayer;
        this.callback = callback;
        this.mode = mode;
        this.power = power;
        setupContentView();
        initViews();
        show();
    }

    public interface SkillSelectCallback {
        void onIndexChanged(int index);
    }

    private void setupContentView() {
        setContentView(R.layout.dialog_select_upanskill);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews() {
        prevButton = (ImageButton) findViewById(R.id.select_headimag_pre);
        ImageView closeButton = (ImageView) findViewById(R.id.select_head_cancel_btn);
        nextButton = (ImageButton) findViewById(R.id.select_headimag_next);
        skillIcon = (ImageView) findViewById(R.id.iv_upan_skill);
        skillTitle = (TankTextView) findViewById(R.id.tv_skill_title);
        skillDesc = (TankTextView) findViewById(R.id.tv_skill_dec);
        skillCdText = (TankTextView) findViewById(R.id.tv_skill_cd);
        powerView = (BatteryView) findViewById(R.id.iv_upan_power);
        powerText = (TankTextView) findViewById(R.id.tv_upan_power);
        settingText = (TankTextView) findViewById(R.id.tv_upan_setting);
        prevButton.setOnClickListener(navListener);
        nextButton.setOnClickListener(navListener);
        closeButton.setOnClickListener(closeListener);
        // In "slaver" the arrows are gone, so the index only comes from the constructor. Any other
        // mode keeps the layout defaults.
        if (mode.equals("master")) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            powerText.setVisibility(View.VISIBLE);
            powerView.setVisibility(View.VISIBLE);
        } else if (mode.equals("slaver")) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            powerText.setVisibility(View.GONE);
            powerView.setVisibility(View.GONE);
            settingText.setText(context.getResources().getString(R.string.host_peipheral));
        }
        // These views are set in every mode, even though "slaver" hides them; a power of 80 shows
        // "80%".
        powerView.setPower(power);
        powerText.setText(power + "%");
        // showSkill also sets the icon, so the first icon comes from this call.
        showSkill(skillIds[index]);
        // In "master" mode at index 0, this hides the previous arrow at once.
        refreshArrows();
    }

    View.OnClickListener navListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click sound plays before the move, so it also plays when a press at an end
            // changes nothing.
            if (soundPlayer != null) {
                soundPlayer.play("ui_click.mp3");
            }
            switch (v.getId()) {
                case R.id.select_headimag_pre:
                    index--;
                    break;
                case R.id.select_headimag_next:
                    index++;
                    break;
                default:
                    break;
            }
            // The index is clamped to 0..4, so a press at either end reloads the same skill.
            if (index > 4) {
                index = 4;
            }
            if (index < 0) {
                index = 0;
            }
            // showSkill sets the same icon again.
            skillIcon.setImageResource(skillIcons[index]);
            showSkill(skillIds[index]);
            refreshArrows();
            // This fires on every arrow press, even when clamping left the index unchanged, and
            // callback must be non-null.
            callback.onIndexChanged(index);
        }
    };

    private void refreshArrows() {
        // Arrow visibility is only managed in "master" mode.
        if (mode.equals("master")) {
            // INVISIBLE keeps the arrow's space, so the layout does not shift at the ends. At
            // index 0 only the previous arrow hides.
            if (index == 0) {
                prevButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
            }
            // With five icons this is index 4, the last slot, where the next arrow hides.
            if (index == skillIcons.length - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示技能详情
     */
    private void showSkill(String skillId) {
        // "5999" takes its name, description and cooldown text straight from string resources, and
        // its cooldown line gets no "s" suffix.
        if (skillId.equals("5999")) {
            skillIcon.setImageResource(skillIcons[index]);
            skillDesc.setText(context.getResources().getString(R.string.host_gameDevice_random_des));
            skillTitle.setText(context.getResources().getString(R.string.host_gameDevice_random));
            skillCdText.setText(context.getResources().getString(R.string.host_gameDevice_random_cd));
        } else {
            // A new SkillConfig is created on every call.
            JSONObject skillInfo = new SkillConfig().getSkillConfig(skillId);
            try {
                // If a key is missing, the JSONException skips the remaining reads. Fields not yet
                // read keep the previous skill's values (null on the first call), and those are
                // displayed with the new slot's icon.
                skillDescText = skillInfo.getString("desc");
                // "desc" and "name" hold string resource names, resolved here by name to the
                // localized text.
                skillDescText = context.getResources().getString(ResourceUtils.getResourceId(context, skillDescText, "string"));
                skillName = skillInfo.getString("name");
                skillName = context.getResources().getString(ResourceUtils.getResourceId(context, skillName, "string"));
                // Kept as the raw string from the config; no number is parsed.
                skillCdTime = skillInfo.getString("cdTime");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            skillIcon.setImageResource(skillIcons[index]);
            skillDesc.setText(skillDescText);
            skillTitle.setText(skillName);
            // cdTime is shown in seconds, e.g. "5" becomes the label followed by "5s".
            skillCdText.setText(context.getResources().getString(R.string.skillList_equippedWithCDTime) + skillCdTime + "s");
        }
    }

    SingleClickListener closeListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            // Only the close button is wired here, so every other id is ignored.
            switch (v.getId()) {
                case R.id.select_head_cancel_btn:
                    if (soundPlayer != null) {
                        soundPlayer.play("menuhide.mp3");
                    }
                    Logger.logInfo("选择技能弹窗消失");
                    // The owner is not told about the close, so the index it has is the one from
                    // the last arrow press, or the constructor's if no arrow was pressed.
                    dismiss();
                    break;
            }
        }
    };
}
