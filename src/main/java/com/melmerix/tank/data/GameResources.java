/*
 * Static lookup tables for the game's screens, mostly arrays of Android resource ids read by
 * position, plus default tank data in JSON and three helpers. parseBadgeList turns a JSON badge
 * record into nine counts; getLevelInfo maps an honour value onto a built-in 52-row level table;
 * applyUserHonourLevel reads the level string held on TankApplication and sets its scoreTarget
 * from it. The arrays are public and mutable, so a change made anywhere is seen by the whole
 * process.
 */
package com.melmerix.tank.data;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏资源
 */
public class GameResources {

    /**
     * 默认坦克数据
     */
    public static String defaultTankJson = "[{\"user_id\":\"\",\"tank_type\":\"1\",\"tank_name\":\"Leo\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"},"
            + "{\"user_id\":\"\",\"tank_type\":\"2\",\"tank_name\":\"Gondar\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"},"
            + "{\"user_id\":\"\",\"tank_type\":\"3\",\"tank_name\":\"Razor\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"},"
            + "{\"user_id\":\"\",\"tank_type\":\"4\",\"tank_name\":\"Puck\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"},"
            + "{\"user_id\":\"0\",\"tank_type\":\"5\",\"tank_name\":\"CHI\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"},"
            + "{\"user_id\":\"\",\"tank_type\":\"6\",\"tank_name\":\"LEE\",\"tank_equipment\":\"[\\\"00000000\\\",\\\"00000000\\\",\\\"00000000\\\"]\",\"tank_has_skill\":\"\",\"tank_equip_skill\":\"0,0,0,0,0,0\",\"tank_score\":\"0\",\"status\":\"0\"}]";
    /**
     * 图片(命名)
     */
    public static String picNames[] = {"mypic1", "mypic2", "mypic3", "mypic4"};
    /**
     * 图片(大)
     */
    public static int bigPicIds[] = {R.drawable.mypic_big1,
            R.drawable.mypic_big2, R.drawable.mypic_big3,
            R.drawable.mypic_big4};
    /**
     * 图片(小)
     */
    public static int smallPicIds[] = {R.drawable.mypic_small1,
            R.drawable.mypic_small2, R.drawable.mypic_small3,
            R.drawable.mypic_small4};
    /**
     * 图片(中)
     */
    public static int middlePicIds[] = {R.drawable.mypic_middle1,
            R.drawable.mypic_middle2, R.drawable.mypic_middle3,
            R.drawable.mypic_middle4};

    /**
     * 坦克(小)
     */
    public static int smallTankIcons[] = {R.drawable.small_red,
            R.drawable.small_blue, R.drawable.small_green,
            R.drawable.small_grey, R.drawable.small_chi, R.drawable.small_lee};

    /**
     * 坦克(中)
     */
    public static int middleTankIcons[] = {R.drawable.middle_red,
            R.drawable.middle_blue, R.drawable.middle_green,
            R.drawable.middle_grey, R.drawable.small_chi, R.drawable.small_lee};

    /**
     * 坦克（大）
     */
    public static int homeCarIcons[] = {R.drawable.home_car_red,
            R.drawable.home_car_blue, R.drawable.home_car_green
            , R.drawable.home_car_grey, R.drawable.chi_big, R.drawable.big_lee_1
            , R.drawable.home_car_black};
    /**
     * 坦克图标
     */
    public static int tankForIcons[] = {R.drawable.red_for,
            R.drawable.blue_for, R.drawable.green_for
            , R.drawable.grey_for, R.drawable.chi_for, R.drawable.lee_for};

    /**
     * Four numeric values kept as strings, so any caller must parse them before comparing.
     */
    public static String scoreThresholds[] = {"44000", "42500", "45000",
            "42500"};

    /**
     * 雷达图(的属性展示文字)
     */
    public static int propertyLabels[] = {R.string.PercentView_universal, R.string.PercentView_attacking,
    		R.string.PercentView_speedType, R.string.PercentView_defensive, R.string.PercentView_strategy, R.string.PercentView_power};

    /**
     * 新手指导内容
     */
    public static int guideStrings[] = {R.string.guide_addNew_introduce_1_4,
            R.string.guide_addNew_introduce_2_4, R.string.guide_addNew_introduce_3_4,
            R.string.guide_addNew_introduce_4_4, R.string.guide_addNew_introduce_4_4,
            R.string.guide_addNew_introduce_4_4
    };

    /**
     * 排名图片id值
     */
    public static int[] rankDigitIds = {R.drawable.rank_num0,
            R.drawable.rank_num1, R.drawable.rank_num2,
            R.drawable.rank_num3, R.drawable.rank_num4,
            R.drawable.rank_num5, R.drawable.rank_num6,
            R.drawable.rank_num7, R.drawable.rank_num8, R.drawable.rank_num9};

    /**
     * 攻击，防御，速度三个属性标签
     */
    public static int[] attributeLabels = {R.string.PercentView_attack,
            R.string.PercentView_defense, R.string.PercentView_speed};


    /**
     * Six ascending ints; after the first step of 3, each value rises by 5.
     */
    public static int[] stepValues = {2, 5, 10, 15, 20, 25};

    /**
     * 坦克属性(攻击，防御，速度)
     */
    public static int[] tankInfoPropertyIds = {R.id.include_tank_info_property_attack,
            R.id.include_tank_info_property_defence, R.id.include_tank_info_property_speed};

    /**
     * 点数
     */
    public static int dieIds[] = {R.drawable.play_die_one,
            R.drawable.play_die_two, R.drawable.play_die_three,
            R.drawable.play_die_four, R.drawable.play_die_five};

    /**
     * 技能(三个)
     */
    public static int skillIcons[] = {R.drawable.skill_attack,
            R.drawable.skill_defense, R.drawable.skill_speed};

    /**
     * 选择玩家(攻击，防御，速度)
     */
    public static Integer selectPlayIncludeIds[] = {R.id.select_play_include_attack,
            R.id.select_play_include_defense, R.id.select_play_include_speed};


    /**
     * 属性进度条
     */
    public static int propertyProgressIds[] = {R.id.property_progress1, R.id.property_progress2,
            R.id.property_progress3, R.id.property_progress4, R.id.property_progress5};

    /**
     * Seven layout ids, the same count as checkinDayStrings below.
     */
    public static int regardIncludeIds[] = {R.id.regard_include1, R.id.regard_include2, R.id.regard_include3, R.id.regard_include4,
            R.id.regard_include5, R.id.regard_include6, R.id.regard_include7};

    /**
     * 签到天数
     */
    public static int[] checkinDayStrings = {R.string.Checkin_theFirstDay, R.string.Checkin_theSecondDay,
            R.string.Checkin_onTheThirdDay, R.string.Checkin_theFourthDay, R.string.Checkin_theFifthDay,
            R.string.Checkin_onTheSixthDay, R.string.Checkin_onTheSeventhDay};

    /**
     * 绑定失败
     */
    public static int[] bindingFailedStrings = {R.string.WXBinding_Failed, R.string.QQBinding_Failed,
            R.string.FBBinding_Failed, R.string.TTBinding_Failed};

    /**
     * 已经绑定
     */
    public static int[] haveBindingStrings = {R.string.have_WX, R.string.have_QQ,
            R.string.have_FB, R.string.have_TT};

    /**
     * Five ascending coin amounts as plain ints.
     */
    public static int[] coinAmounts = {200, 500, 1000, 1500, 2000};

    /**
     * Six drawable ids, the same count as the tank icon arrays except homeCarIcons, which has
     * seven.
     */
    public static int[] playTopIcons = {R.drawable.play_top1, R.drawable.play_top2, R.drawable.play_top3
            , R.drawable.play_top4, R.drawable.play_top5, R.drawable.play_top6};

    /**
     * 排名图片id值
     */
    public static int rankDigitIdsAlt[] = {R.drawable.rank_num0,
            R.drawable.rank_num1, R.drawable.rank_num2,
            R.drawable.rank_num3, R.drawable.rank_num4,
            R.drawable.rank_num5, R.drawable.rank_num6,
            R.drawable.rank_num7, R.drawable.rank_num8, R.drawable.rank_num9};

    /**
     * 徽章
     */
    public static int[] badgeIcons = {
            R.drawable.badget_twokill, R.drawable.badget_threekill,
            R.drawable.badget_shadow, R.drawable.badget_iron,
            R.drawable.badget_copper, R.drawable.badget_silver,
            R.drawable.badget_gold, R.drawable.badget_perfectwin,
            R.drawable.badget_cruelkill};

    /**
     * 解析徽章数据
     *
     * @param honourList json
     * @return 徽章数据列表，参数为空时返回 null
     */
    public static List<Integer> parseBadgeList(String honourList) throws JSONException {
        // Null or empty input yields null rather than an empty list, so callers must check for
        // null before iterating.
        if (honourList == null || honourList.equals("")) {
            return null;
        }

        // Malformed JSON throws JSONException to the caller, as this method declares rather than
        // catches it.
        JSONObject json = new JSONObject(honourList);

        // Nine counts in a fixed order, the same length as badgeIcons, so position i lines up with
        // badgeIcons[i].
        List<Integer> list = new ArrayList<>();
        // getInt throws JSONException if a key is missing or its value cannot be read as an int,
        // so a record lacking any of the nine keys fails as a whole.
        list.add(json.getInt("badgeKill2"));
        list.add(json.getInt("badgeKill3"));
        list.add(json.getInt("badgeKillNoDie"));
        list.add(json.getInt("badgeTop0"));
        list.add(json.getInt("badgeTop1"));
        list.add(json.getInt("badgeTop2"));
        list.add(json.getInt("badgeTop3"));
        list.add(json.getInt("badgePerfect"));
        list.add(json.getInt("badgeLast"));

        return list;
    }

    /**
     * 获取荣誉值对应的等级数据
     *
     * @param honour 荣誉值
     * @return map
     */
    public static Map<String, Object> getLevelInfo(String honour) {
        // Returned even when parsing fails, so callers get an empty map rather than null and must
        // check for the keys.
        Map<String, Object> map = new HashMap<>();

        // Null or empty honour is treated as zero, which lands on level 1.
        if (TextUtils.isEmpty(honour)) {
            honour = "0";
        }
        // Each table row is [level number, config key, honour threshold for that level, picture
        // name, a fifth value this method never reads]; thresholds rise from 0 to 114040 over 52
        // rows.
        try {
            //用户当前荣誉值
            int userHonour = Integer.parseInt(honour);
            //本地等级配置表
            JSONArray userHonourList = new JSONArray(
                    "[[\"1\",\"LevelConfig_1\",\"0\",\"leval_1_1\",\"0\"],[\"2\",\"LevelConfig_2\",\"460\",\"leval_1_2\",\"0\"],[\"3\",\"LevelConfig_3\",\"1090\",\"leval_1_3\",\"0\"],[\"4\",\"LevelConfig_4\",\"1990\",\"leval_1_4\",\"0\"],[\"5\",\"LevelConfig_5\",\"3340\",\"leval_1_5\",\"0\"],[\"6\",\"LevelConfig_6\",\"4690\",\"leval_2_1\",\"0\"],[\"7\",\"LevelConfig_7\",\"5140\",\"leval_2_2\",\"0\"],[\"8\",\"LevelConfig_8\",\"5590\",\"leval_2_3\",\"0\"],[\"9\",\"LevelConfig_9\",\"6940\",\"leval_3_1\",\"0\"],[\"10\",\"LevelConfig_10\",\"7840\",\"leval_3_2\",\"0\"],[\"11\",\"LevelConfig_11\",\"8740\",\"leval_3_3\",\"0\"],"
                            + "[\"12\",\"LevelConfig_12\",\"10540\",\"leval_4_1\",\"0\"],[\"13\",\"LevelConfig_13\",\"11440\",\"leval_4_2\",\"0\"],[\"14\",\"LevelConfig_14\",\"12340\",\"leval_4_3\",\"0\"],[\"15\",\"LevelConfig_15\",\"14590\",\"leval_5_1\",\"0\"],[\"16\",\"LevelConfig_16\",\"15490\",\"leval_5_2\",\"0\"],[\"17\",\"LevelConfig_17\",\"16840\",\"leval_5_3\",\"0\"],[\"18\",\"LevelConfig_18\",\"18190\",\"leval_5_4\",\"0\"],[\"19\",\"LevelConfig_19\",\"20890\",\"leval_6_1\",\"0\"],[\"20\",\"LevelConfig_20\",\"21790\",\"leval_6_2\",\"0\"],[\"21\",\"LevelConfig_21\",\"23140\",\"leval_6_3\",\"0\"],[\"22\",\"LevelConfig_22\",\"24940\",\"leval_6_4\",\"0\"],[\"23\",\"LevelConfig_23\",\"28540\",\"leval_7_1\",\"0\"],[\"24\",\"LevelConfig_24\",\"29440\",\"leval_7_2\",\"0\"],"
                            + "[\"25\",\"LevelConfig_25\",\"30790\",\"leval_7_3\",\"0\"],[\"26\",\"LevelConfig_26\",\"32590\",\"leval_7_4\",\"0\"],[\"27\",\"LevelConfig_27\",\"37090\",\"leval_8_1\",\"0\"],[\"28\",\"LevelConfig_28\",\"37990\",\"leval_8_2\",\"0\"],[\"29\",\"LevelConfig_29\",\"39340\",\"leval_8_3\",\"0\"],[\"30\",\"LevelConfig_30\",\"41140\",\"leval_8_4\",\"0\"],[\"31\",\"LevelConfig_31\",\"42940\",\"leval_8_5\",\"0\"],[\"32\",\"LevelConfig_32\",\"47890\",\"leval_9_1\",\"0\"],"
                            + "[\"33\",\"LevelConfig_33\",\"48790\",\"leval_9_2\",\"0\"],[\"34\",\"LevelConfig_34\",\"50590\",\"leval_9_3\",\"0\"],[\"35\",\"LevelConfig_35\",\"52840\",\"leval_9_4\",\"0\"],[\"36\",\"LevelConfig_36\",\"55090\",\"leval_9_5\",\"0\"],[\"37\",\"LevelConfig_37\",\"60490\",\"leval_10_1\",\"0\"],[\"38\",\"LevelConfig_38\",\"61840\",\"leval_10_2\",\"0\"],[\"39\",\"LevelConfig_39\",\"64090\",\"leval_10_3\",\"0\"],[\"40\",\"LevelConfig_40\",\"66790\",\"leval_10_4\",\"0\"],[\"41\",\"LevelConfig_41\",\"69490\",\"leval_10_5\",\"0\"],[\"42\",\"LevelConfig_42\",\"75340\",\"leval_11_1\",\"0\"],"
                            + "[\"43\",\"LevelConfig_43\",\"77140\",\"leval_11_2\",\"0\"],[\"44\",\"LevelConfig_44\",\"79840\",\"leval_11_3\",\"0\"],[\"45\",\"LevelConfig_45\",\"83440\",\"leval_11_4\",\"0\"],[\"46\",\"LevelConfig_46\",\"87040\",\"leval_11_5\",\"0\"],[\"47\",\"LevelConfig_47\",\"92440\",\"leval_12_1\",\"0\"],[\"48\",\"LevelConfig_48\",\"94240\",\"leval_12_2\",\"0\"],[\"49\",\"LevelConfig_49\",\"96940\",\"leval_12_3\",\"0\"],[\"50\",\"LevelConfig_50\",\"100540\",\"leval_12_4\",\"0\"],[\"51\",\"LevelConfig_51\",\"105040\",\"leval_12_5\",\"0\"],"
                            + "[\"52\",\"LevelConfig_52\",\"114040\",\"leval_13_1\",\"0\"]]");
            // Scans rows in ascending threshold order until the first threshold above userHonour;
            // the row before it is the user's level and that threshold becomes level_honour, the
            // honour needed for the next level. Example: honour 500 passes row 0 (0) and row 1
            // (460) and stops at row 2 (1090), so the map gets level 2, LevelConfig_2, leval_1_2
            // and level_honour 1090.
            for (int i = 0; i < userHonourList.length(); i++) {
                JSONArray arr = userHonourList.getJSONArray(i);
                // Row 0's threshold is 0, so for any non-negative honour this test fails at i = 0
                // and i - 1 stays in range when it succeeds.
                if (userHonour < Integer.parseInt(arr.getString(2))) {
                    JSONArray preArr = userHonourList.getJSONArray(i - 1);
                    map.put("level_list", preArr.getString(0));
                    map.put("level_call", preArr.getString(1));
                    map.put("level_pic", preArr.getString(3));
                    map.put("level_honour", arr.getString(2));
                    break;
                } else {
                    // Index 51 is the last row; checking it on each pass lets honour at or above
                    // the top threshold exit on the first iteration.
                    JSONArray preArr = userHonourList.getJSONArray(51);
                    if (userHonour >= Integer.parseInt(preArr.getString(2))) {
                        map.put("level_list", preArr.getString(0));
                        map.put("level_call", preArr.getString(1));
                        map.put("level_pic", preArr.getString(3));
                        // There is no next threshold at the top level, so level_honour holds the
                        // user's own honour; e.g. 120000 gives level 52 with level_honour 120000.
                        map.put("level_honour", honour);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // The error is printed and the map is returned as it stands.
            ThrowableExtension.printStackTrace(e);
        } catch (NumberFormatException e){
            // Non-numeric or out-of-int-range honour fails in parseInt before any put, so only a
            // log line is written and an empty map is returned.
            Logger.logInfo("数据转换异常");
        }
        return map;
    }

    /**
     * 根据玩家荣誉等级设置 scoreTarget：低于3级为1，否则为3
     */
    public static void applyUserHonourLevel(){
        // An empty level string skips the parse and takes the else branch, giving scoreTarget 3.
        String userHonourLevel = TankApplication.getInstance().levelList;

        // The empty check runs first so parseInt never sees an empty string; a non-numeric level
        // still throws NumberFormatException, which is not caught here. Any level below 3, zero
        // included, gives scoreTarget 1: "2" gives 1, while "3" gives 3.
        if(!userHonourLevel.equals("") && Integer.parseInt(userHonourLevel) < 3){
        	Logger.logInfo("level is 1 or 2"); 
        	TankApplication.getInstance().scoreTarget = 1;
        	
        }else{
        	Logger.logInfo("level is large than 2::userHonourLevel::" + userHonourLevel); 
        	TankApplication.getInstance().scoreTarget = 3;
        }
    }
}
