package com.melmerix.tank.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.PlayerListAdapter;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The results screen at game over. honourList is the server's top list, one row per player:
 * index, name, kills, deaths, damage done, damage taken, shots, hits, gold, honour, nine badge
 * flags, tank type, group, uuid, game rule, draw flag and flag score. The rows are ranked, so with
 * two teams and no draw the first row's team has won.
 */
public class GameOverActivity extends BaseActivity {

	private String honourList;
	private String address;
	private boolean isFight;
	private String myName;
	private String myPlayerIndex;

	private ListView rankListView;
	private PlayerListAdapter rankAdapter;
	private TankTextView goldText;
	private TankTextView honourText;
	private TankTextView hitsText;
	private TankTextView damageText;
	private LinearLayout badgeContainer;
	private TankButton backButton;
	private TankButton againButton;

	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.game_over_back:
				leaveGame();
				break;
			case R.id.game_over_again:
				playAgain();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		Logger.logInfo("onCreate");
		setContentView(R.layout.activity_game_over);
		Bundle bundle = getIntent().getExtras();
		honourList = bundle.getString("honourList");
		address = bundle.getString("address");
		isFight = bundle.getBoolean("isfight");
		myName = bundle.getString("myName");
		myPlayerIndex = bundle.getString("index");
		Logger.logInfo("honourList:" + honourList + " index:" + myPlayerIndex);
		application.gameStatus = GameStatus.GAME_STATUS_OVER;

		rankListView = (ListView) findViewById(R.id.game_over_rank_listview);
		goldText = (TankTextView) findViewById(R.id.game_over_gold);
		honourText = (TankTextView) findViewById(R.id.game_over_honour);
		hitsText = (TankTextView) findViewById(R.id.game_over_hits);
		damageText = (TankTextView) findViewById(R.id.game_over_damage);
		badgeContainer = (LinearLayout) findViewById(R.id.game_over_badges);
		backButton = (TankButton) findViewById(R.id.game_over_back);
		againButton = (TankButton) findViewById(R.id.game_over_again);

		rankAdapter = new PlayerListAdapter(this, 4, myName);
		rankListView.setAdapter(rankAdapter);
		backButton.setOnClickListener(clickListener);
		againButton.setOnClickListener(clickListener);
		showHonourList(savedInstanceState == null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}

