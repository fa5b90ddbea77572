/*
 * Runs the host-side game rules for a multiplayer Bluetooth tank game and routes traffic between
 * tanks, skill pads and phones. Three entry points each read a leading type byte and dispatch:
 * onTankPacket for framed tank frames, onDataPacket for what a client gets from its server, and
 * onCommandPacket for what the server gets from clients. A shot is first stored in pendingAttacks
 * by recordAttack, then confirmed by processAttack within 2000 ms. processAttack works out the
 * damage, and recordAttackResult applies it to the shared Player objects and appends a
 * BattleRecord. Results go out through the ConnectionListener, tagged with a packet code. At game
 * end, sendGameOver turns the records into rankings, badges, gold and honour.
 */
package com.melmerix.tank.skill;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.ble.ConnectionListener;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.services.TankService;
import com.melmerix.tank.util.BooleanUtil;
import com.melmerix.tank.util.HexUtil;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.StringArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankServerLogic {

    /**
     * Per-pad "may fire" flags, used only when two or more skill pads exist. A TreeMap keeps keys
     * sorted, so firstKey and lastKey give the lowest and highest address. useSkill's cooldown
     * task sets a pad back to true, and sendGameOver clears the map.
     */
    public TreeMap<String, Boolean> passedAddresses = new TreeMap();

    /**
     * Gate for flag captures in rank 2. It is cleared when a capture is scored and set again by
     * the task that startSkillTimer schedules 5 s later, so a capture within that window is
     * ignored.
     */
    public boolean duoQiReady = true;
    /**
     * Shared timer, created lazily by useSkill and startSkillTimer. It is cancelled and set to
     * null once a game-over result is recorded, so the next scheduling call builds a fresh one.
     */
    public Timer skillTimer;
    /**
     * Retry cap for processAttack when the confirmation arrives before the shot is stored. With a
     * 100 ms sleep per retry, 20 tries wait roughly 2 s in total.
     */
    private int maxAttackCount = 20;
    /**
     * With exactly one pad, this blocks further skill shots after the first until useSkill's
     * cooldown task sets it back to true.
     */
    public boolean singleUpanAvailable = true;
    /**
     * Links keyed by device address. A peer whose transport is false is a second link to an
     * already known device, and the index and tank-id lookups skip it.
     */
    private Map<String, BlePeer> peerMap;
    /**
     * Shots waiting for confirmation, keyed by the hex of the first two attack bytes (attacker
     * index plus a second id byte). Each entry keeps the shooter's link, the full packet hex and
     * the time it was stored.
     */
    private Map<String, PendingAttack> pendingAttacks;
    /**
     * One entry per applied hit or kill. Used for combo counts and end-of-game badges; restartGame
     * clears it.
     */
    private List<BattleRecord> battleRecords;
    private ConnectionListener messenger;
    private TankApplication app;
    private Map<String, Player> playerList;
    private Player myPlayer;
    /**
     * Retry counter per attack key, held by the application. processAttack creates an entry at 0
     * and the retry thread increments it.
     */
    private Map<String, Integer> attackCounts;
    private TankService tankService;
    private Map<String, Upan> upanInfoMap;
    /**
     * The pool from which a concrete skill is drawn at random when a pad is set to "5999".
     */
    private String[] randomSkillIds = new String[]{ "5001", "5002", "5003", "5004", "5005" };
    /**
     * Life of the AI practice tank. It is read from tankService before each hit and written back
     * afterwards, so tankService holds the lasting value.
     */
    private int aiTankBlood;
    /**
     * Result flag set by recordAttackResult, applyHitToMainPlayer and applyHealing, and read by
     * the caller right after. A caller must read it before any further call that sets it again.
     */
    boolean attackKilled;

    /**
     * The context must be the TankService itself; the cast throws ClassCastException otherwise.
     * Players, counters and pad info are taken from the application and the service rather than
     * built here, so edits made here act on those collections.
     */
    public TankServerLogic(Context context, Map<String, BlePeer> peerMap , ConnectionListener messenger) {
        tankService = (TankService) context;
        this.peerMap = peerMap;
        this.messenger = messenger;

        app = TankApplication.getInstance();
        myPlayer = app.getPlayer();

        //初始化攻击
        pendingAttacks = new HashMap<>();
        battleRecords = new ArrayList<>();

        playerList = TankApplication.getInstance().getPlayers();
        attackCounts = TankApplication.getInstance().getCounters();
        upanInfoMap = tankService.getUpanDevices();

    }

    /**
     * Linear scan of playerList by playerIndex. It returns the first match or null, and most
     * callers stop with a log when null comes back.
     */
    private Player findPlayerByIndex(int index) {
        for (Map.Entry<String, Player> entry : playerList.entrySet()) {
            Player player = entry.getValue();
            Logger.logInfo("playlist: " + playerList.size() + "player:" + JsonArrayUtil.toJsonArray(player.toArray()));
            if (player.playerIndex == index) {
                return player;
            }
        }
        return null;
    }

    //根据UUID查找
    private String findAddressByUuid(String uuid,int connectype) {
        Logger.logInfo("uuid:" + uuid + "connectType:" + connectype);
        String ret = "";
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();
            if (peer.player==null||connectype!=peer.connectType) {
                Logger.logInfo("player not needed");
                continue;
            }
            if (peer.player.uuid != null&&peer.player.uuid.equals(uuid)) {
                ret = entry.getKey();
                break;
            }
        }
        return ret;
    }

    /**
     * Index 1 is answered with the service's own tank address without a scan. Otherwise only peers
     * with transport set are considered, index 0 never matches, and "" comes back when nothing is
     * found.
     */
    private String findAddressByIndex(int index) {
        String ret = "";
        if (index == 1) {
            return tankService.getTankAddress();
        }
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();

            if (peer.player==null||!peer.transport) {
                Logger.logInfo("player not needed");
                continue;
            }

            if (peer.player.playerIndex!=0&&peer.player.playerIndex == index) {
                ret = entry.getKey();
                break;
            }
        }
        return ret;
    }

    /**
     * Chooses the players a server skill affects: all players, allies, or enemies. Example with
     * groups 1,1,2,2 and an attacker in group 1: "shootServerSelf" yields both group-1 players and
     * "shootServerEnemy" yields both group-2 players.
     */
    private List<Player> collectTargets(Player player, String type) {
        List<Player> list = new ArrayList<>();
        int seq = StringArrays.indexOf(new String[] { "shootServerAll", "shootServerSelf", "shootServerEnemy" }, type);
        for (Map.Entry<String, Player> entry : playerList.entrySet()) {
            Player currentPlayer = entry.getValue();
            switch (seq) {
                case 0:
                    list.add(currentPlayer);
                    // 所有
                    break;
                // Without groups, "self" means only the attacker, so the method returns
                // immediately with a one-element list.
                case 1:
                    if(app.gameGroup==GameGroup.GAME_GROUP_NONE){
                        list.add(player);
                        Logger.logInfo("list size:" + list.size());
                        return list;
                    }else if (currentPlayer.group == player.group) {
                        // 同组
                        list.add(currentPlayer);
                    }
                    break;
                // The attacker is excluded by uuid. Without groups every other player is an enemy;
                // in two-group mode only players of a different group are. Any other gameGroup
                // value adds nothing.
                case 2:
                    if (!currentPlayer.uuid.equals(player.uuid)) {
                        if (app.gameGroup == GameGroup.GAME_GROUP_NONE
                                || (app.gameGroup == GameGroup.GAME_GROUP_TWO
                                && currentPlayer.group != player.group)) {
                            // 敌人
                            list.add(currentPlayer);
                        }
                    }
                    break;
            }
        }
        Logger.logInfo("list size:" + list.size());
        return list;
    }

    /**
     * Entry point for raw tank frames. Byte 0 and the last byte are fixed markers, byte 1 is the
     * command, and the tank-id commands carry a 4-byte id at bytes 3..6.
     */
    public void onTankPacket(String address, byte[] data) {
        Logger.logInfo("length:" + data.length + "---address:" + address);
        // Frames shorter than three bytes, or without 0xCC first and 0xEE last, are dropped before
        // any field is read.
        if (data.length < 3 || !((data[0]&0xff) == 0xCC && (data[data.length - 1]&0xff) == 0xEE)) {
            Logger.logInfo("this package is error from tank");
            return;
        }
        Logger.logInfo(HexUtil.toHex(data));

        // data[1] is a signed byte, but every case value is below 0x80, so the comparison matches
        // the raw value.
        switch (data[1]) {

            case 0x02:
                handleShootCommand(address, data);
                break;
            case 0x33:
                // A pad passage counts only while the game is in play and only when the tank id at
                // bytes 3..6 is the host's or belongs to a transported peer.
                if (app.gameStatus != GameStatus.GAME_STATUS_PLAY || !isSenderPlayer(data)) {
                    Logger.logInfo("非组队战车");
                    return;
                }
                // Rank 1 fires a pad skill on passage. With one pad, singleUpanAvailable allows
                // one shot per cooldown; with two or more pads, passedAddresses tracks each pad.
                if (app.rank == 1) {
                    if (singleUpanAvailable && upanInfoMap.size() == 1) {
                        singleUpanAvailable = false;
                        Logger.logInfo("只有一个盘");
                        handleSkillShot(address, data);
                    } else if (upanInfoMap.size() >= 2) {
                        // When fewer than two flags are stored, every pad is re-armed to true. The
                        // first passage therefore fills the map with all known pads.
                        if (passedAddresses.size() < 2) {
                            for (String key : upanInfoMap.keySet()) {
                                passedAddresses.put(key, true);
                            }
                        }
                        Logger.logInfo("f1:" + String.valueOf(passedAddresses.get(address)) + "--address:" + address
                                + "upanMap.get(address).address):" + upanInfoMap.get(address).address);
                        // The first-key and last-key checks cover the two ends of the sorted map.
                        // With two pads, each address meets exactly one of them. The flag is
                        // cleared before the shot, so a repeat passage is ignored until useSkill's
                        // timer re-arms it.
                        if (passedAddresses.get(address) && address.equals(passedAddresses.firstKey())) {
                            passedAddresses.put(address, false);
                            handleSkillShot(address, data);
                        }
                        if (passedAddresses.get(address) && address.equals(passedAddresses.lastKey())) {
                            passedAddresses.put(address, false);
                            handleSkillShot(address, data);
                        }
                    }
                } else if (app.rank == 2) {
                    Logger.logInfo("夺旗模式");
                    if (duoQiReady && !isSameGroupSkill(address, data)) {
                        duoQiReady = false;
                        handleFlagCapture(address, data);
                    }
                }
                Logger.logInfo("战车经过－－－－－－");
                break;
            case 0x0b:
                forwardSpecialPacket(address, data);
                break;
            // Pad status report: stores the pad's serial and battery hex on the matching pad
            // entry.
            case 0x36://获取UPAN信息
                Logger.logInfo("获取upan信息－－－－－－");
                handleUpanInfo(address, data);
                break;
            case 0x08:
                forwardSubPacket(address, data);
                break;
        }
    }

    /**
     * Reads the serial number from bytes 12..15 and the battery from bytes 16..17 of the frame, as
     * hex strings.
     */
    private void handleUpanInfo(String address, byte[] data) {
        if (data.length < 16) {
            Logger.logInfo("this package is error from tank");
            return;
        }
        byte[] serialNumber = Arrays.copyOfRange(data, 12, 16);
        byte[] battery = Arrays.copyOfRange(data, 16, 18);
        String serialHex = HexUtil.toHex(serialNumber);
        String batteryHex = HexUtil.toHex(battery);
        Logger.logInfo("获取upan信息－－－－－－"+serialHex+"--->"+batteryHex);
        // The pad map is fetched again before the update, so pads added since construction are
        // found. The matching entry is changed in place.
        upanInfoMap = tankService.getUpanDevices();
        for (String key : upanInfoMap.keySet()) {
            if (address.equals(key)) {
                upanInfoMap.get(key).battery = batteryHex;
                upanInfoMap.get(key).serialNumber = serialHex;
            }

        }

    }

    /**
     * data[2] selects the frame shape. 0x04 carries one tank id at bytes 3..6; 0x08 carries two,
     * at bytes 3..6 and 7..10. The pad's configured skill is started through useSkill, then sent
     * as a runSkill message to whichever tanks match.
     */
    private void handleSkillShot(String address, byte[] data) {

        switch (data[2]) {
            case 0x04:
                byte[] tankId = Arrays.copyOfRange(data, 3, 7);
                String skillId = upanInfoMap.get(address).skillId;
                Logger.logInfo("SKILLID"+skillId+"--ADDRESS"+address);
                // useSkill gets the configured id before any random substitution, so a "5999" pad
                // runs the 30 s cooldown path while the targets receive the concrete skill drawn
                // below.
                if (skillId != null) {
                    Logger.logInfo("address"+address+"skillID"+skillId);
                    useSkill(address,skillId);
                }
                // Example: "5999" is replaced by one of randomSkillIds; nextInt(5) gives 0..4, so
                // each of the five ids is possible.
                if ("5999".equals(skillId)) {
                        skillId = randomSkillIds[(new Random()).nextInt(5)];
                 }
                // The host's own tank is compared by hex text, ignoring case. A match is delivered
                // to the local callback and the method returns, so no peer is messaged in that
                // case.
                if (app.getPlayer().tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
                    String str = JsonArrayUtil.toJsonObject(new String[]{"data",skillId,"type","runSkill",});
                    Logger.logInfo("peer.player--->"+str);
                    tankService.getCallback().onPeerMessage("", str);
                    return;
                }

                // Otherwise the runSkill JSON is sent, tagged 10, to every transported peer whose
                // tank id matches the frame.
                for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
                    BlePeer peer = entry.getValue();
                    if (peer.player==null||!peer.transport) {
                        Logger.logInfo("player not needed");
                        continue;
                    }
                    Logger.logInfo("战车ID--->"+peer.player.tankId+"收到－－－》"+HexUtil.toHex(tankId));
                    if (peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
                        String peerAddress = entry.getKey();
                        Logger.logInfo("战车ID--->"+peer.player.tankId+"收到－－－》"+HexUtil.toHex(tankId));
                        String jsonBlood = JsonArrayUtil.toJsonObject(new String[]{"data",skillId,"type","runSkill",});
                        Logger.logInfo(jsonBlood);
                        byte[] sendData3 = PacketBuilder.buildStringPacket(10, jsonBlood);
                        Logger.logInfo(HexUtil.toHex(sendData3));
                        messenger.onSendToPhone(peerAddress, sendData3);
                    }
                }


                break;
            case 0x08:
                byte[] tankId1 = Arrays.copyOfRange(data, 3, 7);
                byte[] tankId2 = Arrays.copyOfRange(data, 7, 11);
                String skillID = upanInfoMap.get(address).skillId;
                if (skillID != null) {
                    useSkill(address,skillID);
                }
                if ("5999".equals(skillID)) {
                    skillID = randomSkillIds[(new Random()).nextInt(5)];
                }
                // In the two-tank form there is no early return, so the host and any matching
                // peers can all receive the skill from the same frame.
                if (app.getPlayer().tankId.equalsIgnoreCase(HexUtil.toHex(tankId1)) || app.getPlayer().tankId.equalsIgnoreCase(HexUtil.toHex(tankId2))) {
                    String str = JsonArrayUtil.toJsonObject(new String[]{"data", skillID,"type","runSkill",});
                    tankService.getCallback().onPeerMessage("", str);
                }
                for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
                    BlePeer peer = entry.getValue();
                    if (peer.player==null||!peer.transport) {
                        continue;
                    }
                    if (peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId1)) || peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId2))) {
                        String peerAddress = entry.getKey();

                        String jsonBlood = JsonArrayUtil.toJsonObject(new String[]{"data",skillID,"type","runSkill",});
                        Logger.logInfo(jsonBlood);
                        byte[] sendData3 = PacketBuilder.buildStringPacket(10, jsonBlood);
                        Logger.logInfo(HexUtil.toHex(sendData3));
                        messenger.onSendToPhone(peerAddress, sendData3);
                    }
                }
                break;
        }


    }

    // 夺旗模式下战车经过旗点
    private void handleFlagCapture(String address, byte[] data) {
        byte[] tankId = Arrays.copyOfRange(data, 3, 7);
        startSkillTimer(address);
        Player player;
        // The host is matched first. The peer loop then runs unconditionally, so a transported
        // peer with the same tank id takes precedence.
        if (myPlayer.tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
            player = myPlayer;
            Logger.logInfo("主机经过" + app.getPlayer().flagScore);
        } else {
            player = null;
        }
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();
            if (peer.player != null && peer.transport && peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
                player = peer.player;
            }
        }
        player.flagScore++;
        JSONArray scoreArray = new JSONArray();
        // checkGameOver sums flagScore over the player's group when rank is 2, so this point can
        // end the game. Example: target 5 and a group total now at 5 gives "1".
        scoreArray.put(checkGameOver(player) ? "1" : "0");
        scoreArray.put(player.playerIndex);
        JSONArray dataArray = new JSONArray();
        dataArray.put(scoreArray);
        dataArray.put(buildPlayerInfoArray());
        String content = dataArray.toString();
        Logger.logInfo(content);
        String msg = JsonArrayUtil.toJsonObjectRaw(new String[]{"data", content, "type", "duoQiScore"});
        byte[] dataPacket = PacketBuilder.buildStringPacket(10, msg);
        // On game over, the status is set and the end-of-game results are sent before the score
        // message itself goes out below.
        if (checkGameOver(player)) {
            TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_OVER;
            onServerGameOver();
        }
        tankService.getCallback().onPeerMessage("", msg);
        messenger.onSendByRole(dataPacket, "client");
    }

    /**
     * A tank reports it was hit. Bytes 3..4 are the two-byte attack id: the attacker's index
     * followed by a second id byte.
     */
    private void handleShootCommand(String address, byte[] data) {
        // 攻击命令
        byte[] sub = Arrays.copyOfRange(data, 3, 5);
        Logger.logInfo("data---->"+HexUtil.toHex(data));
        Logger.logInfo("sub---->"+HexUtil.toHex(sub));
        // A dead player, or a game that is over, takes no further hits.
        if (TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_DIE || TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_OVER) {
            Logger.logInfo("already die");
            return;
        }
        // A single-player game with fewer than two listed players is practice against the AI tank
        // and is handled entirely by applyRedAttack.
        if(TankApplication.getInstance().gameMode==GameMode.GAME_MODE_SINGLE&&playerList.size()<2){
            // A right scale of 0 or below makes this player immune, so the hit is ignored.
            if (tankService.getCommandBuilder().getRightScale() <= 0.0F) {
                Logger.logInfo("defense perfect" + tankService.getCommandBuilder().getRightScale());
                return;
            }
            applyRedAttack(address,sub);

        }else{
            int rid = sub[0] & 0xff;
            Logger.logInfo("rid:"+rid+"--mPlayer.playerIndex::"+myPlayer.playerIndex+"---list=="+app.getPlayersJson());
            // In single mode the local index is refreshed from the list before the self-hit check.
            if(app.gameMode==GameMode.GAME_MODE_SINGLE&&playerList.get(myPlayer.uuid)!=null){
                myPlayer.playerIndex = playerList.get(myPlayer.uuid).playerIndex;
            }
            // The attacker index equals our own, so the frame is our own shot seen by our own tank
            // and is ignored.
            if (myPlayer.playerIndex == rid) {
                Logger.logInfo("receive data from red because of reflect");
                return;
            }

            Logger.logInfo(HexUtil.toHex(sub));
            if (tankService.getCommandBuilder().getRightScale() <= 0.0F) {
                Logger.logInfo("defense perfect:"+tankService.getCommandBuilder().getRightScale());
                return;
            }
            // A client does not judge hits. It forwards the two id bytes, tagged 9, to the server,
            // whose onCommandPacket case 9 passes them to processAttack. The server processes them
            // directly.
            if (myPlayer.isServer == 0) {
                Logger.logInfo( "as client"); //as client
                byte[] buff = PacketBuilder.buildBytesPacket(9, sub);
                messenger.onSendByRole(buff,"server");//发送给server
            } else if (myPlayer.isServer == 1) {//as server
                Logger.logInfo( "as server");
                // The hex of the two id bytes is exactly the key recordAttack used in
                // pendingAttacks, which is how the hit finds its shot.
                String attack = HexUtil.toHex(sub);
                processAttack(address, attack);
            }else{
                Logger.logInfo("role as error");
            }
        }

    }

    /**
     * Passes the 4 bytes at 3..6 on as a roll code.
     */
    private void forwardSubPacket(String address, byte[] data) {
        byte[] packet = Arrays.copyOfRange(data, 3, 7);
        messenger.onRollCodeReceived(address, packet);
    }

    /**
     * Passes the 14 bytes at 3..16 on unchanged.
     */
    private void forwardSpecialPacket(String address, byte[] data) {
        byte[] data1 = Arrays.copyOfRange(data, 3, 17);
        messenger.onTankData(address, data1);
    }

    /**
     * 红色方模拟机器人用来攻击玩家
     */
    private void applyRedAttack(String address, byte[] data) {
        // The two id bytes as a big-endian number. Example: 0x02, 0x05 gives 2*256+5 = 517.
        int rid = ((int) (data[0]&0xff) << 8) | (data[1]&0xff);
        aiTankBlood = tankService.getAiTankLife();
        Logger.logInfo("attaccId:"+TankApplication.getInstance().practiceAttackId+"attid:"+rid+"address="+address);
        //防止重复
        if (TankApplication.getInstance().practiceAttackId == rid&&!app.isTankAiMode) {
            Logger.logInfo("receive data from red because of reflect");
            return;
        }

        JSONArray content = new JSONArray();
        // The first two entries give the side order: "1","2" when the AI tank was hit, "2","1"
        // when the host was.
        if (address.equals(app.aiTankAddress)) {
            content.put("1");
            content.put("2");
        } else {
            content.put("2");
            content.put("1");
        }
        // The default damage is 20. With a last skill set, calculateBloodChange supplies it
        // instead. That value is negated, so a positive changeValue becomes negative damage and
        // raises blood. Example: valueBlood 100 and changeValue 0.3 give -30, so myBlood -= -30
        // adds 30.
        int blood = 20;
        if (tankService.lastSkillId != null && !tankService.lastSkillId.equals("0")) {
            blood = calculateBloodChange(tankService.lastSkillId,myPlayer);

            Logger.logInfo("blood = " + blood);

        }
        if (address.equals(app.aiTankAddress)) {
            aiTankBlood -= blood;
        } else {
            myPlayer.myBlood -= blood;
        }
        // While both sides are alive, the row carries the host's blood and "0". Otherwise the
        // host, if down, respawns at full blood with one more death, and the row carries "1".
        if (myPlayer.myBlood > 0 && aiTankBlood > 0) {
            content.put(myPlayer.myBlood);
            content.put("0");
        } else {
            if (myPlayer.myBlood <= 0) {
                myPlayer.myBlood = myPlayer.valueBlood;
                myPlayer.deathCount += 1;

            }
            content.put(myPlayer.myBlood);
            content.put("1");
        }
        // A downed AI tank is restored to the host's full blood value; the new value is written
        // back to the service below.
        if (aiTankBlood <= 0) {
            //killed
            aiTankBlood = myPlayer.valueBlood;
        }

        tankService.setAiTankLife(aiTankBlood);

        // Final row layout: [order, order, host blood, died flag, "0", "0", last skill, damage, AI
        // blood]. It is wrapped with an empty second list, like the other result messages.
        content.put("0");
        content.put("0");

        content.put(tankService.lastSkillId);
        content.put(String.valueOf(blood));

        content.put(aiTankBlood);

        JSONArray dataArray = new JSONArray();
        dataArray.put(content);
        dataArray.put(new JSONArray());

        String data1 = dataArray.toString();
        Logger.logInfo(data1);

        messenger.onPeerCommand(address, data1);
    }

    /**
     * Entry point for packets a client receives from its server. Byte 0 is the type; the rest is
     * text in the platform charset with separators unescaped. Types 4, 6, 7, 8 and 13 are accepted
     * and ignored.
     */
    public void onDataPacket(String address, byte[] data) {
        if (data == null || data.length == 0) {
            Logger.logInfo("unknown data type");
            return;
        }
        Logger.logInfo(HexUtil.toHex(data));
        int dataType = data[0]&0xff;
        Logger.logInfo("dataType:" + dataType);
        // data is reassigned to the payload only, so the case 1 log shows the payload without its
        // type byte.
        data = Arrays.copyOfRange(data, 1, data.length);
        String value = new String(data);
        value = JsonEscapeUtil.unescapeJsonSeparators(value);
        Logger.logInfo(value);
        switch (dataType) {
            case 1:
                Logger.logInfo(HexUtil.toHex(data));
                forwardData(address, value);
                break;
            case 2:
                handlePlayerList(address, value);
                break;
            case 3:
                handlePlayerIndex(address, value);
                break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 13:
                break;
            case 5:
                forwardToTank(address, value);
                break;
            case 9:
                forwardToPeer(address, value);
                break;
            case 10:
                forwardToServer(address, value);
                break;
            case 11:
                handleFullPlayerList(address, value);
                break;
            case 12:
                handleGameOver(address, value);
                break;
            default:
                Logger.logInfo("unknown data type");
                break;
        }
    }

    private void forwardData(String address, String value) {
        messenger.onGameInfo(address,value);
    }


    // 判断收到的玩家列表是否来自另一个服务器
    private boolean isOtherServerList(String address, String value) {
        Logger.logInfo(value);
        try {
            // An empty list or single mode returns false, so the first list received is always
            // accepted.
            if (playerList.isEmpty()) {
                return false;
            }
            if(app.gameMode==GameMode.GAME_MODE_SINGLE){
                return false;
            }
            JSONArray ret = new JSONArray(value);
            for (int i = 0; i < ret.length(); i++) {
                int length = ret.getJSONArray(i).length();
                // Only rows of exactly 18 fields are parsed as players; other rows are skipped.
                if (length != 18) {
                    continue;
                }
                String content = ret.getJSONArray(i).toString();
                Player player = new Player();
                player.fromArray(JsonArrayUtil.parseStringArray(content));
                if(player.uuid==null){
                    Logger.logInfo("player uuid is null");
                    continue;
                }
                //判断从服务器来的是不是自己
                if (player.isServer == 1) {
                    if (!playerList.containsKey(player.uuid)) {
                        BlePeer blePeer= peerMap.get(address);
                        Logger.logInfo("player list contains server"+ blePeer);
                        if (blePeer!=null)
                          blePeer.transport=false;
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * Replaces the whole local player list with the server's, unless isOtherServerList identifies
     * the sender as a different server.
     */
    private void handlePlayerList(String address, String value) {
        try {
            Logger.logInfo(value);

            //去重
            if(isOtherServerList(address,value)){
                Logger.logInfo( "the second data is other server");
                return;
            }

            TankApplication.getInstance().clearPlayers();
            playerList.clear();

            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String content = array.getJSONArray(i).toString();
                Player player = new Player();
                player.fromArray(JsonArrayUtil.parseStringArray(content));
                if(player.uuid==null){
                    Logger.logInfo("player uuid is null");
                    continue;
                }
                // The row with uuid "0" stands for the host app and is not stored as a player.
                if (player.uuid.equals("0")) {
                    Logger.logInfo("player is host app");
                    continue;
                }
                playerList.put(player.uuid, player);
                // For the server's row, one of two links to the same device is dropped. If this
                // list came over connectType 0 and the same uuid is also reachable over type 1,
                // this link is disabled. If it came over type 1, the type 0 link is disabled.
                // Either way the type 1 link stays in use.
                if (player.isServer == 1) {
                    BlePeer blePeer = peerMap.get(address);
                    if(blePeer!=null&&blePeer.connectType==0){
                        String temp_address = findAddressByUuid(player.uuid,1);

                        if(!temp_address.equals("")){
                            //同一设备，只保留一个链接
                            blePeer.transport=false;
                        }
                    }else if(blePeer!=null&&blePeer.connectType==1){
                        String temp_address = findAddressByUuid(player.uuid,0);
                        if(!temp_address.equals("")){
                            peerMap.get(temp_address).transport=false;
                        }
                    }else {
                        Logger.logInfo("server connect type is error");
                    }
                }
            }
            Logger.logInfo(TankApplication.getInstance().getPlayersJson());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // In single mode the local player's index is copied from the stored entry, because it is
        // kept in a separate object from the list.
        if(app.gameMode==GameMode.GAME_MODE_SINGLE&&playerList.get(myPlayer.uuid)!=null){
            myPlayer.playerIndex = playerList.get(myPlayer.uuid).playerIndex;
        }
        Logger.logInfo(" mPlayer.playerIndex ="+myPlayer.playerIndex+"--updatePlayerList-->"+value);
        messenger.onPeerEvent(value);

    }

    /**
     * Applies a uuid-to-index map from the server. If our own uuid is missing, getString throws,
     * and the catch skips the loop too, so no index changes; onPeerStatusChanged still runs.
     */
    private void handlePlayerIndex(String address, String value) {
        Logger.logInfo(value);
        try {
            JSONObject obj = new JSONObject(value);
            Logger.logInfo("user id:"+myPlayer.uuid);
            String myIndexStr = obj.getString(myPlayer.uuid);
            Logger.logInfo("index:"+myIndexStr);
            myPlayer.playerIndex = Integer.valueOf(myIndexStr);
            Iterator it = obj.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                // An empty key is skipped, and keys with no stored player are ignored.
                if (key.equals("")) {
                    continue;
                }

                Player player = playerList.get(key);
                if (player != null) {
                    player.playerIndex = obj.getInt(key);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        messenger.onPeerStatusChanged(address);
    }

    /**
     * Start signal for the tank. The once-per-game guard is cleared, and the payload goes to the
     * last peer found that is connected as "tank", or to "" if there is none.
     */
    private void forwardToTank(String address, String value) {
        // a new game starts: its game over is taken again
        TankApplication.getInstance().gameOverHandled = false;
        String tankAddress = "";
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer item = entry.getValue();
            if (item.connectedAs.equals("tank")) {
                tankAddress = entry.getKey();
                Logger.logInfo("tank address:" + tankAddress);
            }
        }

        messenger.onServicesReady(tankAddress, value);
    }

    private void forwardToPeer(String address, String value) {

        messenger.onPeerCommand(address, value);
    }

    private void forwardToServer(String address, String value) {
        messenger.onPeerMessage(address, value);
    }

    /**
     * Game over is passed on once per game. The flag is cleared again when a new game starts, in
     * forwardToTank and handlePlayerCount.
     */
    private void handleGameOver(String address, String value) {
        Logger.logInfo("serverCommandGameOver-->" + TankApplication.getInstance().gameOverHandled);
        if (TankApplication.getInstance().gameOverHandled) {
            return;
        }
        TankApplication.getInstance().gameOverHandled = true;
        messenger.onGameOver(address, value);
    }

    /**
     * Same replacement as handlePlayerList, but with no second-server check, no null-uuid skip and
     * no link deduplication.
     */
    private void handleFullPlayerList(String address, String value) {
        Logger.logInfo(value);
        try {
            TankApplication.getInstance().clearPlayers();
            playerList.clear();
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String content = array.getJSONArray(i).toString();
                Player player = new Player();
                player.fromArray(JsonArrayUtil.parseStringArray(content));
                if (player.uuid.equals("0")) {
                    Logger.logInfo("player is host app");
                } else {
                    playerList.put(player.uuid, player);
                }

            }
            Logger.logInfo(TankApplication.getInstance().getPlayersJson());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        messenger.onPeerEvent(value);
    }

    /**
     * Entry point for packets the server receives from clients, framed like onDataPacket. Cases 8
     * and 9 get the raw bytes after the type byte; the others get the decoded text.
     */
    public void onCommandPacket(String address, byte[] data) {
        if (data == null || data.length == 0) {
            Logger.logInfo("unknown data type");
            return;
        }
        Logger.logInfo(HexUtil.toHex(data));
        int dataType = data[0]&0xff;
        Logger.logInfo("dataType:" + dataType+"=="+"address="+address);
        data = Arrays.copyOfRange(data, 1, data.length);
        String value = new String(data);
        value = JsonEscapeUtil.unescapeJsonSeparators(value);
        Logger.logInfo(value);
        switch (dataType) {
            case 1:
                Logger.logInfo(HexUtil.toHex(data));
                sendPlayerConfig();
                break;
            case 2:
                Logger.logInfo("status:2");
                handleJoinPlayer(address, value);
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 13:
                break;
            case 4:
                handlePlayerCount(address, value);
                break;
            case 8:
                handleAttackRecord(address, data);
                break;
            case 9:
                onAttackPacket(address, data);
                break;
            case 10:
                handleServerMessage(address, value);
                break;
            case 11:
                restartGame(address);
                break;
            case 12:
                sendGameOver();
                break;
            default:
                Logger.logInfo("unknown data type");
                break;
        }
    }

    /**
     * Sends the game settings to all clients, tagged 1: score target, group flag ("0" for no
     * groups, "1" otherwise), game type, minutes, rank and the per-device skill array.
     */
    private void sendPlayerConfig() {
        try {
            JSONObject ret = new JSONObject();
            ret.put("value", String.valueOf(app.scoreTarget));
            if (app.gameGroup == GameGroup.GAME_GROUP_NONE) {
                ret.put("group","0");
            }else{
                ret.put("group","1");
            }
            ret.put("type", String.valueOf(app.gameType));
            ret.put("time",String.valueOf(app.gameMinutes));
            ret.put("gameMode",String.valueOf(app.rank));
            ret.put("gameDeviceSkill", app.playerArray);

            Logger.logInfo(ret.toString());
            byte[] data = PacketBuilder.buildStringPacket(1, ret.toString());
            messenger.onSendByRole(data ,"client");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A client announces itself. A new uuid is admitted and numbered; a known uuid only updates
     * its status and link binding. Both paths rebroadcast the list.
     */
    private void handleJoinPlayer(String address, String value) {
        Logger.logInfo(value);
        if (myPlayer.uuid == null) {
            Logger.logInfo("mPlayer is null");
            return;
        }
        Player player = new Player();
        player.fromArray(JsonArrayUtil.parseStringArray(value));
        if (!playerList.containsKey(player.uuid)) {
            // the room is full (TankService.setMaxPlayers): the newcomer is not taken
            if (playerList.size() >= tankService.getMaxPlayers()) {
                Logger.logInfo("room is full:" + playerList.size());
                return;
            }
            //去除以前保存的player index
            recalculatePlayerIndex();

            // After renumbering, the others run 2..n. Example: host plus two clients gives 2 and
            // 3, and the newcomer gets 3+1 = 4. Index 1 is left to the host, which
            // findAddressByIndex maps to the tank address.
            player.playerIndex = playerList.size() + 1;
            player.valueBlood = 100;
            player.myBlood = 100;
            playerList.put(player.uuid, player);
            Logger.logInfo("player--->" + player.playerIndex);
            if (peerMap.containsKey(address)) {
                BlePeer peer = peerMap.get(address);
                if (peer != null) {
                    peer.player = player;
                }
            }

            if(tankService!=null) {
                // The address is mapped to this Player object whether or not it was mapped before.
                if (!tankService.players.containsKey(address)) {
                    tankService.players.put(address, player);
                } else {
                    tankService.players.remove(address);
                    tankService.players.put(address, player);
                }
            }
            broadcastPlayerList(true);

        } else {
            // For a known uuid only the game status is copied into the stored entry, while the
            // peer is bound to the freshly parsed object.
            playerList.get(player.uuid).gameStatus = player.gameStatus;
            if (peerMap.containsKey(address)) {
                BlePeer peer = peerMap.get(address);
                if (peer != null) {
                    peer.player = player;
                }
                if(tankService!=null) {
                    if (!tankService.players.containsKey(address)) {
                        tankService.players.put(address, player);
                    } else {
                        tankService.players.remove(address);
                        tankService.players.put(address, player);
                    }
                }

                broadcastPlayerList(true);

                String tempAddress;
                Logger.logInfo("address:"+address+" type:"+peer.connectType);
                // Same one-link-per-device rule as in handlePlayerList: a type 0 link steps aside
                // for a type 1 link to the same uuid, and a type 1 link disables the type 0 link.
                if (peer.connectType==0){
                    tempAddress = findAddressByUuid(player.uuid, 1);
                    Logger.logInfo("temp address:"+tempAddress);

                    if(!tempAddress.equals("")){
                        peer.transport=false;
                    }
                    Logger.logInfo("address:"+ address+"transPort:"+peer.transport);
                }else{
                    tempAddress = findAddressByUuid(player.uuid, 0);
                    Logger.logInfo("temp address:"+tempAddress);
                    if(!tempAddress.equals("")){

                        peerMap.get(tempAddress).transport=false;
                    }

                }

            }
        }
    }

    // 除自己外重新从2开始编号
    private void recalculatePlayerIndex() {
        int index = 1;
        for (Map.Entry<String, Player> entry : playerList.entrySet()) {
            Player player = entry.getValue();
            if (player.uuid.equals(myPlayer.uuid)) {
                continue;
            }
            index++;
            player.playerIndex = index;
            Logger.logInfo("player.playerIndex==" + player.playerIndex);
        }
    }

    /**
     * Counts ready clients. When the count reaches the list size, the game starts: header type 5
     * goes to clients, the start goes to the tank, and the list is rebroadcast. The counter is not
     * reset here.
     */
    private void handlePlayerCount(String address, String value) {
        Logger.logInfo("player count:" + app.readyPlayerCount);

        app.readyPlayerCount += 1;
        if (app.readyPlayerCount >= playerList.size()) {
            // a new game starts: its game over is sent again
            TankApplication.getInstance().gameOverHandled = false;
            byte[] data = PacketBuilder.buildHeader(5);
            messenger.onSendByRole(data, "client");
            messenger.onServicesReady(address,value);
            broadcastPlayerList(true);
        }
    }

    private void handleAttackRecord(String address, byte[] data) {
        recordAttack(address, data);
    }

    /**
     * Stores a shot so a later hit report can be matched to it. Layout: byte 0 is the attacker
     * index and byte 1 the id byte. If byte 2 is 0, it is a plain shot and bytes 3.. hold the
     * damage ratio as text; otherwise bytes 2.. hold the skill id as text. Example: 03 07 00
     * followed by "0.5" is player 3, key "0307", ratio 0.5.
     */
    private void recordAttack(String address, byte[] data){
        if (TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_OVER) {
            Logger.logInfo( "game over already");
            return;
        }

        Logger.logInfo(HexUtil.toHex(data));
        if (data == null || data.length < 3) {
            Logger.logInfo("attack is error");
            return;
        }
        AttackInfo attackInfo = new AttackInfo(HexUtil.toHex(data),0);
        Player player = findPlayerByIndex(attackInfo.attackerIndex);
        if (player == null) {
            Logger.logInfo("the attacker is null");
            return;
        }
        // Every recorded shot counts toward the attacker's shootNum, whether or not it later hits.
        player.shootNum++;

        byte[] attackID = Arrays.copyOfRange(data, 0,2);

        Logger.logInfo(HexUtil.toHex(attackID) + " address:" + address);
        long time = Calendar.getInstance().getTimeInMillis();
        // The key is the two-byte id, so a later shot with the same index and id byte replaces the
        // earlier one along with its timestamp.
        pendingAttacks.put(HexUtil.toHex(attackID), new PendingAttack(address, HexUtil.toHex(data), time));
        // A skill shot is resolved by the server right away instead of waiting for a tank hit
        // report.
        if(!attackInfo.skillId.equals("0")){
            handleShootServer(address, attackInfo.skillId, HexUtil.toHex(attackID));
        }
    }



    /**
     * Uniform random pick, or null for an empty list.
     */
    private Player pickRandomPlayer(List<Player> list) {
        if (list.size() != 0) {
            int index = new Random().nextInt(list.size());
            if (index < list.size()) {
                return list.get(index);
            }
        }
        Logger.logInfo("not get random player");

        return null;
    }

    /**
     * Resolves server-side skills, which are those whose config type contains "shootServer". The
     * pseudo address "serverAddress" means the host fired; any other address must map to a peer
     * with a player.
     */
    private void handleShootServer(String address, String skillId, String attackId) {
        Logger.logInfo("address:"+address);
        try {
            SkillConfig skillConfig = new SkillConfig();
            JSONObject skillInfo = skillConfig.getSkillConfig(skillId);
            Logger.logInfo(skillInfo.toString());
            if (skillInfo.getString("type").indexOf("shootServer") == -1) {
                Logger.logInfo("the type not in shootServer*");
                return;
            }
            Player attacker = null;
            int attackerIndex = 0;
            if (address.equals("serverAddress")) {
                attackerIndex = myPlayer.playerIndex;
            } else {
                if(peerMap.get(address) == null){
                    return;
                }

                Player player = peerMap.get(address).player;
                if (player == null) {
                    Logger.logInfo("player is null");
                    return;
                }
                attackerIndex = player.playerIndex;
            }

            attacker = findPlayerByIndex(attackerIndex);
            if (attacker == null) {
                Logger.logInfo("attacker is null");
                return;
            }

            List<Player> list = collectTargets(attacker, skillInfo.getString("type"));

            // A "serverBloodRand" skill hits one random target from the list. Every other server
            // skill sends a result row to each listed target and then to the shooter.
            if (skillInfo.getString("changeType").indexOf("serverBloodRand") != -1) {
                Logger.logInfo("serverBloodRand unknown boom");
                Player diePlayer = pickRandomPlayer(list);

                if (diePlayer == null) {
                    Logger.logInfo("get die player error");
                    return;
                }

                String targetAddress = findAddressByIndex(diePlayer.playerIndex);
                if (diePlayer.playerIndex == myPlayer.playerIndex) {
                    targetAddress = "serverAddress";
                }
                Logger.logInfo("mode:" + app.gameGroup
                        + "; attacker index:" + attacker.playerIndex + " group:" + attacker.group
                        + "; diePlayer Index:" + diePlayer.playerIndex + " group:" + diePlayer.group);
                // The random pick cannot be the attacker when there are no groups, nor an ally in
                // group mode; a random enemy is chosen instead. If there is no enemy, the skill
                // does nothing.
                if ((app.gameGroup == GameGroup.GAME_GROUP_NONE && diePlayer.playerIndex == attacker.playerIndex)
                        || (app.gameGroup == GameGroup.GAME_GROUP_TWO && attacker.group == diePlayer.group)) {
                    Logger.logInfo("must has a enemy player");
                    List<Player> enemyList = collectTargets(attacker, "shootServerEnemy");
                    if (enemyList.size() <= 0) {
                        Logger.logInfo("enemyList size is 0");
                        return;
                    }
                    Player enemyPlayer = pickRandomPlayer(enemyList);
                    if (enemyPlayer == null) {
                        Logger.logInfo("attacker is null");
                        return;
                    }
                    PendingAttack attack = pendingAttacks.get(attackId);
                    byte[] attackByte = HexUtil.fromHex(attack.packageData);
                    byte[] attackIDByte = HexUtil.fromHex(attackId);
                    String enemyAddress = "";
                    if (enemyPlayer.playerIndex == myPlayer.playerIndex) {
                        enemyAddress = "serverAddress";
                    } else {
                        enemyAddress = findAddressByIndex(enemyPlayer.playerIndex);
                    }
                    // The stored shot is redirected to the enemy by writing the enemy's index into
                    // byte 0 of both the packet and the key. Example: key "0307" and enemy 5 give
                    // "0507". The entry is stored again under the new key.
                    attackByte[0] = (byte)(enemyPlayer.playerIndex & 0xff);
                    attackIDByte[0] = (byte)(enemyPlayer.playerIndex & 0xff);
                    Logger.logInfo("attackByte:" + HexUtil.toHex(attackByte) + " attackIDByte:" + HexUtil.toHex(attackIDByte));
                    attackId = HexUtil.toHex(attackIDByte);
                    if (enemyAddress.equals("")) {
                        Logger.logInfo("the attacker is not in peerMap");
                        return;
                    }
                    attack.address = enemyAddress;
                    targetAddress = enemyAddress;
                    attack.packageData = HexUtil.toHex(attackByte);
                    pendingAttacks.put(HexUtil.toHex(attackIDByte), attack);
                }

                // The target is told the attack key. The host gets it through onPeerMessage; a
                // phone gets it tagged 10.
                String jsonBlood = JsonArrayUtil.toJsonObject(new String[]{"type", "skillServer",
                        "data", attackId});

                Logger.logInfo(jsonBlood);
                byte[] sendData3 = PacketBuilder.buildStringPacket(10, jsonBlood);
                Logger.logInfo("address:" + targetAddress + " data:" + HexUtil.toHex(sendData3));
                if (targetAddress.equals("serverAddress")) {
                    messenger.onPeerMessage("serverAddress", jsonBlood);
                } else {
                    messenger.onSendToPhone(targetAddress, sendData3);
                }
            } else {
                Logger.logInfo("normal skill attack");
                byte[] attackByte = null;
                String attackValue = "";

                for (int i = 0; i < list.size(); i++) {
                    Player item = list.get(i);
                    Logger.logInfo(JsonArrayUtil.toJsonArray(item.toArray()));
                    String itemAddress = findAddressByIndex(item.playerIndex);

                    // Row layout: [attacker, target, target's current blood, "0", "0", "0", skill,
                    // "0"], followed by the brief list of all players.
                    String value = JsonArrayUtil.toJsonArray(new String[]{
                            String.valueOf(attacker.playerIndex),
                            String.valueOf(item.playerIndex),
                            String.valueOf(item.myBlood),
                            "0",
                            "0",
                            "0",
                            skillId,
                            "0"
                    });
                    Logger.logInfo(value);
                    JSONArray valueArray = new JSONArray();
                    valueArray.put(new JSONArray(value));

                    valueArray.put(buildPlayerInfoArray());
                    attackValue = valueArray.toString();
                    Logger.logInfo(attackValue);
                    Logger.logInfo("attackedAddress:" + itemAddress);
                    attackByte = PacketBuilder.buildStringPacket(9, attackValue);
                    // The host, as a target, is served locally and every other target by phone.
                    // The shooter then gets the row built for the last target in the list.
                    if (item.playerIndex == myPlayer.playerIndex) {
                        messenger.onPeerCommand("", attackValue);
                    } else {
                        messenger.onSendToPhone(itemAddress, attackByte);
                    }
                }

                if (attackByte == null || attackValue.equals("")) {
                    Logger.logInfo("attackByte is null");
                    return;
                }
                if (address.equals("serverAddress")) {
                    messenger.onPeerCommand("", attackValue);
                } else {
                    messenger.onSendToPhone(address, attackByte);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void onAttackPacket(String address, byte[] data) {
        Logger.logInfo(HexUtil.toHex(data));
        processAttack(address, HexUtil.toHex(data));
    }

    /**
     * Confirms a hit against a stored shot. The key is the two-byte id hex and the address is
     * where the hit was reported; the victim is taken from that address, not from the packet.
     */
    private void processAttack(final String address, final String attack) {
        if (TankApplication.getInstance().gameStatus == GameStatus.GAME_STATUS_OVER) {
            Logger.logInfo("game over already");
            return;
        }
        // The hit can arrive before the shot is stored. A new thread then retries every 100 ms,
        // counting in attackCounts, until the shot appears or maxAttackCount tries are spent.
        if (!pendingAttacks.containsKey(attack)) {
            Logger.logInfo( "attack list not contains attack" + attack);
            if (!attackCounts.containsKey(attack)) {
                attackCounts.put(attack, 0);
            }
            int count = attackCounts.get(attack);
            Logger.logInfo("attackCount--->"+count);
            if (count < maxAttackCount) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            if (attack == null || attackCounts == null || !(attackCounts.get(attack) instanceof Integer)) {
                                return;
                            }
                            attackCounts.put(attack, attackCounts.get(attack) + 1);
                            processAttack(address, attack);
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }).start();
            }
            return;
        }
        PendingAttack attackObj = pendingAttacks.get(attack);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long diff = currentTime - attackObj.time;
        // A shot stored more than 2000 ms ago no longer counts, so late hits are dropped.
        if (diff > 2000) {
            Logger.logInfo( "timestamp---" + diff);
            return;
        }

        byte[] attackByte = HexUtil.fromHex(attack);
        // Only a two-byte key is accepted; longer values are rejected.
        if (attackByte.length > 2) {
            Logger.logInfo( "attack is error");
            return;
        }
        int attackerIndex = attackByte[0]&0xff;

        String attackerAddress = "";
        // attackerAddress stays "" when the host is the attacker; otherwise it is the link the
        // shot was stored from.
        if (attackerIndex != myPlayer.playerIndex) {
            attackerAddress = pendingAttacks.get(attack).address;
        }
        int index = 0;
        // A hit reported by the service's tank, or under the pseudo address, is a hit on the host.
        if (address.equals(tankService.getTankAddress())||address.equals("serverAddress")) {
           Logger.logInfo( myPlayer.toString());
            index = myPlayer.playerIndex;

        } else {
            if (peerMap.get(address)==null){
                Logger.logInfo( " player is null");
                return;
            }
            Player player = peerMap.get(address).player;
            if (player == null) {
                Logger.logInfo( "player is null");
                return;
            }
            Logger.logInfo(player.toString());

            index = player.playerIndex;
        }

        Logger.logInfo("attackerIndex:" + attackerIndex + " attackedIndex" + index + " address:" + address + " attack:" + attack);
        Player attacker = findPlayerByIndex(attackerIndex);
        Player attacked = findPlayerByIndex(index);
        if (attacker == null) {
            Logger.logInfo( "attacker is null");
            return;
        }

        Logger.logInfo(JsonArrayUtil.toJsonArray(attacker.toArray()));

        if (attacked == null) {
            Logger.logInfo( "attacked is null");
            return;
        }
        Logger.logInfo(JsonArrayUtil.toJsonArray(attacked.toArray()));

        // Built only after the key is confirmed present, so the stored packet is decoded.
        AttackInfo attackInfo=new AttackInfo(attack);
        // Plain-shot damage: attack times ratio, reduced by the defense percentage. Example:
        // attack 40, ratio 0.5, defense 20 gives 40*0.5*0.8 = 16.
        int blood = (int)(attacker.valueAttack * attackInfo.attackRatio * (1.0 - attacked.valueDefense / 100.0));
        String skillId = attackInfo.skillId;
        // In two-group mode a plain shot on an ally is ignored, and a skill on an ally counts only
        // if its skillType is "059".
        if (app.gameGroup == GameGroup.GAME_GROUP_TWO) {
            if (attacker.group == attacked.group) {
                if(skillId.equals("0")){
                    return;
                }else {
                    SkillConfig skillConfig = new SkillConfig();
                    JSONObject skillInfo = skillConfig.getSkillConfig(skillId);
                    String skillType = null;
                    try {
                        skillType = skillInfo.getString("skillType");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    Logger.logInfo("skillType--" + skillType);
                    if (!skillType.equals("059"))
                        return;
                }
            }
        }

        if (!skillId.equals("0")) {
            try {
                SkillConfig skillConfig   = new SkillConfig();
                JSONObject skillInfo = skillConfig.getSkillConfig(skillId);

                // Conversely, a "059" skill counts only on an ally in group mode; without groups,
                // or on an enemy, it is dropped.
                if(skillInfo.getString("skillType").equals("059")){

                    if(attacker.group!=attacked.group||(app.gameGroup == GameGroup.GAME_GROUP_NONE)){
                        return;
                    }
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Any skill replaces the plain damage with its configured change on the victim's
            // maximum blood; a negative result raises blood.
            blood = calculateBloodChange(skillId, attacked);
            Logger.logInfo("blood:" + blood+"--- attacked.myBlood = " + attacked.myBlood);
        }

        if (skillId.equals("0")) {
            sendAttackResult(address, attack, attackerIndex, index, attackerAddress, blood, skillId,false);
        } else {
            applySkillAttack(address, attack, attackerIndex, index, attackerAddress, blood, skillId);
        }
    }

    /**
     * A "serverBloodAll" skill first spreads to the other qualifying players; the direct victim is
     * then handled like a plain hit.
     */
    private void applySkillAttack(String address, String attack, int attackerIndex, int index, String attackerAddress, int blood, String skillId) {
        SkillConfig skillConfig = new SkillConfig();
        try {
            JSONObject skillInfo = skillConfig.getSkillConfig(skillId);
            Logger.logInfo( "skillInfo::" + skillInfo.getString("changeType"));
            if (skillInfo.getString("changeType").contains("serverBloodAll")) {
                applyAllTargetsSkill(skillId, blood, attackerIndex, index, attack);
            }
            sendAttackResult(address, attack, attackerIndex, index, attackerAddress, blood, skillId,false);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Spreads a skill to more players. For "055" in group mode, each player of another group other
     * than the direct victim is hit. For "055" without groups, everyone but the attacker and the
     * direct victim is hit. For "059" in group mode, allies other than the attacker are hit. Other
     * skill types hit nobody extra.
     */
    private void applyAllTargetsSkill(String skillId, int blood, int attackerIndex, int index, String attack) {
        try {
            Player attacker = findPlayerByIndex(attackerIndex);
            SkillConfig skillConfig = new SkillConfig();
            JSONObject skillInfo = skillConfig.getSkillConfig(skillId);
            String skillType2 = skillInfo.getString("skillType");

            for (Map.Entry<String, Player> entry : playerList.entrySet()) {
                Player item = entry.getValue();

                if (skillType2.equals("055")) {
                    if (app.gameGroup == GameGroup.GAME_GROUP_TWO) {
                        if (item.group != attacker.group && item.playerIndex != index) {
                            Logger.logInfo( "attack other team");
                            applyBloodToTarget(skillId, blood, attackerIndex, attack, item);
                        }
                    } else if (item.playerIndex != attackerIndex && item.playerIndex != index) {
                        Logger.logInfo( "attack others  all-----" + findAddressByIndex(item.playerIndex));
                        applyBloodToTarget(skillId, blood, attackerIndex, attack, item);
                    }
                }else if (skillType2.equals("059")) {
                    if(app.gameGroup == GameGroup.GAME_GROUP_TWO&&item.group == attacker.group&&item.playerIndex != attackerIndex){
                        Logger.logInfo("群体加血");
                        applyBloodToTarget(skillId, blood, attackerIndex, attack, item);
                    }

                }

            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Applies one secondary hit. Game over is checked on the attacker after the hit is recorded.
     */
    private void applyBloodToTarget(String skillId, int blood, int attackerIndex, String attack, Player item) {
        String attackValue = recordAttackResult(attack, attackerIndex, item.playerIndex, blood, skillId);
        String attackValue1 = JsonArrayUtil.toJsonObjectRaw(new String[]{"data", attackValue, "type", "someoneBlood",});

        // is game over
        boolean isGameOver = checkGameOver(findPlayerByIndex(attackerIndex));
        // When the hit did not kill, a "someoneBlood" message tagged 10 goes to the target
        // (locally for the host) and also to the attacker when the attacker is a client.
        if(!attackKilled) {
            byte[] attackByte = PacketBuilder.buildStringPacket(10, attackValue1);
            Logger.logInfo( HexUtil.toHex(attackByte));

            if (item.playerIndex == myPlayer.playerIndex) {
                Logger.logInfo("主机被攻击");
                messenger.onPeerMessage("",attackValue1);
            } else {
                messenger.onSendToPhone(findAddressByIndex(item.playerIndex), attackByte);
            }
            //同时发给攻击者
            if (attackerIndex!=myPlayer.playerIndex){
                Logger.logInfo("发给攻击者");
                messenger.onSendToPhone(findAddressByIndex(attackerIndex), attackByte);
            }
        }else {
            // A kill is broadcast, tagged 9, to every client and locally, with the full brief
            // player list attached.
            JSONArray valueArray = new JSONArray();
            try {
                valueArray.put(new JSONArray(attackValue));
                if(!attackKilled) {
                    valueArray.put(new JSONArray());
                }else {
                    valueArray.put(buildPlayerInfoArray());
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            attackValue = valueArray.toString();
            byte[] dataPacket = PacketBuilder.buildStringPacket(9, attackValue);
            Logger.logInfo("attackByte---->" + HexUtil.toHex(dataPacket));
            messenger.onSendByRole(dataPacket, "client");
            messenger.onPeerCommand("", attackValue);
        }

        // A game-over is announced from here only when the player just hit is the host.
        if ( isGameOver) {
            if(item.playerIndex == myPlayer.playerIndex){
                sendGameOver();
            }
        }
    }

    /**
     * 攻击结果的记录与封装
     */
    private String recordAttackResult(String attackId, int attackerIndex, int index, int blood, String skillId) {
        Player attacker = findPlayerByIndex(attackerIndex);
        Player attacked = findPlayerByIndex(index);
        attacked.myBlood -= blood;
        attacked.dieBlood += blood;
        attacker.attackBlood += blood;
        // shootedNum counts each attack id once per attacker, so repeated results for one shot add
        // damage but not hits.
        if(!attacker.skillList.contains(attackId)) {
            Logger.logInfo(attackId);
            attacker.shootedNum++;
            attacker.skillList.add(attackId);
        }
        Logger.logInfo(attacker.skillList.toString());

        attackKilled = false;

        // A kill respawns the victim at full blood, adds a death and a kill, and clears the
        // victim's attack-id list.
        if (attacked.myBlood <= 0) {
            attackKilled = true;
            attacked.myBlood = attacked.valueBlood;
            attacked.deathCount += 1;
            attacker.killCount += 1;
            attacked.skillList.clear();
        }

        // The cap is 100 regardless of the player's maximum, so healing past 100 is cut.
        if (attacked.myBlood > 100) {
            attacked.myBlood = 100;
        }

        // is multi phase
        int comboCount = 0;
        // Combo count is 1 plus the attacker's earlier kills made at the same deathCount, that is,
        // without dying in between. Example: two earlier kills at life 0 and still at 0 deaths
        // gives 3.
        if (attackKilled) {
            comboCount = 1;
            for (int i = 0; i < battleRecords.size(); i++) {
                BattleRecord item2 = battleRecords.get(i);
                if (item2.killFlag == 1) {
                    int index2 = item2.attackerIndex;
                    int life = item2.attackerLife;
                    if (attacker.playerIndex == index2 && attacker.deathCount == life) {
                        comboCount += 1;
                    }
                }
            }
        }

        boolean isGameOver = checkGameOver(attacker);

        BattleRecord record = new BattleRecord();
        record.attackId = attackId;
        record.attackerIndex = attacker.playerIndex;
        record.attackerLife = attacker.deathCount;
        record.attackerKillCount = attacker.killCount;
        record.attackerBlood = attacker.myBlood;
        record.attackResult = "0";
        record.damage = blood;
        record.targetIndex = attacked.playerIndex;
        record.targetLife = attacked.deathCount;
        record.targetKillCount = attacked.killCount;
        record.targetBlood = attacked.myBlood;
        record.killFlag = BooleanUtil.toInt(attackKilled);
        record.gameOverFlag = BooleanUtil.toInt(isGameOver);
        record.comboCount = comboCount;
        record.skillId = skillId;
        record.duoQiScore = attacker.flagScore;
        battleRecords.add(record);


        String[] content1 = new String[]{
                String.valueOf(attackerIndex),
                String.valueOf(index),
                String.valueOf(attacked.myBlood),
                String.valueOf(BooleanUtil.toInt(attackKilled)),
                String.valueOf(BooleanUtil.toInt(isGameOver)),
                String.valueOf(comboCount),
                skillId,
                String.valueOf(blood),
        };
        // The first result that ends the game sets the status to over and stops the pad timer.
        if (isGameOver) {
            TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_OVER;
            if(skillTimer!=null) {
                skillTimer.cancel();
                skillTimer = null;
            }
        }

        String content = JsonArrayUtil.toJsonArray(content1);
        Logger.logInfo(content);
        return content;
    }

    /**
     * Records a hit on the direct victim and sends the result row, with the brief list attached
     * only on a kill.
     */
    private void sendAttackResult(String address, String attack, int attackerIndex, int index, String attackerAddress, int blood, String skillId, boolean a) {
        Player attacker = findPlayerByIndex(attackerIndex);
        String value = recordAttackResult(attack, attackerIndex, index, blood, skillId);
        JSONArray valueArray = new JSONArray();
        try {
            valueArray.put(new JSONArray(value));

            if (!attackKilled) {
                valueArray.put(new JSONArray());
            } else {
                valueArray.put(buildPlayerInfoArray());
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        value = valueArray.toString();
        // is game over
        boolean isGameOver = checkGameOver(attacker);

        byte[] attackByte = PacketBuilder.buildStringPacket(9, value);
        Logger.logInfo("address=" + address + "-------" + findAddressByIndex(index));
        if (!attackKilled) {
            // No kill and the host was hit: the attacker's phone and the local view get the row.
            // No kill and a client was hit: the local view gets it if the host attacked, otherwise
            // the attacker's phone does, and the victim's phone always does.
            if (address.equals(tankService.getTankAddress()) || address.equals("serverAddress")) {
                Logger.logInfo( "as server be attacked");
                messenger.onSendToPhone(attackerAddress, attackByte);

                messenger.onPeerCommand("", value);
            }else{
                if(attackerIndex == myPlayer.playerIndex){
                    Logger.logInfo( "as server attack others");
                    messenger.onPeerCommand("", value);
                }else {
                    Logger.logInfo( "client attack client");
                    messenger.onSendToPhone(attackerAddress,attackByte);
                }
                messenger.onSendToPhone(address, attackByte);

            }
        } else {
            Logger.logInfo("attackByte---->" + HexUtil.toHex(attackByte));
            messenger.onSendByRole(attackByte, "client");
            messenger.onPeerCommand("", value);
        }
        //是自己被攻击且gameover = true
        if ((address.equals(tankService.getTankAddress())||address.equals("serverAddress"))&& isGameOver) {
            sendGameOver();
        }

    }

    /**
     * Forces a kill of attacked by attacker, with the given damage, then records and broadcasts it
     * like a normal kill. It is recorded with attack id "5005" and skill "0".
     */
    private void killPlayer(Player attacker, Player attacked, int value) {
        Logger.logInfo("attacker.name--" + attacker.name + "--attacker.attackLife--" + attacker.killCount + "----" + "attacked.name--" + attacked.name + "--attacked.dieLife--" + attacked.deathCount);
        attacked.myBlood = attacked.valueBlood;
        attacked.deathCount += 1;
        attacker.killCount += 1;
        // is multi phase
        int comboCount = 1;
        for (int i = 0; i < battleRecords.size(); i++) {
            BattleRecord item = battleRecords.get(i);
            if (item.killFlag == 1) {
                int index2 = item.attackerIndex;
                int life = item.attackerLife;
                if (attacker.playerIndex == index2 && attacker.deathCount == life) {
                    comboCount += 1;
                }
            }
        }
        boolean isGameOver = checkGameOver(attacker);

        BattleRecord record = new BattleRecord();
        record.attackId = "5005";
        record.attackerIndex = attacker.playerIndex;
        record.attackerLife = attacker.deathCount;
        record.attackerKillCount = attacker.killCount;
        record.attackerBlood = attacker.myBlood;
        record.attackResult = "0";
        record.damage = value;
        record.targetIndex = attacked.playerIndex;
        record.targetLife = attacked.deathCount;
        record.targetKillCount = attacked.killCount;
        record.targetBlood = attacked.myBlood;
        record.killFlag = BooleanUtil.toInt(true);
        record.gameOverFlag = BooleanUtil.toInt(isGameOver);
        record.comboCount = comboCount;
        record.skillId = "0";
        record.duoQiScore = attacker.flagScore;
        battleRecords.add(record);

        String[] content1 = new String[]{
                String.valueOf(attacker.playerIndex),
                String.valueOf(attacked.playerIndex),
                String.valueOf(attacked.myBlood),
                String.valueOf(BooleanUtil.toInt(true)),
                String.valueOf(BooleanUtil.toInt(isGameOver)),
                String.valueOf(comboCount),
                "0",
                String.valueOf(value),
        };
        if (isGameOver) {
            TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_OVER;
            if(skillTimer!=null) {
                skillTimer.cancel();
                skillTimer = null;
            }
        }


        String content = JsonArrayUtil.toJsonArray(content1);
        Logger.logInfo(content);


        try {
            JSONArray valueArray = new JSONArray();
            valueArray.put(new JSONArray(content));

            valueArray.put(buildPlayerInfoArray());

            content = valueArray.toString();
            Logger.logInfo(content);
            byte[] attackByte = PacketBuilder.buildStringPacket(9, content);
            Logger.logInfo("attackByte---->" + HexUtil.toHex(attackByte));
            messenger.onSendByRole(attackByte, "client");
            messenger.onPeerCommand("", content);
            //是自己被攻击且gameover = true
            if (attacked.uuid.equals(myPlayer.uuid) && isGameOver){
                sendGameOver();
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Handles a JSON {type, data} message from a client. MessageType maps the type name to a case,
     * and unknown types are ignored.
     */
    private void handleServerMessage(String address, String value) {
        if (value == null || value.equals("")) {
            return;
        }
        try {
            JSONObject temp = new JSONObject(value);
            String type = temp.getString("type");
            String data = temp.optString("data");
            Logger.logInfo("data ------->" + value);
            Logger.logInfo("value ------->" + data);
            switch (MessageType.typeOf(type)) {
                case 1:
                    sendSoundEvent(data);
                    break;
                case 2:
                    applyHealing(address, data);
                    break;
                case 3:
                    handleValue(address, data);
                    break;
                case 6:
                    // Case 6 carries its fields at top level rather than inside data.
                    onRemoteAttack(temp.getInt("attackIndex"),temp.getInt("dieIndex"),temp.getString("blood"),temp.getString("skillID"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A hit reported by a client's own logic. In AI-tank mode it goes to applyHitToMainPlayer;
     * otherwise the victim with dieIndex is found and the result is recorded with an empty attack
     * id.
     */
    public void onRemoteAttack(int attackerIndex,int dieIndex,String blood,String skillID) {
        Logger.logInfo("attackerIndex" + attackerIndex);
        if(app.isTankAiMode){
           applyHitToMainPlayer(attackerIndex,dieIndex,Integer.valueOf(blood),skillID);
        }else{
            for (Map.Entry<String, Player> entry : playerList.entrySet()) {
                Player player = entry.getValue();
                Logger.logInfo("player.name-->" + player.name+"index-->"+player.playerIndex+"dielife--"+player.deathCount+"killlife--"+player.killCount);
                if (player.playerIndex == dieIndex) {
                    Logger.logInfo("player.name-->" + player.name);
                    String itemAddress = findAddressByIndex(player.playerIndex);
                    Player attacker = findPlayerByIndex(attackerIndex);
                    String value = recordAttackResult("", attackerIndex, dieIndex, Integer.parseInt(blood), skillID);
                    Logger.logInfo(value);

                    if (attackKilled) {
                        broadcastKillResult(attacker, value);
                    }else {
                        String msg = JsonArrayUtil.toJsonObjectRaw(new String[]{"data", value, "type", "someoneBlood",});
                        // A server victim gets the update both locally and by phone and the scan
                        // continues; for any other victim the scan stops after sending.
                        if (player.isServer == 1) {
                            forwardToServer("",msg);
                            byte[] attackByte = PacketBuilder.buildStringPacket(10, msg);
                            Logger.logInfo(HexUtil.toHex(attackByte));
                            messenger.onSendToPhone(itemAddress, attackByte);
                        } else {
                            byte[] attackByte = PacketBuilder.buildStringPacket(10, msg);
                            Logger.logInfo(HexUtil.toHex(attackByte));
                            messenger.onSendToPhone(itemAddress, attackByte);
                            break;
                        }
                    }
                }
            }
        }
    }
    //受到攻击  判断
    private void applyHitToMainPlayer(int attackerIndex, int dieIndex, int blood, String skillID) {
        attackKilled = false;
        Logger.logInfo("tankAiBlood"+aiTankBlood);
        aiTankBlood=tankService.getAiTankLife();
        Logger.logInfo("tankAiBlood"+aiTankBlood);
        int remainBlood;
        if(attackerIndex==2) {
            Logger.logInfo("主机被反伤");
            remainBlood = myPlayer.myBlood - blood;
            myPlayer.myBlood = remainBlood;
        }else {
            Logger.logInfo("跟随战甲");
            remainBlood = aiTankBlood - blood;
            aiTankBlood = remainBlood;
        }
        Logger.logInfo("mPlayer.myBlood = " + myPlayer.myBlood + "--tankAiBlood = " + aiTankBlood + "--blood = " + blood);

        if (remainBlood <= 0) {
            attackKilled = true;
            remainBlood = myPlayer.valueBlood;
        }
        if (remainBlood > 100) {
            remainBlood = 100;
        }
        if (aiTankBlood <= 0) {
           aiTankBlood = myPlayer.valueBlood;
        }
        if (myPlayer.myBlood <= 0) {
            myPlayer.myBlood = myPlayer.valueBlood;
        }
        tankService.setAiTankLife(aiTankBlood);
        // In this row, position 5 repeats the death flag instead of a combo count.
        int isDied = attackKilled ? 1 : 0;
        boolean isGameOver = checkGameOver(myPlayer);
        String[] content1 = new String[]{
                String.valueOf(attackerIndex),
                String.valueOf(dieIndex),
                String.valueOf(remainBlood),
                String.valueOf(BooleanUtil.toInt(attackKilled)),
                String.valueOf(BooleanUtil.toInt(isGameOver)),
                String.valueOf(isDied),
                skillID,
                String.valueOf(blood),
        };
        String value = JsonArrayUtil.toJsonArray(content1);
        Logger.logInfo("data = " + value);
        // A killed host is reported to the tank address with an empty player list; every other
        // outcome syncs blood through the local message handler.
        if (attackKilled&&attackerIndex==2) {
            Logger.logInfo("主机die");
            JSONArray valueArray = new JSONArray();
            try {
                valueArray.put(new JSONArray(value));
                valueArray.put(new JSONArray());

            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            messenger.onPeerCommand(tankService.getTankAddress(),valueArray.toString());
        } else {
            // 同步小战甲血量
            forwardToServer("", JsonArrayUtil.toJsonObjectRaw(new String[]{ "data", value, "type", "someoneBlood",}));
        }
    }

    /**
     * Broadcasts a kill, tagged 9, to all clients and locally, and ends the game if the attacker's
     * side has reached the target.
     */
    private void broadcastKillResult(Player attacker, String value) {
        Logger.logInfo("isDie--");
        boolean isGameOver = checkGameOver(attacker);
        Logger.logInfo("gameOver===" + isGameOver);

        JSONArray valueArray = new JSONArray();
        try {
            valueArray.put(new JSONArray(value));
            valueArray.put(buildPlayerInfoArray());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.logInfo(valueArray.toString());
        byte[] dataPacket = PacketBuilder.buildStringPacket(9, valueArray.toString());
        messenger.onSendByRole(dataPacket, "client");
        messenger.onPeerCommand("", valueArray.toString());

        if (isGameOver) {
            TankApplication.getInstance().gameStatus = GameStatus.GAME_STATUS_OVER;
            if(skillTimer!=null) {
                skillTimer.cancel();
                skillTimer = null;
            }
            onServerGameOver();
        }
    }

    //输出胜者
    private void sendGameOver() {
        Logger.logInfo("serverCommandGameOver-->" + TankApplication.getInstance().gameOverHandled);
        if(TankApplication.getInstance().gameOverHandled){
            return;
        }
        TankApplication.getInstance().gameOverHandled=true;
        if (passedAddresses!=null){
            passedAddresses.clear();
        }
        tankService.cancelAllTimers();
        String value =  buildTopListJson();
        Logger.logInfo(value);
        byte[] dataPacket = PacketBuilder.buildStringPacket(12, value);
        messenger.onSendByRole(dataPacket, "client");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                messenger.onGameOver("",value);
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask,500);
        clearReplayFlags();
    }

    /**
     * changeType and changeValue are parallel lists, split by ";" for "shootCommon" skills and by
     * "," otherwise. Each blood-changing entry overwrites the result, so the last one wins.
     * Example: valueBlood 100 with values "0.1,0.3" gives -30. A skill with no blood entry gives
     * 0.
     */
    private int calculateBloodChange(String skillId, Player attacked) {
        int ret = 0;
        try {
            String[] types = new String[] { "serverBlood", "serverBloodRand", "serverBloodAll" };
            SkillConfig skillConfig = new SkillConfig();
            JSONObject skillInfo = skillConfig.getSkillConfig(skillId);
            String sp = ",";
            if (skillInfo.getString("type").equals("shootCommon")) {
                sp = ";";
            }
            String[] aCT = skillInfo.getString("changeType").split(sp);
            String[] aCV = skillInfo.getString("changeValue").split(sp);

            for (int i = 0; i < aCT.length; i++) {
                String type = aCT[i];
                String value = aCV[i];
                switch (StringArrays.indexOf(types, type)) {
                    case 0:
                    case 1:
                    case 2:
                        ret = -(int) (attacked.valueBlood * Float.parseFloat(value));
                        break;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return ret;
    }

    /**
     * Badges and honours are assigned first, then each ranked player becomes a 25-field row. An
     * empty ranking yields "".
     */
    private String buildTopListJson() {
        assignKillStats();
        assignHonours();
        Logger.logInfo("tankApplication.gameModeUpan"+app.rank);
        List list;
        if (app.rank == 2){
             list = getDuoQiRanking();
        }else{
             list = getGroupRanking();
        }
        Logger.logInfo("infoIds.size():" + list.size() + "--->" + list.toString()+"--->"+"\n"+getGroupRanking().toString());
        if (list != null && list.size() > 0) {
            JSONArray valArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, Player> entry = (Map.Entry<String, Player>) list.get(i);
                Player item = entry.getValue();
                JSONArray itemArray = new JSONArray();
                itemArray.put(String.valueOf(item.playerIndex));
                itemArray.put(item.name);
                itemArray.put(String.valueOf(item.killCount));
                itemArray.put(String.valueOf(item.deathCount));
                itemArray.put(String.valueOf(item.attackBlood));
                itemArray.put(String.valueOf(item.dieBlood));
                itemArray.put(String.valueOf(item.shootNum));
                itemArray.put(String.valueOf(item.shootedNum));
                itemArray.put(String.valueOf(item.addGold));
                itemArray.put(String.valueOf(item.addHonour));
                itemArray.put(String.valueOf(item.badgeKill2));
                itemArray.put(String.valueOf(item.badgeKill3));
                itemArray.put(String.valueOf(item.badgeKillNoDie));
                itemArray.put(String.valueOf(item.badgeTop0));
                itemArray.put(String.valueOf(item.badgeTop1));
                itemArray.put(String.valueOf(item.badgeTop2));
                itemArray.put(String.valueOf(item.badgeTop3));
                itemArray.put(String.valueOf(item.badgePerfect));
                itemArray.put(String.valueOf(item.badgeLast));
                itemArray.put(String.valueOf(item.tankType));
                itemArray.put(String.valueOf(item.group));
                itemArray.put(item.uuid);
                itemArray.put(String.valueOf(app.gameType));
                itemArray.put(String.valueOf(BooleanUtil.toInt(isDraw())));
                itemArray.put(String.valueOf(item.flagScore));

                valArray.put(itemArray);
            }
            Logger.logInfo(valArray.toString());
            return valArray.toString();
        } else {
            Logger.logInfo( "topList size is 0");
            return "";
        }
    }

    /**
     * Awards kill badges from battleRecords. Kills are counted per attacker and per life: exactly
     * 2 at one life gives badgeKill2 and 3 or more gives badgeKill3. Example: three kills at life
     * 0 and two at life 1 give one of each.
     */
    private void assignKillStats() {
        Map<Integer , Map<Integer , Integer > > info = new HashMap<>();
        for (int i = 0; i < battleRecords.size(); i++) {
            BattleRecord item = battleRecords.get(i);
            if (item.killFlag == 1) {
                int index = item.attackerIndex;
                int life = item.attackerLife;
                Logger.logInfo("index:" + index + " life:" + life);
                Map<Integer, Integer> temp = info.get(index);
                if (temp == null) {
                    temp = new HashMap<>();
                    temp.put(life, 1);
                } else {
                    Integer killCount = temp.get(life);
                    if (killCount == null) {
                        temp.put(life, 1);
                    } else {
                        killCount += 1;
                        temp.put(life, killCount);
                    }
                }
                Logger.logInfo(temp.toString());
                info.put(index, temp);
                Logger.logInfo(info.toString());
            }
        }

        for (Map.Entry<Integer, Map<Integer, Integer>> item : info.entrySet()) {
            int index = item.getKey();
            Map<Integer, Integer> value = item.getValue();
            Player player = findPlayerByIndex(index);
            if (player == null) {
                Logger.logInfo( "the attacker is null");
                continue;
            }
            for (Map.Entry<Integer, Integer> item2 : value.entrySet()) {
                int count = item2.getValue();
                if (count == 2) {
                    player.badgeKill2++;
                }

                if (count >= 3) {
                    player.badgeKill3++;
                }
            }
        }

        // badgeKillNoDie is set for a kill when no earlier record, kill or not, had these two
        // players with their roles reversed.
        for (int i = 0; i < battleRecords.size(); i++) {
            BattleRecord item = battleRecords.get(i);
            if (item.killFlag == 1) {
                int index = item.attackerIndex;
                int dieIndex = item.targetIndex;
                boolean condition = true;
                for (int j = 0; j < i; j++) {
                    BattleRecord item2 = battleRecords.get(j);
                    int index2 = item2.attackerIndex;
                    int dieIndex2 = item2.targetIndex;
                    if (index == dieIndex2 && dieIndex == index2) {
                        condition = false;
                        break;
                    }
                }
                if (condition) {
                    Player player = findPlayerByIndex(index);

                    if (player == null) {
                        Logger.logInfo( "the attacker is null");
                        continue;
                    }

                    player.badgeKillNoDie = 1;
                }
            }
        }
        List list;
        if(app.rank ==2) {
             list = getDuoQiRanking();
        }else{
             list = getGroupRanking();
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, Player> item = (Map.Entry<String, Player>) list.get(i);
                Player player = item.getValue();
                // Top badges count from the end of the ranking. Example with 5 players: positions
                // 4, 3 and 2 get Top0, Top1 and Top2, and positions 0 and 1 get Top3.
                int seq = list.size() - 1 - i;
                switch (seq) {
                    case 0:
                        player.badgeTop0 = 1;
                        break;
                    case 1:
                        player.badgeTop1 = 1;
                        break;
                    case 2:
                        player.badgeTop2 = 1;
                        break;
                    default:
                        player.badgeTop3 = 1;
                        break;
                }
                Logger.logInfo("result::" + player.toString());
            }
        } else {
            Logger.logInfo( "topList size is 0");
        }
    }
    /**
     * Without groups, all players are sorted by kills, descending. With groups, each group is
     * sorted, and the group with more total kills goes first; on a tie group 2 goes first. Players
     * in neither group 1 nor group 2 are left out.
     */
    private List getGroupRanking(){

        List list;
        if (app.gameGroup == GameGroup.GAME_GROUP_NONE) {
            list = sortByScore(playerList);
        } else {
            Map<String, Player> groupOne = new HashMap<>();
            Map<String, Player> groupTwo = new HashMap<>();
            List list1;
            List list2;
            int groupOneShoot = 0;
            int groupTwoShoot = 0;
            for (Map.Entry<String,Player> entry : playerList.entrySet()) {
                Player item = entry.getValue();

                if (item.group==1) {
                    groupOneShoot += item.killCount;
                    groupOne.put(entry.getKey(),item);
                } else if(item.group==2) {
                    groupTwoShoot += item.killCount;
                    groupTwo.put(entry.getKey(),item);
                }
            }
            list1 = sortByScore(groupOne);
            list2 = sortByScore(groupTwo);
            if (groupOneShoot > groupTwoShoot) {
                list1.addAll(list2);
                list = list1;
            } else {
                list2.addAll(list1);
                list = list2;
            }
        }

        return list;
    }

    /**
     * Same two-group ordering as getGroupRanking, but by flag points.
     */
    private List getDuoQiRanking(){
        List list;
            Map<String, Player> groupOne = new HashMap<>();
            Map<String, Player> groupTwo = new HashMap<>();
            List list1;
            List list2;
            int groupOneShoot = 0;
            int groupTwoShoot = 0;
            for (Map.Entry<String,Player> entry : playerList.entrySet()) {
                Player item = entry.getValue();
                Logger.logInfo("人数＋＋＋"+item.group+"----"+item.flagScore+"----"+playerList.size());
                if (item.group==1) {
                    groupOneShoot += item.flagScore;
                    groupOne.put(entry.getKey(),item);
                } else if(item.group==2) {
                    groupTwoShoot += item.flagScore;
                    groupTwo.put(entry.getKey(),item);
                }
            }
            list1 = sortByScore(groupOne);
            list2 = sortByScore(groupTwo);
            if (groupOneShoot > groupTwoShoot) {
                list1.addAll(list2);
                list = list1;
            } else {
                list2.addAll(list1);
                list = list2;
            }

        return list;
    }

    /**
     * The leader gets badgePerfect with no deaths and badgeLast at or below 20% of maximum blood.
     * Example: 18 of 100 qualifies.
     */
    private void assignHonours() {
        List list;
        if(app.rank ==2) {
            list = getDuoQiRanking();
        }else{
            list = getGroupRanking();
        }
        if (list != null && list.size() > 0) {
            Map.Entry<String, Player> item = (Map.Entry<String, Player>) list.get(0);
            Player win = item.getValue();
            if (win.deathCount == 0) {
                win.badgePerfect = 1;
            }

            if ((float) win.myBlood / win.valueBlood <= 0.2) {
                win.badgeLast = 1;
            }

            for (Map.Entry<String, Player> entry1 : playerList.entrySet()) {
                Player item2 = entry1.getValue();
                int[] conds = new int[]{
                        item2.badgeKill2,
                        item2.badgeKill3,
                        item2.badgeKillNoDie,
                        item2.badgeTop0,
                        item2.badgeTop1,
                        item2.badgeTop2,
                        item2.badgeTop3,
                        item2.badgePerfect,
                        item2.badgeLast
                };

                try {
                    // Each badge row holds an index, two text keys, a gold amount and a name. The
                    // rows follow the same order as the flags in conds, and column 3 is the gold.
                    String content = "[[\"0\",\"BadgeConfig_badgeKill2\",\"BadgeConfig_badgeKill2Desc\",\"10\",\"badgeKill2\"],[\"1\",\"BadgeConfig_badgeKill3\",\"BadgeConfig_badgeKill3Desc\",\"30\",\"badgeKill3\"],[\"2\",\"BadgeConfig_badgeKillNoDie\",\"BadgeConfig_badgeKillNoDieDesc\",\"30\",\"badgeKillNoDie\"],[\"3\",\"BadgeConfig_badgeTop0\",\"BadgeConfig_badgeTop0Desc\",\"10\",\"badgeTop0\"],[\"4\",\"BadgeConfig_badgeTop1\",\"BadgeConfig_badgeTop1Desc\",\"150\",\"badgeTop1\"],[\"5\",\"BadgeConfig_badgeTop2\",\"BadgeConfig_badgeTop2Desc\",\"200\",\"badgeTop2\"],[\"6\",\"BadgeConfig_badgeTop3\",\"BadgeConfig_badgeTop3Desc\",\"300\",\"badgeTop3\"],[\"7\",\"BadgeConfig_badgePerfect\",\"BadgeConfig_badgePerfectDesc\",\"100\",\"badgePerfect\"],[\"8\",\"BadgeConfig_badgeLast\",\"BadgeConfig_badgeLastDesc\",\"50\",\"badgeLast\"]]";
                    JSONArray conf = new JSONArray(content);

                    for (int j = 0; j < conds.length; j++) {
                        // Gold is added on top of any existing value. Example: Top0 and Kill2 give
                        // 10+10 = 20.
                        item2.addGold += Integer.valueOf(conf.getJSONArray(j).getString(3)) * conds[j];
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            // Honour by rank is 300, 250, 250, 200, 200, 150 and 100 for places 0..6, and 50 from
            // place 7 on. Then 50 is added per kill (per flag point in rank 2) plus 0.4 of damage
            // dealt. Example: first place, 3 kills and 120 damage give 300+150+48 = 498.
            int[] honours = new int[] { 300, 250, 250, 200, 200, 150, 100, 50 };
            for (int i = 0; i < list.size(); i++) {
                Map.Entry<String, Player> item2 = (Map.Entry<String, Player>) list.get(i);
                Player playerItem = item2.getValue();
                int honour;
                if (i >= 7) {
                    honour = honours[honours.length - 1];
                } else {
                    honour = honours[i];
                }
                if (app.rank == 2) {
                    playerItem.addHonour = (int) (honour + playerItem.flagScore * 50 + playerItem.attackBlood * 0.4);
                }else{
                    playerItem.addHonour = (int) (honour + playerItem.killCount * 50 + playerItem.attackBlood * 0.4);
                }
                Logger.logInfo("pa.addHonour" + playerItem.addHonour);
            }
        } else {
            Logger.logInfo( "topList size is 0");
        }
    }

    /**
     * Never true for game type 1 or single mode. Without groups it compares the player's own kills
     * with the target. With groups it sums kills, or flag points in rank 2, over the player's
     * group. Example: target 10 and allies with 4 and 6 gives true.
     */
    private boolean checkGameOver(Player player) {
        if (app.gameType == 1) {
            return false;
        }
        if (app.gameMode == GameMode.GAME_MODE_SINGLE) {
            return false;
        }
        if (app.gameGroup == GameGroup.GAME_GROUP_NONE) {
            if (player.killCount >= app.scoreTarget) {
                return true;
            }
        } else {
            int groupShoot = 0;
            for (Map.Entry<String, Player> entry : playerList.entrySet()) {
                Player item = entry.getValue();
                Log.i("checkGameOver", item.toString());
                if (item.group == player.group) {
                    if(app.rank == 2) {
                        groupShoot += item.flagScore;
                    }else {
                        groupShoot += item.killCount;
                    }
                }
            }
            Logger.logInfo("groupShoot" + " = " + groupShoot + "---tankApplication.gameScore" + " = " + app.scoreTarget);
            if (groupShoot >= app.scoreTarget) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only game type 1 can end in a draw. Without groups, the first and last in the descending
     * ranking must have equal kills, which means everyone is tied. With groups, the two group
     * totals must match.
     */
    private boolean isDraw() {
        boolean isDraw = false;
        List list;
        if (app.gameType == 1) {
            if(app.rank ==2) {
                list = getDuoQiRanking();
                Logger.logInfo("夺旗模式");
            }else{
                list = getGroupRanking();
                Logger.logInfo("生存模式");
            }
            if (list != null && list.size() >= 2) {
                if(app.gameGroup==GameGroup.GAME_GROUP_NONE) {
                    Map.Entry<String, Player> first = (Map.Entry<String, Player>) list.get(0);

                    Map.Entry<String, Player> last = (Map.Entry<String, Player>) list.get(list.size() - 1);
                    if (first.getValue().killCount == last.getValue().killCount) {
                        isDraw = true;
                    }
                }else{
                    int groupOneShoot = 0;
                    int groupTwoShoot = 0;
                    for (Map.Entry<String,Player> entry : playerList.entrySet()) {
                        Player item = entry.getValue();

                        Logger.logInfo("人数＋＋＋"+item.group+"----"+item.flagScore+"----"+playerList.size()+"player==="+item.toString());
                            if(app.rank==2) {
                                Logger.logInfo("duoqiscore--->"+item.flagScore+"分组：："+item.group);
                                if (item.group == 1) {

                                    groupOneShoot += item.flagScore;

                                } else if (item.group == 2) {

                                    groupTwoShoot += item.flagScore;
                                }
                                Logger.logInfo("分组");
                            }else {
                                if (item.group == 1) {
                                    groupOneShoot += item.killCount;
                                } else if (item.group == 2) {
                                     groupTwoShoot += item.killCount;
                                }
                        }

                    }
                    if(groupOneShoot == groupTwoShoot){
                        Logger.logInfo("平局");
                        isDraw =  true;
                    } else {
                        isDraw =  false;
                    }
                }
            } else {
                isDraw =  false;
                Logger.logInfo( "topList size is 0");
            }
        } else {
            isDraw =  false;
        }
        return isDraw;
    }

    /**
     * Copies the entries and sorts them in descending order of flag points (rank 2) or kills.
     * Collections.sort is stable, so ties keep the map's iteration order.
     */
    private List sortByScore(Map<String, Player> scope) {
        List<Map.Entry<String, Player>> list = new ArrayList<>(scope.entrySet());
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, Player> itemEntry = (Map.Entry<String, Player>) list.get(i);
            Player item = itemEntry.getValue();
            Logger.logInfo("index:" + item.playerIndex + " attack:" + item.killCount+"duoqiScore"+item.flagScore);
        }
        Collections.sort(list, new Comparator<Map.Entry<String, Player>>() {
            public int compare(Map.Entry<String, Player> o1, Map.Entry<String, Player> o2) {
                // 降序
                if(app.rank==2){
                    return o2.getValue().flagScore - o1.getValue().flagScore;
                }else{
                    return o2.getValue().killCount - o1.getValue().killCount;
                }
            }
        });
        for (int i = 0; i < list.size(); i++) {
            Map.Entry<String, Player> itemEntry = (Map.Entry<String, Player>) list.get(i);
            Player item = itemEntry.getValue();
            Logger.logInfo("index:" + item.playerIndex + " attack:" + item.killCount+"duoqiScore"+item.flagScore);
        }

        return list;
    }

    /**
     * The brief form of every player in score order, attached to kill and score messages.
     */
    private JSONArray buildPlayerInfoArray() {
        List list = sortByScore(playerList);
        JSONArray allPlayers = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                Logger.logInfo(((Map.Entry<String, Player>) list.get(i)).getValue().toString());
                Map.Entry<String, Player> item = (Map.Entry<String, Player>) list.get(i);
                Player player = item.getValue();
                String temp = JsonArrayUtil.toJsonArray(player.toBriefArray());
                allPlayers.put(new JSONArray(temp));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.logInfo(allPlayers.toString());
        return allPlayers;
    }

    /**
     * Marks the host and every client peer's player as not ready for the next game.
     */
    private void clearReplayFlags() {
        myPlayer.gameStatus = 0;
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();
            if (peer.connectedAs.equals("client") && peer.player != null) {
                peer.player.gameStatus = 0;
            }
        }
    }

    /**
     * The host's own shot, given as hex, is decoded and stored under the pseudo address that the
     * later steps read as the host.
     */
    public void onServerAddress(String address) {
        recordAttack("serverAddress", HexUtil.fromHex(address));
    }

    /**
     * The text is parsed and re-serialized before sending, so invalid JSON is logged and not sent.
     */
    public void forwardJsonCommand(String value) {
        try {
            JSONObject temp = new JSONObject(value);

            Logger.logInfo(temp.toString());
            byte[] data1 = PacketBuilder.buildStringPacket(1, temp.toString());
            messenger.onSendByRole(data1, "client");

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Each row gives a uuid in column 0 and a group in column 5. The new list goes to clients
     * only, without a local event.
     */
    public void updatePlayerGroups(String value) {
        try {
            JSONArray format = new JSONArray(value);
            Logger.logInfo("jsonArray===" + format);
            for (int i = 0; i < format.length(); i++) {

                String userId = format.getJSONArray(i).getString(0);
                Logger.logInfo("uuid--" + userId);
                Logger.logInfo(playerList.toString());
                Player player = playerList.get(userId);
                if (player != null) {
                    player.group = format.getJSONArray(i).getInt(5);
                }
            }
            broadcastPlayerList(false);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onServerSkillAttacked(String skillId) {
        Logger.logInfo("server skill attacked: " + skillId);
        // The value is used as the pendingAttacks key, with the host as the victim.
        processAttack("serverAddress", skillId);
    }

    public void onPlayerListUpdate() {
        Logger.logInfo("player list update");
        broadcastPlayerList(true);
    }

    public void onServerGameOver() {
        Logger.logInfo("game over because of server");
        sendGameOver();
    }

    public void onReplayCommand() {
        Logger.logInfo("replay command to client");
        restartGame("serverAddress");
    }

    /**
     * Sets the host's ready status (0 when started, 1 otherwise), resets every player's stats, and
     * sends the list tagged 2 to clients and locally. Nothing happens when the host is not in the
     * list.
     */
    public void setSkillConfigured(boolean started) {
        Logger.logInfo("configuring the skill:" + started);
        if (playerList.containsKey(myPlayer.uuid)) {
            Player myself = playerList.get(myPlayer.uuid);
            if (started) {
                myself.gameStatus = 0;
            } else {
                myself.gameStatus = 1;
            }
            try {
                JSONArray playList = new JSONArray();
                for (Map.Entry<String, Player> entry : playerList.entrySet()) {
                    Player item = entry.getValue();
                    item.reset();
                    String content = JsonArrayUtil.toJsonArray(item.toArray());
                    playList.put(new JSONArray(content));
                }
                String content = playList.toString();
                Logger.logInfo("mPlayListSize: " + playerList.size() + "playList: " + content);

                byte[] data = PacketBuilder.buildStringPacket(2, content);
                messenger.onSendByRole(data,"client");
                messenger.onPeerEvent(content);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Starts a pad's skill and its cooldown. The id must be numeric, because Integer.valueOf in
     * the log line throws NumberFormatException otherwise.
     */
    public void useSkill(final String address, String skillID) {
        Logger.logInfo("address"+address+"技能"+Integer.valueOf(skillID));
        final String skillId = skillID;
        Integer.valueOf(skillID).intValue();

        // A "5999" pad drops its old service timer, registers a new one and cools down for 30 s.
        // Other ids cool down for cdTime seconds from the skill config; example: "8" gives 8000
        // ms.
        if(skillId.equals("5999")){
            tankService.cancelTimerFor(address);
        }
        tankService.sendUpanCommand(address);
        tankService.sendUpanMode(address,5);
        JSONObject skillInfo = null;
        long time = 0;
        SkillConfig skillConfig;
        if(!skillId.equals("5999")) {
            skillConfig = new SkillConfig();
            skillInfo = skillConfig.getSkillConfig(skillId);
        }
        try {
            if(skillId.equals("5999")){
                 time = 30;

                app.getTimers().put(address,tankService.newTimer());
            }else {
                 time = Long.valueOf(skillInfo.getString("cdTime"));
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (skillTimer == null) {
            skillTimer = new Timer();
        }
        // After the cooldown the pad gets its status back and is re-armed, through
        // singleUpanAvailable with one pad or its passedAddresses flag with more. The service is
        // then given the pad's timer from the application, which can be null.
        skillTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tankService.sendUpanStatus(address);
                if(upanInfoMap.size()==1){
                    singleUpanAvailable = true;
                }
                if(upanInfoMap.size()>=2) {
                    passedAddresses.put(address, true);
                }
                tankService.handleUpanEvent(address,skillId,(Timer) app.getTimers().get(address));
            }
        }, time * 1000);

    }

    /**
     * True when the tank id at bytes 3..6 is the host's or a transported peer's.
     */
    private boolean isSenderPlayer(byte[] data) {
        byte[] tankId = Arrays.copyOfRange(data, 3, 7);
        boolean isServer ;
        if (app.getPlayer().tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
            isServer = true;
        }else {
            isServer = false;
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();

            Logger.logInfo("peer.player--->" + peer.player+"peer.transPort---> " + peer.transport);
            if (peer.player==null||!peer.transport) {
                Logger.logInfo("player not needed");
                continue;
            }
            if (peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
                isServer = true;
                break;
            }
        }
        }
        return isServer;
    }

    /**
     * True when the pad's skill is optionA and the passing tank is in group 1, or optionB and
     * group 2; the caller then skips the capture. An unknown pad gives false, so the capture
     * proceeds.
     */
    private boolean isSameGroupSkill(String address,byte[] data) {
        if (upanInfoMap.get(address)==null) {
            return false;
        }
        String skillId = upanInfoMap.get(address).skillId;
        Player player=null;

        byte[] tankId = Arrays.copyOfRange(data, 3, 7);
        if (app.getPlayer().tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
            player = app.getPlayer();
        }
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer peer = entry.getValue();

            Logger.logInfo("peer.player--->" + peer.player+"peer.transPort---> " + peer.transport);
            if (peer.player==null||!peer.transport) {
                Logger.logInfo("player not needed");
                continue;
            }
            if (peer.player.tankId.equalsIgnoreCase(HexUtil.toHex(tankId))) {
                player = peer.player;
            }
        }
        Logger.logInfo("skillId---"+skillId+"player.group--"+player.group);
        if (AppConfig.optionA.equals(skillId)&&player.group == 1) {
            Logger.logInfo("都是A组");
            return true;
        }else if (AppConfig.optionB.equals(skillId)&&player.group == 2) {
            Logger.logInfo("都是B组");
            return true;
        }else {
            Logger.logInfo("不在同一组");
            return false;
        }

    }

    /**
     * Swaps this pad's skill id with each other pad in key order. Two pads simply exchange. With
     * pads A, B and C visited from A in that order, A ends with C's id, B with A's, and C with
     * B's.
     */
    private void swapSkillIds(String address) {
        String skillId;

        for (String key : upanInfoMap.keySet()) {
            if (!address.equals(key)) {
                Logger.logInfo("address:" + address + "skillId:" + upanInfoMap.get(address).skillId+" "+upanInfoMap.get(address).address);
                skillId = upanInfoMap.get(address).skillId;
                upanInfoMap.get(address).skillId = upanInfoMap.get(key).skillId;
                upanInfoMap.get(key).skillId = skillId;
                Logger.logInfo("address:" + address + "skillId:" + upanInfoMap.get(address).skillId);
            }
        }
    }

    /**
     * Stops all pads, then after 5 s restores them, reopens captures, swaps the skills and pushes
     * every pad's skill to the service.
     */
    private void startSkillTimer(final String address) {
        tankService.stopUpanAll();
        if (skillTimer == null) {
            skillTimer = new Timer();
        }
        skillTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tankService.sendUpanStatusAll();
                duoQiReady = true;
                swapSkillIds(address);
                restoreSkills(address);

            }
        },5000);
    }

    /**
     * Pushes each pad's current skill to the service with no timer.
     */
    private void restoreSkills(String address) {
        for (String key : upanInfoMap.keySet()) {
                Logger.logInfo("address:" + key + "skillId:" + upanInfoMap.get(key).skillId );
                tankService.handleUpanEvent(key,upanInfoMap.get(key).skillId,(Timer) null);


        }
    }

    /**
     * The percent is a fraction of maximum blood: 0.25 of 100 adds 25, truncated to int. The
     * sender's address must map to a peer with a player.
     */
    private void applyHealing(String address,String percent) {
        float preCents = Float.parseFloat(percent);

        int index = peerMap.get(address).player.playerIndex;

        for (Map.Entry<String, Player> entry : playerList.entrySet()) {
            Player player = entry.getValue();
            if (player.playerIndex != index) {
                continue;
            }
            Logger.logInfo("percent: " + preCents+"valueBlood: "+player.myBlood);
            player.myBlood +=  (preCents * player.valueBlood);
            Logger.logInfo("player.myBlood: "+player.myBlood+"valueBlood: "+player.valueBlood);
            // Blood that drops to 0 or below counts as a kill. It is credited to a random enemy
            // with 0 damage and an empty attack id, then broadcast. Otherwise blood is capped at
            // the maximum and sent back to the sender only.
            attackKilled = (player.myBlood <= 0);
            if(!attackKilled){
                if (player.myBlood > player.valueBlood) {
                    player.myBlood = player.valueBlood;
                }
                String msg = JsonArrayUtil.toJsonObject(new String[]{"data", String.valueOf(player.myBlood), "type", "selfBlood",});

                Logger.logInfo( msg);
                byte[] dataPacket = PacketBuilder.buildStringPacket(10, msg);
                Logger.logInfo( HexUtil.toHex(dataPacket));
                messenger.onSendToPhone(address, dataPacket);
            } else{
                Player attacker = selectAttacker(player.group,index);
                String content = recordAttackResult("", attacker.playerIndex, index, 0,"");
                broadcastKillResult(attacker, content);
            }
            break;
        }
    }

    /**
     * Forces the host's death, credited to a randomly chosen opponent, with the given damage
     * recorded.
     */
    public void onDelayedAttack(String value) {
        Player attacked12 = selectAttacker(myPlayer.group, myPlayer.playerIndex);
        killPlayer(attacked12, myPlayer, Integer.parseInt(value));
    }

    /**
     * Without groups, the attacker is a random other player. In group mode, the attacker is a
     * random player whose group differs from the given one. When no other player exists, the
     * player is credited with his own kill.
     */
    private Player selectAttacker(int group, int index) {
        Logger.logInfo("select attacker");
        Player attacker = findPlayerByIndex(randomOtherIndex(index));
        if (group != 0) {
            Logger.logInfo("group--"+group);
            List<Player> enemies = new ArrayList<>();
            for (Player player : playerList.values()) {
                if (player.group != group) {
                    enemies.add(player);
                }
            }
            if (!enemies.isEmpty()) {
                attacker = pickRandomPlayer(enemies);
            }
        }
        Logger.logInfo(attacker.toString());
        return attacker;
    }

    private int randomOtherIndex(int myIndex) {
        // the indexes in use need not run from 1 to size; alone, the player gets his own
        List<Integer> indexes = new ArrayList<>();
        for (Player player : playerList.values()) {
            if (player.playerIndex != myIndex && player.playerIndex != 0) {
                indexes.add(player.playerIndex);
            }
        }
        if (indexes.isEmpty()) {
            return myIndex;
        }
        // Example: indexes 1, 2 and 4 with myIndex 2 give 1 or 4.
        return indexes.get(new Random().nextInt(indexes.size()));
    }

    private void handleValue(String address, String value) {
        Logger.logInfo("value:" + value);
        processAttack(address, value);
    }

    /**
     * Relays a sound event, tagged 10, to all clients and to the local message handler.
     */
    private void sendSoundEvent(String data) {
        String value = JsonArrayUtil.toJsonObject(new String[]{ "type", "sound", "data", data });
        Logger.logInfo(value);
        byte[] attackByte = PacketBuilder.buildStringPacket(10, value);
        Logger.logInfo(HexUtil.toHex(attackByte));
        messenger.onSendByRole(attackByte,"client");
        messenger.onPeerMessage("serverAddress", value);
    }

    /**
     * Replay request from a client or the host. The requester is marked ready, the list is rebuilt
     * from client peers plus the host and every player is reset. Without groups, groups are
     * cleared.
     */
    private void restartGame(String address) {
        sendPlayerConfig();
        if (address.equals("serverAddress")) {
            myPlayer.gameStatus = 1;
        } else {
            if(peerMap.get(address)!=null&&peerMap.get(address).player!=null) {
                peerMap.get(address).player.gameStatus = 1;
            }
        }
        Logger.logInfo(playerList.toString());
        TankApplication.getInstance().clearPlayers();
        playerList.clear();
        for (Map.Entry<String, BlePeer> entry : peerMap.entrySet()) {
            BlePeer item = entry.getValue();
            if (item.connectedAs.equals("client") && item.player != null) {
                Logger.logInfo("mpeermap.size()==" + peerMap.size() + "====" + item.player.toString());
                if (item.player.uuid.equals("0")) {
                    Logger.logInfo("player is host app");
                    continue;
                }
                playerList.put(item.player.uuid, item.player);
            }
        }

        playerList.put(myPlayer.uuid, myPlayer);
        JSONArray playList = new JSONArray();
        for (Map.Entry<String, Player> entry : playerList.entrySet()) {
            Player item = entry.getValue();
            item.reset();
            if(app.gameGroup==GameGroup.GAME_GROUP_NONE){
                item.group = 0;
            }
            String content = JsonArrayUtil.toJsonArray(item.toArray());
            JSONArray subArray = null;
            try {
                subArray = new JSONArray(content);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            playList.put(subArray);
        }
        Logger.logInfo("mPlayListSize: " + playerList.size() + "playList: " + playList.toString());

        // With one player or fewer, the list stays rebuilt but the records are kept and nothing is
        // sent.
        if (playerList.size() <= 1) {
            Logger.logInfo( "player list must more than one");
            return;
        }

        // Old shots and records are cleared so they cannot affect combos or badges in the new
        // game.
        battleRecords.clear();
        pendingAttacks.clear();

        String content = playList.toString();
        Logger.logInfo(content);
        byte[] data = PacketBuilder.buildStringPacket(11, content);
        messenger.onSendByRole(data,"client");
        messenger.onPeerEvent(content);
    }

    /**
     * Sends the list tagged 2 to clients, and locally too when sendStatus is set. Stats are reset
     * first except in single mode, and nothing is sent for one player or fewer.
     */
    private void broadcastPlayerList(boolean sendStatus) {
        try {
            JSONArray playList = new JSONArray();
            for (Map.Entry<String, Player> entry : playerList.entrySet()) {
                Player item = entry.getValue();
                if(app.gameMode!=GameMode.GAME_MODE_SINGLE){
                    item.reset();
                }
                String content = JsonArrayUtil.toJsonArray(item.toArray());
                playList.put(new JSONArray(content));
            }
            String content = playList.toString();
            Logger.logInfo("mPlayListSize: " + playerList.size() + "playList: " + content);

            if (playerList.size() <= 1) {
                Logger.logInfo( "player list must more than one");
                return;
            }

            byte[] data = PacketBuilder.buildStringPacket(2, content);
            messenger.onSendByRole(data,"client");
            if (sendStatus) {
                messenger.onPeerEvent(content);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Snapshot of one hit. The life fields hold each side's deathCount at that moment, and the
     * flags are 0 or 1.
     */
    class BattleRecord {
        public String attackId;
        public int attackerIndex;
        public int attackerLife;
        public int attackerKillCount;
        public int attackerBlood;
        public String attackResult;
        public int damage;
        public int targetIndex;
        public int targetLife;
        public int targetKillCount;
        public int targetBlood;
        public int killFlag;
        public int gameOverFlag;
        public int comboCount;
        public String skillId;
        public int duoQiScore;

    }

    /**
     * Decoded shot: attacker index, two-byte key, and either skill "0" with a ratio or a skill id
     * with ratio 1. The single-argument constructor reads the stored packet by key; the
     * two-argument one decodes the hex it is given.
     */
    class AttackInfo {
        public String attackId;
        public float attackRatio;
        public int attackerIndex;
        public String skillId;
        AttackInfo(String attack) {
            if (!pendingAttacks.containsKey(attack)) {
                return;
            }
            byte[] attackByte = HexUtil.fromHex(pendingAttacks.get(attack).packageData);
            attackerIndex = attackByte[0]&0xff;
            attackId = HexUtil.toHex(Arrays.copyOfRange(attackByte, 0, 2));
            if ((attackByte[2]&0xff) == 0) {
                skillId = "0";
                // The ratio text must parse as a float; Float.valueOf throws NumberFormatException
                // otherwise.
                attackRatio = Float.valueOf(new String(Arrays.copyOfRange(attackByte, 3, attackByte.length)));
            } else {
                skillId = new String(Arrays.copyOfRange(attackByte, 2, attackByte.length));
                attackRatio = 1.0F;
            }
            Logger.logInfo( "apIndex:" + attackerIndex);
            Logger.logInfo( "apAttackRatio:" + attackRatio);
            Logger.logInfo( "apAttackID:" + attackId);
            Logger.logInfo( "apSkillID:" + skillId);
        }

        AttackInfo(String attack,int i) {
            byte[] attackByte = HexUtil.fromHex(attack);

            attackerIndex = attackByte[0]&0xff;
            attackId = HexUtil.toHex(Arrays.copyOfRange(attackByte, 0, 2));
            if ((attackByte[2]&0xff) == 0) {
                skillId = "0";
                attackRatio = Float.valueOf(new String(Arrays.copyOfRange(attackByte, 3, attackByte.length)));
            } else {
                skillId = new String(Arrays.copyOfRange(attackByte, 2, attackByte.length));
                attackRatio = 1.0F;
            }
            Logger.logInfo( "apIndex:" + attackerIndex);
            Logger.logInfo( "apAttackRatio:" + attackRatio);
            Logger.logInfo( "apAttackID:" + attackId);
            Logger.logInfo( "apSkillID:" + skillId);
        }
    }

    /**
     * A stored shot. The address is the shooter's link, the packet is full hex, and the time in
     * milliseconds is checked against the 2000 ms window in processAttack.
     */
    class PendingAttack {
        public String address;
        public String packageData;
        public long time;

        PendingAttack(String address, String attackPackage, long attackTime) {
            this.address = address;
            this.packageData = attackPackage;
            this.time = attackTime;
            Logger.logInfo("address:" + address + "attackPackage:" + attackPackage + "attackTime:" + attackTime);
        }
    }
}
