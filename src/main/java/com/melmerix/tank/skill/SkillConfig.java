/*
 * Parses the skill table string once into a shared JSON object keyed by skill id and turns a
 * skill's effect lists into changes on a tank. useSkill and the two applyShoot methods all lead
 * into applyChanges, which picks the slice of the lists that applies and passes each name/value
 * pair to applyChange; that method sets multipliers on the service's CommandBuilder, starts or
 * ends per-address CountDownTimers, asks for a life change or calls back into the TankOperation
 * screen. Timers sit in effectTimers under the address plus the effect name, so one tank has at
 * most one forced move and one life flash on at a time, while two addresses run separately.
 */
package com.melmerix.tank.skill;

import android.os.CountDownTimer;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.control.CommandBuilder;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.pages.TankOperation;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.StringArrays;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The skill table, keyed by skill id, and the effects a skill has on a tank.
 *
 * changeType and changeValue are parallel lists, split by "," ("shootCommon" skills split by ";":
 * the first entry is for the caster, the others for the tank it hits). A multiplier value v is
 * applied as 1 + v, so 0.2 gives 1.2, -0.5 gives 0.5 and -2.0 gives -1, which turns the attribute
 * off; the end of the effect sets it back to 1.
 */
public class SkillConfig {

    /**
     * Shared by every instance and by static callers such as SkillShowActivity, which reads it
     * without building a SkillConfig. It is null only until the first getSkillTable call; after
     * that it holds the parsed table, or an empty object if parsing failed, and is never replaced,
     * so every lookup in the process sees the same JSONObject.
     */
    private static JSONObject skillTable;

    /**
     * Set only by the two-argument constructor. useSkill with any type but onlySelf on a
     * non-follower address, and a skillNum change on the caster's start, call methods on it, so
     * those paths need an instance built with the screen; the empty constructor leaves this null
     * and suits table lookups and effects that stay on the service.
     */
    private TankOperation operation;
    /**
     * Running effect timers, keyed by tank address followed by "tankMove" or "tankLifeFlash". An
     * entry exists from the timer's start until its onFinish, whether time runs out or finishTimer
     * ends it early, so a present key means the effect is still on. The map belongs to this
     * instance: timers started through another SkillConfig are not seen here and cannot be ended
     * from here. Example: the own tank and the follower each get their own move key, so both can
     * be forced to move at once.
     */
    private Map<String, CountDownTimer> effectTimers = new HashMap<>();

    /**
     * Leaves operation null and starts with no timers; enough for getSkillConfig and
     * getSkillTable, which use neither.
     */
    public SkillConfig() {
    }

    /**
     * The screen builds this before its service is bound, so every method works on the
     * TankService it is given, not on this one.
     */
    public SkillConfig(TankService tankService, TankOperation operation) {
        // operation is the only field kept from the arguments. effectTimers is created empty with
        // each instance, so an effect started through this object can be ended early only through
        // this same object.
        this.operation = operation;
    }

    /**
     * The skill with keys id, skillType, level, price, tank_level, aim_type, owner_tank,
     * max_limit, name, pic, shootSound, desc, use_desc, type, cdTime, changeTime, changeType and
     * changeValue, or null for an unknown id.
     */
    public JSONObject getSkillConfig(String id) {
        // getSkillTable parses the string on the first call, so this lookup may be the one that
        // pays for it. optJSONObject gives null when the id is not a key or its value is not an
        // object. The returned object is the table's own entry, shared with every other caller, so
        // writing to it changes what later lookups return.
        return getSkillTable().optJSONObject(id);
    }

