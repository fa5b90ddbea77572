package com.melmerix.tank.skill;

import org.json.JSONObject;

/**
 * One skill a tank carries into a game, with how often it was used there. skillName (a string
 * resource name), pic (a drawable base name) and changeType come from the SkillConfig table.
 */
public class SkillItem {
    public String skillId;
    public String skillName;
    public String pic;
    public String changeType;
    public int usedNum;

    public SkillItem(String id, int usedNum) {
        this.skillId = id;
        this.usedNum = usedNum;
        JSONObject skill = new SkillConfig().getSkillConfig(id);
        skillName = skill.optString("name");
        pic = skill.optString("pic");
        changeType = skill.optString("changeType");
    }
}
