/*
 * Holds one tank's record parsed from a JSON object string and derives icon resources and equipped
 * SkillItem objects from it. parse() fills the tank fields. loadEquipSkills() refreshes the
 * equipped-skill string from the JSON array AccountStore returns, and buildSkillList() turns that
 * string into one reused list. tankType is a numeric string used as a 1-based index into
 * GameResources icon arrays. loadDeviceInfo() separately fills the device fields from a
 * comma-separated TankStats string.
 */
package com.melmerix.tank.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.skill.SkillItem;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.TankStats;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankInfo {
    private String key;
    private String tankName = "unknown";
    private String tankType;
    private String userId;
    private String score;
    private String equipSkills;
    private String hasSkill;
    private String equipment;
    private String status;

    /**
     * Created by the first buildSkillList and reused; every call returns this same list object.
     */
    List<SkillItem> skills;

    public TankInfo() {

    }

    public int getLevelValue() {
        int result;
        // A null, empty or "0" type picks the last icon; otherwise type "1" maps to index 0. A
        // non-numeric or out-of-range type throws.
        if (TextUtils.isEmpty(tankType) || tankType.equals("0")) {
            result = GameResources.homeCarIcons[GameResources.homeCarIcons.length - 1];
        } else {
            Logger.logInfo("" + tankType);
            result = GameResources.homeCarIcons[Integer.parseInt(tankType) - 1];
        }
        return result;
    }

    public String getScore() {
        // Null is replaced by "0" and stored.
        if (score == null) {
            score = "0";
        }
        return score;
    }

    public int getPowerValue() {
        // Same 1-based rule as getLevelValue but against middleTankIcons, returning 0 when the
        // type is empty or "0".
        int result = 0;
        if (!TextUtils.isEmpty(tankType) && !tankType.equals("0")) {
            result = GameResources.middleTankIcons[Integer.parseInt(tankType) - 1];
        }
        return result;
    }

    public String getKey() {
        return key;
    }

    public String getTankName() {
        return tankName;
    }

    public String getTankType() {
        // Stores "1" as the default, so a later getLevelValue sees "1" instead of null and picks
        // the first icon, not the last.
        if (tankType == null) {
            tankType = "1";
        }
        return tankType;
    }

    public void setTankType(String tankType) {
        this.tankType = tankType;
    }

    private String deviceId;
    private String versionName;
    private String serial;
    private String carrier;
    private String model;
    private String channel;
    private String region;

    public void parse(String key, String value) {
        try {
            // Every key is required; a missing one throws JSONException, which is caught, leaving
            // the earlier fields set and key unchanged. key is stored lowercased, so it must be
            // non-null.
            Logger.logInfo(value);
            JSONObject jsonTank = new JSONObject(value);
            tankName = URLDecoder.decode(jsonTank.getString("tank_name"), "UTF-8");
            tankType = jsonTank.getString("tank_type");
            userId = jsonTank.getString("user_id");
            hasSkill = jsonTank.getString("tank_has_skill");
            equipment = jsonTank.getString("tank_equipment");
            equipSkills = jsonTank.getString("tank_equip_skill");
            score = jsonTank.getString("tank_score");
            status = jsonTank.getString("status");
            this.key = key.toLowerCase();
        } catch (JSONException e) {
            Logger.logInfo("" + e);
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void loadEquipSkills() {
        try {
            // Same null default as getTankType, applied before the type selects an array element
            // through TankStats.indexOfTankType.
            if (tankType == null) {
                tankType = "1";
            }
            String tankInfo = AccountStore.getTankInfo();
            JSONArray jsonTankList = new JSONArray(tankInfo);
            JSONObject jsonTank = jsonTankList.getJSONObject(TankStats.indexOfTankType(tankType));
            Logger.logInfo("jsonTank:" + jsonTank.toString());
            // On JSONException equipSkills keeps its previous value.
            equipSkills = jsonTank.getString("tank_equip_skill");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void loadDeviceInfo(Context ctx) {
        // Expects at least seven comma-separated parts, in the order deviceId, channel,
        // versionName, model, serial, carrier, region; fewer throw ArrayIndexOutOfBoundsException.
        String result = TankStats.getTankStats(TankApplication.getInstance().getSecondaryConfig().getTankType(), ctx);
        deviceId = result.split(",")[0];
        channel = result.split(",")[1];
        versionName = result.split(",")[2];
        model = result.split(",")[3];
        serial = result.split(",")[4];
        carrier = result.split(",")[5];
        region = result.split(",")[6];
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSerial() {
        return serial;
    }

    public String getRegion() {
        return region;
    }

    public List<SkillItem> buildSkillList() {
        if (skills == null) {
            skills = new ArrayList<SkillItem>();
        }
        // Clearing the reused list also empties a list a caller kept from an earlier call.
        skills.clear();
        loadEquipSkills();
        // equipSkills must be non-null here. Entries equal to "0" are skipped: "12,0,7" yields
        // items for "12" and "7".
        String[] hasSkills = equipSkills.split(",");
        Logger.logInfo("hasSkills:" + hasSkills.length);
        for (int i = 0; i < hasSkills.length; i++) {
            if (!hasSkills[i].equals("0")) {
                skills.add(new SkillItem(hasSkills[i], 0));
            }
        }
        return skills;
    }

    public void clearSkills() {
        // Does nothing before the first buildSkillList.
        if (skills != null) {
            skills.clear();
        }
    }
}
