/*
 * Lobby screen that finds a game room and joins it. The "mode" extra makes the bound tank service
 * either advertise this phone as a host or discover other hosts. Hosts found during discovery
 * arrive through onDeviceFound or onPeerData and go to addTeam, which fills teams. A chain of
 * handler messages (35, then 36 a second later) turns teams into the shown list. With one host the
 * screen connects by itself; with several, the user taps one. When the service reports the player
 * list, message 4 opens TeamSetting and this screen finishes; the back key or back button returns
 * to ModeSelect.
 */
package com.melmerix.tank.pages;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.TeamListAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.LoadingToastDialog;
import com.melmerix.tank.model.ServerTeam;
import com.melmerix.tank.net.NetworkManager;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.ImageUrlUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CircleImageView;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.HorizontalListView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamBuilding extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * "slaver" makes onServiceReady start discovery and "master" makes it start advertising; any
     * other value only logs an error there.
     */
    private String mode;
    private TankTextView searchText;
    private ImageView rotateImage;
    private TankTextView wifiStateText;
    private RelativeLayout topBar;
    /**
     * Hosts reported since the last message 35 cleared it, at most one per address because of
     * containsAddress.
     */
    private ArrayList<ServerTeam> teams = new ArrayList<>();
    /**
     * Snapshot of teams that the adapter shows and that list clicks index; only refreshTeamList
     * and the reset paths change it.
     */
    private ArrayList<ServerTeam> selectedTeams = new ArrayList<>();
    private TeamListAdapter teamAdapter;
    private HorizontalListView listView;
    /**
     * Counts not-found events on Wi-Fi so only the first raises the timeout dialog; the dialog's
     * exit and resetToSearch set it back to 0.
     */
    private int connectRetryCount;
    private CustomToast tipsView;
    private LoadingToastDialog waitingDialog;
    /**
     * Last version dialog built; isVersionCompatible refuses while it shows and resetToSearch
     * dismisses it.
     */
    private ConfirmDialog versionDialog;
    /**
     * True for 5 seconds after connectToTeam starts a connection, or until the service unbinds;
     * while true, neither the single-host auto-connect nor a list click starts another connection.
     */
    private boolean isConnecting;
    private String userName;
    private CustomImageView backButton;
    private ImageView wifiIcon;
    private RelativeLayout scanLayout;
    /**
     * True from the first addTeam of a cycle until message 35 runs or a click or reset drops it,
     * so at most one message 35 is queued.
     */
    private boolean listRefreshPending;
    /**
     * Guards onPlayerListUpdate so message 4, and with it the jump to TeamSetting, is posted once
     * per screen.
     */
    private boolean hasSentPlayers;
    /**
     * Taken from the launching intent and only handed on to ModeSelect or TeamSetting; the
     * parameters named address in the callbacks are other values.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        Logger.logInfo("onCreate");
        setContentView(R.layout.activity_team_building);
        Logger.logInfo("onCreate");
        userName = "";
        mode = "";
        hasSentPlayers = false;
        isConnecting = false;
        connectRetryCount = 0;
        // Shared game state from any earlier room is cleared before the search starts: coins,
        // group, room defaults, players and secondary skills.
        application.coins = 0;
        application.gameGroup = GameGroup.GAME_GROUP_NONE;
        resetRoomDefaults();
        application.clearPlayers();
        application.getSecondaryConfig().clearSkills();
        Intent intent = getIntent();
        // Read before initViews and onServiceReady, because both branch on mode.
        mode = intent.getStringExtra("mode");
        address = intent.getStringExtra("address");
        initViews();
    }

    private void initViews() {
        tipsView = new CustomToast(this);
        waitingDialog = new LoadingToastDialog(this);
        searchText = findViewById(R.id.search_player_textview);
        rotateImage = findViewById(R.id.teambuding_rotate);
        wifiStateText = findViewById(R.id.team_building_wifistate);
        topBar = findViewById(R.id.include_team_building_top);
        backButton = topBar.findViewById(R.id.top_back);
        wifiIcon = topBar.findViewById(R.id.imag_wifi);
        TankTextView coinText = topBar.findViewById(R.id.textview_coin);
        TankTextView goldText = topBar.findViewById(R.id.textview_gold);
        TankTextView commonTopText = topBar.findViewById(R.id.common_top_text);
        scanLayout = findViewById(R.id.rv_scan);
        listView = findViewById(R.id.lv_choose_team);
        // The screen starts in the scanning state; the list appears only when refreshTeamList sees
        // more than one host.
        listView.setVisibility(View.GONE);
        scanLayout.setVisibility(View.VISIBLE);
        teamAdapter = new TeamListAdapter(this);
        listView.setAdapter(teamAdapter);
        listView.setOnItemClickListener(this);
        coinText.setVisibility(View.GONE);
        goldText.setVisibility(View.GONE);
        commonTopText.setText(getResources().getString(R.string.Host_againstTheSet));
        // In client mode the search caption is replaced with the room-search wording; host mode
        // keeps the layout's text.
        if (mode.equals("slaver")) {
            searchText.setText(getResources().getString(R.string.Host_isSearchingRoom_step_3));
        }
        new Thread() {
            public void run() {
                startSearchAnimation();
            }
        }.start();
        loadHeadImage();
        backButton.setOnClickListener(clickListener);
        wifiStateText.setOnClickListener(clickListener);
    }

    private void loadHeadImage() {
        ImageLoader imageLoader = NetworkManager.getInstance(this).getImageLoader();
        CircleImageView circleImageView = findViewById(R.id.team_building_imagehead);
        String userInfo = AccountStore.getUserInfo();
        try {
            // The stored user info is JSON whose "user_pic" is either a bundled avatar name or a
            // remote picture. A bundled name picks the drawable at the same index in bigPicIds.
            // Any other value goes through ImageUrlUtil, and Volley loads it with mypic_big1 as
            // both placeholder and error image. Malformed JSON or a missing key only prints the
            // trace, leaving the layout's image.
            JSONObject jsonObject = new JSONObject(userInfo);
            String picName = jsonObject.getString("user_pic");
            List<String> picNames = Arrays.asList(GameResources.picNames);
            if (picNames.contains(picName)) {
                circleImageView.setImageResource(GameResources.bigPicIds[picNames.indexOf(picName)]);
            } else {
                String url = ImageUrlUtil.resolveImageUrl(picName);
                imageLoader.get(url, ImageLoader.getImageListener(circleImageView, R.drawable.mypic_big1, R.drawable.mypic_big1));
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }


    private void startSearchAnimation() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_animator_ccw);
        // input / 1f leaves input unchanged, so inputs below 1 pass through and anything else
        // becomes 1. For example, 0.25 gives 0.25 and 1.0 gives 1.0, so the spin runs at a linear
        // rate.
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input = input / 1f;
                if (input < 1.0f) {
                    return input;
                }
                return 1.0f;
            }
        };
        rotateAnimation.setInterpolator(interpolator);
        rotateImage.setAnimation(rotateAnimation);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo("onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logInfo("look at Service onDestroy");
        hasSentPlayers = false;
        ActivityStack.getInstance().removeActivity(this);
    }


    @Override
    protected void onServiceReady() {
        super.onServiceReady();
        // The loading track replaces whatever music was playing when the service became available.
        tankService.stopMusic();
        tankService.playMusic(R.raw.ui_game_loading);
        if (mode.equals("slaver")) {
            Logger.logInfo("start slaver");
            appState.isServer = 0;
            // Clients mark themselves as non-server before discovery; the host renames its
            // Bluetooth adapter with flag 1 so clients can recognise it, then advertises.
            tankService.startDiscovery();
        } else if (mode.equals("master")) {
            Logger.logInfo("start master");
            tankService.setBluetoothName(1);
            tankService.startAdvertising();
            appState.isServer = 1;
        } else {
            Logger.logInfo("mode is error");
        }
        // Runs for every mode, including an unrecognised one.
        tankService.setMaxPlayers(4);
        Logger.logInfo("onServiceBinded");
    }

    @Override
    protected void onServiceUnbound() {
        super.onServiceUnbound();
        isConnecting = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the room. The method returns false for every key, so the event is reported
        // as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveRoom();
        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        tipsView.cancel();
    }

    private void leaveRoom() {
        // Both lists are emptied first, so a refresh message still queued finds no hosts.
        selectedTeams.clear();
        teams.clear();
        // The service may already be unbound; then only the navigation below runs.
        if (tankService != null) {
            tankService.stopMusic();
            if (tankService.isServerRole()) {
                Logger.logInfo("stop server advertising");
                tankService.stopAdvertising();
            } else {
                Logger.logInfo("stop client");
                // A client marks the game as exited before disconnecting, so other screens reading
                // gameStatus see the exit.
                application.gameStatus = GameStatus.GAME_STATUS_EXIT;
                tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
            }
        }
        AnimationHelper.animateOutAndFinish(this, topBar);
        Intent intent = new Intent(this, ModeSelect.class);
        intent.putExtra("address", address);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
        finish();
    }

    private void showDisconnectedDialog() {
        // Raised by message 151 when the tank itself disconnects. Closing it drops any
        // SelectPlayActivity and goes to ConnectingCarActivity to reconnect the tank. Music is
        // stopped only if the "music_long" setting is true, which it is by default.
        new BluePopWindow(TeamBuilding.this.context,
                TeamBuilding.this.getResources().getString(R.string.Play_disconnectedYourTank), TeamBuilding.this.getResources()
                .getString(R.string.SearchTank_ok), true, new BluePopWindow.ExitCallback() {
            @Override
            public void onExit() {
                ActivityStack.getInstance().finishActivitiesOf(SelectPlayActivity.class);
                Intent intent1 = new Intent(TeamBuilding.this, ConnectingCarActivity.class);
                TeamBuilding.this.startActivity(intent1);
                TeamBuilding.this.overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                if (AccountStore.getBoolean("music_long", true)) {
                    tankService.stopMusic();
                }
                TeamBuilding.this.finish();
            }
        });
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 151: {
                showDisconnectedDialog();
                break;
            }
            case 4: {
                // Message 4 comes only from onPlayerListUpdate, once. The "players" payload is
                // only logged here; TeamSetting gets mode, the player's name and address through
                // the intent.
                Logger.logInfo("score:" + application.scoreTarget);
                searchText.setText(getResources().getString(R.string.Host_theconnectionIsSuccessfulIsToObtainconfiguration_step_3));
                Bundle data = msg.getData();
                Intent intent4 = new Intent(this, TeamSetting.class);
                Logger.logInfo("string" + data.getString("players"));
                intent4.putExtra("mode", mode);
                intent4.putExtra("myName", appState.name);
                intent4.putExtra("address", address);
                startActivity(intent4);
                overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
                tankService.stopMusic();
                // Lists are cleared before finishing, so refresh messages still queued for this
                // screen find nothing.
                teams.clear();
                selectedTeams.clear();
                finish();
                break;
            }

            case 34:
                // Timeout dialog posted by showNotFoundDialog. Its exit resets the retry count, so
                // the next Wi-Fi failure can raise it again, and restarts discovery.
                new BluePopWindow(TeamBuilding.this.context,
                        TeamBuilding.this.getResources().getString(R.string.connect_host_timeout),
                        TeamBuilding.this.getResources().getString(R.string.SearchTank_ok), true,
                        new BluePopWindow.ExitCallback() {
                            @Override
                            public void onExit() {
                                TeamBuilding.this.connectRetryCount = 0;
                                TeamBuilding.this.tankService.startDiscovery();
                            }
                        });
                break;
            // Starts a display cycle: teams is emptied, pending is released so the next addTeam
            // can queue another cycle, and message 36 follows after a second. For example, if
            // addTeam runs at 0 s, 35 runs at 1 s, a host seen at 1.5 s is added, and 36 at 2 s
            // shows it.
            case 35: {
                Logger.logInfo("开始发消息");
                teams.clear();
                listRefreshPending = false;
                mainHandler.sendEmptyMessageDelayed(36, 1000);
                break;
            }
            case 36: {
                refreshTeamList();
                break;
            }
            // 62 means this app's version is below the host's and 63 means the host's is below
            // this app's; both come from isVersionCompatible.
            case 62:
                showVersionMismatchDialog(1);
                break;
            case 63:
                showVersionMismatchDialog(2);
        }
    }

    @Override
    public void showNotFoundDialog(boolean state, int event) {
        Logger.logInfo("type:" + event);
        if (application.onWifi) {
            // On Wi-Fi only the first failure since the last reset raises the timeout
            // dialog. Otherwise it is raised on every event.
            connectRetryCount++;
            if (connectRetryCount == 1) {
                mainHandler.sendEmptyMessage(34);
            }
        } else {
            mainHandler.sendEmptyMessage(34);
        }
    }

    @Override
    public void onDeviceConnectionStatus(String address, int state, String msg) {
        super.onDeviceConnectionStatus(address, state, msg);
        // 102 and 101 are only logged. Only a 103 disconnect whose msg is "tank" raises the
        // disconnect dialog; a disconnect from a phone does not.
        if (state == 102) {
            Logger.logInfo("negotiating connection with " + address);
        }
        if (state == 101) {
            Logger.logInfo("connected to " + address + "role=" + msg);
        }
        if (state == 103) {
            Logger.logInfo("disconnected from " + address);
            if (msg.equals("tank")) {
                Message message = new Message();
                message.what = 151;
                mainHandler.sendMessage(message);
            }
        } else {
            return;
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int type, String status) {
        super.onDeviceFound(device, type, status);
        Logger.logInfo(device.getName() + "  " + device.getAddress());
        String orgStatus = null;
        // The host publishes its state as an escaped JSON array in the Bluetooth device name.
        // Devices with no name, or whose unescaped name is not bracketed, are not rooms and are
        // skipped.
        if (device.getName() == null) {
            return;
        }
        orgStatus = JsonEscapeUtil.unescapeJsonSeparators(device.getName());
        if (!(orgStatus.startsWith("[") && orgStatus.endsWith("]"))) {
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray(orgStatus);
            // Element 2 is the room status: 1 means the room can be joined, so the still-escaped
            // name goes to addTeam, which applies the Bluetooth length range to it; 0 is only
            // logged.
            int number = jsonArray.getInt(2);
            switch (number) {
                case 0:
                    Logger.logInfo("device is connected:" + number);
                    break;
                case 1:
                    addTeam(device.getAddress(), device.getName());
                    break;
                default:
                    Logger.logInfo("Unknown status");
                    break;
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        Logger.logInfo(orgStatus + "   " + device.getAddress());
    }

    @Override
    public void onPeerData(String address, String listInfo) {
        try {
            // Wi-Fi room data is an array whose element 1 is the escaped inner array. When the
            // inner array has a fifth element, anything other than "0" marks a password-protected
            // room, which is dropped. Shorter arrays and parse failures still reach addTeam.
            String encodeName = new JSONArray(listInfo).getString(1);
            String ecode = JsonEscapeUtil.unescapeJsonSeparators(encodeName);
            JSONArray jarry = new JSONArray(ecode);
            Logger.logInfo("list:" + address + "data-->" + listInfo + "teams--->" + teams.size());
            if (jarry.length() >= 5) {
                String hasPassword = jarry.getString(4);
                if (!"0".equals(hasPassword)) {
                    return;
                }
            }
        } catch (JSONException e) {
            Logger.logInfo("error");
        }

        addTeam(address, listInfo);
    }

    /**
     * Returns false while a version dialog is already showing, so one mismatch neither stacks
     * dialogs nor lets the refused room be joined behind it. Both values must be decimal integers,
     * or parseInt throws. A remote value above the local one sends 62 ("your version too low"). A
     * lower remote value sends 63 ("host version too low").
     */
    private boolean isVersionCompatible(String data) {
        if (versionDialog != null && versionDialog.isShowing()) {
            return false;
        }
        if (TextUtils.isEmpty(data)) {
            return true;
        }
        // The local version is levelA on Wi-Fi and levelB over Bluetooth. For example, a remote
        // "3" against a local "2" posts 62 and refuses the room.
        String version = application.onWifi ? AppConfig.levelA : AppConfig.levelB;
        if (Integer.parseInt(data) > Integer.parseInt(version)) {
            //当前版本过低
            Logger.logInfo("当前版本过低");
            mainHandler.sendEmptyMessage(62);
            return false;
        } else if (Integer.parseInt(data) < Integer.parseInt(version)) {
            //当前主机版本过低
            Logger.logInfo("当前主机版本过低");
            mainHandler.sendEmptyMessage(63);
            return false;
        }
        return true;
    }

    /**
     * Records a host once per address. Wi-Fi data is a JSON array whose element 1 is an escaped
     * inner array, and it is accepted only at 22–49 characters. Otherwise the escaped array is
     * taken directly, at 11–34 characters. Name is inner element 1 and description is element 3.
     * Out-of-range or duplicate input adds nothing, but a refresh is still scheduled.
     */
    private void addTeam(String address, String data) {
        Logger.logInfo("data-->" + data.length() + "---" + data + "mAddress-->" + address);
        if (application.onWifi) {
            if (!containsAddress(address) && (data.length() > 21) && (data.length() < 50)) {
                try {
                    ServerTeam team = new ServerTeam();
                    team.address = address;
                    // type is 1 for a Wi-Fi host and 0 for a Bluetooth host; connectToTeam passes
                    // it to the service's stop and connect calls.
                    team.type = 1;
                    // The team is added only after every field parsed, so a parse failure leaves
                    // teams unchanged.
                    String ecode = new JSONArray(data).getString(1);
                    String encodeString = JsonEscapeUtil.unescapeJsonSeparators(ecode);
                    JSONArray jarry = new JSONArray(encodeString);
                    String description = jarry.getString(3);
                    team.name = jarry.getString(1);
                    team.description = description;
                    teams.add(team);
                    Logger.logInfo("主机" + team.toString());
                } catch (JSONException e) {
                    Logger.logInfo("error");
                }
            }
        } else if (!containsAddress(address) && (data.length() > 10) && (data.length() < 35)) {
            try {
                ServerTeam team = new ServerTeam();
                team.address = address;
                team.type = 0;
                // Bluetooth data is the device name itself, so it is unescaped and parsed directly
                // with no outer wrapper.
                JSONArray jarry = new JSONArray(JsonEscapeUtil.unescapeJsonSeparators(data));
                Logger.logInfo("jarry" + jarry.toString());
                team.name = jarry.getString(1);
                String description = jarry.getString(3);
                team.description = description;
                teams.add(team);
                Logger.logInfo("主机" + team.toString());
            } catch (JSONException e) {
                Logger.logInfo("error");
            }
        }
        // However many hosts report within the second, only one message 35 is queued.
        if (!listRefreshPending) {
            listRefreshPending = true;
            mainHandler.sendEmptyMessageDelayed(35, 1000);
        }
    }

    @Override
    public void onPlayerListUpdate(String playersInfo) {
        // Reset only in onDestroy, so later player updates on this screen are ignored.
        if (!hasSentPlayers) {
            hasSentPlayers = true;
            Message m = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("players", playersInfo);
            m.setData(bundle);
            m.what = 4;
            mainHandler.sendMessage(m);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNetworkChanged() {
        super.onNetworkChanged();
        Logger.logInfo("netWorkState:" + networkConnected);
        // The icon follows connectivity, while the text shows the Wi-Fi name or the no-Wi-Fi
        // string when the name is null.
        if (networkConnected) {
            wifiIcon.setImageResource(R.drawable.wifi_green);
        } else {
            wifiIcon.setImageResource(R.drawable.wifi_red);
        }

        if (wifiName == null) {
            wifiStateText.setText(getResources().getString(R.string.Wifi_noWifi));
        } else {
            wifiStateText.setText("WiFi:" + wifiName);
        }

    }

    /**
     * Linear scan of teams, the current window, not of selectedTeams. The address must be
     * non-null, since equals is called on it.
     */
    public boolean containsAddress(String address) {
        for (int i = 0; i < teams.size(); i++) {
            if (address.equals(teams.get(i).address)) {
                Logger.logInfo("address--" + address + "teamsaddress===" + teams.get(i).address);
                return true;
            }
        }
        Logger.logInfo("return false" + teams.size());
        return false;
    }

    private void refreshTeamList() {
        Logger.logInfo("teams：" + teams.size() + "isConnected-->" + isConnecting);
        // With exactly one host, this connects at once and no list is shown. selectedTeams is set
        // to that host, so a version dialog's resetToSearch sees size 1 and leaves the room. One
        // host during a connection changes nothing.
        if (teams.size() == 1 && !isConnecting) {
            connectToTeam(teams, 0);
            selectedTeams.clear();
            selectedTeams.addAll(teams);
        } else if (teams.size() > 1) {
            Logger.logInfo("选择界面" + selectedTeams);
            // The adapter is reset only when the hosts differ. Its width grows 150 dp per host;
            // three hosts give 450 dp in pixels.
            if (!isSameTeamList(teams, selectedTeams)) {
                selectedTeams.clear();
                selectedTeams.addAll(teams);
                Logger.logInfo("数据发生变化" + selectedTeams);
                teamAdapter.setTeams(selectedTeams);
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.width = teamAdapter.getCount() * DimenUtil.dpToPx(this, 150.0F);
                listView.setLayoutParams(params);
            }
            scanLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        } else if (teams.size() == 0) {
            scanLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks past the end of selectedTeams are ignored, since the list can be shorter than
        // what the view last drew.
        if (selectedTeams.size() < position + 1) {
            return;
        }
        // Pending clear and refresh messages are dropped so selectedTeams is not rebuilt while
        // this connection starts. The next addTeam schedules a new cycle.
        mainHandler.removeMessages(35);
        mainHandler.removeMessages(36);
        listRefreshPending = false;
        Logger.logInfo("点击的条目是：" + position + "teams-->" + selectedTeams + "name==" + selectedTeams.get(position).name);
        if (!isConnecting) {
            connectToTeam(selectedTeams, position);
        }
    }

    private void connectToTeam(ArrayList<ServerTeam> teams, int position) {
        // A host with no description skips the version check. Otherwise isVersionCompatible must
        // pass, and on failure it has already queued the dialog message.
        if (TextUtils.isEmpty(teams.get(position).description) || isVersionCompatible(teams.get(position).description)) {
            // Any current phone connection of the same type is stopped before connecting to the
            // chosen host.
            tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, teams.get(position).type);
            tankService.connectDevice(teams.get(position).address, DeviceType.DEVICE_TYPE_PHONE, teams.get(position).type);
            //连接主机
            isConnecting = true;
            // Nothing here clears the flag on success or failure; it simply lapses after 5 s,
            // after which auto-connect or a click may try again.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isConnecting = false;
                }
            }, 5000);

        }
    }

    public boolean isSameTeamList(List<ServerTeam> teams, List<ServerTeam> selectedTeams) {
        // Lists of different sizes always differ.
        if (teams.size() != selectedTeams.size()) {
            return false;
        }
        // List.equals compares the elements in order using their equals. Failing that, equal sizes
        // plus containsAll on addresses count as the same, so [A, B] and [B, A] leave the adapter
        // untouched.
        if (teams.equals(selectedTeams)) {
            return true;
        } else {
            List<String> str1 = new ArrayList<>();
            List<String> str2 = new ArrayList<>();
            for (int i = 0; i < teams.size(); i++) {
                str1.add(teams.get(i).address);
            }
            for (int i = 0; i < selectedTeams.size(); i++) {
                str2.add(selectedTeams.get(i).address);
            }
            if (str1.containsAll(str2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tag 1 means this app's version is too low and tag 2 means the host's is; either button on
     * either dialog calls resetToSearch.
     */
    private void showVersionMismatchDialog(int tag) {
        switch (tag) {
            case 1: {
                versionDialog = new ConfirmDialog(context,
                        getResources().getString(R.string.Host_yourVersionIsTooLowcanNotParticipateIncombat),
                        getResources().getString(R.string.SearchTank_ok),
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Logger.logInfo("--" + selectedTeams.size());
                                resetToSearch();
                            }

                            @Override
                            public void onCancel() {
                                resetToSearch();
                            }
                        });
                break;
            }
            case 2: {
                versionDialog = new ConfirmDialog(context,
                        getResources().getString(R.string.Host_masterVersionIsTooLowcanNotParticipateIncombat),
                        getResources().getString(R.string.SearchTank_ok),
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Logger.logInfo("--" + selectedTeams.size());
                                resetToSearch();
                            }

                            @Override
                            public void onCancel() {
                                resetToSearch();
                            }
                        });
                break;
            }
        }
    }

    private void resetToSearch() {
        // Size 1 means the single-host auto-connect case, so a refused host leaves the screen for
        // ModeSelect instead of searching again.
        if (selectedTeams.size() == 1) {
            leaveRoom();
        } else {
            // A refused pick from a list clears everything, puts back the scanning view and
            // restarts discovery with fresh counters.
            versionDialog.dismiss();
            selectedTeams.clear();
            teams.clear();
            scanLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            connectRetryCount = 0;
            listRefreshPending = false;
            tankService.startDiscovery();
        }
    }

    SingleClickListener clickListener = new SingleClickListener() {
        @Override
        protected void onSingleClick(View v) {
            // The Wi-Fi text only plays a click and shows the Wi-Fi tip; the back icon plays the
            // back sound and leaves the room. Sounds are skipped while soundPool is null.
            switch (v.getId()) {
                case R.id.team_building_wifistate:
                    if (soundPool != null) {
                        soundPool.play("ui_click.mp3");
                    }
                    tipsView.showSuccess(getResources().getString(R.string.Wifi_wifiConnectionTips));
                    break;
                case R.id.top_back:
                    Logger.logInfo(soundPool + "");
                    if (soundPool != null) {
                        soundPool.play("ui_back.mp3");
                    }
                    leaveRoom();
                    break;
            }

        }
    };

    /**
     * Resets the shared game settings to the defaults for a new room. These are team 1, 3 game
     * minutes, a ready-player count of 1 and melee mode.
     */
    public static void resetRoomDefaults() {
        TankApplication instance = TankApplication.getInstance();
        // Besides the values in the description, game type and replay count return to 0 and
        // GameResources reapplies the user's honour level. The method is static and works on the
        // application singleton, so it needs no screen instance.
        instance.gameType = 0;
        Logger.logInfo("tankApplication.gameType-->" + instance.gameType);
        GameResources.applyUserHonourLevel();
        instance.replayCount = 0;
        instance.getPlayer().group = 1;
        instance.gameMinutes = 3;
        instance.readyPlayerCount = 1;
        instance.defaultModeRes = R.string.Host_meleeMode;
    }

}
