package com.melmerix.tank.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.data.GameData;
import com.melmerix.tank.data.GameResources;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game rules of the tanks, worked out from the tables in GameData and GameResources: the level a
 * tank score gives, the attributes a tank has with the equipment it owns, and the equipment
 * slots shown for each attribute.
 */
public class TankStats {

    /**
     * Base attack, defense, speed and fight power of tank types 1 to 6.
     */
    private static final int[][] BASE_STATS = {
            {220, 10, 650, 44150},
            {250, 0, 600, 42650},
            {200, 0, 700, 45150},
            {200, 50, 600, 42650},
            {220, 80, 660, 42650},
            {280, 30, 630, 42650}};

    /**
     * Each point of an equipment's value adds this much to its attribute.
     */
    private static final int VALUE_SCALE = 10;

    /**
     * Equipment bits hold one character per equipment id 1 to 9.
     */
    private static final int EQUIPMENT_COUNT = 9;

    /**
     * The 1-based level whose threshold in GameData.expTableJson the score has reached, so entry
     * level - 1 is the current threshold and entry level the next one. A score past the last
     * threshold gives the last level.
     */
    public static int getTankLevelByScore(String score) {
        int level = 1;
        try {
            int value = Integer.parseInt(score);
            JSONArray expTable = new JSONArray(GameData.expTableJson);
            for (int i = 1; i < expTable.length(); i++) {
                if (value < Integer.parseInt(expTable.getString(i))) {
                    break;
                }
                level = i + 1;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NumberFormatException e) {
            Logger.logInfo("score is not a number:" + score);
        }
        return level;
    }

    /**
     * Display form of an amount of gold, with grouped thousands ("12,500"). Text that is not a
     * whole number is shown as it is.
     */
    public static String formatGold(String gold) {
        try {
            return NumberFormat.getIntegerInstance(Locale.US).format(Long.parseLong(gold));
        } catch (NumberFormatException e) {
            Logger.logInfo("gold is not a number:" + gold);
        }
        return gold;
    }

    /**
     * The attributes of a tank type with the equipment it owns in the stored tank list:
     * "attack,attackMax,defense,defenseMax,speed,speedMax,fightPower". Each owned equipment adds
     * ten times its value to its attribute, and the maximum is reached when every equipment the
     * type can carry is owned.
     */
    public static String getTankStats(String tankType, Context context) {
        int type = Integer.parseInt(tankType);
        int[] base = BASE_STATS[type - 1];
        StringBuilder result = new StringBuilder();
        try {
            JSONArray equipConfig = new JSONArray(GameData.equipmentConfigJson);
            for (int attr = 0; attr < 3; attr++) {
                String mask = getEquipmentMask(attr, type);
                String bits = getEquipmentBits(attr, type);
                JSONArray items = equipConfig.getJSONArray(attr);
                int current = base[attr];
                int max = base[attr];
                for (int i = 0; i < items.length(); i++) {
                    if (mask.charAt(i) != '1') {
                        continue;
                    }
                    int value = Integer.parseInt(items.getJSONArray(i).getString(1)) * VALUE_SCALE;
                    max += value;
                    if (bits.charAt(i) == '1') {
                        current += value;
                    }
                }
                result.append(current).append(",").append(max).append(",");
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            result.setLength(0);
            for (int attr = 0; attr < 3; attr++) {
                result.append(base[attr]).append(",").append(base[attr]).append(",");
            }
        }
        result.append(base[3]);
        return result.toString();
    }

    /**
     * The slot bar of one attribute (0 attack, 1 defense, 2 speed) of a tank type, one slot per
     * column of the equipment tree that holds equipment the type can carry:
     * "filled,total,open". A slot is filled when all of its column's equipment is owned; open is
     * the number of filled columns from the left, which is the column whose free-standing
     * equipment can be bought next.
     */
    public static String getEquipmentSlots(int attr, String tankType) {
        int type = Integer.parseInt(tankType);
        int filled = 0;
        int total = 0;
        int open = 0;
        boolean leading = true;
        try {
            String mask = getEquipmentMask(attr, type);
            String bits = getEquipmentBits(attr, type);
            JSONArray columns = new JSONArray(GameData.mapTreeJson).getJSONArray(attr);
            for (int c = 0; c < columns.length(); c++) {
                JSONArray column = columns.getJSONArray(c);
                boolean hasEquipment = false;
                boolean complete = true;
                for (int r = 0; r < column.length(); r++) {
                    JSONObject cell = column.getJSONObject(r);
                    if (!cell.has("id")) {
                        continue;
                    }
                    int index = Integer.parseInt(cell.getString("id")) - 1;
                    if (mask.charAt(index) != '1') {
                        continue;
                    }
                    hasEquipment = true;
                    if (bits.charAt(index) != '1') {
                        complete = false;
                    }
                }
                if (!hasEquipment) {
                    continue;
                }
                total++;
                if (complete) {
                    filled++;
                } else {
                    leading = false;
                }
                if (complete && leading) {
                    open++;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return filled + "," + total + "," + open;
    }

    /**
     * Which equipment of one attribute the stored tank of this type owns: one character per
     * equipment id, '1' when owned, always nine long (missing trailing ids count as not owned).
     */
    public static String getEquipmentBits(int attr, int tankType) {
        String bits = "";
        try {
            JSONArray tanks = new JSONArray(AccountStore.getTankInfo());
            int index = indexOfTankType(String.valueOf(tankType));
            if (index >= 0) {
                String equipment = tanks.getJSONObject(index).getString("tank_equipment");
                bits = new JSONArray(equipment).getString(attr);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        StringBuilder padded = new StringBuilder(bits);
        while (padded.length() < EQUIPMENT_COUNT) {
            padded.append('0');
        }
        return padded.toString();
    }

    /**
     * Position of the tank of this type in the stored tank list, or -1 when it is not there.
     */
    public static int indexOfTankType(String tankType) {
        try {
            JSONArray tanks = new JSONArray(AccountStore.getTankInfo());
            for (int i = 0; i < tanks.length(); i++) {
                if (tanks.getJSONObject(i).getString("tank_type").equals(tankType)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Lays a tank list from the server over the default list of all six tank types, so the stored
     * list always holds every type, in type order; tanks the server does not send keep their
     * defaults (status "0", not owned). Tanks of a type not in the defaults are added at the end.
     */
    public static String mergeTankLists(String serverTanks) throws JSONException {
        JSONArray merged = new JSONArray(GameResources.defaultTankJson);
        JSONArray received = new JSONArray(serverTanks);
        for (int i = 0; i < received.length(); i++) {
            JSONObject tank = received.getJSONObject(i);
            String type = tank.getString("tank_type");
            boolean replaced = false;
            for (int j = 0; j < merged.length(); j++) {
                if (merged.getJSONObject(j).getString("tank_type").equals(type)) {
                    merged.put(j, tank);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                merged.put(tank);
            }
        }
        return merged.toString();
    }

    /**
     * The value a skill changes for one kind of change. A skill's "changeType" and "changeValue"
     * are parallel lists separated by ';' ("serverBlood;serverBloodAll" with "0.2;0.1" gives
     * "0.1" for serverBloodAll); a kind the skill does not change gives "0".
     */
    public static String getSkillChangeValue(JSONObject skillConfig, String changeType) {
        String[] types = skillConfig.optString("changeType").split(";");
        String[] values = skillConfig.optString("changeValue").split(";");
        for (int i = 0; i < types.length && i < values.length; i++) {
            if (types[i].equals(changeType)) {
                return values[i];
            }
        }
        return "0";
    }

    /**
     * Shows a number with the rank digit pictures, most significant digit in the first view. Views
     * after the last digit are hidden; a number with more digits than views shows its last ones.
     */
    public static void showScore(int score, List<ImageView> digitViews) {
        String digits = String.valueOf(Math.abs(score));
        if (digits.length() > digitViews.size()) {
            digits = digits.substring(digits.length() - digitViews.size());
        }
        for (int i = 0; i < digitViews.size(); i++) {
            ImageView view = digitViews.get(i);
            if (i < digits.length()) {
                view.setImageResource(GameResources.rankDigitIds[digits.charAt(i) - '0']);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Which equipment of one attribute a tank type can carry, from GameData.tileMaskJson.
     */
    private static String getEquipmentMask(int attr, int tankType) throws JSONException {
        return new JSONArray(GameData.tileMaskJson).getJSONArray(tankType - 1).getString(attr);
    }
}
