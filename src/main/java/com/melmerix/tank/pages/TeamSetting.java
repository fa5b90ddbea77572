/*
 * Runs the pre-game lobby screen where one phone hosts and the others join: the host picks a game
 * mode (1 or 2), score or time rules, the team split and the skills of up to two connected game
 * devices, and each change goes out to the other phones as one JSON message built by
 * sendSettingsToClients. Clients receive that message through onGameInfo, which posts message 1 to
 * mainHandler, and handleMessage copies it into the shared application fields and the views.
 * Connection callbacks are mostly forwarded as mainHandler messages so that the view work happens
 * in handleMessage. On the host, three structures stay aligned by position: upanAddresses in
 * connection order, gameDevices from address to Upan, and the gameDeviceSkills JSON array.
 * gameDevices and upanAddresses are set only in onServiceReady, so every handler that indexes them
 * relies on it having run.
 */
package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.PlayerListAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.GameRuleDialog;
import com.melmerix.tank.dialog.UpanSkillDialog;
import com.melmerix.tank.dialog.UpanSkillSelectDialog;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.SkillConfig;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationEndListener;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.ScreenUtil;
import com.melmerix.tank.util.WifiStatePopup;
import com.melmerix.tank.view.BunceListView;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankLinearLayout;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which provides application, appState, tankService, soundPool, mainHandler
 * and the service callbacks overridden below.
 */
public class TeamSetting extends BaseActivity {
    private PlayerListAdapter playerAdapter;
    private BunceListView rankingList;
    /**
     * Address from the launching intent, handed on to ModeSelect and TeamBuilding when this screen
     * is left.
     */
    private String address;

    /**
     * Set when a client leaves through exitSetting, so later 152 and 153 messages are ignored
     * instead of opening a dialog or toast.
     */
    private boolean isExiting;
    /**
     * Value passed to every tankService.startPolling call; 20 * 1000 = 20000.
     */
    private int reconnectDelay = 20 * 1000;

    private RelativeLayout knowUpanContainer;
    private RelativeLayout peripheralContainer;

    /**
     * True for the hosting phone (intent mode "master"); bindViews and most handlers branch on it.
     */
    private boolean isMaster;
    private LinearLayout masterContainer, masterWait;
    private LinearLayout waitGameContainer;
    private FrameLayout startContainer;

    private TankTextView clientModeText;
    private TankButton scoreButton, timeButton;
    private TankTextView killCountText;
    private TankTextView targetText, contentText;
    private ImageView startMaskView;
    private ImageView gameModeIcon;

    private LinearLayout settingView;
    private RelativeLayout gameModeSelect;
    private RelativeLayout duoqiModeView;
    private RelativeLayout survivalModeView;
    /**
     * True while the mode cards are shown instead of the settings panel; exitSetting reads it to
     * choose between going back to the cards and leaving the screen.
     */
    private boolean isSelectingMode;
    private ImageView survivalDeviceIcon;

    private Animation leftEntryAnim, leftOutAnim, rightEntryAnim, rightOutAnim;
    private Animation settingShowAnim, alphaOutAnim;
    private Animation topEntryAnim, topOutAnim;
    private TankLinearLayout countPreLayout, countNextLayout;
    private CustomToast toastDialog;
    private RelativeLayout topBar;

    /**
     * The step arrows keep indexes into these arrays within bounds. The chosen entry is parsed
     * into application.scoreTarget for score and application.gameMinutes for time.
     */
    private String[] scoreOptions = new String[]{"1", "3", "5", "8"};
    private String[] timeOptions = new String[]{"1", "3", "5"};
    /**
     * Positions in scoreOptions and timeOptions; -1 when the stored value is not one of the
     * options, a case the guards in applyScoreMode, applyTimeMode and the start handler skip.
     */
    private int scoreIndex;
    private int timeIndex;

    /**
     * Host positions in skillIds, and so in gameDeviceIcons, for device slots one and two; passed
     * to the select dialogs as the preselected entry.
     */
    int skillIndex1 = 0;
    int skillIndex2 = 1;
    /**
     * Client-side icon indexes from getSkillIndex for skills received in message 1; -1 until a
     * skill arrives, and passed to showCountDialog.
     */
    int skillType1 = -1;
    int skillType2 = -1;
    /**
     * Battery levels 0 to 100 from parseBatteryLevel, read in messages 58 and 60 just before each
     * slot's skill dialog opens.
     */
    int battery1, battery2;
    boolean isStopped;

    /**
     * Dialog positions 0 to 4 map to these ids in the same order as the first five
     * gameDeviceIcons, so one position selects both the id and the icon.
     */
    String[] skillIds = new String[]{"5001", "5002", "5003", "5004", "5999"};

    private TankTextView skillName1;
    private TankTextView skillName2;
    private TankTextView gameModeText;
    private TankTextView topTitle;

    /**
     * Group numbers (1 or 2) from the last adapter click; updateStartButton needs both present in
     * team play.
     */
    private List<Integer> playerGroups;
    /**
     * Last group value applied, so the adapter is reset or redrawn only when the grouping really
     * changes.
     */
    private String lastGroupValue;
    /**
     * Host's connected game devices keyed by address; slot i is
     * gameDevices.get(upanAddresses.get(i)).
     */
    private Map<String, Upan> gameDevices;

