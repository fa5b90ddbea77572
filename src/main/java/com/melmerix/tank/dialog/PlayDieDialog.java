/*
 * Shows the death screen for five seconds: who killed the player, a filling progress ring, a
 * per-second countdown image and, in multi-player games or when asked, a ranking list. The
 * constructor only stores data and does not show. The first show runs onCreate, which sets up the
 * window, binds the views, fills the ranking from the stored score list and starts two timers
 * together. The second timer calls onFinalSecond on the last second; when time runs out and the
 * dialog is still showing, it dismisses it and calls onTimeUp. updateScores can be called again
 * later to refresh the ranking.
 */
package com.melmerix.tank.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.PlayerListAdapter;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.util.DimenUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomerProgress;
import com.melmerix.tank.view.TankTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PlayDieDialog extends Dialog {

    /**排名列表对象*/
    private PlayerListAdapter rankAdapter;

    /**面板倒计时*/
    private CustomerProgress progressRing;
    /**练习界面倒计时图片*/
    private ImageView timeImage;

    /** 是否显示所有排名 */
    private boolean showAllRanks;

    private String userName;

    /** 玩家信息 */
    private Map<String, Player> playerMap;

    private Context context;

    private String attackName;

    private String scoreList;

    public interface PlayDieCallback{
        public void onTimeUp();
        public void onFinalSecond();
    }
    private PlayDieCallback callback;

    /**
     * Sets no fields; only the six-argument constructor gives the dialog the data and callback it
     * needs.
     */
    public PlayDieDialog(Context context) {
        super(context);
    }

    public PlayDieDialog(Context context, boolean showAllRanks,
            String userName, String attackName, String scoreList, PlayDieCallback callback) {
        this(context);
        this.context = context;
        this.showAllRanks = showAllRanks;
        this.userName = userName;
        this.attackName = attackName;
        this.scoreList = scoreList;
        this.callback = callback;
        // The player map is taken once here, and updateScores matches rows against it later.
        playerMap = TankApplication.getInstance().getPlayers();
        Logger.logInfo("LifeDialog+++attackName--"+attackName+"--scoreList--"+scoreList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        bindViews();
    }

    private void bindViews() {
        progressRing = (CustomerProgress) findViewById(R.id.customPgr_practice);
        timeImage = (ImageView) findViewById(R.id.playdie_practice_time);
        LinearLayout playDieContain = (LinearLayout) findViewById(R.id.score_list);
        LinearLayout llContain = (LinearLayout) findViewById(R.id.playdie_killyou_container);
        ListView listView = (ListView) findViewById(R.id.play_rank_listview);
        TankTextView attackname = (TankTextView) findViewById(R.id.playdie_attackName);

        rankAdapter = new PlayerListAdapter(context, 4, userName);
        listView.setAdapter(rankAdapter);

        attackname.setText(attackName);
        // 设置排名显示
        if(showAllRanks || TankApplication.getInstance().getPlayers().size() > 1){
            llContain.setPadding(DimenUtil.dpToPx(context, 130.0F), 0, 0, 0);
            playDieContain.setVisibility(View.VISIBLE);
            // An empty string keeps the stored score list, so this call builds the ranking from
            // the constructor's data.
            updateScores("");
        }else{
            llContain.setPadding(0, 0, 0, 0);
            playDieContain.setVisibility(View.GONE);
        }

        // Timers start after the views are bound, because their ticks write to progressRing and
        // timeImage.
        startCountdowns();
    }

    /**
     * 启动倒计时
     */
    private void startCountdowns(){

        // Ticks every 10 ms. degree is the elapsed share of 5000 ms scaled to 360 degrees, so 3750
        // ms left gives 1250*360/5000 = 90.
        new CountDownTimer(5 * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                long degree = (5000L - millisUntilFinished) * 360L / 5000L;
                progressRing.setProgress(degree);
            }

            @Override
            public void onFinish() {
                // The last tick can fall short of full, so the ring is set to 360 when the timer
                // ends.
                progressRing.setProgress(360.0F);
            }
        }.start();

        // 模拟倒计时
        new CountDownTimer(5 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Truncates the remaining time: 4300 ms gives 4. Clamped to 1 so the index stays
                // at 0 or more. The first tick can give 5, so dieIds needs at least 5
                // entries.
                int second = (int)(millisUntilFinished/1000);
                if(second < 1){
                    second = 1;
                }
                timeImage.setImageResource(GameResources.dieIds[second - 1]);
                if(second == 1 ){
                    // Runs on each tick whose value comes out as 1, that is, with under 2 s
                    // remaining.
                    callback.onFinalSecond();
                }
            }

            @Override
            public void onFinish() {
                Logger.logInfo("LifeDialog+++onFinish()");
                // If the dialog was closed earlier, onTimeUp is not called.
                if(isShowing()){
                    dismiss();
                    callback.onTimeUp();
                }
            }
        }.start();
    }

    /**
     * 设置排名
     */
    public void updateScores(String newList){
        // Each row is a JSON array: field 0 is matched to playerIndex, and field 4 is parsed as an
        // int into flagScore. The list keeps the row order. Rows with no matching player are
        // skipped.
        Logger.logInfo("newList=="+newList);
        try {
            // If the constructor got an empty score list, every call returns here, whatever
            // newList holds.
            if(scoreList.equals("")){
                return;
            }
            // An empty or "[]" newList keeps the stored list, so the ranking is rebuilt from the
            // last good data.
            if(newList.equals("") || newList.equals("[]")){

            }else{
                // 更新排名列表
                this.scoreList = newList;
            }
            JSONArray mScoreList = new JSONArray(scoreList);

            List<Player> mPlayerList = new ArrayList<Player>();
            Logger.logInfo("mScoreList++++++" + mScoreList);
            Logger.logInfo("mPlayerList++++++" + TankApplication.getInstance().getPlayersJson());
            // 根据mScoreList排名来添加对应的Player
            for (int i = 0; i < mScoreList.length(); i++) {
                JSONArray scoreInfo = mScoreList.getJSONArray(i);
                // For example, a row ["2", …, "150"] matches the player whose playerIndex is 2 and
                // sets its flagScore to 150. The score is written into the Player objects held in
                // playerMap.
                for(Map.Entry<String, Player> entry : playerMap.entrySet()) {
                    Player currentPlayer = entry.getValue();
                    if(String.valueOf(currentPlayer.playerIndex)
                            .equals(scoreInfo.getString(0))){
                        currentPlayer.flagScore = Integer.parseInt(scoreInfo.getString(4));
                        mPlayerList.add(currentPlayer);
                    }
                }
            }
            // 更新玩家数据
            rankAdapter.setPlayers(mPlayerList);

        } catch (JSONException e) {
            // Only JSON errors are caught; the adapter then keeps whatever players it held before.
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void setupWindow() {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_play_die);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the screen stays until the countdown ends.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