    /**
     * Uses an own skill on the tank at address (the own tank or the AI follower). onlySelf and
     * shootCommon skills change this tank at once; every type but onlySelf reaches the others by a
     * shot that carries the skill id, which the screen fires once for both tanks.
     */
    public void useSkill(TankService tankService, String skillId, String address) {
        // The entry's type decides both steps below: whether the caster's effects start here, and
        // whether a shot carrying the id is fired. address picks which tank's setters, timers and
        // life are touched.
        JSONObject skill = getSkillConfig(skillId);
        Logger.logInfo("useSkill:" + skillId + " address:" + address);
        try {
            // type is read before anything changes, so an entry without it ends the call in the
            // catch with no effect and no shot.
            String type = skill.getString("type");
            // Only these two types change the caster here, always with self and start true.
            // Example: 1012 (onlySelf, speedPercent 0.5) sets 1.5 at once; 5013 (shootCommon
            // "shootRatio;speedPercent" with "0.05;-0.1") runs only its first part, so the caster
            // gets shootRatio 1.05 and -0.1 is left for the tank the shot hits. A plain shoot type
            // such as 1020 changes nothing on the caster.
            if (type.equals("onlySelf") || type.equals("shootCommon")) {
                applyChanges(tankService, skill, address, true, true);
            }
            // onlySelf never fires. Every other type fires a shot carrying the skill id, but only
            // for an address that is not the follower. Example: 1019 used on the own tank calls
            // operation.shoot("1019"); the same call with the follower's address returns without
            // applying anything or firing, since shoot types also skip the step above.
            if (!type.equals("onlySelf") && !isFollower(address)) {
                operation.shoot(skillId);
            }
        } catch (JSONException e) {
            // getString throws JSONException for a missing key; the trace is printed and the call
            // ends. Changes that applyChanges made for earlier pairs of the same skill are kept,
            // and nothing undoes them here.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Starts the effects of a skill: self is true for the caster's own part, false for the tank
     * that was hit.
     */
    public void applyShootStartEffects(TankService tankService, JSONObject skill, String address, boolean self) {
        try {
            // Multiplier changes started here last until applyShootEndEffects is called with the
            // same entry, address and self flag; this class schedules no end for them. Only
            // tankMove and tankLifeFlash stop on their own timers. Example: the hit side of 1020
            // sets speedPercent to -1 and stays there until the matching end call sets 1.0.
            applyChanges(tankService, skill, address, self, true);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Ends the effects that applyShootStartEffects or useSkill started, after changeTime seconds.
     */
    public void applyShootEndEffects(TankService tankService, JSONObject skill, String address, boolean self) {
        try {
            // With start false each multiplier goes back to 1.0 whatever the table value, a
            // running move or flash for the address ends at once through its onFinish, and
            // moveDelay, serverBlood and skillNum do nothing. Example: ending 2002 resets
            // speedPercent and allCdTime to 1.0; ending 1005 resets its two multipliers and cuts
            // the blink short, showing the life read when it began.
            applyChanges(tankService, skill, address, self, false);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * self must match the side the effect was started for: with shootCommon it selects which part
     * of the lists runs, so an end call with the other flag would reset the other part. For other
     * types self only matters to serverBlood and skillNum inside applyChange.
     */
    private void applyChanges(TankService tankService, JSONObject skill, String address, boolean self, boolean start) throws JSONException {
        String type = skill.getString("type");
        // shootCommon lists hold two parts, the caster's and the target's, so they split on ';';
        // every other type splits on ','. Both lists use the same separator. Example: 5034 gives
        // types ["serverBlood", "serverBloodAll"] and values ["0.2", "0.1"]; 1005 gives three of
        // each.
        String separator = type.equals("shootCommon") ? ";" : ",";
        String[] changeTypes = skill.getString("changeType").split(separator);
        String[] changeValues = skill.getString("changeValue").split(separator);
        // changeTime is whole seconds and only feeds the move and flash timers. parseInt throws
        // NumberFormatException for a value that is not an integer, and that is not a
        // JSONException. Entries with changeTime 0, such as 1001 or 4013, have no timed part.
        int changeTime = Integer.parseInt(skill.getString("changeTime"));
        int from = 0;
        int to = changeTypes.length;
        // Only shootCommon narrows the range. Example: 5013 with self true gives from 0 and to 1,
        // so only shootRatio 0.05 runs; with self false it gives from 1 and to 2, so only
        // speedPercent -0.1 runs. Other types run every pair on either side, so 1020 hit with self
        // false applies its whole list, speedPercent -2.0.
        if (type.equals("shootCommon")) {
            if (self) {
                to = 1;
            } else {
                from = 1;
            }
        }
        // changeValues is read at the same index as changeTypes, so the value list needs at least
        // as many entries as the type list. Pairs run in list order: for 1008 both speeds are set
        // to 1.0 before moveDelay ends a forced move, and for 5028 shootRatio is set before the
        // life request.
        for (int i = from; i < to; i++) {
            // The table has entries like "speedPercent, allCdTime".
            applyChange(tankService, skill, changeTypes[i].trim(), changeValues[i].trim(), address, changeTime, self, start);
        }
    }

    /**
     * Works on the given service's CommandBuilder and on this instance's timers. skill is used
     * only by skillNum, which hands the whole entry to the screen. Within a case, address chooses
     * the follower or own-tank branch and self limits the caster-only effects, while start chooses
     * between applying and undoing.
     */
    private void applyChange(TankService tankService, JSONObject skill, String changeType, String changeValue,
                             String address, int changeTime, boolean self, boolean start) {
        // One log line per pair, including names that fall through to default, so the log lists
        // every pair reached with its address and direction.
        Logger.logInfo("skill change:" + changeType + "=" + changeValue + " address:" + address + " start:" + start);
        // Each multiplier case below passes one float to a setter on this builder, and an end
        // always passes 1.0. The builder comes from the service passed in, so effects go to
        // whichever service the caller holds.
        CommandBuilder attributes = tankService.getCommandBuilder();
        // The position of a name in this array is its case label below, from 0 for speedPercent to
        // 9 for skillNum. A new name needs a case with the same index, and inserting one before
        // the end shifts every later label. Matching is exact and case-sensitive, which is why
        // applyChanges trims each name first.
        String[] types = new String[] { "speedPercent", "speedPercentLeft", "shootRatio", "beShootPercent", "allCdTime",
                "tankMove", "moveDelay", "tankLifeFlash", "serverBlood", "skillNum" };
        // Any index outside 0 to 9, which a name missing from the array produces, reaches default
        // and changes nothing.
        switch (StringArrays.indexOf(types, changeType)) {
            // speedPercent: the follower's goes to setLeftTrim, any other address to setScale, so
            // the two tanks use different setters. Example: 1012 starts with 0.5 and sets 1.5; the
            // hit side of 5013 with -0.1 sets 0.9; the hit side of 1020 with -2.0 sets -1; 1008
            // with 0 sets 1.0, the same value an end gives.
            case 0:
                if (isFollower(address)) {
                    attributes.setLeftTrim(ratio(changeValue, start));
                } else {
                    attributes.setScale(ratio(changeValue, start));
                }
                break;
            // speedPercentLeft: the follower's goes to setRightTrim, any other address to
            // setLeftScale. Example: the hit side of 1021 with -1.0 sets 0.0 and of 1022 with -0.5
            // sets 0.5; each stays until the matching end call sets 1.0. 1008 with 0 sets 1.0 on
            // start.
            case 1:
                if (isFollower(address)) {
                    attributes.setRightTrim(ratio(changeValue, start));
                } else {
                    attributes.setLeftScale(ratio(changeValue, start));
                }
                break;
            // shootRatio has no follower branch: every address uses setForwardScale. Example: 3004
            // with 1.0 sets 2.0; 5028 with 0.1 sets 1.1; 1005 with -2.0 sets -1.
            case 2:
                attributes.setForwardScale(ratio(changeValue, start));
                break;
            // beShootPercent has no follower branch either; it uses setRightScale. Example: 1014
            // with -2.0 sets -1, which by the rule below means no damage until the end call sets
            // 1.0.
            case 3:
                // damage taken; 0 or less means no damage
                attributes.setRightScale(ratio(changeValue, start));
                break;
            // allCdTime, again without a follower branch, uses setTurnScale. Example: 2002 with
            // -0.3 sets 0.7 and 4049 with -0.5 sets 0.5 on the caster; the hit side of 2004 with
            // 1.0 sets 2.0.
            case 4:
                // cooldown times
                attributes.setTurnScale(ratio(changeValue, start));
                break;
            // tankMove: changeValue names the move and changeTime its length in seconds. Start
            // replaces any move already on for this address; end stops it at once through
            // finishTimer, whose onFinish sends the reset. Example: the hit side of 1019 turns for
            // 3 s and of 4024 for 13 s; the hit side of 1023 drives forward and back for 3 s.
            case 5:
                if (start) {
                    startMove(tankService, address, changeValue, changeTime);
                } else {
                    finishTimer(address + "tankMove");
                }
                break;
            // moveDelay: only the start acts, and its value is not read. Example: 1008 lists
            // speedPercent, speedPercentLeft and moveDelay with 0, so using it sets both speeds to
            // 1.0 and then ends a forced move that was on, all in one use with changeTime 0.
            case 6:
                // ends a forced move at once
                if (start) {
                    finishTimer(address + "tankMove");
                }
                break;
            // tankLifeFlash: changeValue is not read; changeTime alone sets the blink length.
            // Example: 1014 blinks for 5 s and 1018 for 20 s. An end call stops the blink early
            // and shows the life read when it began.
            case 7:
                if (start) {
                    startLifeFlash(tankService, address, changeTime);
                } else {
                    finishTimer(address + "tankLifeFlash");
                }
                break;
            case 8:
                // on the hit tank the server works out the life itself
                if (self && start) {
                    // Only the caster's start asks for a life change, passing the table's
                    // fraction. Example: 1001 asks for "0.2" and 5005 for "-0.5"; 5028 lists
                    // shootRatio before serverBlood, so its multiplier is set first and then
                    // "0.05" is asked for. On the hit side of 5023 neither serverBlood nor
                    // nextLifeBlood does anything here.
                    requestBlood(tankService, changeValue, address);
                }
                break;
            case 9:
                // skillNum: the whole entry goes to the screen once, on the caster's start only.
                // 5012 is the table's skillNum entry; its value "1" is not read here.
                if (self && start) {
                    operation.applyThunderSkill(skill);
                }
                break;
            // Table names that end here: serverBloodAll, serverBloodRand, serverSound, serverPic,
            // serverShake, nextLifeBlood, skillUse and bloodReflect. Example: the hit side of 5034
            // reaches serverBloodAll and changes nothing on this phone.
            default:
                // server* and nextLifeBlood effects are shown and applied by the screen and the server
                break;
        }
    }

    /**
     * Start adds 1 to the value; end ignores the value and gives 1.0, so an end call never depends
     * on the value that started the effect. Example: "0.05" gives 1.05, "-1.0" gives 0.0 and "0"
     * gives 1.0. A value that is not a number throws NumberFormatException.
     */
    private float ratio(String changeValue, boolean start) {
        return start ? 1.0f + Float.parseFloat(changeValue) : 1.0f;
    }

    /**
     * address must not be null, since equals is called on it. The follower field is read on each
     * call, so a follower chosen or dropped after this instance was built is seen at once;
     * SelectPlayActivity resets it to "" when it leaves AI mode, so outside AI mode no real
     * address matches.
     */
    private boolean isFollower(String address) {
        return address.equals(TankApplication.getInstance().aiTankAddress);
    }

    /**
     * Asks the server phone for a life change of changeValue times the full life; it answers
     * with "selfBlood". Practice with the AI follower has no server phone, and the server phone
     * asks no one (as TankService.reportBlood), so there the life is changed here and told to the
     * screen the same way.
     */
    private void requestBlood(TankService tankService, String changeValue, String address) {
        TankApplication app = TankApplication.getInstance();
        // Example: a client in a room using 1001 sends "0.2" as a serverBlood message and returns
        // without changing any life. Both flags are read on each call, so a change of role or mode
        // applies from the next skill on.
        if (!app.isTankAiMode && !tankService.isServerRole()) {
            tankService.routeMessage(changeValue, "serverBlood");
            return;
        }
        // change is the fraction of full life, cut toward zero by the int cast. Example:
        // valueBlood 100 with "0.2" gives 20 and with "-0.5" gives -50; valueBlood 150 with "0.05"
        // gives 7, since 7.5 is cut.
        Player player = app.getPlayer();
        int change = (int) (Float.parseFloat(changeValue) * player.valueBlood);
        // target stays "" for the own tank and becomes the follower's address for the follower; it
        // is passed to onPeerMessage with the message.
        String target = "";
        int life;
        // The follower's life is kept on the service and the own life on the Player; Math.min caps
        // both at valueBlood, from above only. Example: valueBlood 100, follower at 90 with +20
        // gives 100 and is stored with setAiTankLife; own life 70 with +20 gives 90 and is stored
        // in myBlood.
        if (isFollower(address)) {
            target = address;
            life = Math.min(player.valueBlood, tankService.getAiTankLife() + change);
            tankService.setAiTankLife(life);
        } else {
            life = Math.min(player.valueBlood, player.myBlood + change);
            player.myBlood = life;
        }
        // The message carries the new life, not the change, as data, with type selfBlood, the same
        // type the server's answer uses. Example: own life 90 goes out with data "90".
        String msg = JsonArrayUtil.toJsonObject(new String[]{"data", String.valueOf(life), "type", "selfBlood"});
        // The service's callback is called directly from here, without going through a handler.
        tankService.getCallback().onPeerMessage(target, msg);
    }

    /**
     * moveCircle turns the tank on the spot, moveForbehind drives it forward and back, for
     * changeTime seconds; then it stops.
     */
    private void startMove(final TankService tankService, final String address, final String move, int changeTime) {
        // An earlier move on the same address is ended first, which cancels it and runs its
        // onFinish, sending a reset before the new one starts. Two moves therefore never drive one
        // tank at once, while the own tank and the follower can each have one.
        finishTimer(address + "tankMove");
        final String key = address + "tankMove";
        // Length is changeTime seconds widened to long, with a tick every 500 ms. Example:
        // changeTime 3 gives 3000 ms and about six ticks, 13 gives 13000 ms and about 26. A length
        // of 0 goes straight to onFinish with no tick.
        CountDownTimer timer = new CountDownTimer(changeTime * 1000L, 500L) {
            // Counted per timer object from 0, so each move begins with tick 1.
            int tickCount = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                // moveCircle sends 100, -100 on every tick. Any other value alternates by tick
                // parity: odd ticks send 100, 100 and even ticks -100, -100. Example for 1023 over
                // 3 s: ticks 1 to 6 send the two pairs in turn, three times each.
                if (move.equals("moveCircle")) {
                    tankService.sendPosition(address, 100, -100);
                } else if (tickCount % 2 == 1) {
                    tankService.sendPosition(address, 100, 100);
                } else {
                    tankService.sendPosition(address, -100, -100);
                }
            }

            // Runs when time is up and, through finishTimer, when the move ends early. The entry
            // is removed first; on the early path finishTimer has already removed it, so this
            // remove finds nothing. sendReset follows in both cases.
            @Override
            public void onFinish() {
                effectTimers.remove(key);
                tankService.sendReset(address);
            }
        };
        // Stored before start so a finishTimer with the same key, from an end call or a new move
        // right after, finds and ends it.
        effectTimers.put(key, timer);
        timer.start();
    }

    /**
     * Blinks the tank's life lights for changeTime seconds, then shows the life again.
     */
    private void startLifeFlash(final TankService tankService, final String address, int changeTime) {
        // Same replace-first rule as moves: a flash already on for this address is ended, showing
        // its life again, before the new one starts.
        finishTimer(address + "tankLifeFlash");
        final String key = address + "tankLifeFlash";
        // The life to show is read once: the follower's from getAiTankLife, the own tank's from
        // getLife. Ticks and the end use this value, so the life shown is the one from when the
        // flash began.
        final int life = isFollower(address) ? tankService.getAiTankLife() : tankService.getLife();
        // A tick every 300 ms for changeTime seconds. Example: 1014 with 5 s gives 5000 ms and
        // about 16 ticks; 1018 with 20 s about 66.
        CountDownTimer timer = new CountDownTimer(changeTime * 1000L, 300L) {
            boolean lit = true;

            @Override
            public void onTick(long millisUntilFinished) {
                // lit starts true and flips before each update, so the first tick shows 0, the
                // second the life, and so on.
                lit = !lit;
                tankService.updateLife(address, lit ? life : 0);
            }

            @Override
            public void onFinish() {
                // Removed first for the same reason as in startMove. The final update shows the
                // life read at the start, so a flash that stops on a dark tick still ends lit.
                effectTimers.remove(key);
                tankService.updateLife(address, life);
            }
        };
        // Stored before start so finishTimer can find and end it.
        effectTimers.put(key, timer);
        timer.start();
    }

    /**
     * Stops a running effect timer early and runs its end.
     */
    private void finishTimer(String key) {
        // remove gives null for a key with no running timer, so ending an effect that is not on,
        // or ending one twice, does nothing.
        CountDownTimer timer = effectTimers.remove(key);
        if (timer != null) {
            // cancel only stops further ticks; a cancelled CountDownTimer does not call onFinish
            // by itself, so it is called here to send the move reset or show the life again. That
            // onFinish removes the key again, which now finds nothing.
            timer.cancel();
            timer.onFinish();
        }
    }

    /**
     * synchronized on the class, so two threads asking at once still parse once; later calls
     * return the same object. Instance methods reach the table only through here.
     */
    public static synchronized JSONObject getSkillTable() {
        // null only before the first call; both branches below set it.
        if (skillTable == null) {
            try {
                skillTable = new JSONObject(SKILL_TABLE);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                // An empty object rather than null: later calls skip the parse, every
                // getSkillConfig returns null, and SkillShowActivity builds no skill lines.
                skillTable = new JSONObject();
            }
        }
        return skillTable;
    }

    // The skill table; MyTeamActivity builds its skill slots from it too.
    public static final String SKILL_TABLE = "{\"1001\":{\"id\":\"1001\",\"skillType\":\"001\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1001Name\","
            + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1001Desc\","
            + "\"use_desc\":\"SkillConfig_1001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"0.2\"},"
            + "\"1002\":{\"id\":\"1002\",\"skillType\":\"001\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1002Name\","
            + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1002Desc\","
            + "\"use_desc\":\"SkillConfig_1002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"0.3\"},"
            + "\"1003\":{\"id\":\"1003\",\"skillType\":\"001\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1003Name\","
            + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1003Desc\","
            + "\"use_desc\":\"SkillConfig_1003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"0.4\"},"
            + "\"4001\":{\"id\":\"4001\",\"skillType\":\"001\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4001Name\","
            + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_4001Desc\","
            + "\"use_desc\":\"SkillConfig_4001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"0.6\"},"
            + "\"1004\":{\"id\":\"1004\",\"skillType\":\"001\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"1\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1004Name\","
            + "\"pic\":\"skill_1004\",\"shootSound\":\"skill_1004.mp3\",\"desc\":\"SkillConfig_1004Desc\","
            + "\"use_desc\":\"SkillConfig_1004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"1.0\"},"
            + "\"1005\":{\"id\":\"1005\",\"skillType\":\"002\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1005Name\","
            + "\"pic\":\"skill_1005\",\"shootSound\":\"skill_1005.mp3\",\"desc\":\"SkillConfig_1005Desc\","
            + "\"use_desc\":\"SkillConfig_1005UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"6\",\"changeTime\":\"5\",\"changeType\":\"beShootPercent,shootRatio,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,-2.0,1.0\"},"
            + "\"1008\":{\"id\":\"1008\",\"skillType\":\"003\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"10\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1008Name\","
            + "\"pic\":\"skill_1009\",\"shootSound\":\"skill_1009.mp3\",\"desc\":\"SkillConfig_1008Desc\","
            + "\"use_desc\":\"SkillConfig_1008UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"speedPercent,speedPercentLeft,moveDelay\","
            + "\"changeValue\":\"0,0,0\"},"
            + "\"1012\":{\"id\":\"1012\",\"skillType\":\"004\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"2\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1012Name\","
            + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_1012Desc\","
            + "\"use_desc\":\"SkillConfig_1012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"7\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"0.5\"},"
            + "\"4009\":{\"id\":\"4009\",\"skillType\":\"004\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4009Name\","
            + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4009Desc\","
            + "\"use_desc\":\"SkillConfig_4009UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"6\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"0.5\"},"
            + "\"4010\":{\"id\":\"4010\",\"skillType\":\"004\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4010Name\","
            + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4010Desc\","
            + "\"use_desc\":\"SkillConfig_4010UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"10\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"0.5\"},"
            + "\"4011\":{\"id\":\"4011\",\"skillType\":\"004\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4011Name\","
            + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4011Desc\","
            + "\"use_desc\":\"SkillConfig_4011UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"4\",\"changeTime\":\"15\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"0.5\"},"
            + "\"4012\":{\"id\":\"4012\",\"skillType\":\"004\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4012Name\","
            + "\"pic\":\"skill_1012\",\"shootSound\":\"skill_1012.mp3\",\"desc\":\"SkillConfig_4012Desc\","
            + "\"use_desc\":\"SkillConfig_4012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"3\",\"changeTime\":\"25\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"0.5\"},"
            + "\"1014\":{\"id\":\"1014\",\"skillType\":\"005\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1014Name\","
            + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1014Desc\","
            + "\"use_desc\":\"SkillConfig_1014UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"1015\":{\"id\":\"1015\",\"skillType\":\"005\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1015Name\","
            + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1015Desc\","
            + "\"use_desc\":\"SkillConfig_1015UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"7\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"1016\":{\"id\":\"1016\",\"skillType\":\"005\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1016Name\","
            + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1016Desc\","
            + "\"use_desc\":\"SkillConfig_1016UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"10\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"1017\":{\"id\":\"1017\",\"skillType\":\"005\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1017Name\","
            + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1017Desc\","
            + "\"use_desc\":\"SkillConfig_1017UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"14\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"1018\":{\"id\":\"1018\",\"skillType\":\"005\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"4\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1018Name\","
            + "\"pic\":\"skill_1014\",\"shootSound\":\"skill_1014.mp3\",\"desc\":\"SkillConfig_1018Desc\","
            + "\"use_desc\":\"SkillConfig_1018UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"20\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"4013\":{\"id\":\"4013\",\"skillType\":\"006\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4013Name\","
            + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4013Desc\","
            + "\"use_desc\":\"SkillConfig_4013UseDesc\",\"type\":\"shoot\",\"cdTime\":\"20\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-0.4\"},"
            + "\"4014\":{\"id\":\"4014\",\"skillType\":\"006\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4014Name\","
            + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4014Desc\","
            + "\"use_desc\":\"SkillConfig_4014UseDesc\",\"type\":\"shoot\",\"cdTime\":\"19\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4015\":{\"id\":\"4015\",\"skillType\":\"006\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4015Name\","
            + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4015Desc\","
            + "\"use_desc\":\"SkillConfig_4015UseDesc\",\"type\":\"shoot\",\"cdTime\":\"18\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-0.6\"},"
            + "\"4016\":{\"id\":\"4016\",\"skillType\":\"006\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4016Name\","
            + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_4016Desc\","
            + "\"use_desc\":\"SkillConfig_4016UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-0.7\"},"
            + "\"1031\":{\"id\":\"1031\",\"skillType\":\"006\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2\",\"max_limit\":\"3\",\"name\":\"SkillConfig_1031Name\","
            + "\"pic\":\"skill_1031\",\"shootSound\":\"skill_1031.mp3\",\"desc\":\"SkillConfig_1031Desc\","
            + "\"use_desc\":\"SkillConfig_1031UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"1019\":{\"id\":\"1019\",\"skillType\":\"008\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"7\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_1019Name\","
            + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_1019Desc\","
            + "\"use_desc\":\"SkillConfig_1019UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveCircle\"},"
            + "\"4021\":{\"id\":\"4021\",\"skillType\":\"008\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4021Name\","
            + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4021Desc\","
            + "\"use_desc\":\"SkillConfig_4021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveCircle\"},"
            + "\"4022\":{\"id\":\"4022\",\"skillType\":\"008\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4022Name\","
            + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4022Desc\","
            + "\"use_desc\":\"SkillConfig_4022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveCircle\"},"
            + "\"4023\":{\"id\":\"4023\",\"skillType\":\"008\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4023Name\","
            + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4023Desc\","
            + "\"use_desc\":\"SkillConfig_4023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveCircle\"},"
            + "\"4024\":{\"id\":\"4024\",\"skillType\":\"008\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4024Name\","
            + "\"pic\":\"skill_1019\",\"shootSound\":\"skill_1019.mp3\",\"desc\":\"SkillConfig_4024Desc\","
            + "\"use_desc\":\"SkillConfig_4024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveCircle\"},"
            + "\"1020\":{\"id\":\"1020\",\"skillType\":\"009\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1020Name\","
            + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_1020Desc\","
            + "\"use_desc\":\"SkillConfig_1020UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-2.0\"},"
            + "\"4025\":{\"id\":\"4025\",\"skillType\":\"009\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4025Name\","
            + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4025Desc\","
            + "\"use_desc\":\"SkillConfig_4025UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-2.0\"},"
            + "\"4026\":{\"id\":\"4026\",\"skillType\":\"009\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4026Name\","
            + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4026Desc\","
            + "\"use_desc\":\"SkillConfig_4026UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-2.0\"},"
            + "\"4027\":{\"id\":\"4027\",\"skillType\":\"009\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4027Name\","
            + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4027Desc\","
            + "\"use_desc\":\"SkillConfig_4027UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-2.0\"},"
            + "\"4028\":{\"id\":\"4028\",\"skillType\":\"009\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4028Name\","
            + "\"pic\":\"skill_1020\",\"shootSound\":\"skill_1020.mp3\",\"desc\":\"SkillConfig_4028Desc\","
            + "\"use_desc\":\"SkillConfig_4028UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-2.0\"},"
            + "\"1021\":{\"id\":\"1021\",\"skillType\":\"010\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"9\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1021Name\","
            + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_1021Desc\","
            + "\"use_desc\":\"SkillConfig_1021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"4029\":{\"id\":\"4029\",\"skillType\":\"010\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4029Name\","
            + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4029Desc\","
            + "\"use_desc\":\"SkillConfig_4029UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"4030\":{\"id\":\"4030\",\"skillType\":\"010\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4030Name\","
            + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4030Desc\","
            + "\"use_desc\":\"SkillConfig_4030UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"4031\":{\"id\":\"4031\",\"skillType\":\"010\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4031Name\","
            + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4031Desc\","
            + "\"use_desc\":\"SkillConfig_4031UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"4032\":{\"id\":\"4032\",\"skillType\":\"010\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4032Name\","
            + "\"pic\":\"skill_1021\",\"shootSound\":\"skill_1021.mp3\",\"desc\":\"SkillConfig_4032Desc\","
            + "\"use_desc\":\"SkillConfig_4032UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-1.0\"},"
            + "\"1022\":{\"id\":\"1022\",\"skillType\":\"011\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"9\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1022Name\","
            + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_1022Desc\","
            + "\"use_desc\":\"SkillConfig_1022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4033\":{\"id\":\"4033\",\"skillType\":\"011\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4033Name\","
            + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4033Desc\","
            + "\"use_desc\":\"SkillConfig_4033UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4034\":{\"id\":\"4034\",\"skillType\":\"011\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4034Name\","
            + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4034Desc\","
            + "\"use_desc\":\"SkillConfig_4034UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4035\":{\"id\":\"4035\",\"skillType\":\"011\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4035Name\","
            + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4035Desc\","
            + "\"use_desc\":\"SkillConfig_4035UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4036\":{\"id\":\"4036\",\"skillType\":\"011\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4036Name\","
            + "\"pic\":\"skill_1022\",\"shootSound\":\"skill_1022.mp3\",\"desc\":\"SkillConfig_4036Desc\","
            + "\"use_desc\":\"SkillConfig_4036UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercentLeft\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"1023\":{\"id\":\"1023\",\"skillType\":\"012\",\"level\":\"1\",\"price\":\"2000\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_1023Name\","
            + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_1023Desc\","
            + "\"use_desc\":\"SkillConfig_1023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveForbehind\"},"
            + "\"4037\":{\"id\":\"4037\",\"skillType\":\"012\",\"level\":\"2\",\"price\":\"5000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4037Name\","
            + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4037Desc\","
            + "\"use_desc\":\"SkillConfig_4037UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveForbehind\"},"
            + "\"4038\":{\"id\":\"4038\",\"skillType\":\"012\",\"level\":\"3\",\"price\":\"9000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4038Name\","
            + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4038Desc\","
            + "\"use_desc\":\"SkillConfig_4038UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveForbehind\"},"
            + "\"4039\":{\"id\":\"4039\",\"skillType\":\"012\",\"level\":\"4\",\"price\":\"15000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4039Name\","
            + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4039Desc\","
            + "\"use_desc\":\"SkillConfig_4039UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveForbehind\"},"
            + "\"4040\":{\"id\":\"4040\",\"skillType\":\"012\",\"level\":\"5\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"1;3\",\"max_limit\":\"6\",\"name\":\"SkillConfig_4040Name\","
            + "\"pic\":\"skill_1023\",\"shootSound\":\"skill_1023.mp3\",\"desc\":\"SkillConfig_4040Desc\","
            + "\"use_desc\":\"SkillConfig_4040UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"tankMove\","
            + "\"changeValue\":\"moveForbehind\"},"
            + "\"1024\":{\"id\":\"1024\",\"skillType\":\"013\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"5\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1024Name\","
            + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_1024Desc\","
            + "\"use_desc\":\"SkillConfig_1024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"3\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4041\":{\"id\":\"4041\",\"skillType\":\"013\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4041Name\","
            + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4041Desc\","
            + "\"use_desc\":\"SkillConfig_4041UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"5\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4042\":{\"id\":\"4042\",\"skillType\":\"013\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4042Name\","
            + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4042Desc\","
            + "\"use_desc\":\"SkillConfig_4042UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"7\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4043\":{\"id\":\"4043\",\"skillType\":\"013\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4043Name\","
            + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4043Desc\","
            + "\"use_desc\":\"SkillConfig_4043UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"9\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"4044\":{\"id\":\"4044\",\"skillType\":\"013\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4044Name\","
            + "\"pic\":\"skill_1024\",\"shootSound\":\"skill_1024.mp3\",\"desc\":\"SkillConfig_4044Desc\","
            + "\"use_desc\":\"SkillConfig_4044UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"13\",\"changeType\":\"speedPercent\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"1028\":{\"id\":\"1028\",\"skillType\":\"014\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"13\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1028Name\","
            + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_1028Desc\","
            + "\"use_desc\":\"SkillConfig_1028UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
            + "\"changeValue\":\"-0.2,skill_1028_server.mp3\"},"
            + "\"4045\":{\"id\":\"4045\",\"skillType\":\"014\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4045Name\","
            + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4045Desc\","
            + "\"use_desc\":\"SkillConfig_4045UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
            + "\"changeValue\":\"-0.4,skill_1028_server.mp3\"},"
            + "\"4046\":{\"id\":\"4046\",\"skillType\":\"014\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4046Name\","
            + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4046Desc\","
            + "\"use_desc\":\"SkillConfig_4046UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
            + "\"changeValue\":\"-0.6,skill_1028_server.mp3\"},"
            + "\"4047\":{\"id\":\"4047\",\"skillType\":\"014\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"2\",\"name\":\"SkillConfig_4047Name\","
            + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4047Desc\","
            + "\"use_desc\":\"SkillConfig_4047UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
            + "\"changeValue\":\"-0.8,skill_1028_server.mp3\"},"
            + "\"4048\":{\"id\":\"4048\",\"skillType\":\"014\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"0\",\"max_limit\":\"2\",\"name\":\"SkillConfig_4048Name\","
            + "\"pic\":\"skill_1028\",\"shootSound\":\"skill_1028.mp3\",\"desc\":\"SkillConfig_4048Desc\","
            + "\"use_desc\":\"SkillConfig_4048UseDesc\",\"type\":\"shootServerAll\",\"cdTime\":\"1\",\"changeTime\":\"0\",\"changeType\":\"serverBloodRand,serverSound\","
            + "\"changeValue\":\"-1.0,skill_1028_server.mp3\"},"
            + "\"2001\":{\"id\":\"2001\",\"skillType\":\"015\",\"level\":\"1\",\"price\":\"4000\",\"tank_level\":\"3\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2001Name\","
            + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2001Desc\","
            + "\"use_desc\":\"SkillConfig_2001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"10\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.1,-0.1\"},"
            + "\"2002\":{\"id\":\"2002\",\"skillType\":\"015\",\"level\":\"2\",\"price\":\"9500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2002Name\","
            + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2002Desc\","
            + "\"use_desc\":\"SkillConfig_2002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"12\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.2,-0.3\"},"
            + "\"2003\":{\"id\":\"2003\",\"skillType\":\"015\",\"level\":\"3\",\"price\":\"18000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_2003Name\","
            + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_2003Desc\","
            + "\"use_desc\":\"SkillConfig_2003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"15\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.2,-0.5\"},"
            + "\"4049\":{\"id\":\"4049\",\"skillType\":\"015\",\"level\":\"4\",\"price\":\"31500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4049Name\","
            + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_4049Desc\","
            + "\"use_desc\":\"SkillConfig_4049UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"20\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.2,-0.5\"},"
            + "\"4050\":{\"id\":\"4050\",\"skillType\":\"015\",\"level\":\"5\",\"price\":\"51000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"3\",\"max_limit\":\"3\",\"name\":\"SkillConfig_4050Name\","
            + "\"pic\":\"skill_2003\",\"shootSound\":\"skill_2003.mp3\",\"desc\":\"SkillConfig_4050Desc\","
            + "\"use_desc\":\"SkillConfig_4050UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"5\",\"changeTime\":\"30\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.2,-0.5\"},"
            + "\"2004\":{\"id\":\"2004\",\"skillType\":\"016\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"14\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_2004Name\","
            + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_2004Desc\","
            + "\"use_desc\":\"SkillConfig_2004UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"9\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"-0.1,1.0\"},"
            + "\"4051\":{\"id\":\"4051\",\"skillType\":\"016\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4051Name\","
            + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4051Desc\","
            + "\"use_desc\":\"SkillConfig_4051UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"11\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"-0.1,1.0\"},"
            + "\"4052\":{\"id\":\"4052\",\"skillType\":\"016\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4052Name\","
            + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4052Desc\","
            + "\"use_desc\":\"SkillConfig_4052UseDesc\",\"type\":\"shoot\",\"cdTime\":\"17\",\"changeTime\":\"14\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"-0.2,1.0\"},"
            + "\"4053\":{\"id\":\"4053\",\"skillType\":\"016\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4053Name\","
            + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4053Desc\","
            + "\"use_desc\":\"SkillConfig_4053UseDesc\",\"type\":\"shoot\",\"cdTime\":\"16\",\"changeTime\":\"18\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"-0.2,1.0\"},"
            + "\"4054\":{\"id\":\"4054\",\"skillType\":\"016\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4054Name\","
            + "\"pic\":\"skill_2004\",\"shootSound\":\"skill_2004.mp3\",\"desc\":\"SkillConfig_4054Desc\","
            + "\"use_desc\":\"SkillConfig_4054UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"25\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"-0.2,1.0\"},"
            + "\"3004\":{\"id\":\"3004\",\"skillType\":\"017\",\"level\":\"1\",\"price\":\"3000\",\"tank_level\":\"50\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_3004Name\","
            + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_3004Desc\","
            + "\"use_desc\":\"SkillConfig_3004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"7\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"4055\":{\"id\":\"4055\",\"skillType\":\"017\",\"level\":\"2\",\"price\":\"7500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4055Name\","
            + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4055Desc\","
            + "\"use_desc\":\"SkillConfig_4055UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"14\",\"changeTime\":\"9\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"4056\":{\"id\":\"4056\",\"skillType\":\"017\",\"level\":\"3\",\"price\":\"14000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4056Name\","
            + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4056Desc\","
            + "\"use_desc\":\"SkillConfig_4056UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"13\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"4057\":{\"id\":\"4057\",\"skillType\":\"017\",\"level\":\"4\",\"price\":\"24500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4057Name\","
            + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4057Desc\","
            + "\"use_desc\":\"SkillConfig_4057UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"12\",\"changeTime\":\"18\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"4058\":{\"id\":\"4058\",\"skillType\":\"017\",\"level\":\"5\",\"price\":\"40000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"0\",\"max_limit\":\"4\",\"name\":\"SkillConfig_4058Name\","
            + "\"pic\":\"skill_3004\",\"shootSound\":\"skill_3004.mp3\",\"desc\":\"SkillConfig_4058Desc\","
            + "\"use_desc\":\"SkillConfig_4058UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"10\",\"changeTime\":\"25\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"1101\":{\"id\":\"1101\",\"skillType\":\"018\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1101Name\","
            + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_1101Desc\","
            + "\"use_desc\":\"SkillConfig_1101UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1101_server\"},"
            + "\"4059\":{\"id\":\"4059\",\"skillType\":\"018\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4059Name\","
            + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4059Desc\","
            + "\"use_desc\":\"SkillConfig_4059UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1101_server\"},"
            + "\"4060\":{\"id\":\"4060\",\"skillType\":\"018\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4060Name\","
            + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4060Desc\","
            + "\"use_desc\":\"SkillConfig_4060UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1101_server\"},"
            + "\"4061\":{\"id\":\"4061\",\"skillType\":\"018\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4061Name\","
            + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4061Desc\","
            + "\"use_desc\":\"SkillConfig_4061UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1101_server\"},"
            + "\"4062\":{\"id\":\"4062\",\"skillType\":\"018\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4062Name\","
            + "\"pic\":\"skill_1101\",\"shootSound\":\"skill_1101.mp3\",\"desc\":\"SkillConfig_4062Desc\","
            + "\"use_desc\":\"SkillConfig_4062UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1101_server\"},"
            + "\"1102\":{\"id\":\"1102\",\"skillType\":\"019\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1102Name\","
            + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_1102Desc\","
            + "\"use_desc\":\"SkillConfig_1102UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1102_server\"},"
            + "\"4063\":{\"id\":\"4063\",\"skillType\":\"019\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4063Name\","
            + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4063Desc\","
            + "\"use_desc\":\"SkillConfig_4063UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1102_server\"},"
            + "\"4064\":{\"id\":\"4064\",\"skillType\":\"019\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4064Name\","
            + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4064Desc\","
            + "\"use_desc\":\"SkillConfig_4064UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1102_server\"},"
            + "\"4065\":{\"id\":\"4065\",\"skillType\":\"019\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4065Name\","
            + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4065Desc\","
            + "\"use_desc\":\"SkillConfig_4065UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1102_server\"},"
            + "\"4096\":{\"id\":\"4096\",\"skillType\":\"019\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4096Name\","
            + "\"pic\":\"skill_1102\",\"shootSound\":\"skill_1102.mp3\",\"desc\":\"SkillConfig_4096Desc\","
            + "\"use_desc\":\"SkillConfig_4096UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1102_server\"},"
            + "\"1103\":{\"id\":\"1103\",\"skillType\":\"020\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1103Name\","
            + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_1103Desc\","
            + "\"use_desc\":\"SkillConfig_1103UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1103_server\"},"
            + "\"4066\":{\"id\":\"4066\",\"skillType\":\"020\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4066Name\","
            + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4066Desc\","
            + "\"use_desc\":\"SkillConfig_4066UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1103_server\"},"
            + "\"4067\":{\"id\":\"4067\",\"skillType\":\"020\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4067Name\","
            + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4067Desc\","
            + "\"use_desc\":\"SkillConfig_4067UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1103_server\"},"
            + "\"4068\":{\"id\":\"4068\",\"skillType\":\"020\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4068Name\","
            + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4068Desc\","
            + "\"use_desc\":\"SkillConfig_4068UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1103_server\"},"
            + "\"4069\":{\"id\":\"4069\",\"skillType\":\"020\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4069Name\","
            + "\"pic\":\"skill_1103\",\"shootSound\":\"skill_1103.mp3\",\"desc\":\"SkillConfig_4069Desc\","
            + "\"use_desc\":\"SkillConfig_4069UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1103_server\"},"
            + "\"1104\":{\"id\":\"1104\",\"skillType\":\"021\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"11\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1104Name\","
            + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_1104Desc\","
            + "\"use_desc\":\"SkillConfig_1104UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1104_server\"},"
            + "\"4070\":{\"id\":\"4070\",\"skillType\":\"021\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4070Name\","
            + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4070Desc\","
            + "\"use_desc\":\"SkillConfig_4070UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1104_server\"},"
            + "\"4071\":{\"id\":\"4071\",\"skillType\":\"021\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4071Name\","
            + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4071Desc\","
            + "\"use_desc\":\"SkillConfig_4071UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1104_server\"},"
            + "\"4072\":{\"id\":\"4072\",\"skillType\":\"021\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4072Name\","
            + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4072Desc\","
            + "\"use_desc\":\"SkillConfig_4072UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1104_server\"},"
            + "\"4073\":{\"id\":\"4073\",\"skillType\":\"021\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"1;3\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4073Name\","
            + "\"pic\":\"skill_1104\",\"shootSound\":\"skill_1104.mp3\",\"desc\":\"SkillConfig_4073Desc\","
            + "\"use_desc\":\"SkillConfig_4073UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverPic\","
            + "\"changeValue\":\"skill_1104_server\"},"
            + "\"1105\":{\"id\":\"1105\",\"skillType\":\"022\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"11\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_1105Name\","
            + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_1105Desc\","
            + "\"use_desc\":\"SkillConfig_1105UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"15\",\"changeTime\":\"3\",\"changeType\":\"serverShake\","
            + "\"changeValue\":\"5\"},"
            + "\"4074\":{\"id\":\"4074\",\"skillType\":\"022\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4074Name\","
            + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4074Desc\","
            + "\"use_desc\":\"SkillConfig_4074UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"13\",\"changeTime\":\"5\",\"changeType\":\"serverShake\","
            + "\"changeValue\":\"5\"},"
            + "\"4075\":{\"id\":\"4075\",\"skillType\":\"022\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4075Name\","
            + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4075Desc\","
            + "\"use_desc\":\"SkillConfig_4075UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"11\",\"changeTime\":\"7\",\"changeType\":\"serverShake\","
            + "\"changeValue\":\"5\"},"
            + "\"4076\":{\"id\":\"4076\",\"skillType\":\"022\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4076Name\","
            + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4076Desc\","
            + "\"use_desc\":\"SkillConfig_4076UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"8\",\"changeTime\":\"9\",\"changeType\":\"serverShake\","
            + "\"changeValue\":\"5\"},"
            + "\"4077\":{\"id\":\"4077\",\"skillType\":\"022\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"2\",\"owner_tank\":\"2;4\",\"max_limit\":\"5\",\"name\":\"SkillConfig_4077Name\","
            + "\"pic\":\"skill_1105\",\"shootSound\":\"skill_1105.mp3\",\"desc\":\"SkillConfig_4077Desc\","
            + "\"use_desc\":\"SkillConfig_4077UseDesc\",\"type\":\"shootServerEnemy\",\"cdTime\":\"2\",\"changeTime\":\"13\",\"changeType\":\"serverShake\","
            + "\"changeValue\":\"5\"},"
            + "\"5001\":{\"id\":\"5001\",\"skillType\":\"100\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5001Name\","
            + "\"pic\":\"skill_5001\",\"shootSound\":\"skill_5001.mp3\",\"desc\":\"SkillConfig_5001Desc\","
            + "\"use_desc\":\"SkillConfig_5001UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"0.2\"},"
            + "\"5002\":{\"id\":\"5002\",\"skillType\":\"101\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5002Name\","
            + "\"pic\":\"skill_5002\",\"shootSound\":\"skill_5002.mp3\",\"desc\":\"SkillConfig_5002Desc\","
            + "\"use_desc\":\"SkillConfig_5002UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"40\",\"changeTime\":\"13\",\"changeType\":\"shootRatio\","
            + "\"changeValue\":\"1.0\"},"
            + "\"5003\":{\"id\":\"5003\",\"skillType\":\"102\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5003Name\","
            + "\"pic\":\"skill_5003\",\"shootSound\":\"skill_5003.mp3\",\"desc\":\"SkillConfig_5003Desc\","
            + "\"use_desc\":\"SkillConfig_5003UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"35\",\"changeTime\":\"14\",\"changeType\":\"beShootPercent,tankLifeFlash\","
            + "\"changeValue\":\"-2.0,1.0\"},"
            + "\"5004\":{\"id\":\"5004\",\"skillType\":\"103\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5004Name\","
            + "\"pic\":\"skill_5004\",\"shootSound\":\"skill_5004.mp3\",\"desc\":\"SkillConfig_5004Desc\","
            + "\"use_desc\":\"SkillConfig_5004UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"30\",\"changeType\":\"speedPercent, allCdTime\","
            + "\"changeValue\":\"0.2,-0.5\"},"
            + "\"5005\":{\"id\":\"5005\",\"skillType\":\"104\",\"level\":\"1\",\"price\":\"0\",\"tank_level\":\"0\",\"aim_type\":\"\",\"owner_tank\":\"10\",\"max_limit\":\"3\",\"name\":\"SkillConfig_5005Name\","
            + "\"pic\":\"skill_5005\",\"shootSound\":\"skill_5005.mp3\",\"desc\":\"SkillConfig_5005Desc\","
            + "\"use_desc\":\"SkillConfig_5005UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"30\",\"changeTime\":\"0\",\"changeType\":\"serverBlood\","
            + "\"changeValue\":\"-0.5\"},"
            + "\"5006\":{\"id\":\"5006\",\"skillType\":\"051\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5006Name\","
            + "\"pic\":\"skill_5006\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5006Desc\","
            + "\"use_desc\":\"SkillConfig_5006UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"skillUse\","
            + "\"changeValue\":\"1\"},"
            + "\"5007\":{\"id\":\"5007\",\"skillType\":\"052\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"2\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5007Name\","
            + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5007Desc\","
            + "\"use_desc\":\"SkillConfig_5007UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio,speedPercent\","
            + "\"changeValue\":\"0.1,0.05\"},"
            + "\"5008\":{\"id\":\"5008\",\"skillType\":\"052\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5008Name\","
            + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5008Desc\","
            + "\"use_desc\":\"SkillConfig_5008UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio,speedPercent\","
            + "\"changeValue\":\"0.2,0.1\"},"
            + "\"5009\":{\"id\":\"5009\",\"skillType\":\"052\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5009Name\","
            + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5009Desc\","
            + "\"use_desc\":\"SkillConfig_5009UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio,speedPercent\","
            + "\"changeValue\":\"0.3,0.15\"},"
            + "\"5010\":{\"id\":\"5010\",\"skillType\":\"052\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5010Name\","
            + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5010Desc\","
            + "\"use_desc\":\"SkillConfig_5010UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio,speedPercent\","
            + "\"changeValue\":\"0.4,0.18\"},"
            + "\"5011\":{\"id\":\"5011\",\"skillType\":\"052\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5011Name\","
            + "\"pic\":\"skill_5007\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5011Desc\","
            + "\"use_desc\":\"SkillConfig_5011UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio,speedPercent\","
            + "\"changeValue\":\"0.5,0.2\"},"
            + "\"5012\":{\"id\":\"5012\",\"skillType\":\"053\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"12\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5012Name\","
            + "\"pic\":\"skill_5012\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5012Desc\","
            + "\"use_desc\":\"SkillConfig_5012UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"skillNum\","
            + "\"changeValue\":\"1\"},"
            + "\"5013\":{\"id\":\"5013\",\"skillType\":\"054\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"5\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5013Name\","
            + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5013Desc\","
            + "\"use_desc\":\"SkillConfig_5013UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio;speedPercent\","
            + "\"changeValue\":\"0.05;-0.1\"},"
            + "\"5014\":{\"id\":\"5014\",\"skillType\":\"054\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5014Name\","
            + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5014Desc\","
            + "\"use_desc\":\"SkillConfig_5014UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio;speedPercent\","
            + "\"changeValue\":\"0.10;-0.2\"},"
            + "\"5015\":{\"id\":\"5015\",\"skillType\":\"054\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5015Name\","
            + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5015Desc\","
            + "\"use_desc\":\"SkillConfig_5015UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio;speedPercent\","
            + "\"changeValue\":\"0.15;-0.3\"},"
            + "\"5016\":{\"id\":\"5016\",\"skillType\":\"054\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5016Name\","
            + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5016Desc\","
            + "\"use_desc\":\"SkillConfig_5016UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio;speedPercent\","
            + "\"changeValue\":\"0.20;-0.4\"},"
            + "\"5017\":{\"id\":\"5017\",\"skillType\":\"054\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5017Name\","
            + "\"pic\":\"skill_5013\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5017Desc\","
            + "\"use_desc\":\"SkillConfig_5017UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio;speedPercent\","
            + "\"changeValue\":\"0.25;-0.5\"},"
            + "\"5018\":{\"id\":\"5018\",\"skillType\":\"055\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5018Name\","
            + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5018Desc\","
            + "\"use_desc\":\"SkillConfig_5018UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
            + "\"changeValue\":\"-0.1\"},"
            + "\"5019\":{\"id\":\"5019\",\"skillType\":\"055\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5019Name\","
            + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5019Desc\","
            + "\"use_desc\":\"SkillConfig_5019UseDesc\",\"type\":\"shoot\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
            + "\"changeValue\":\"-0.15\"},"
            + "\"5020\":{\"id\":\"5020\",\"skillType\":\"055\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5020Name\","
            + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5020Desc\","
            + "\"use_desc\":\"SkillConfig_5020UseDesc\",\"type\":\"shoot\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
            + "\"changeValue\":\"-0.20\"},"
            + "\"5021\":{\"id\":\"5021\",\"skillType\":\"055\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5021Name\","
            + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5021Desc\","
            + "\"use_desc\":\"SkillConfig_5021UseDesc\",\"type\":\"shoot\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
            + "\"changeValue\":\"-0.25\"},"
            + "\"5022\":{\"id\":\"5022\",\"skillType\":\"055\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5022Name\","
            + "\"pic\":\"skill_5018\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5022Desc\","
            + "\"use_desc\":\"SkillConfig_5022UseDesc\",\"type\":\"shoot\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBloodAll\","
            + "\"changeValue\":\"-0.30\"},"
            + "\"5023\":{\"id\":\"5023\",\"skillType\":\"056\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"6\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5023Name\","
            + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5023Desc\","
            + "\"use_desc\":\"SkillConfig_5023UseDesc\",\"type\":\"shoot\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
            + "\"changeValue\":\"-0.1,-0.1\"},"
            + "\"5024\":{\"id\":\"5024\",\"skillType\":\"056\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5024Name\","
            + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5024Desc\","
            + "\"use_desc\":\"SkillConfig_5024UseDesc\",\"type\":\"shoot\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
            + "\"changeValue\":\"-0.15,-0.15\"},"
            + "\"5025\":{\"id\":\"5025\",\"skillType\":\"056\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5025Name\","
            + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5025Desc\","
            + "\"use_desc\":\"SkillConfig_5025UseDesc\",\"type\":\"shoot\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
            + "\"changeValue\":\"-0.2,-0.2\"},"
            + "\"5026\":{\"id\":\"5026\",\"skillType\":\"056\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5026Name\","
            + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5026Desc\","
            + "\"use_desc\":\"SkillConfig_5026UseDesc\",\"type\":\"shoot\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
            + "\"changeValue\":\"-0.25,-0.25\"},"
            + "\"5027\":{\"id\":\"5027\",\"skillType\":\"056\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5027Name\","
            + "\"pic\":\"skill_5023\",\"shootSound\":\"skill_en_to_others.wav\",\"desc\":\"SkillConfig_5027Desc\","
            + "\"use_desc\":\"SkillConfig_5027UseDesc\",\"type\":\"shoot\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBlood,nextLifeBlood\","
            + "\"changeValue\":\"-0.3,-0.3\"},"
            + "\"5028\":{\"id\":\"5028\",\"skillType\":\"057\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5028Name\","
            + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5028Desc\","
            + "\"use_desc\":\"SkillConfig_5028UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"15\",\"changeTime\":\"5\",\"changeType\":\"shootRatio,serverBlood\","
            + "\"changeValue\":\"0.1,0.05\"},"
            + "\"5029\":{\"id\":\"5029\",\"skillType\":\"057\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5029Name\","
            + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5029Desc\","
            + "\"use_desc\":\"SkillConfig_5029UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"13\",\"changeTime\":\"7\",\"changeType\":\"shootRatio,serverBlood\","
            + "\"changeValue\":\"0.2,0.1\"},"
            + "\"5030\":{\"id\":\"5030\",\"skillType\":\"057\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5030Name\","
            + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5030Desc\","
            + "\"use_desc\":\"SkillConfig_5030UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"11\",\"changeTime\":\"10\",\"changeType\":\"shootRatio,serverBlood\","
            + "\"changeValue\":\"0.3,0.15\"},"
            + "\"5031\":{\"id\":\"5031\",\"skillType\":\"057\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5031Name\","
            + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5031Desc\","
            + "\"use_desc\":\"SkillConfig_5031UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"shootRatio,serverBlood\","
            + "\"changeValue\":\"0.4,0.18\"},"
            + "\"5032\":{\"id\":\"5032\",\"skillType\":\"057\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"0\",\"owner_tank\":\"6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5032Name\","
            + "\"pic\":\"skill_5028\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5032Desc\","
            + "\"use_desc\":\"SkillConfig_5032UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"2\",\"changeTime\":\"25\",\"changeType\":\"shootRatio,serverBlood\","
            + "\"changeValue\":\"0.5,0.2\"},"
            + "\"5033\":{\"id\":\"5033\",\"skillType\":\"058\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"8\",\"aim_type\":\"0\",\"owner_tank\":\"5;6\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5033Name\","
            + "\"pic\":\"skill_5033\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5033Desc\","
            + "\"use_desc\":\"SkillConfig_5033UseDesc\",\"type\":\"onlySelf\",\"cdTime\":\"8\",\"changeTime\":\"15\",\"changeType\":\"bloodReflect\","
            + "\"changeValue\":\"1\"},"
            + "\"5034\":{\"id\":\"5034\",\"skillType\":\"059\",\"level\":\"1\",\"price\":\"2500\",\"tank_level\":\"8\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5034Name\","
            + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5034Desc\","
            + "\"use_desc\":\"SkillConfig_5034UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"15\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
            + "\"changeValue\":\"0.2;0.1\"},"
            + "\"5035\":{\"id\":\"5035\",\"skillType\":\"059\",\"level\":\"2\",\"price\":\"6000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5035Name\","
            + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5035Desc\","
            + "\"use_desc\":\"SkillConfig_5035UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"13\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
            + "\"changeValue\":\"0.2;0.12\"},"
            + "\"5036\":{\"id\":\"5036\",\"skillType\":\"059\",\"level\":\"3\",\"price\":\"10500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5036Name\","
            + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5036Desc\","
            + "\"use_desc\":\"SkillConfig_5036UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"11\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
            + "\"changeValue\":\"0.2;0.14\"},"
            + "\"5037\":{\"id\":\"5037\",\"skillType\":\"059\",\"level\":\"4\",\"price\":\"17000\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5037Name\","
            + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5037Desc\","
            + "\"use_desc\":\"SkillConfig_5037UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"8\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
            + "\"changeValue\":\"0.2;0.17\"},"
            + "\"5038\":{\"id\":\"5038\",\"skillType\":\"059\",\"level\":\"5\",\"price\":\"27500\",\"tank_level\":\"0\",\"aim_type\":\"1\",\"owner_tank\":\"5\",\"max_limit\":\"5\",\"name\":\"SkillConfig_5038Name\","
            + "\"pic\":\"skill_5034\",\"shootSound\":\"skill_en_to_self.wav\",\"desc\":\"SkillConfig_5038Desc\","
            + "\"use_desc\":\"SkillConfig_5038UseDesc\",\"type\":\"shootCommon\",\"cdTime\":\"2\",\"changeTime\":\"0\",\"changeType\":\"serverBlood;serverBloodAll\","
            + "\"changeValue\":\"0.2;0.2\"}}";
}
