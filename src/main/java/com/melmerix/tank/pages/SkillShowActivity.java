package com.melmerix.tank.pages;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.TankSkillRecycleAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.base.BaseRecyclerViewAdapter;
import com.melmerix.tank.model.Skill;
import com.melmerix.tank.skill.SkillConfig;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Skill list of one tank type (extra "tankType", a String "1".."6"). Each card is one skill line
 * of the skill table (skillType) that the tank may take: owner_tank "0" (every tank) or this tank
 * type. Stars show the levels learned (tank_has_skill of the stored tank), an unlearned line shows
 * the price of its first level once the tank level reaches the line's tank_level, or else that
 * level. Tapping a card shows its description.
 * From the lobby (extra "isPking" true) the player was set busy with setReady(true) before this
 * screen opened; leaving it (onDestroy) sets the player ready again with setReady(false).
 */
public class SkillShowActivity extends BaseActivity {

	private String tankType;
	private boolean isPking;
	private RelativeLayout topContainer;
	private ImageView skillLogo;
	private TankTextView skillName;
	private TankTextView skillCd;
	private TankTextView skillDesc;
	private TankSkillRecycleAdapter skillAdapter;
	private List<Skill> skills = new ArrayList<>();
	/**
	 * The table entry each card shows (the level learned, or the first level), by card position.
	 */
	private List<JSONObject> shownConfigs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_show);
		tankType = getIntent().getStringExtra("tankType");
		isPking = getIntent().getBooleanExtra("isPking", false);
		ActivityStack.getInstance().addActivity(this);
		initViews();
		loadSkills();
	}

	private void initViews() {
		topContainer = (RelativeLayout) findViewById(R.id.skill_show_top_container);
		CustomImageView backButton = (CustomImageView) findViewById(R.id.top_back);
		TankTextView topBarText = (TankTextView) findViewById(R.id.common_top_text);
		TankTextView goldText = (TankTextView) findViewById(R.id.textview_gold);
		TankTextView coinText = (TankTextView) findViewById(R.id.textview_coin);
		skillLogo = (ImageView) findViewById(R.id.skill_show_logo);
		skillName = (TankTextView) findViewById(R.id.skill_show_name);
		skillCd = (TankTextView) findViewById(R.id.skill_show_cd);
		skillDesc = (TankTextView) findViewById(R.id.skill_show_desc);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.skill_show_listview);

		topBarText.setText(getResources().getString(R.string.myCarList_lookSkills));
		goldText.setText(TankStats.formatGold(application.getUserGold()));
		coinText.setText(application.getUserCoin());

		// The red-dot flags are stored per user and tank type: "skill_unlock" + uuid + tankType.
		skillAdapter = new TankSkillRecycleAdapter(this, appState, tankType);
		skillAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onClick(Bundle bundle) {
				if (soundPool != null) {
					soundPool.play("ui_click.mp3");
				}
				showSkill(bundle.getInt("position"));
			}
		});
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.setAdapter(skillAdapter);

		backButton.setOnClickListener(new SingleClickListener() {
			@Override
			protected void onSingleClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds one Skill per skill line from the stored tank of this type and the skill table.
	 */
	private void loadSkills() {
		String hasSkill = "";
		String equipSkill = "";
		String tankScore = "0";
		try {
			JSONArray tanks = new JSONArray(AccountStore.getTankInfo());
			for (int i = 0; i < tanks.length(); i++) {
				JSONObject tank = tanks.getJSONObject(i);
				if (tank.optString("tank_type").equals(tankType)) {
					hasSkill = tank.optString("tank_has_skill");
					equipSkill = tank.optString("tank_equip_skill");
					tankScore = tank.optString("tank_score", "0");
					break;
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		int tankLevel = TankStats.getTankLevelByScore(tankScore);
		List<String> learnedIds = Arrays.asList(hasSkill.split(","));
		List<String> equippedIds = Arrays.asList(equipSkill.split(","));

		JSONObject redDots = new JSONObject();
		String redDotJson = AccountStore.getEncrypted("skill_unlock" + appState.uuid + tankType);
		try {
			if (!redDotJson.equals("")) {
				redDots = new JSONObject(redDotJson);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		// Lines keep the table order; the entries of a line are in level order in the table.
		Map<String, List<JSONObject>> lines = new LinkedHashMap<>();
		JSONObject table = SkillConfig.getSkillTable();
		Iterator<String> keys = table.keys();
		try {
			while (keys.hasNext()) {
				JSONObject config = table.getJSONObject(keys.next());
				String owner = config.getString("owner_tank");
				if (owner.equals("0") || owner.equals(tankType)) {
					String skillType = config.getString("skillType");
					if (!lines.containsKey(skillType)) {
						lines.put(skillType, new ArrayList<JSONObject>());
					}
					lines.get(skillType).add(config);
				}
			}

			skills.clear();
			shownConfigs.clear();
			for (Map.Entry<String, List<JSONObject>> line : lines.entrySet()) {
				List<JSONObject> levels = line.getValue();
				// learned counts the levels up to the highest one the tank has.
				int learned = 0;
				boolean equipped = false;
				for (int i = 0; i < levels.size(); i++) {
					String id = levels.get(i).getString("id");
					if (learnedIds.contains(id)) {
						learned = i + 1;
					}
					if (equippedIds.contains(id)) {
						equipped = true;
					}
				}
				JSONObject shown = levels.get(learned > 0 ? learned - 1 : 0);
				String lockLevel = levels.get(0).getString("tank_level");

				Skill skill = new Skill();
				skill.setIdPrefix(line.getKey());
				skill.setIdSuffix(shown.getString("pic"));
				skill.setName(getString(ResourceUtils.getResourceId(this, shown.getString("name"), "string")));
				skill.setDescription(getString(ResourceUtils.getResourceId(this, shown.getString("desc"), "string")));
				skill.setMaxLevel(String.valueOf(levels.size()));
				skill.setSkillLevel(String.valueOf(learned));
				skill.setTotalPrice(levels.get(0).getString("price"));
				skill.setTankLockLevel(lockLevel);
				skill.setLearned(learned > 0);
				// The adapter shows the price of a line that isEquipped and the unlock level of
				// one that is not; isUnlocked draws the "equipped" mark.
				skill.setEquipped(tankLevel >= Integer.parseInt(lockLevel));
				skill.setUnlocked(equipped);
				skill.setUsable(redDots.has(line.getKey()));
				skills.add(skill);
				shownConfigs.add(shown);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		Logger.logInfo("skills of tank " + tankType + ": " + skills);
		skillAdapter.setItems(skills);
		if (!skills.isEmpty()) {
			showSkill(0);
		}
	}

	private void showSkill(int position) {
		Skill skill = skills.get(position);
		skillLogo.setImageResource(ResourceUtils.getResourceId(this, skill.getIdSuffix(), "drawable"));
		skillName.setText(skill.getName());
		skillDesc.setText(skill.getDescription());
		skillCd.setText(getResources().getString(R.string.skillList_equippedWithCDTime)
				+ shownConfigs.get(position).optString("cdTime") + "s");
	}

	@Override
	protected void onDestroy() {
		// Only now is the lobby page back in front and the service's callback, so the player list
		// that setReady(false) brings reaches it.
		if (isPking && tankService != null) {
			tankService.setReady(false);
		}
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		AnimationHelper.animateOutAndFinish(SkillShowActivity.this, topContainer);
	}
}