	/** With report, this phone's own row goes to the account (once: not again for a page restored). */
	private void showHonourList(boolean report) {
		List<Player> players = new ArrayList<Player>();
		try {
			JSONArray rows = new JSONArray(honourList);
			int winGroup = 0;
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.getJSONArray(i);
				Player player = new Player();
				player.playerIndex = Integer.parseInt(row.getString(0));
				player.name = row.getString(1);
				player.killCount = Integer.parseInt(row.getString(2));
				player.deathCount = Integer.parseInt(row.getString(3));
				player.attackBlood = Integer.parseInt(row.getString(4));
				player.dieBlood = Integer.parseInt(row.getString(5));
				player.shootNum = Integer.parseInt(row.getString(6));
				player.shootedNum = Integer.parseInt(row.getString(7));
				player.addGold = Integer.parseInt(row.getString(8));
				player.addHonour = Integer.parseInt(row.getString(9));
				player.badgeKill2 = Integer.parseInt(row.getString(10));
				player.badgeKill3 = Integer.parseInt(row.getString(11));
				player.badgeKillNoDie = Integer.parseInt(row.getString(12));
				player.badgeTop0 = Integer.parseInt(row.getString(13));
				player.badgeTop1 = Integer.parseInt(row.getString(14));
				player.badgeTop2 = Integer.parseInt(row.getString(15));
				player.badgeTop3 = Integer.parseInt(row.getString(16));
				player.badgePerfect = Integer.parseInt(row.getString(17));
				player.badgeLast = Integer.parseInt(row.getString(18));
				player.tankType = Integer.parseInt(row.getString(19));
				player.group = Integer.parseInt(row.getString(20));
				player.uuid = row.getString(21);
				player.flagScore = Integer.parseInt(row.getString(24));
				if (i == 0 && application.gameGroup == GameGroup.GAME_GROUP_TWO
						&& row.getString(23).equals("0")) {
					winGroup = player.group;
				}
				players.add(player);
				if (String.valueOf(player.playerIndex).equals(myPlayerIndex)) {
					showMyResult(player);
					// first: the top row or a member of the winning team, unless the game was a draw
					if (report) {
						reportResult(row, row.getString(23).equals("0") && (i == 0 || winGroup != 0 && player.group == winGroup));
					}
				}
			}
			// The list adapter ranks every member of the winning team first.
			for (Player player : players) {
				player.winGroup = winGroup;
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		rankAdapter.setPlayers(players);
	}

	/**
	 * Gold and honour won, hits out of shots, damage done and taken, and one icon per badge
	 * earned, in the order of GameResources.badgeIcons.
	 */
	private void showMyResult(Player player) {
		goldText.setText("+" + player.addGold);
		honourText.setText("+" + player.addHonour);
		hitsText.setText(getResources().getString(R.string.PlayEnd_hits) + " "
				+ player.shootedNum + "/" + player.shootNum);
		damageText.setText(player.attackBlood + " / " + player.dieBlood);
		int[] badges = { player.badgeKill2, player.badgeKill3, player.badgeKillNoDie,
				player.badgeTop0, player.badgeTop1, player.badgeTop2, player.badgeTop3,
				player.badgePerfect, player.badgeLast };
		badgeContainer.removeAllViews();
		for (int i = 0; i < badges.length; i++) {
			if (badges[i] > 0) {
				ImageView badgeView = new ImageView(this);
				badgeView.setImageResource(GameResources.badgeIcons[i]);
				badgeContainer.addView(badgeView);
			}
		}
	}

	/**
	 * Sends the row with whether it finished first; the reply (the account and its tanks as they
	 * now stand) replaces the stored user and tank info.
	 */
	private void reportResult(JSONArray row, boolean first) {
		try {
			String json = new JSONObject().put("result", row).put("first", first ? "1" : "0").toString();
			ApiClient.getDefaultInstance().reportGameResult(json, resultListener);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	ResponseCallback resultListener = new ResponseCallback() {
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject reply = new JSONObject(result);
				if (reply.getBoolean("code")) {
					AccountStore.saveUserInfo(reply.getString("data"));
					application.loadUserInfo(0);
					AccountStore.saveTankInfo(reply.getString("info"));
				}
			} catch (JSONException e) {
				// "send_data_error" (the login timed out): the results stay on this page only
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		public void onError(Object error) {
			Logger.logInfo(error.toString());
		}
	};

	/**
	 * A battle goes back to its room, where TeamSetting counts a replayCount other than 0 as a
	 * replay; a practice game starts again.
	 */
	private void playAgain() {
		if (soundPool != null) {
			soundPool.play("ui_conform.mp3");
		}
		Intent intent;
		if (isFight) {
			application.replayCount++;
			intent = new Intent(this, TeamSetting.class);
			if (tankService.isServerRole()) {
				intent.putExtra("mode", "master");
			} else {
				intent.putExtra("mode", "slaver");
			}
			intent.putExtra("address", address);
			intent.putExtra("myName", myName);
		} else {
			intent = new Intent(this, TankOperation.class);
			intent.putExtra("address", address);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
		finish();
	}

	/**
	 * Leaves the room as the play screen's exit does, then returns to the practice-or-battle
	 * choice with the tank still linked.
	 */
	private void leaveGame() {
		if (soundPool != null) {
			soundPool.play("ui_back.mp3");
		}
		application.gameStatus = GameStatus.GAME_STATUS_EXIT;
		tankService.disconnectPeers();
		tankService.disconnectDevice("", DeviceType.DEVICE_TYPE_PHONE);
		if (tankService.getUpanDevices().size() != 0) {
			tankService.handleUpanDisconnect();
		}
		tankService.setRole(0);
		application.replayCount = 0;
		application.score = 0;
		appState.playerIndex = 0;
		application.clearPlayers();
		ActivityStack.getInstance().finishActivitiesOf(SelectPlayActivity.class);
		Intent intent = new Intent(this, SelectPlayActivity.class);
		intent.putExtra("address", address);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
		finish();
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();
		if (soundPool != null) {
			String[] soundNames = { "ui_conform.mp3", "ui_back.mp3" };
			soundPool.load(soundNames);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leaveGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
