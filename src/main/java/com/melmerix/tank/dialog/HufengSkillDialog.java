/*
 * Lets the player pick one skill from a horizontal row in a full-screen dialog and reports the
 * chosen id. The constructor copies the given skills, except any with id "5006", and shows.
 * onCreate, run by the first show, sets up the window and an adapter over that copied list.
 * Tapping a skill icon calls the listener with its id and dismisses. The back key is swallowed, so
 * picking a skill is the only way out.
 */
package com.melmerix.tank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.skill.SkillItem;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ViewUtils;
import com.melmerix.tank.view.HorizontalListView;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.List;

public class HufengSkillDialog extends Dialog {

    public interface SkillSelectListener {
        void onSkillSelected(String skillId);
    }

    private Context context;
    private SkillSelectListener callback;
    private List<SkillItem> skills = new ArrayList<SkillItem>();

    /**
     * Fields are set before show() because onCreate reads context. The caller's list is filtered
     * into a new list and is not kept.
     */
    public HufengSkillDialog(Context context, List<SkillItem> skills, SkillSelectListener callback) {
        super(context);
        for (int i = 0; i < skills.size(); i++) {
            if(!skills.get(i).skillId.equals("5006")){
                this.skills.add(skills.get(i));
            }
        }
        this.context = context;
        this.callback = callback;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setupSkillList();
    }

    private void setupSkillList() {
        HorizontalListView skillList = (HorizontalListView) findViewById(R.id.hufeng_horizontalScrollView);
        SkillAdapter skillAdapter = new SkillAdapter();
        skillList.setAdapter(skillAdapter);

        ViewGroup.LayoutParams params = skillList.getLayoutParams();
        // Sizes the row to fit every item at 80 dp each, so 3 skills give 240 dp converted to
        // pixels.
        params.width = skillAdapter.getCount() * DimenUtil.dpToPx(context, 80.0F);
        skillList.setLayoutParams(params);
    }

    private void setupWindow() {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_hufeng_skill);
        // Hides the status and navigation bars in sticky immersive mode and lays the content out
        // behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    class SkillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return skills.size();
        }

        @Override
        public Object getItem(int position) {
            return skills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; the views inside are looked up each time.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_skill_action, parent, false);
            }
            ImageView skillLogo = ViewUtils.findView(convertView, R.id.item_skill_logo);
            TankTextView skillName = ViewUtils.findView(convertView, R.id.item_skill_name);
            // Names and images are looked up by resource name: skillName as a string, and pic plus
            // "_top" as a drawable.
            skillName.setText(context.getString(ResourceUtils.getResourceId(context, skills.get(position).skillName, "string"))
            );
            skillLogo.setImageResource(ResourceUtils.getResourceId(context, skills.get(position).pic + "_top", "drawable"));

            // A new listener is set on every bind, so a recycled view reports the skill at its
            // current position.
            skillLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called before dismiss, with the id of the tapped skill.
                    callback.onSkillSelected(skills.get(position).skillId);
                    dismiss();
                }
            });

            return convertView;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