    /**
     * Indexes 0 to 4 follow skillIds, 5 marks an empty or unknown slot and 6 is used for ids
     * "5005" and "a"; getSkillIndex produces these indexes.
     */
    public int[] gameDeviceIcons = new int[]{
            R.drawable.host_gamedevice_life,
            R.drawable.host_gamedevice_weapon,
            R.drawable.host_gamedevice_guard,
            R.drawable.host_gamedevice_speed,
            R.drawable.random_gamedevice,
            R.drawable.host_gamedevice_noconnect,
            R.drawable.host_gamedevice_yellow
    };
    /**
     * Skill id per device slot, position i belonging to upanAddresses.get(i); sent as
     * gameDeviceSkill and saved to application.playerArray, which onServiceReady reads back on the
     * next round.
     */
    JSONArray gameDeviceSkills = new JSONArray();
    /**
     * Device addresses in connection order; onUpanConnected appends and removeUpan removes, and
     * the order fixes each device's slot, icon and JSON position.
     */
    private List<String> upanAddresses;
    /**
     * Per-address timers shared through the application object and reloaded in onStart; a new
     * timer from tankService.newTimer replaces a device's entry when its skill is resent.
     */
    private Map<String, Timer> timers;
    /**
     * Gate for the start button, recomputed by updateStartButton and refreshPlayerList; whenever
     * it is set false, startMaskView is shown.
     */
    private boolean canStart;
    /**
     * Mode applied by the previous card click, 0 before any; applyGameMode compares against it to
     * decide whether to reset device skills, so it is updated only after applyGameMode runs.
     */
    private int lastGameMode;
    /**
     * Role string from the intent, "master" or "slaver"; also handed to the skill dialogs.
     */
    private String mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        Logger.logInfo("onCreate");
        setContentView(R.layout.activity_team_setting);
        Logger.logInfo("onCreate");
        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        String playName = intent.getStringExtra("myName");
        address = intent.getStringExtra("address");
        // Absent extras give 0; showGameModeInfo treats every mode other than 2 as the survival
        // layout.
        gameMode = intent.getIntExtra("gameMode", 0);
        isStopped = false;
        players = application.getPlayers();
        Logger.logInfo(application.getPlayersJson());
        playerList = new ArrayList<>();
        // The group flag mirrors the shared grouping, "1" for two-group play and "0" otherwise;
        // lastGroupValue starts equal so a first message 1 with the same group doesn't redraw the
        // list.
        groupValue = (application.gameGroup == GameGroup.GAME_GROUP_TWO) ? "1" : "0";
        isExiting = false;
        lastGroupValue = groupValue;
        playerGroups = new ArrayList<>();
        // Marking the setting status and clearing the game-over flag prepares the shared
        // application state for a new round.
        application.gameStatus = GameStatus.GAME_STATUS_SETTING;
        application.clearGameOverHandled();
        // Only add player to list if not already present
        if (appState != null && !players.containsKey(appState.uuid)) {
            players.put(appState.uuid, appState);
        }
        // An intent without mode leaves isMaster false, so the screen behaves as a client.
        if (mode != null) {
            if (mode.equals("master")) {
                isMaster = true;
                application.coins = 0;
                Logger.logInfo("mPlayerList.size()-->" + players.size() + "gameMode=" + gameMode);
                // A host that is still alone resets its own player record; records are kept when
                // other players are already in the map.
                if (players.size() == 1) {
                    application.getPlayer().reset();
                }
            } else if (mode.equals("slaver")) {
                isMaster = false;
            }
        }
        // bindViews must follow the role check because it picks host or client visibility, and the
        // adapter is built after it because rankingList is looked up there.
        bindViews();
        playerAdapter = new PlayerListAdapter(this, 1, playName, isMaster, mainHandler);
        rankingList.setAdapter(playerAdapter);
        playerAdapter.setPlayerClickListener(playerClickListener);
    }

    private void bindViews() {
        toastDialog = new CustomToast(this);
        gameModeSelect = findViewById(R.id.game_mode_select);
        duoqiModeView = findViewById(R.id.rv_game_duoqi);
        survivalModeView = findViewById(R.id.rv_game_shengcun);
        settingView = findViewById(R.id.team_setting_view);
        rankingList = findViewById(R.id.setting_score_ranking_viewpager);

        waitGameContainer = findViewById(R.id.pksetting_waitgame_container);
        startContainer = findViewById(R.id.pksetting_start_container);
        modeText = findViewById(R.id.pksetting_tv);
        startMaskView = findViewById(R.id.pksetting_mengban);
        switchButton = findViewById(R.id.pksetting_switch);
        killCountText = findViewById(R.id.pksetting_kill_count);
        countPreLayout = findViewById(R.id.imag_count_pre);
        countNextLayout = findViewById(R.id.imag_count_next);
        targetText = findViewById(R.id.pksetting_target);
        contentText = findViewById(R.id.pksetting_content1);

        CustomImageView startBtn = findViewById(R.id.pksetting_start);

        skillIcon1 = findViewById(R.id.pksetting_upan_skill);
        skillIcon2 = findViewById(R.id.pksetting_upan_skill2);
        skillName1 = findViewById(R.id.tv_skill_name1);
        skillName2 = findViewById(R.id.tv_skill_name2);
        gameModeText = findViewById(R.id.tv_game_mode);
        gameModeIcon = findViewById(R.id.iv_game_mode);
        gameModeLayout = findViewById(R.id.ll_game_mode);

        ruleText = findViewById(R.id.tv_game_rule);
        knowUpanText = findViewById(R.id.tv_know_upan);
        peripheralBg = findViewById(R.id.pksetting_peripheral_bg);

        scoreButton = findViewById(R.id.host_master_btn_score);
        timeButton = findViewById(R.id.host_master_btn_time);
        peripheralContainer = findViewById(R.id.host_peripheral_container);
        knowUpanContainer = findViewById(R.id.host_know_upan_container);

        // Adjust player list width to half the screen
        RelativeLayout player = findViewById(R.id.player_list);
        ViewGroup.LayoutParams para = player.getLayoutParams();
        para.width = ScreenUtil.getScreenWidth(this) / 2;
        player.setLayoutParams(para);

        topBar = findViewById(R.id.include_team_setting_page_top);
        wifiIcon = topBar.findViewById(R.id.imag_wifi);
        CustomImageView backBtn = topBar.findViewById(R.id.top_back);

        clientModeText = findViewById(R.id.host_client_tv_mode);
        masterContainer = findViewById(R.id.host_master_container);
        masterWait = findViewById(R.id.host_master_wait);
        topTitle = topBar.findViewById(R.id.common_top_text);
        TankTextView coinsView = topBar.findViewById(R.id.textview_coin);
        TankTextView goldsView = topBar.findViewById(R.id.textview_gold);
        survivalDeviceIcon = findViewById(R.id.host_mode_survive_gamedevice);
        coinsView.setVisibility(View.GONE);
        goldsView.setVisibility(View.GONE);

        // Only the host sees the score/time switch and the step arrows; clients get the read-only
        // mode text, and the arrows use INVISIBLE so the layout keeps their space.
        if (isMaster) {
            masterContainer.setVisibility(View.VISIBLE);
            clientModeText.setVisibility(View.GONE);
            countPreLayout.setVisibility(View.VISIBLE);
            countNextLayout.setVisibility(View.VISIBLE);
        } else {
            masterContainer.setVisibility(View.GONE);
            clientModeText.setVisibility(View.VISIBLE);
            countPreLayout.setVisibility(View.INVISIBLE);
            countNextLayout.setVisibility(View.INVISIBLE);
        }
        // Score/time and arrow taps go to buttonClickListener; every other tap goes through
        // settingClickListener.
        scoreButton.setOnClickListener(buttonClickListener);
        timeButton.setOnClickListener(buttonClickListener);
        countPreLayout.setOnClickListener(buttonClickListener);
        countNextLayout.setOnClickListener(buttonClickListener);

        ruleText.setOnClickListener(settingClickListener);
        knowUpanText.setOnClickListener(settingClickListener);
        startBtn.setOnClickListener(settingClickListener);
        backBtn.setOnClickListener(settingClickListener);
        skillIcon1.setOnClickListener(settingClickListener);
        skillIcon2.setOnClickListener(settingClickListener);
        survivalModeView.setOnClickListener(settingClickListener);
        duoqiModeView.setOnClickListener(settingClickListener);

        ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        knowUpanText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Logger.logInfo("game type:" + application.gameType);
        // indexOf turns the stored value back into a position, giving -1 when it isn't listed:
        // scoreTarget 5 gives 2, scoreTarget 4 gives -1.
        scoreIndex = Arrays.asList(scoreOptions).indexOf(String.valueOf(application.scoreTarget));
        timeIndex = Arrays.asList(timeOptions).indexOf(String.valueOf(application.gameMinutes));
        Logger.logInfo("tankApplication.gameType-->" + application.gameType);
        // Game type 0 shows the score target; any other type shows the time.
        killCountText.setText(String.valueOf(application.gameType == 0 ? application.scoreTarget : application.gameMinutes));

        loadAnimations();
        // The toggle listener is attached last, after every view it touches exists; setChecked
        // calls made later by refreshSettings can run it.
        switchButton.setOnCheckedChangeListener(switchListener);
    }

    private void loadAnimations() {
        topOutAnim = AnimationUtils.loadAnimation(this, R.anim.top_translate_anim_out);
        topEntryAnim = AnimationUtils.loadAnimation(this, R.anim.top_translate_anim_entr);
        // fillAfter keeps the top bar animations at their final frame once they end.
        topEntryAnim.setFillAfter(true);
        topOutAnim.setFillAfter(true);

        leftEntryAnim = AnimationUtils.loadAnimation(this, R.anim.teammode_translate_anim_leftentr);
        leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.teammode_translate_anim_leftout);
        rightEntryAnim = AnimationUtils.loadAnimation(this, R.anim.teammode_translate_anim_rightentr);
        rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.teammode_translate_anim_rightout);

        settingShowAnim = AnimationUtils.loadAnimation(this, R.anim.setting_show_anim);
        alphaOutAnim = AnimationUtils.loadAnimation(this, R.anim.activity_alpha_out);
    }

    private void showGameModeInfo() {
        // Mode 2 forces two-group play and groupValue "1", shows the rule link and peripheral
        // background and hides the host's mode layout; any other mode shows the survival layout.
        if (gameMode == 2) {
            gameModeText.setText(R.string.host_gameDevice_duoQi);
            gameModeIcon.setImageResource(R.drawable.host_duoqi_icon);
            application.gameGroup = GameGroup.GAME_GROUP_TWO;
            groupValue = "1";
            if (isMaster) {
                gameModeLayout.setVisibility(View.INVISIBLE);
            }
            ruleText.setVisibility(View.VISIBLE);
            peripheralBg.setVisibility(View.VISIBLE);
            survivalDeviceIcon.setVisibility(View.GONE);
        } else {
            gameModeText.setText(R.string.host_gameDevice_survive);
            gameModeIcon.setImageResource(R.drawable.host_survive_icon);
            gameModeLayout.setVisibility(View.VISIBLE);
            ruleText.setVisibility(View.GONE);
            peripheralBg.setVisibility(View.GONE);
            survivalDeviceIcon.setVisibility(View.VISIBLE);
        }
        // gameType 0 applies the score layout and 1 the time layout; other values leave those
        // views unchanged.
        if (application.gameType == 0) {
            applyScoreMode();
        } else if (application.gameType == 1) {
            applyTimeMode();
        }
    }

    private void showModeSelectOrSettings() {
        // Three outcomes: without a valid tank serial the settings panel opens with the device
        // parts hidden; a host with a valid serial on a first round (replayCount 0) sees the mode
        // cards; everyone else opens the settings directly with the current mode.
        if (!tankService.isTankSnValid()) {
            showGameModeInfo();
            peripheralContainer.setVisibility(View.GONE);
            knowUpanContainer.setVisibility(View.GONE);
            ruleText.setVisibility(View.GONE);
            gameModeLayout.setGravity(Gravity.CENTER);
            gameModeSelect.setVisibility(View.GONE);
            settingView.setVisibility(View.VISIBLE);
            isSelectingMode = false;
            topTitle.setText(getResources().getString(R.string.Host_againstTheSet));
        } else if (isMaster && tankService.isTankSnValid() && application.replayCount == 0) {
            gameModeSelect.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.GONE);
            isSelectingMode = true;
            topTitle.setText(getResources().getString(R.string.choose_gameMode));
        } else {
            showGameModeInfo();
            gameModeSelect.setVisibility(View.GONE);
            settingView.setVisibility(View.VISIBLE);
            isSelectingMode = false;
            topTitle.setText(getResources().getString(R.string.Host_againstTheSet));
        }
    }

    private void refreshSettings() {
        // The waiting hint is hidden once another player is present; message 153 shows it again
        // when only this phone remains.
        if (players.size() > 1) {
            masterWait.setVisibility(View.GONE);
        }
        // Setting the toggle from the shared grouping runs switchListener when the state changes,
        // which rewrites groupValue and may broadcast the settings.
        if (application.gameGroup == GameGroup.GAME_GROUP_NONE) {
            switchButton.setChecked(false);
        } else {
            switchButton.setChecked(true);
        }
        updateSettingVisibility();
        refreshPlayerList();
    }

    private void updateSettingVisibility() {
        if (isMaster) {
            waitGameContainer.setVisibility(View.GONE);
            startContainer.setVisibility(View.VISIBLE);
            switchButton.setVisibility(View.VISIBLE);
            modeText.setVisibility(View.GONE);
        } else {
            waitGameContainer.setVisibility(View.VISIBLE);
            startContainer.setVisibility(View.GONE);
            modeText.setVisibility(View.VISIBLE);
            // Clients show the mode text last stored in application.defaultModeRes by message 1.
            modeText.setText(getString(application.defaultModeRes));
            switchButton.setVisibility(View.GONE);
        }
    }

    public void sendSettingsToClients() {
        // With fewer than two players there is nobody to inform, so nothing is built or sent.
        if (players.size() < 2) return;
        JSONObject configObject = new JSONObject();
        try {
            // Every value is sent as a string, matching the getString parsing in handleMessage
            // case 1. "value" carries scoreTarget and "time" carries gameMinutes.
            configObject.put("value", String.valueOf(application.scoreTarget));
            configObject.put("group", groupValue);
            configObject.put("type", String.valueOf(application.gameType));
            configObject.put("time", String.valueOf(application.gameMinutes));
            configObject.put("gameMode", String.valueOf(gameMode));
            configObject.put("gameDeviceSkill", gameDeviceSkills);
            // An empty skill array leaves application.playerArray as it was instead of overwriting
            // a saved one.
            if (gameDeviceSkills.length() != 0) {
                application.playerArray = gameDeviceSkills;
            }
            AnalyticsTracker.trackEventWithValue(context, "gameType_score_userNum",
                    String.valueOf(application.getPlayers().size()));
            if (scoreIndex >= 0 && scoreIndex < scoreOptions.length) {
                AnalyticsTracker.trackEventWithValue(context, "gameType_score_scoreNum", scoreOptions[scoreIndex]);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (tankService != null) {
            Logger.logInfo(configObject.toString());
            tankService.sendGameStart(configObject.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo("onStart");
        // timers is reloaded on every start so the skill handlers use the application's current
        // map.
        timers = application.getTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tankService != null) {
            // Clears the background flag set before opening the device web page in
            // settingClickListener.
            tankService.setInBackground(false);
        }
        // The mode cards slide in again on every resume, even while they are hidden behind the
        // settings panel.
        survivalModeView.startAnimation(leftEntryAnim);
        duoqiModeView.startAnimation(rightEntryAnim);
        AnalyticsTracker.trackEventWithValue(context, "page", "host_game");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logInfo("onDestroy");
        // Only a host on Wi-Fi stops polling here; onServiceReady starts polling only for a Wi-Fi
        // host as well.
        if (application.onWifi && tankService != null && isMaster) {
            tankService.stopPolling();
        }
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the top back button; returning false leaves
        // the event marked as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitSetting();
        }
        return false;
    }

    private void startModeSwitchAnimation() {
        // The listener on leftOutAnim drives the swap: when it starts, the settings panel appears
        // and application.rank takes the chosen mode; when it ends, the cards are hidden, so both
        // screens overlap during the animation.
        leftOutAnim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                application.rank = gameMode;
                isSelectingMode = false;
                topTitle.setText(getResources().getString(R.string.Host_againstTheSet));
                settingView.startAnimation(settingShowAnim);
                settingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationStart(animation);
                gameModeSelect.setVisibility(View.GONE);
            }
        });
        // Both cards slide out together, but only the left one carries the listener.
        survivalModeView.startAnimation(leftOutAnim);
        duoqiModeView.startAnimation(rightOutAnim);
    }

    private void applyGameMode() {
        // Order matters: mode layout and player list refresh first, then default skills go into
        // the Upan records, are copied into gameDeviceSkills, applied to devices and icons by
        // restoreSkillState, and finally broadcast.
        showGameModeInfo();
        refreshSettings();
        // A device keeps its skill only when it has one and the previous mode was the same;
        // switching from mode 2 to 1, for example, resets slot one to 5001 and slot two to 5002.
        if (gameMode == 1) {
            if (gameDevices.size() >= 1 && (TextUtils.isEmpty(gameDevices.get(upanAddresses.get(0)).skillId)
                    || lastGameMode != 1)) {
                gameDevices.get(upanAddresses.get(0)).skillId = "5001";
                Logger.logInfo("===" + gameDevices.get(upanAddresses.get(0)).skillId);
            }
            if (gameDevices.size() >= 2) {
                if (TextUtils.isEmpty(gameDevices.get(upanAddresses.get(1)).skillId) || lastGameMode != 1) {
                    gameDevices.get(upanAddresses.get(1)).skillId = "5002";
                }
                Logger.logInfo("===" + gameDevices.get(upanAddresses.get(1)).skillId);
            }
        } else if (gameMode == 2) {
            // Mode 2 uses the two AppConfig options: optionA for slot one and optionB for slot
            // two.
            if (gameDevices.size() >= 1 && (TextUtils.isEmpty(gameDevices.get(upanAddresses.get(0)).skillId)
                    || lastGameMode != 2)) {
                gameDevices.get(upanAddresses.get(0)).skillId = AppConfig.optionA;
            }
            if (gameDevices.size() >= 2 && (TextUtils.isEmpty(gameDevices.get(upanAddresses.get(1)).skillId)
                    || lastGameMode != 2)) {
                gameDevices.get(upanAddresses.get(1)).skillId = AppConfig.optionB;
            }
        }
        syncSkillArrayRaw();
        restoreSkillState();
        updateStartButton();
        sendSettingsToClients();
    }

    private void showRuleDialog() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        new GameRuleDialog(this, soundPool) {
        };
    }

    private void showCountDialog(int skillType) {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        // Clients get a view-only selector: battery is fixed at 50 and the callback ignores the
        // choice.
        new UpanSkillSelectDialog(this, skillType, 50, soundPool, mode,
                new UpanSkillSelectDialog.SkillSelectCallback() {
                    @Override
                    public void onIndexChanged(int position) {
                    }
                });
    }

    private void connectUpan(String remoteAddress) {
        // Alerts the device before its battery is read; the skill icon handlers then post 58 or 60
        // to read the battery and open the dialog.
        tankService.sendUpanAlert(remoteAddress);
        Logger.logInfo("upan address--->" + remoteAddress);
    }

    private void showSkill1Dialog() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        // Opens on the current slot-one position with its battery level; a choice replaces the
        // device's skill.
        new UpanSkillSelectDialog(this, skillIndex1, battery1, soundPool, mode,
                new UpanSkillSelectDialog.SkillSelectCallback() {
                    @Override
                    public void onIndexChanged(int position) {
                        String skillType = skillIds[position];
                        skillIndex1 = position;
                        // The device's peer is dropped and a fresh timer stored before the new
                        // skill is sent, so handleUpanEvent receives the new timer rather than the
                        // old one.
                        tankService.removePeerForAddress(upanAddresses.get(0));
                        Logger.logInfo("upanAddress.get(0)=" + upanAddresses +
                                "tankService.getTimerFresh1()" + tankService.newTimer());
                        timers.put(upanAddresses.get(0), tankService.newTimer());
                        tankService.handleUpanEvent(upanAddresses.get(0), skillIds[position], timers.get(upanAddresses.get(0)));
                        try {
                            // JSON position 0 and the Upan record are both updated, so
                            // syncSkillArray and syncSkillArrayRaw agree whichever runs next.
                            gameDeviceSkills.put(0, skillType);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        Logger.logInfo("当前的position是" + position);
                        gameDevices.get(upanAddresses.get(0)).skillId = skillType;
                        // skillIndex1 also serves as the icon index because skillIds follows the
                        // order of the first five icons.
                        skillIcon1.setImageResource(gameDeviceIcons[skillIndex1]);
                        skillName1.setText(getSkillName(skillType));
                        sendSettingsToClients();
                    }
                });
    }

    private void showSkill2Dialog() {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        // Same flow as showSkill1Dialog for slot two: upanAddresses.get(1), JSON position 1 and
        // the second icon.
        new UpanSkillSelectDialog(this, skillIndex2, battery2, soundPool, mode,
                new UpanSkillSelectDialog.SkillSelectCallback() {
                    @Override
                    public void onIndexChanged(int position) {
                        String skillType = skillIds[position];
                        skillIndex2 = position;
                        tankService.removePeerForAddress(upanAddresses.get(1));
                        timers.put(upanAddresses.get(1), tankService.newTimer());
                        tankService.handleUpanEvent(upanAddresses.get(1), skillIds[position], timers.get(upanAddresses.get(1)));
                        try {
                            gameDeviceSkills.put(1, skillType);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        Logger.logInfo("当前的position是" + position);
                        gameDevices.get(upanAddresses.get(1)).skillId = skillType;
                        skillIcon2.setImageResource(gameDeviceIcons[skillIndex2]);
                        skillName2.setText(getSkillName(skillType));
                        sendSettingsToClients();
                    }
                });
    }

    private void showPlayerSkillDialog(String skillType, int binli) {
        if (soundPool != null) {
            soundPool.play("ui_click.mp3");
        }
        // Shows a skill with no selection callback; used in mode 2 on the host (binli is the slot
        // battery) and on clients (binli is 0).
        new UpanSkillDialog(this, skillType, binli, soundPool, mode) {
        };
    }

    private void switchGameType(View button) {
        // Clients are refused with a warning; the host posts 57 (score layout) or 55 (time
        // layout), and the settings go out at once, before that message is handled, carrying the
        // gameType the caller already set.
        if (!isMaster) {
            toastDialog.showWarning(getResources().getString(R.string.Host_onlyHostCanChange));
            return;
        }
        if (button.getId() == R.id.host_master_btn_score) {
            mainHandler.sendEmptyMessage(57);
        } else if (button.getId() == R.id.host_master_btn_time) {
            mainHandler.sendEmptyMessage(55);
        }
        sendSettingsToClients();
    }

    private void applyScoreMode() {
        Logger.logInfo("ImagCouPre--->" + scoreIndex);
        // The host gets the left-selected switch background and colours; clients only see the mode
        // name.
        if (isMaster) {
            masterContainer.setBackgroundResource(R.drawable.host_choose_bar_left);
            scoreButton.setTextColor(getResources().getColor(R.color.common_color_white));
            timeButton.setTextColor(getResources().getColor(R.color.common_color_blue));
        } else {
            clientModeText.setText(getResources().getString(R.string.Host_pointsRace));
        }
        targetText.setText(getResources().getString(R.string.Host_theFirstcompleteTimeToKill_score));
        // Mode 1 explains kill targets and mode 2 score targets; any other mode keeps the previous
        // description.
        if (gameMode == 1) {
            contentText.setText(getResources().getString(R.string.Host_theFirstcompleteTimeToKill));
        } else if (gameMode == 2) {
            contentText.setText(getResources().getString(R.string.Host_Host_theFirstcompleteTimeToScore));
        }
        if (scoreIndex < scoreOptions.length && scoreIndex >= 0) {
            killCountText.setText(scoreOptions[scoreIndex]);
        }
        // Arrows follow the bounds: index 0 hides back and the last index hides forward, so index
        // 1 of the four options shows both; at -1 the back arrow stays visible.
        if (isMaster) {
            countPreLayout.setVisibility(scoreIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            countNextLayout.setVisibility(
                    scoreIndex >= scoreOptions.length - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void applyTimeMode() {
        Logger.logInfo("ImagCouPre--->");
        // Styles the host switch for every role; on clients the switch container is hidden by
        // bindViews.
        masterContainer.setBackgroundResource(R.drawable.host_choose_bar_right);
        scoreButton.setTextColor(getResources().getColor(R.color.common_color_blue));
        timeButton.setTextColor(getResources().getColor(R.color.common_color_white));
        clientModeText.setText(getResources().getString(R.string.Host_timeTrial));
        targetText.setText(getResources().getString(R.string.Host_theFirstcompleteTimeToKill_min));
        if (gameMode == 1) {
            contentText.setText(getResources().getString(R.string.Host_timeModel));
        } else if (gameMode == 2) {
            contentText.setText(getResources().getString(R.string.Host_timeModel_Score));
        }
        // Same bounds rule as the score arrows with three options: index 2 ("5") hides forward.
        if (timeIndex < timeOptions.length && timeIndex >= 0) {
            killCountText.setText(timeOptions[timeIndex]);
        }
        if (isMaster) {
            countPreLayout.setVisibility(timeIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            countNextLayout.setVisibility(
                    timeIndex >= timeOptions.length - 1 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // A skill array saved by the previous round replaces the empty one so the device slots can
        // be restored.
        if (application.playerArray != null) {
            gameDeviceSkills = application.playerArray;
        }
        // A replayCount other than 0 counts as a replay: the server is started if needed and the
        // room is restarted.
        if (application.replayCount != 0) {
            AnalyticsTracker.trackEventWithValue(context, "game_replay_num",
                    String.valueOf(application.replayCount));
        }
        // On a replay a non-server phone advertises again and a server stops BLE advertising,
        // though the host path further down starts advertising once more.
        if (application.replayCount != 0 && !tankService.isServerRole()) {
            tankService.startAdvertising();
        }
        if (tankService.isServerRole()) {
            startContainer.setVisibility(View.VISIBLE);
            if (application.replayCount != 0) {
                tankService.stopBleAdvertising();
            }
        }
        Logger.logInfo("wifiState===" + wifiConnected);
        // After 100 ms a client reports itself with broadcastPlayerUpdate, passing 1 when Wi-Fi is
        // connected and 0 otherwise.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isMaster) {
                    if (!wifiConnected) {
                        tankService.broadcastPlayerUpdate(0);
                    } else {
                        tankService.broadcastPlayerUpdate(1);
                    }
                }
            }
        }, 100);
        Logger.logInfo("countIndex+++");
        // The device map and address list are taken from the service before refreshSettings and
        // restoreSkillState, which index into them.
        gameDevices = tankService.getUpanDevices();
        upanAddresses = tankService.getPendingUpans();
        refreshSettings();
        // The host restores device skills, sets its Bluetooth name with 1 and starts advertising;
        // appState.isServer marks this phone as the server.
        if (isMaster) {
            Logger.logInfo("start master");
            restoreSkillState();
            tankService.setBluetoothName(1);
            tankService.startAdvertising();
            appState.isServer = 1;
        }
        // The host rederives groupValue from the shared grouping; showModeSelectOrSettings below
        // can set it again to "1" for mode 2.
        if (isMaster) {
            if (application.gameGroup == GameGroup.GAME_GROUP_NONE) {
                groupValue = "0";
            } else {
                groupValue = "1";
            }
        }
        tankService.playMusic(R.raw.music_menu);
        playerAdapter.setTankService(tankService);
        // Scanning for game devices here only runs on Wi-Fi with fewer than two devices.
        if (isMaster && gameDevices.size() < 2 && tankService.isTankSnValid()) {
            if (application.onWifi) {
                tankService.startPolling(this, reconnectDelay);
            }
        }
        // Choosing the screen comes last, after device state and the player list are ready.
        showModeSelectOrSettings();
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
        isStopped = false;
        if (tankService == null) return;
        // Only the server stops advertising here; a client returns without doing anything.
        if (!tankService.isServerRole()) {
            return;
        }
        tankService.stopAdvertising();
    }

    private void exitSetting() {
        // A host on the settings panel with a valid tank serial goes back to the mode cards
        // instead of leaving; every other case leaves for ModeSelect.
        if (isMaster && !isSelectingMode && tankService != null && tankService.isTankSnValid()) {
            // Animated transition back to the mode select screen
            gameModeSelect.setVisibility(View.VISIBLE);
            settingView.startAnimation(alphaOutAnim);
            settingView.setVisibility(View.GONE);
            isSelectingMode = true;
            topTitle.setText(getResources().getString(R.string.choose_gameMode));
            survivalModeView.startAnimation(leftEntryAnim);
            duoqiModeView.startAnimation(rightEntryAnim);
            return;
        }
        if (tankService != null) {
            // A server stops advertising; a client first marks the exit so the disconnect messages
            // that follow are ignored, then drops its phone link.
            if (tankService.isServerRole()) {
                tankService.stopAdvertising();
            } else {
                Logger.logInfo("back for setting game State");
                isExiting = true;
                application.gameStatus = GameStatus.GAME_STATUS_EXIT;
                tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
            }
            stopDevices();
        }
        // Shared round state is reset so the next screen starts with no grouping, no players, one
        // ready player and no saved device skills.
        application.gameGroup = GameGroup.GAME_GROUP_NONE;
        application.clearPlayers();
        application.readyPlayerCount = 1;
        application.playerArray = null;
        Intent intent = new Intent(this, ModeSelect.class);
        intent.putExtra("address", address);
        startActivity(intent);
        // animateOutAndFinish is followed by finish and a fade transition to ModeSelect.
        AnimationHelper.animateOutAndFinish(this, topBar);
        this.finish();
        this.overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }

    private void showDisconnectDialog(int type) {
        String message = "";
        // Types 1 and 2 report a lost game link, 3 a lost tank and 4 a lost game device; any other
        // type shows an empty message.
        switch (type) {
            case 1:
                message = getResources().getString(R.string.Play_gameDisconnected);
                break;
            case 2:
                message = getResources().getString(R.string.Play_gameDisconnected);
                break;
            case 3:
                message = getResources().getString(R.string.Play_disconnectedYourTank);
                break;
            case 4:
                message = getResources().getString(R.string.Play_disconnectedYourGameDevice);
                break;
            default:
                break;
        }
        new BluePopWindow(context, message,
                getResources().getString(R.string.SearchTank_ok), true,
                new BluePopWindow.ExitCallback() {
                    @Override
                    public void onExit() {
                        // On a lost game link the host stays and shrinks the player map to itself,
                        // while a client drops its phone link and goes back to TeamBuilding as
                        // "slaver".
                        if (type == 1 || type == 2) {
                            Logger.logInfo("游戏断开连接");
                            if (isMaster) {
                                application.clearPlayers();
                                players.put(appState.uuid, appState);
                                refreshSettings();
                            } else {
                                Intent intent = new Intent(TeamSetting.this, TeamBuilding.class);
                                intent.putExtra("mode", "slaver");
                                intent.putExtra("address", address);
                                tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                                TeamSetting.this.finish();
                            }
                        } else if (type == 3) {
                            // A lost tank ends the session: advertising and devices stop, the play
                            // selection screens are finished and the app returns to
                            // ConnectingCarActivity.
                            Logger.logInfo("战车断开连接了");
                            application.gameStatus = GameStatus.GAME_STATUS_EXIT;
                            tankService.stopAdvertising();
                            tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
                            stopDevices();
                            ActivityStack.getInstance().finishActivitiesOf(SelectPlayActivity.class);
                            Intent intent = new Intent(TeamSetting.this, ConnectingCarActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                            TeamSetting.this.finish();
                        } else if (type == 4) {
                            Logger.logInfo("upan断开连接了");
                        }
                    }
                });
    }

    @Override
    public void onGameInfo(String uuid, String message) {
        Logger.logInfo(message);
        Logger.logInfo("更新数据了");
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = message;
        mainHandler.sendMessage(msg);
    }

    @Override
    public void onPeerStatusChanged(String macAddress) {
        Logger.logInfo(macAddress);
        // Only a non-server phone reacts, sending an ack 500 ms later through restartAfterDelay.
        if (!tankService.isServerRole()) {
            restartAfterDelay(macAddress);
            Logger.logInfo("Start as slaver");
        } else {
            Logger.logInfo("Start as master");
        }
    }

    private void restartAfterDelay(String remoteAddress) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tankService.sendAttackAck();
            }
        }, 500);
    }

    @Override
    public void onServicesReady(String remoteAddress) {
        if (soundPool != null) {
            soundPool.play("skill_canuse.mp3");
        }
        // Polling stops before moving on; GameReady receives the remote address and this phone's
        // role.
        tankService.stopPolling();
        Intent intent = new Intent(this, GameReady.class);
        intent.putExtra("address", remoteAddress);
        intent.putExtra("isMaster", isMaster);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
        TeamSetting.this.finish();
    }

    @Override
    public void onPlayerListUpdate(String uuid) {
        Logger.logInfo("playerListUpdate-->father");
        Logger.logInfo(uuid);
        // Posts message 0, which refreshes the list and, on the host, resends the settings.
        Message msg = new Message();
        msg.what = 0;
        mainHandler.sendMessage(msg);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // Two or more players hide the waiting hint.
                if (players.size() > 1) {
                    Logger.logInfo("linearWait-->GONE");
                    masterWait.setVisibility(View.GONE);
                }
                refreshPlayerList();
                // The host resends settings after every list change, so a phone that just joined
                // receives the current rules.
                if (isMaster) {
                    sendSettingsToClients();
                }
                break;
            case 1:
                // getString throws on a missing key, so a message lacking group, type, value, time
                // or gameMode is dropped after the finally block runs.
                String dataJson = (String) msg.obj;
                try {
                    JSONObject jsonObject = new JSONObject(dataJson);
                    String group = jsonObject.getString("group");
                    String gameType = jsonObject.getString("type");
                    String scoreValue = jsonObject.getString("value");
                    String timeValue = jsonObject.getString("time");
                    String gameModeValue = jsonObject.getString("gameMode");
                    if (!TextUtils.isEmpty(gameModeValue)) {
                        gameMode = Integer.valueOf(gameModeValue);
                    }
                    // gameDeviceSkill is optional; when absent the previous skill array and icons
                    // stay.
                    JSONArray deviceSkills = jsonObject.optJSONArray("gameDeviceSkill");
                    Logger.logInfo("gamedevice---:" + deviceSkills);
                    if (deviceSkills != null) {
                        gameDeviceSkills = deviceSkills;
                        // Missing positions become null: getSkillIndex(null) returns 5, the
                        // not-connected icon, and getSkillName(null) returns an empty name, so
                        // ["5003"] shows icon 2 in slot one and icon 5 in slot two.
                        String[] strings = new String[2];
                        strings[0] = deviceSkills.length() >= 1 ? (String) deviceSkills.get(0) : null;
                        strings[1] = deviceSkills.length() >= 2 ? (String) deviceSkills.get(1) : null;
                        if (!TextUtils.isEmpty(strings[0]))
                            skillType1 = getSkillIndex(strings[0]);
                        if (!TextUtils.isEmpty(strings[1]))
                            skillType2 = getSkillIndex(strings[1]);
                        int skillType = getSkillIndex(strings[0]);
                        skillIcon1.setImageResource(gameDeviceIcons[skillType]);
                        skillName1.setText(getSkillName(strings[0]));
                        skillType = getSkillIndex(strings[1]);
                        skillIcon2.setImageResource(gameDeviceIcons[skillType]);
                        skillName2.setText(getSkillName(strings[1]));
                    }
                    // The received values go into the same shared application fields the host set
                    // before sending, so both sides hold the same rules.
                    application.gameMinutes = Integer.parseInt(timeValue);
                    application.scoreTarget = Integer.parseInt(scoreValue);
                    application.gameType = Integer.parseInt(gameType);
                    Logger.logInfo("tankApplication.gameType-->" + application.gameType);
                    // Type "0" means score and any other type gets the time layout; the received
                    // number is shown directly rather than through scoreIndex.
                    if (gameType.equals("0")) {
                        applyScoreMode();
                        killCountText.setText(scoreValue);
                    } else {
                        applyTimeMode();
                        killCountText.setText(timeValue);
                    }
                    // The mode text is also saved in defaultModeRes so updateSettingVisibility can
                    // show it again later.
                    if (group.equals("0")) {
                        modeText.setText(getResources().getString(R.string.Host_meleeMode));
                        application.defaultModeRes = R.string.Host_meleeMode;
                    } else if (group.equals("1")) {
                        modeText.setText(getResources().getString(R.string.Host_theTeamModel));
                        application.defaultModeRes = R.string.Host_theTeamModel;
                    }
                    // application.rank mirrors the host's mode; on clients the skill icon handlers
                    // choose their dialog by it.
                    if (!TextUtils.isEmpty(gameModeValue)) {
                        application.rank = Integer.valueOf(gameModeValue);
                    }
                    if ("2".equals(gameModeValue)) {
                        gameModeText.setText(R.string.host_gameDevice_duoQi);
                        gameModeIcon.setImageResource(R.drawable.host_duoqi_icon);
                        ruleText.setVisibility(View.VISIBLE);
                    } else {
                        gameModeText.setText(R.string.host_gameDevice_survive);
                        gameModeIcon.setImageResource(R.drawable.host_survive_icon);
                        ruleText.setVisibility(View.GONE);
                    }
                    // The list is redrawn only when the grouping differs from the last applied
                    // value.
                    if (!TextUtils.equals(lastGroupValue, group)) {
                        playerAdapter.notifyDataSetChanged();
                        lastGroupValue = group;
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                } finally {
                    // Clients never show the arrows, whether or not parsing succeeded.
                    countPreLayout.setVisibility(View.INVISIBLE);
                    countNextLayout.setVisibility(View.INVISIBLE);
                }
                break;
            case 55:
                applyTimeMode();
                break;
            case 57:
                applyScoreMode();
                break;
            case 58: {
                // Message 64 is queued before the battery is read but runs after this call
                // returns, so it sees the new battery1; with no device the method returns and 64
                // still runs with the previous value.
                mainHandler.sendEmptyMessageDelayed(64, 20);
                if (gameDevices.size() < 1) return;
                String power = gameDevices.get(upanAddresses.get(0)).battery;
                Logger.logInfo("battarty1::" + gameDevices.get(upanAddresses.get(0)).address);
                battery1 = parseBatteryLevel(power);
            }
            break;
            case 60: {
                mainHandler.sendEmptyMessageDelayed(65, 20);
                // Same as message 58 for slot two, which needs two devices.
                if (gameDevices.size() < 2) return;
                String power = gameDevices.get(upanAddresses.get(1)).battery;
                Logger.logInfo("battarty2::" + gameDevices.get(upanAddresses.get(1)).battery);
                battery2 = parseBatteryLevel(power);
            }
            break;
            case 61:
                // Carries the address of a device that just connected, posted 100 ms after
                // onUpanConnected.
                String remoteAddress = (String) msg.obj;
                Logger.logInfo("upan的数量");
                assignUpanSkill(remoteAddress);
                break;
            case 64:
                // Mode 1 opens the selectable skill dialog; mode 2 only shows the assigned skill
                // with its battery.
                if (gameMode == 1) {
                    showSkill1Dialog();
                } else if (gameMode == 2) {
                    showPlayerSkillDialog(getSkillAt(0), battery1);
                }
                break;
            case 65:
                if (gameMode == 1) {
                    showSkill2Dialog();
                } else if (gameMode == 2) {
                    showPlayerSkillDialog(getSkillAt(1), battery2);
                }
                break;
            case 151:
                // Messages 151 to 154 come from onDeviceConnectionStatus for a lost tank, server,
                // client and game device.
                AnalyticsTracker.trackEventWithValue(context, "disconnect", "tank");
                showDisconnectDialog(3);
                break;
            case 152:
                // Ignored once this client is leaving through exitSetting.
                if (!isExiting) {
                    AnalyticsTracker.trackEventWithValue(context, "disconnect", "server");
                    showDisconnectDialog(1);
                }
                break;
            case 153:
                if (!isExiting) {
                    AnalyticsTracker.trackEventWithValue(context, "disconnect", "client");
                    String uuid = (String) msg.obj;
                    refreshSettings();
                    // The leaving player's name comes from the service's map; when the uuid isn't
                    // there, no toast appears and the waiting hint is unchanged.
                    if (tankService.players.get(uuid) != null) {
                        String playerName = tankService.players.get(uuid).name;
                        Logger.logInfo("name:" + playerName + "address:" + uuid);
                        String message = getResources().getString(R.string.Camera_playerQuitGame, playerName);
                        toastDialog.showMessage(message);
                        Logger.logInfo("linearWait-->VISIBLE");
                        if (players.size() == 1) {
                            masterWait.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 154:
                AnalyticsTracker.trackEventWithValue(context, "disconnect", "upan");
                toastDialog.showWarning(getResources().getString(R.string.Play_disconnectedYourGameDevice));
                // msg.obj is the address of the device that dropped.
                removeUpan((String) msg.obj);
                break;
        }
    }

    // Maps a skill id to its index in gameDeviceIcons; 5 is the "not connected" icon
    private int getSkillIndex(String skillType) {
        if ("5001".equals(skillType)) return 0;
        if ("5002".equals(skillType)) return 1;
        // Ids "b" and "a" share icons 2 and 6 with 5003 and 5005; anything else, null and empty
        // included, gives 5.
        if ("5003".equals(skillType) || "b".equals(skillType)) return 2;
        if ("5004".equals(skillType)) return 3;
        if ("5999".equals(skillType)) return 4;
        if ("5005".equals(skillType) || "a".equals(skillType)) return 6;
        return 5;
    }

    private void updateStartButton() {
        Logger.logInfo("playStartBtn----:" + allPlayersReady);
        // Nothing changes until every player is ready; the previous mask and canStart stay as they
        // were.
        if (!allPlayersReady) return;
        if (switchButton.isChecked()) {
            Logger.logInfo("group:" + playerGroups.size());
            // Team play needs at least one player in group 1 and one in group 2, and mode 2 also
            // needs two devices; groups [1, 1] keep the mask.
            if (playerGroups.contains(1) && playerGroups.contains(2)) {
                Logger.logInfo("mPlayStart+++true----gameMode" + gameMode + "---" + gameDevices.size());
                if (gameMode == 2 && gameDevices.size() < 2) {
                    startMaskView.setVisibility(View.VISIBLE);
                    canStart = false;
                } else {
                    startMaskView.setVisibility(View.INVISIBLE);
                    canStart = true;
                }
            } else {
                Logger.logInfo("mPlayStart+++false");
                startMaskView.setVisibility(View.VISIBLE);
                canStart = false;
            }
        } else {
            // Without teams two players are enough; with one player the mask shows but canStart
            // keeps its value.
            if (players.size() < 2) {
                startMaskView.setVisibility(View.VISIBLE);
            } else {
                Logger.logInfo("mPlayStart+++----gameMode" + gameMode + "---" + gameDevices.size());
                if (gameMode == 2 && gameDevices.size() < 2) {
                    startMaskView.setVisibility(View.VISIBLE);
                    canStart = false;
                } else {
                    startMaskView.setVisibility(View.INVISIBLE);
                    canStart = true;
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any pending toast is cancelled when the screen stops.
        toastDialog.cancel();
    }

    /**
     * Set by refreshPlayerList when every player has gameStatus 1; updateStartButton and the start
     * button's warning read it.
     */
    private boolean allPlayersReady;

    private void startGameForClients() {
        Logger.logInfo("gameStartToClient");
        // Sets the Bluetooth name with 0 (hosting set it with 1), sends the player list, then
        // starts the game.
        tankService.setBluetoothName(0);
        tankService.broadcastPlayerList();
        tankService.startGame();
    }

    private void refreshPlayerList() {
        Logger.logInfo(application.getPlayersJson());
        List<Player> newList = new ArrayList<>();
        List<Boolean> playerStatusList = new ArrayList<>();
        Logger.logInfo(application.getPlayersJson());
        int elements1 = 0;
        int elements2 = 0;
        // Group counts are taken once before assignment, so every unassigned player in one pass
        // joins the same side.
        if (application.gameGroup == GameGroup.GAME_GROUP_TWO && isMaster) {
            for (Map.Entry<String, Player> item : players.entrySet()) {
                Player player = item.getValue();
                if (player.groupIndex == 0) {
                    elements1++;
                } else if (player.groupIndex == 1) {
                    elements2++;
                }
            }
        }
        int index = 0;
        for (Map.Entry<String, Player> item : players.entrySet()) {
            Player player = item.getValue();
            // Level text and icon come from the honour value through GameResources and are
            // resolved to resources by name.
            Map<String, Object> map = GameResources.getLevelInfo(String.valueOf(player.honour));
            String level = (String) map.get("level_list");
            String levelName = (String) map.get("level_call");
            String levelString = getString(ResourceUtils.getResourceId(this, levelName, "string"));
            String levelPic = (String) map.get("level_pic");
            int levelIcon = ResourceUtils.getResourceId(this, levelPic, "drawable");
            if (application.gameGroup == GameGroup.GAME_GROUP_TWO && isMaster) {
                // An unassigned player (groupIndex -1) gets index 1 only when index 0 has more
                // members: counts 2 and 1 give index 1, shown as group 2; counts 1 and 1 give
                // index 0.
                if (player.groupIndex == -1) {
                    if (elements1 > elements2) {
                        player.groupIndex = 1;
                    } else {
                        player.groupIndex = 0;
                    }
                }
                Logger.logInfo("player.group==" + player.group + "---" + player.name);
                // Groups are 1-based: groupIndex 0 becomes group 1 and groupIndex 1 becomes group 2.
                // updateStartButton looks for both 1 and 2.
                player.group = player.groupIndex + 1;
                Logger.logInfo("player.group==" + player.group + "---" + player.name);
            } else {
                // Without host team play groupIndex alternates 0, 1, 0, ... in map iteration
                // order, and group is left unchanged.
                player.groupIndex = index % 2;
            }
            player.levelList = level;
            player.levelCall = levelString;
            player.levelPic = levelIcon;
            newList.add(player);
            // Only gameStatus 1 counts as ready.
            if (player.gameStatus != 1) {
                playerStatusList.add(index, false);
            } else {
                playerStatusList.add(index, true);
            }
            index++;
            // For this phone's own record the group is saved as the rank and sent as command 3 for
            // group 1 or 4 otherwise.
            if (tankService != null && appState != null && appState.uuid != null) {
                if (appState.uuid.equals(player.uuid)) {
                    application.setPlayerRank(player.group);
                    if (player.group == 1) {
                        tankService.broadcastCommand(3);
                    } else {
                        tankService.broadcastCommand(4);
                    }
                }
            }
        }
        // An empty list keeps shouldStart true, but the host check below also requires two
        // players.
        boolean shouldStart = true;
        for (int x = 0; x < playerStatusList.size(); x++) {
            if (!playerStatusList.get(x)) {
                shouldStart = false;
            }
        }
        allPlayersReady = shouldStart;
        // The host's start state is recomputed from readiness, player count and, in mode 2, the
        // two-device rule.
        if (isMaster) {
            Logger.logInfo("wanjiashu--->" + players.size() + "gameRalll:::" + shouldStart);
            if (shouldStart && players.size() >= 2) {
                if (gameMode == 2 && gameDevices.size() < 2) {
                    startMaskView.setVisibility(View.VISIBLE);
                    canStart = false;
                } else {
                    startMaskView.setVisibility(View.INVISIBLE);
                    canStart = true;
                }
            } else {
                startMaskView.setVisibility(View.VISIBLE);
                canStart = false;
            }
        }
        playerAdapter.setPlayers(newList);
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        Logger.logInfo("netWorkState:" + networkConnected);
        // The icon colour follows networkConnected; the popup then shows the Wi-Fi name.
        if (networkConnected) {
            wifiIcon.setImageResource(R.drawable.wifi_green);
        } else {
            wifiIcon.setImageResource(R.drawable.wifi_red);
        }
        WifiStatePopup.showWifiState(this, wifiIcon, wifiName);
    }

    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        if (soundPool != null) {
            // Preloads the start confirm sound and the skill-ready sound played in
            // onServicesReady.
            String[] strings = new String[2];
            strings[0] = "ui_conform.mp3";
            strings[1] = "skill_canuse.mp3";
            soundPool.load(strings);
        }
    }

    @Override
    public void onDeviceConnectionStatus(String clientId, int stateIndex, String deviceType) {
        super.onDeviceConnectionStatus(clientId, stateIndex, deviceType);
        Logger.logInfo("role-->" + deviceType);
        // State 102 only logs, 101 handles a new connection and 103 routes a disconnect by device
        // type to messages 151 to 154.
        if (stateIndex == 102) {
            Logger.logInfo("negotiating connection with " + clientId);
        } else if (stateIndex == 101) {
            Logger.logInfo("connected to " + clientId);
            if (deviceType.equals("upan")) {
                onUpanConnected(clientId);
            }
            // After a tank connects, this phone's group is sent 100 ms later: command 3 for group
            // 1, 4 for any other.
            if (deviceType.equals("tank")) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (appState.group == 1) {
                            tankService.broadcastCommand(3);
                        } else {
                            tankService.broadcastCommand(4);
                        }
                    }
                }, 100);
            }
        } else if (stateIndex == 103) {
            Logger.logInfo("disconnected from " + clientId);
            if (deviceType.equals("tank")) {
                Logger.logInfo("tank断开连接了");
                Message msg = new Message();
                msg.what = 151;
                mainHandler.sendMessage(msg);
            } else if (deviceType.equals("client")) {
                Logger.logInfo("从机断开连接了");
                Message msg = new Message();
                msg.obj = clientId;
                msg.what = 153;
                mainHandler.sendMessage(msg);
            } else if (deviceType.equals("server")) {
                Logger.logInfo("主机断开连接了");
                if ("255.255.255.255".equals(clientId)) return;
                Message msg = new Message();
                msg.what = 152;
                mainHandler.sendMessage(msg);
            } else if (deviceType.equals("upan")) {
                Logger.logInfo("upan断开连接了");
                Message msg = new Message();
                msg.obj = clientId;
                msg.what = 154;
                mainHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi, String manuData) {
        super.onDeviceFound(device, rssi, manuData);
        // Only readings above -63 and below 0 are considered, so -50 passes and -70 is ignored.
        if (rssi < 0 && rssi > -63) {
            Logger.logInfo(device.getName() + " " + device.getAddress() + "  " + rssi + "manuData:" + manuData);
            String deviceName = device.getName();
            // The host connects a matching game device and stops polling; onUpanConnected runs
            // once the connection status reports it.
            if (deviceName != null && deviceName.contains("Melmerix-upan") && isMaster) {
                tankService.connectDevice(device.getAddress(), DeviceType.DEVICE_TYPE_UPAN, 0);
                tankService.stopPolling();
            }
        }
    }

    // Battery voltage in mV as hex, mapped to 0-100 between 3.1V and 3.9V
    private int parseBatteryLevel(String battery1) {
        Logger.logInfo("power---->" + battery1);
        if (TextUtils.isEmpty(battery1)) {
            return 0;
        }
        // Parsed as hex millivolts: "0FA0" is 4000, 4.0 V, above 3.9 so 100; "0BB8" is 3000, below
        // 3.1 so 0; 3.5 V gives about half, truncated by the int cast.
        float parsedBattery = Integer.parseInt(battery1, 16);
        float converted = parsedBattery / 1000f;
        Logger.logInfo("bp---->" + parsedBattery + "-----:" + converted);
        if (converted > 3.9f) {
            return 100;
        } else if (converted < 3.1f) {
            return 0;
        } else {
            return (int) ((converted - 3.1f) / 0.8000002f * 100);
        }
    }

    private String getSkillName(String skill) {
        Logger.logInfo("skillID---->" + skill);
        // The special ids are matched first, so null falls through to the empty check and returns
        // "".
        if ("5999".equals(skill)) {
            return getResources().getString(R.string.host_gameDevice_random);
        } else if (AppConfig.optionA.equals(skill)) {
            return getResources().getString(R.string.host_duoQi_a);
        } else if (AppConfig.optionB.equals(skill)) {
            return getResources().getString(R.string.host_duoQi_b);
        }
        if (TextUtils.isEmpty(skill)) {
            return "";
        }
        // Other ids look up their config, whose "name" is the name of a string resource.
        SkillConfig skillConfig = new SkillConfig();
        JSONObject skillConfigBean = skillConfig.getSkillConfig(skill);
        String skillName = "";
        try {
            skillName = skillConfigBean.getString("name");
            skillName = getResources().getString(ResourceUtils.getResourceId(this, skillName, "string"));
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return skillName;
    }

    private void removeUpan(String remoteAddress) {
        // Cancels the dropped device's timer, then rearranges the slots so any remaining device
        // sits in slot one.
        tankService.cancelDeviceTimer(remoteAddress);
        if (tankService == null) return;
        if (gameDevices.size() == 0) return;
        // With one device everything is cleared and slot one shows the not-connected icon 5.
        if (gameDevices.size() == 1) {
            gameDeviceSkills = JsonArrayUtil.removeAt(gameDeviceSkills, 0);
            gameDevices.clear();
            upanAddresses.clear();
            skillIcon1.setImageResource(gameDeviceIcons[5]);
            skillName1.setText("");
            skillIndex1 = 0;
        } else {
            // Slot two is checked first; if slot one dropped, the list shrinks and the second
            // device's skill moves from position 1 to 0. With A (5001) and B (5003), losing B
            // leaves ["5001"] and losing A leaves ["5003"], which slot one then shows.
            if (upanAddresses.get(1).equals(remoteAddress)) {
                gameDeviceSkills = JsonArrayUtil.removeAt(gameDeviceSkills, 1);
                gameDevices.remove(remoteAddress);
                upanAddresses.remove(remoteAddress);
            }
            if (upanAddresses.get(0).equals(remoteAddress)) {
                gameDevices.remove(remoteAddress);
                upanAddresses.remove(remoteAddress);
                gameDeviceSkills = JsonArrayUtil.removeAt(gameDeviceSkills, 0);
            }
            try {
                String skillName = (String) gameDeviceSkills.get(0);
                int skillType = getSkillIndex(skillName);
                skillIcon1.setImageResource(gameDeviceIcons[skillType]);
                skillIcon2.setImageResource(gameDeviceIcons[5]);
                skillName1.setText(getSkillName(skillName));
                skillName2.setText("");
                skillIndex1 = skillType;
                skillIndex2 = 0;
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Polling resumes to look for another device while fewer than two remain.
        if (gameDevices.size() < 2) {
            tankService.startPolling(this, reconnectDelay);
        }
        // Start state and clients are updated because mode 2 needs two devices.
        updateStartButton();
        sendSettingsToClients();
    }

    public void onUpanConnected(String remoteAddress) {
        // A new address is appended to upanAddresses with a fresh Upan, and its list position
        // becomes its slot.
        if (!gameDevices.containsKey(remoteAddress)) {
            upanAddresses.add(remoteAddress);
            Upan upan = new Upan();
            upan.address = remoteAddress;
            gameDevices.put(remoteAddress, upan);
            Logger.logInfo("remoteAddress:" + remoteAddress + "----" + gameDevices.get(remoteAddress).toString());
            // The device is alerted; once a mode is chosen (non-zero), message 61 assigns its
            // default skill after 100 ms.
            tankService.removePeerForAddress(remoteAddress);
            tankService.sendUpanAlert(remoteAddress);
            if (gameMode != 0) {
                Logger.logInfo("gameMode=" + gameMode);
                Message msg = Message.obtain();
                msg.obj = remoteAddress;
                msg.what = 61;
                mainHandler.sendMessageDelayed(msg, 100);
            }
            Logger.logInfo("连接上的upan数量" + gameDevices.size() + "----" + upanAddresses.get(0));
            // Polling continues until a second device is present.
            if (gameDevices.size() < 2) {
                tankService.startPolling(this, reconnectDelay);
            }
        } else {
            // A known address reconnecting gets its stored skill sent again.
            reconnectUpan(remoteAddress);
        }
    }

    private void reconnectUpan(String remoteAddress) {
        // Same order as the skill dialogs: drop the peer, store a new timer, then send the skill
        // with that timer.
        tankService.removePeerForAddress(remoteAddress);
        timers.put(remoteAddress, tankService.newTimer());
        tankService.handleUpanEvent(remoteAddress, gameDevices.get(remoteAddress).skillId, timers.get(remoteAddress));
    }

    private void assignUpanSkill(String remoteAddress) {
        // Reached through message 61 after a device connects; the slot is inferred from the device
        // count.
        if (gameDevices.size() == 1) {
            // The first device gets a default only when the skill array is empty; an array
            // restored from playerArray leaves it as is.
            if (gameDeviceSkills.length() == 0) {
                String skillType = "";
                // Mode 1 defaults to 5001 and mode 2 to AppConfig.optionA; the skill is sent to
                // the service without a timer.
                if (gameMode == 1) {
                    skillType = "5001";
                    try {
                        gameDeviceSkills.put(0, "5001");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    int typeIndex = getSkillIndex("5001");
                    skillIcon1.setImageResource(gameDeviceIcons[typeIndex]);
                    skillName1.setText(getSkillName("5001"));
                    tankService.handleUpanEvent(remoteAddress, skillType, null);
                    skillIndex1 = typeIndex;
                } else if (gameMode == 2) {
                    skillType = AppConfig.optionA;
                    try {
                        gameDeviceSkills.put(0, skillType);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    int typeIndex = getSkillIndex(skillType);
                    skillIcon1.setImageResource(gameDeviceIcons[typeIndex]);
                    skillName1.setText(getResources().getString(R.string.host_duoQi_a));
                    tankService.handleUpanEvent(remoteAddress, skillType, null);
                }
                gameDevices.get(remoteAddress).skillId = skillType;
            }
        } else if (gameDevices.size() >= 2) {
            // Second device: mode 1 gets 5002; mode 2 gets the option slot one doesn't hold, with
            // sendUpanMode 2 after optionA and 4 after optionB.
            String skillType = "";
            if (gameMode == 1) {
                skillType = "5002";
                try {
                    gameDeviceSkills.put(1, "5002");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                int typeIndex = getSkillIndex("5002");
                skillIcon2.setImageResource(gameDeviceIcons[typeIndex]);
                skillName2.setText(getSkillName("5002"));
                tankService.handleUpanEvent(remoteAddress, skillType, null);
                skillIndex2 = 1;
            } else if (gameMode == 2) {
                try {
                    // A one-entry array is first padded with optionB so position 1 exists before
                    // it is read back.
                    if (gameDeviceSkills.length() == 1) {
                        gameDeviceSkills.put(1, AppConfig.optionB);
                    }
                    skillType = (String) gameDeviceSkills.get(0);
                    if (AppConfig.optionA.equals(skillType)) {
                        gameDeviceSkills.put(1, AppConfig.optionB);
                        tankService.sendUpanMode(remoteAddress, 2);
                    } else if (AppConfig.optionB.equals(skillType)) {
                        gameDeviceSkills.put(1, AppConfig.optionA);
                        tankService.sendUpanMode(remoteAddress, 4);
                    }
                    skillType = getSkillAt(1);
                    int typeIndex = getSkillIndex(getSkillAt(1));
                    skillIcon2.setImageResource(gameDeviceIcons[typeIndex]);
                    skillName2.setText(getSkillName(getSkillAt(1)));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // In mode 2 skillType ends as array position 1, so the Upan record matches the icon.
            gameDevices.get(remoteAddress).skillId = skillType;
            Logger.logInfo("upanMap.size()" + gameDevices.size() + "skill" + getSkillAt(1));
        }
        // Start state and clients are updated after each assignment.
        updateStartButton();
        sendSettingsToClients();
    }

    private void syncSkillArray() {
        // Copies from the JSON array into the Upan records, the reverse of syncSkillArrayRaw; runs
        // just before the game starts, and a missing position becomes "".
        if (upanAddresses.size() == 0) return;
        if (gameDevices.size() >= 1) {
            gameDevices.get(upanAddresses.get(0)).skillId = getSkillAt(0);
        }
        if (gameDevices.size() >= 2) {
            gameDevices.get(upanAddresses.get(1)).skillId = getSkillAt(1);
        }
    }

    private void restoreSkillState() {
        // First copies Upan skills into the JSON array, then shows each slot's icon and name and
        // resends the skill to devices through refreshSkillTimers.
        syncSkillArrayRaw();
        if (gameDevices.size() >= 1 && upanAddresses.size() >= 1) {
            String skill1 = gameDevices.get(upanAddresses.get(0)).skillId;
            Logger.logInfo("skill1--->" + skill1);
            skillIndex1 = getSkillIndex(skill1);
            skillIcon1.setImageResource(gameDeviceIcons[skillIndex1]);
            skillName1.setText(getSkillName(skill1));
            refreshSkillTimers(skill1);
        }
        if (gameDevices.size() >= 2 && upanAddresses.size() >= 2) {
            String skill2 = gameDevices.get(upanAddresses.get(1)).skillId;
            Logger.logInfo("skill2--->" + skill2);
            skillIndex2 = getSkillIndex(skill2);
            skillIcon2.setImageResource(gameDeviceIcons[skillIndex2]);
            skillName2.setText(getSkillName(skill2));
            refreshSkillTimers(skill2);
        }
    }

    private void refreshSkillTimers(String targetSkill) {
        // Every device holding the given skill has its timer cancelled and the skill resent; only
        // 5999 gets a new timer, other skills reuse the stored one.
        for (String address : gameDevices.keySet()) {
            Logger.logInfo(address + "----" + gameDevices.get(address).skillId + "---" + gameDevices.get(address).address);
            if (gameDevices.get(address).skillId.equals(targetSkill)) {
                tankService.cancelDeviceTimer(address);
                if (targetSkill.equals("5999")) {
                    timers.put(address, tankService.newTimer());
                }
                tankService.handleUpanEvent(address, gameDevices.get(address).skillId, timers.get(address));
            }
        }
    }

    private void stopDevices() {
        // Only the host drives the game devices, so clients return at once.
        if (!isMaster) return;
        if (tankService != null) {
            tankService.stopPolling();
            tankService.handleUpanDisconnect();
        }
    }

    private String getSkillAt(int position) {
        // JSONArray.get throws when the position holds no value, which becomes an empty id here.
        try {
            return (String) gameDeviceSkills.get(position);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            return "";
        }
    }

    private void syncSkillArrayRaw() {
        // Writes each device's skill at its slot position; JSONArray.put pads with nulls when the
        // position is past the end.
        for (int idx = 0; idx < gameDevices.size(); idx++) {
            try {
                gameDeviceSkills.put(idx, gameDevices.get(upanAddresses.get(idx)).skillId);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    CompoundButton.OnCheckedChangeListener switchListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton item, boolean checked) {
                    Logger.logInfo("" + checked);
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    // Checked means two-group play ("1"), unchecked means none ("0"); settings go
                    // out before the adapter resets its groups.
                    if (checked) {
                        groupValue = "1";
                        application.gameGroup = GameGroup.GAME_GROUP_TWO;
                    } else {
                        groupValue = "0";
                        application.gameGroup = GameGroup.GAME_GROUP_NONE;
                    }
                    sendSettingsToClients();
                    // Groups reset only on a real change of value, keeping manual assignments
                    // otherwise.
                    if (!TextUtils.equals(lastGroupValue, groupValue)) {
                        playerAdapter.resetGroups();
                        lastGroupValue = groupValue;
                    }
                }
            };

    /**
     * Team toggle; its checked state mirrors application.gameGroup.
     */
    private ToggleButton switchButton;
    /**
     * Player map from the application keyed by uuid, including this phone's own record.
     */
    private ConcurrentHashMap<String, Player> players;
    /**
     * 1 or 2 once chosen; 0 when the intent gives none.
     */
    private int gameMode;
    private ImageView skillIcon1;
    private ImageView skillIcon2;
    /**
     * Group flag sent to clients, "0" or "1".
     */
    private String groupValue;
    private List<Player> playerList;
    private TankTextView ruleText;
    private TankTextView knowUpanText;
    PlayerListAdapter.PlayerClickListener playerClickListener =
            new PlayerListAdapter.PlayerClickListener() {
                @Override
                public void onClick(Bundle bundle) {
                    // The adapter reports its current list; each player's group is copied to the
                    // shared map by name, and playerGroups collects the groups for
                    // updateStartButton.
                    List<Player> list = bundle.getParcelableArrayList("players");
                    playerGroups.clear();
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            String name = list.get(i).name;
                            int playGroup = list.get(i).group;
                            Logger.logInfo("playListhahhaha:" + playGroup);
                            playerGroups.add(playGroup);
                            for (Map.Entry<String, Player> item : players.entrySet()) {
                                Player player = item.getValue();
                                // Matching is by name, so players sharing a name all take that
                                // entry's group.
                                if (player.name.equals(name)) {
                                    player.group = playGroup;
                                }
                            }
                        }
                        // The updated players JSON is sent through sendGameEnd; if it is null, the
                        // command and start update below are skipped as well.
                        String playListJson = application.getPlayersJson();
                        if (playListJson == null) {
                            Logger.logInfo("list is null");
                            return;
                        }
                        if (tankService != null) {
                            Logger.logInfo("playList:" + playListJson);
                            tankService.sendGameEnd(playListJson);
                        }
                    }
                    // This phone's group is then announced: command 3 for group 1, 4 for any
                    // other.
                    if (appState.group == 1 && tankService != null) {
                        Logger.logInfo("mPlayer:" + appState.uuid + "mPlayer.group:" + appState.group);
                        tankService.broadcastCommand(3);
                    } else if (tankService != null) {
                        tankService.broadcastCommand(4);
                    }
                    updateStartButton();
                }
            };
    private TankTextView modeText;
    private ImageView peripheralBg;
    private ImageView wifiIcon;
    private LinearLayout gameModeLayout;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.host_master_btn_score:
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    // gameType is written before switchGameType, so the broadcast it sends carries
                    // the new type.
                    application.gameType = 0;
                    Logger.logInfo("tankApplication.gameType-->" + application.gameType);
                    switchGameType(scoreButton);
                    break;
                case R.id.host_master_btn_time:
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    application.gameType = 1;
                    Logger.logInfo("tankApplication.gameType-->" + application.gameType);
                    switchGameType(timeButton);
                    break;
                case R.id.imag_count_pre:
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    // The back arrow steps down and clamps at 0; from -1 it lands on 0 too.
                    if (application.gameType == 0) {
                        scoreIndex = scoreIndex - 1;
                        if (scoreIndex <= 0) {
                            scoreIndex = 0;
                        }
                        if (scoreIndex >= 0) {
                            application.scoreTarget = Integer.parseInt(scoreOptions[scoreIndex]);
                            killCountText.setText(scoreOptions[scoreIndex]);
                            countPreLayout.setVisibility(scoreIndex != 0 ? View.VISIBLE : View.INVISIBLE);
                            // Stepping back from the last option shows the forward arrow again,
                            // for example index 3 ("8") to 2 ("5").
                            if (scoreIndex == scoreOptions.length - 2) {
                                countNextLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        timeIndex = timeIndex - 1;
                        if (timeIndex <= 0) {
                            timeIndex = 0;
                        }
                        if (timeIndex >= 0) {
                            application.gameMinutes = Integer.parseInt(timeOptions[timeIndex]);
                            killCountText.setText(timeOptions[timeIndex]);
                            countPreLayout.setVisibility(timeIndex != 0 ? View.VISIBLE : View.INVISIBLE);
                            if (timeIndex == timeOptions.length - 2) {
                                countNextLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    sendSettingsToClients();
                    break;
                case R.id.imag_count_next:
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    if (application.gameType == 0) {
                        // Forward clamps at the last index: from 2 ("5") it goes to 3 ("8") and
                        // hides the forward arrow.
                        scoreIndex = scoreIndex + 1;
                        if (scoreIndex >= scoreOptions.length - 1) {
                            scoreIndex = scoreOptions.length - 1;
                        }
                        if (scoreIndex <= scoreOptions.length - 1) {
                            application.scoreTarget = Integer.parseInt(scoreOptions[scoreIndex]);
                            if (scoreIndex < scoreOptions.length) {
                                killCountText.setText(scoreOptions[scoreIndex]);
                            }
                            countNextLayout.setVisibility(scoreIndex == scoreOptions.length - 1 ? View.INVISIBLE : View.VISIBLE);
                            countPreLayout.setVisibility(scoreIndex != 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    } else {
                        timeIndex = timeIndex + 1;
                        if (timeIndex >= timeOptions.length - 1) {
                            timeIndex = timeOptions.length - 1;
                        }
                        if (timeIndex <= timeOptions.length - 1) {
                            application.gameMinutes = Integer.parseInt(timeOptions[timeIndex]);
                            if (timeIndex < timeOptions.length) {
                                killCountText.setText(timeOptions[timeIndex]);
                            }
                            countNextLayout.setVisibility(timeIndex == timeOptions.length - 1 ? View.INVISIBLE : View.VISIBLE);
                            countPreLayout.setVisibility(timeIndex != 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                    sendSettingsToClients();
                    break;
            }
        }
    };

    SingleClickListener settingClickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.top_back:
                    if (soundPool != null) {
                        soundPool.play("ui_back.mp3");
                    }
                    exitSetting();
                    break;
                case R.id.pksetting_upan_skill:
                    // The host needs a connected device for slot one; clients pick the dialog by
                    // application.rank and need a received skill.
                    if (isMaster && gameDevices.size() == 0) {
                        toastDialog.showWarning(getResources().getString(R.string.host_noGameDevice));
                        return;
                    }
                    if (!isMaster && application.rank == 1 && gameDeviceSkills.length() > 0) {
                        showCountDialog(skillType1);
                    } else if (!isMaster && application.rank == 2 && gameDeviceSkills.length() > 0) {
                        showPlayerSkillDialog(getSkillAt(0), 0);
                    } else {
                        // The host alerts the device and posts 58, which reads its battery and
                        // then opens the dialog for the current mode.
                        if (isMaster && gameDevices.size() >= 1) {
                            connectUpan(upanAddresses.get(0));
                            mainHandler.sendEmptyMessageDelayed(58, 10);
                        }
                    }
                    break;
                case R.id.pksetting_upan_skill2:
                    // Slot two needs two devices on the host and two received skills on clients.
                    if (isMaster && gameDevices.size() < 2) {
                        toastDialog.showWarning(getResources().getString(R.string.host_noGameDevice));
                        return;
                    }
                    if (!isMaster && application.rank == 1 && gameDeviceSkills.length() > 1) {
                        showCountDialog(skillType2);
                    } else if (!isMaster && application.rank == 2 && gameDeviceSkills.length() > 1) {
                        showPlayerSkillDialog(getSkillAt(1), 0);
                    } else {
                        if (isMaster && gameDevices.size() >= 2) {
                            connectUpan(upanAddresses.get(1));
                            mainHandler.sendEmptyMessageDelayed(60, 10);
                        }
                    }
                    break;
                case R.id.pksetting_start:
                    // Starting copies the JSON skills into the Upan records, starts the game, then
                    // stores the chosen score, time and skill array in the application.
                    if (canStart) {
                        if (soundPool != null) {
                            soundPool.play("ui_conform.mp3");
                        }
                        syncSkillArray();
                        startGameForClients();
                        if (scoreIndex >= 0) {
                            application.scoreTarget = Integer.parseInt(scoreOptions[scoreIndex]);
                        }
                        if (timeIndex >= 0) {
                            application.gameMinutes = Integer.parseInt(timeOptions[timeIndex]);
                        }
                        if (gameDeviceSkills.length() != 0) {
                            application.playerArray = gameDeviceSkills;
                        }
                    } else {
                        // The warning names the block: players still joining, mode 2 without two
                        // devices, or an unusable group split.
                        if (allPlayersReady) {
                            if (gameMode == 2 && gameDevices.size() < 2) {
                                toastDialog.showWarning(getResources().getString(R.string.host_need2Zega));
                            } else {
                                toastDialog.showWarning(getResources().getString(R.string.Host_allThePeoplecannotAtTheSameTimeInAGroup));
                            }
                        } else {
                            toastDialog.showWarning(getResources().getString(R.string.Host_waitingForPlayersToJoin_step_0));
                        }
                    }
                    break;
                case R.id.tv_game_rule:
                    showRuleDialog();
                    break;
                case R.id.tv_know_upan:
                    String uid = TankApplication.getInstance().getUserIdString();
                    String token = TankApplication.getInstance().getActiveLoginToken();
                    // Marks the service as in background before opening the device page; onResume
                    // clears the flag.
                    tankService.setInBackground(true);
                    // The page URL carries the user id and login token as query parameters.
                    Uri uri = Uri.parse(ApiClient.getDefaultInstance().buyDeviceUrl + "&user_id=" + uid + "&user_token=" + token);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                    break;
                case R.id.rv_game_duoqi:
                    Logger.logInfo("夺旗模式=" + gameMode);
                    // applyGameMode runs only when the mode differs from both the current and the
                    // last applied one; the cards animate out either way.
                    if (gameMode != 2) {
                        gameMode = 2;
                        if (lastGameMode != gameMode) {
                            applyGameMode();
                        }
                    }
                    startModeSwitchAnimation();
                    lastGameMode = 2;
                    break;
                case R.id.rv_game_shengcun:
                    Logger.logInfo("生存模式=" + gameMode);
                    if (gameMode != 1) {
                        // Leaving mode 2, which forces team play, turns team grouping off and
                        // unchecks the toggle.
                        if (gameMode == 2) {
                            application.gameGroup = GameGroup.GAME_GROUP_NONE;
                            switchButton.setChecked(false);
                        }
                        gameMode = 1;
                        if (lastGameMode != gameMode) {
                            applyGameMode();
                        }
                    }
                    startModeSwitchAnimation();
                    lastGameMode = 1;
                    break;
            }
        }
    };

}
