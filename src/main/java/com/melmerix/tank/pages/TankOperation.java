/*
 * Runs the in-game control screen for a remote-controlled tank. It turns arrow-button, trackball,
 * gamepad and guide input into a left/right track-speed pair that a repeating timer task sends to
 * the tank, and it fires shots and casts skills with cooldowns. It also shows hits, kills, life,
 * score and skill banners. Peer and device callbacks parse JSON from other phones and tanks and
 * post numbered messages on mainHandler, and handleMessage makes the view changes for each code.
 * Direction flags, the base speed, the skill list and the running timers are fields shared by the
 * touch listeners, the pad callbacks and the handler. In single practice with team mode on, the
 * screen can also build a team with nearby phones by switching between discovery and advertising.
 */
package com.melmerix.tank.pages;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ngds.pad.ControllerListener;
import com.ngds.pad.PadKeyEvent;
import com.ngds.pad.PadMotionEvent;
import com.ngds.pad.PadServiceBinder;
import com.ngds.pad.PadStateEvent;
import com.melmerix.tank.R;
import com.melmerix.tank.adapter.PlayerListAdapter;
import com.melmerix.tank.net.ApiClient;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.data.AppConfig;
import com.melmerix.tank.data.BlePeer;
import com.melmerix.tank.data.DeviceType;
import com.melmerix.tank.data.GameMode;
import com.melmerix.tank.data.GameStatus;
import com.melmerix.tank.dialog.BluePopWindow;
import com.melmerix.tank.dialog.ConfirmDialog;
import com.melmerix.tank.dialog.PlayDieDialog;
import com.melmerix.tank.dialog.HufengSkillDialog;
import com.melmerix.tank.dialog.guide.BeShootGuideDialog;
import com.melmerix.tank.dialog.guide.FullscreenDialog;
import com.melmerix.tank.dialog.guide.SkillGuideDialog;
import com.melmerix.tank.model.Player;
import com.melmerix.tank.model.TankInfo;
import com.melmerix.tank.model.Upan;
import com.melmerix.tank.net.GuideListener;
import com.melmerix.tank.callback.ResponseCallback;
import com.melmerix.tank.skill.GameGroup;
import com.melmerix.tank.skill.MessageType;
import com.melmerix.tank.skill.SkillConfig;
import com.melmerix.tank.skill.SkillItem;
import com.melmerix.tank.control.SpeedSendTask;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.AnalyticsTracker;
import com.melmerix.tank.util.AnimationEndListener;
import com.melmerix.tank.util.GuideHelper;
import com.melmerix.tank.util.JsonArrayUtil;
import com.melmerix.tank.util.JsonEscapeUtil;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.util.ResourceUtils;
import com.melmerix.tank.util.StringArrays;
import com.melmerix.tank.util.TankStats;
import com.melmerix.tank.view.BunceListView;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.CustomToast;
import com.melmerix.tank.view.ProgressImageView;
import com.melmerix.tank.view.ProgressPieView;
import com.melmerix.tank.view.TankButton;
import com.melmerix.tank.view.TankTextView;

import rx.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ControllerListener so the gamepad service can deliver key, pressure, stick and state
 * events; the listener is attached in onResume and removed in onPause and onDestroy.
 */
public class TankOperation extends BaseActivity implements ControllerListener {
	/**
	 * Last raw pointer position while the skill button is dragged; each ACTION_MOVE moves the view
	 * by the change since this point and then updates it.
	 */
	private float touchStartY;
	private float touchStartX;
	/**
	 * Address of the player's own tank. It is first read from the intent, then replaced by
	 * tankService.getTankAddress in onServiceReady. Life updates compare against it to decide
	 * whether the life bar must be redrawn.
	 */
	private String tankAddress;
	/**
	 * Direction flags shared by the arrow buttons, trackball, pad sticks, d-pad and guide
	 * callbacks; updateMoveSpeed and updateSpeed turn their combination into a track-speed pair.
	 */
	private boolean isUp;
	private boolean isDown;
	private boolean isLeft;
	private boolean isRight;
	/**
	 * Set when an up or down press follows the previous press of the same button within 300 ms;
	 * updateMoveSpeed then uses the boosted speeds for straight and most diagonal moves.
	 */
	private boolean isFast;
	private long lastUpTime;
	private long lastDownTime;
	/**
	 * Base speed for the current move. It starts at the player's valueSpeed, and updateSpeed
	 * rewrites it as valueSpeed times the trackball reach, which updateMoveSpeed then reuses.
	 */
	private int speed;
	/**
	 * Track speed for a spin in place: left alone sends -55/55 and right alone 55/-55.
	 */
	private int turnSpeed;
	/**
	 * Steering ratio for normal diagonals: the inner track gets speed*(2-1.4) and the outer track
	 * speed*1.4, so with speed 100 up-left sends 60/140.
	 */
	private float leftFactor = 1.4f;
	/**
	 * Boost for fast mode: straight fast speed is speed*1.4, and fast diagonals split that again
	 * into (2-1.4) and 1.4 parts, so speed 100 gives 140 straight and 84/196 up-left.
	 */
	private float rightFactor = 1.4f;
	/**
	 * True once a non-zero pair has been handed to moveTask; a 0/0 pair clears it together with
	 * the timer.
	 */
	private boolean speedSent;
	/**
	 * Last pair passed to sendSpeed, offsets included. sendSpeed skips the task update when the
	 * pair has not changed, and shoot hands it back to moveTask after a shot.
	 */
	private int leftSpeed;
	private int rightSpeed;
	private Context appContext;
	/**
	 * Created by sendSpeed for the first non-zero pair and run every 700 ms by moveTimer; paused
	 * while a shot is sent and cancelled and dropped when the speed returns to 0/0.
	 */
	public SpeedSendTask moveTask;
	private Timer moveTimer;
	/**
	 * From the isfight extra; in onServiceReady it selects team mode over single mode, and it
	 * picks the analytics events for shots.
	 */
	private boolean isFight;
	/**
	 * Intent flag read in onServiceReady; together with application.rank 2 it opens disconnect
	 * dialog type 4 at once.
	 */
	private boolean isDuoQiDisconnect;
	/**
	 * From the isModeTankAI extra. When set, hits, kills and skills of a second tank at
	 * tankAiAddress are handled on this phone instead of through other players.
	 */
	private boolean isTankAi;
	/**
	 * Address of the second tank, copied from application.aiTankAddress in initViews; while it is
	 * empty, no command is mirrored to a second tank.
	 */
	private String tankAiAddress;

	/**
	 * Players keyed by id, taken from application.getPlayers() at creation. Fewer than 2 entries
	 * outside AI mode select the practice layout and the single-practice branch of onPeerCommand.
	 */
	private Map<String, Player> playerMap;
	/**
	 * Runs the distance report task every 60 s from onServiceReady until onDestroy cancels it.
	 */
	private Timer distanceTimer;
	private TankInfo tankInfo;
	private GuideHelper guideManager;
	private CustomToast toastHelper;
	private Vibrator vibrator;

	// skill
	private CountDownTimer skillCdTimer;
	/**
	 * Skill definitions looked up by id; built only when the multiplayer, AI or team layout is set
	 * up, so it stays null in plain practice.
	 */
	private SkillConfig skillConfig;
	private SkillItem currentSkill;
	private List<SkillItem> skillList;
	/**
	 * Position of currentSkill in skillList. It may leave the valid range between calls (nextSkill
	 * adds 1, a right swipe subtracts 2), and refreshSkill wraps it back.
	 */
	private int skillIndex = 0;
	private int skillPicRes;
	/**
	 * True only when the selected skill can be cast. A cooldown clears it, and only the cooldown
	 * timer's onFinish sets it again, so an exhausted skill stays blocked.
	 */
	private boolean skillAvailable = true;
	/**
	 * Picks the toast for a blocked cast: true when the skill still has uses and is cooling down,
	 * false when its uses are spent.
	 */
	private boolean skillCooling;
	/**
	 * Set only around refreshSkill calls after a cast or a settings change, so a skill that has
	 * just run out passes the selection to the next skill with uses.
	 */
	private boolean autoNextSkill = false;
	private LinearLayout skillCdLayout;
	private TankTextView skillCdMillView;
	private TankTextView skillCdSecondView;
	private TankTextView skillNameView;
	private TankTextView skillNumView;
	private ImageView skillIconView;
	private ImageView skillLockView;
	private ImageView skillOutCircle;
	private FrameLayout skillContainer;
	private CustomImageView refreshView;
	private ProgressPieView skillProgressPie;
	private CountDownTimer progressTimer;
	private Animation skillShowAnim;
	private Animation carScaleAnim;
	private RelativeLayout skillTopContainer;
	private RelativeLayout skillCenterContainer;
	private RelativeLayout skillEffectContainer;
	private Animator shakeAnimator;
	/**
	 * Countdowns of timed skill banners that are still running; a timer removes itself on
	 * finishing, onDestroy cancels the rest and resetSkillTimers finishes them early.
	 */
	private List<CountDownTimer> effectTimers;
	private List<JSONObject> attackedSkills = new ArrayList<>();
	/**
	 * One map per timed banner, holding the skill JSON under skill_info (null for the player's own
	 * casts) and its timer under count_down_time; clearSkillEffects uses it to end received
	 * effects.
	 */
	private List<Map> skillCountdowns = new ArrayList<>();
	/**
	 * Number of bloodReflect banners that are showing or counting down; handleBloodReflect acts
	 * only while it is above 0.
	 */
	private int bloodReflectCount;
	/**
	 * Percentage baseline, normally 100, that nextLifeBlood skill changes move; updateLifeSkill
	 * reports the gap below 100 and resets it, and clearSkillEffects resets it too.
	 */
	private int nextLifeBlood;
	private RelativeLayout tearContainer;

	private TankTextView shootDescText;
	private ImageView groupStateView;
	private ImageView groupStateTimeView;
	private PopupWindow rankPopup;
	private View rankView;
	private View popupLayout;
	private PlayerListAdapter rankAdapter;
	private ConstraintLayout multiContainer;
	private ConstraintLayout timeModeLayout;
	private TankButton zanButton;
	private TankTextView killModeText;
	private TankTextView killCountText;

	//time mode
	private TankTextView timeKillModeText;
	private TankTextView timeMinuteText;
	private TankTextView timeSecondText;
	private ImageView timeLastView;
	private LinearLayout timeCountdownLayout;
	private TankTextView timeKillCountText;
	private CountDownTimer gameTimer;
	private int timeGameMinute;

	private Bitmap lifeBitmap;
	private ImageView lifeProgressView;
	private int lifeValue;
	private TankTextView practiceText;
	private LinearLayout scoreContainer;
	private LinearLayout scoreLayout;
	private ImageView carView;
	private TankButton aideSkillButton;
	private TankButton aideAttackButton;
	private LinearLayout leftControlLayout, rightControlLayout;
	private FrameLayout shootOkView;
	private ImageView attackedEffectView;
	private TankTextView beKilledText;
	/**
	 * Points for the last hit or kill as a decimal string: blood times 10 for a hit and 1000 for a
	 * kill. showScoreAnim parses it and adds it to application.score.
	 */
	private String attackPower;
	/**
	 * 0 makes showScoreAnim label the banner as a hit, 1 as a kill.
	 */
	private int hitType;
	/**
	 * Name shown in the hit text and passed to the die dialog; showAttack shows the hit text only
	 * when it is non-empty.
	 */
	private String attackerName;
	private String honourList;
	private TextView leftSpeedText;
	private TextView rightSpeedText;

	private CountDownTimer fireTimer;
	/**
	 * True when the saved settings choose the trackball layout; the arrow-button views are then
	 * never bound, and the pad d-pad handlers and guides skip them.
	 */
	private boolean isModerBall;
	private boolean isControlRight;
	/**
	 * User offsets read from the control_speed and control_turn settings; they are added to the
	 * left and right values only when the tank is moving.
	 */
	private int speedLeftAdd;
	private int turnRightAdd;
	private RelativeLayout includeViewTrackBall, includeViewKeyBoard;
	private ImageView analogueCircleView;
	private ImageView moveCircleView;
	private RelativeLayout trackballLayout;
	/**
	 * Rest position of the trackball knob, recorded on each ACTION_DOWN; resetControls treats a 0
	 * on either axis as never recorded.
	 */
	private float moveCircleStartY;
	private float moveCircleStartX;

	private ImageView playNum0View, playNum1View, playNum2View, playNum3View,
			playNum4View, addNum1View, addNum2View, addNum3View, addNum4View;
	/**
	 * Five digit views for the total score and four for the points just added, both filled by
	 * TankStats.showScore.
	 */
	private List<ImageView> scoreDigitViews;
	private List<ImageView> addScoreDigitViews;

	private ProgressImageView fireProgress;
	private ImageView fireShadowView, fireView;
	private ImageView upView, downView, leftView, rightView;
	private TankTextView wifiNameText;
	private ImageView wifiIconView;
	private FrameLayout wifiContainer;

	/**
	 * Cleared by fire and set again by the cooldown timer's onFinish, so a shot is sent at most
	 * once per cooldown.
	 */
	private boolean canFire = true;
	/**
	 * Length in ms of the protection window after a respawn and of the light blinking in
	 * blinkDieLight.
	 */
	private int defenseDuration = 3000;

	/**
	 * Played in order by playEncourage on successive kills; the index stops at the sixth entry
	 * until a death resets it.
	 */
	private String[] multiKillSounds = { "multikill_1_bl.mp3", "multikill_2_bl.mp3",
			"multikill_3_bl.mp3", "multikill_4_bl.mp3", "multikill_5_bl.mp3",
			"multikill_6_bl.mp3" };
	private String[] encourageSounds;
	private int encourageIndex;
	private Boolean spareFlag = false;

	private PlayDieDialog lifeDialog;
	private BluePopWindow exitDialog;
	private ConfirmDialog versionDialog;
	/**
	 * Blink step counter for blinkDieLight: even values send full life to the tank, odd values
	 * send 0.
	 */
	private int dieLightIndex;
	private boolean isBeKilled;
	/**
	 * Makes the be-shot guide open at most once per screen.
	 */
	private boolean hasAttackHint;
	/**
	 * False while a guide is open; message 202 shows the practice guide only when it is true.
	 */
	private boolean canShowGuide;
	/**
	 * Set once the player's own tank has dropped; later drops of the second tank then skip their
	 * dialog.
	 */
	private boolean isTankDisconnected;
	/**
	 * Remember which direction each analogue stick already pressed, so repeated stick events do
	 * not call pressUp or pressDown again; a repeat within 300 ms would otherwise turn on fast
	 * mode.
	 */
	private boolean stickUpPressed;
	private boolean stickDownPressed;
	private boolean stickLeftPressed;
	private boolean stickRightPressed;

	// team practice
	private boolean teamBuilt;
	/**
	 * Set when a link in the server role comes up; onDeviceFound then stops connecting to further
	 * phones.
	 */
	private boolean teamConnected;
	/**
	 * Saved team_mode setting; lastTeamMode holds the value seen before the settings dialog so
	 * loadControlSettings(true) can spot a change.
	 */
	private boolean teamMode;
	private boolean lastTeamMode;

	// pause slider
	private ImageView settingFrameView;
	private ImageView settingSlideView;
	private ImageView pauseView;
	/**
	 * Pending 500 ms timer that hides the pause slider again; a new press on the pause button
	 * cancels it so the slider stays up while dragging.
	 */
	private rx.Subscription pauseSubscription;
	/**
	 * Current x of the pause knob while dragged; releasing it at the frame width minus the knob
	 * width opens the exit dialog.
	 */
	private float pauseSlideX;
	private Animation slideInAnim;
	private Animation slideRepeatAnim;
	private Animation fadeInAnim;
	private AnimationSet slideAnimSet;

	/**
	 * Shared touch handler for the skill button, trackball knob, pause button, fire button and
	 * aide buttons, told apart by comparing the touched view. It returns false except after a
	 * skill swipe or a trackball drag of more than 100 px, so a plain tap still reaches the view's
	 * click listener.
	 */
	View.OnTouchListener trackTouchListener = new View.OnTouchListener() {
		private float viewStartY;
		private float viewStartX;
		private float downRawY;
		private float downRawX;
		private float movedY;
		private float movedX;
		private float lastRawY;
		private float lastRawX;
		// Where the knob touch went down; on release it separates a drag of more than 100 px from
		// a tap.
		private float ballDownRawY;
		private float ballDownRawX;
		private float ballY;
		private float ballX;
		private float circleX;
		private float circleY;
		private float circleWidth;
		private float circleHeight;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int action = event.getAction();
			boolean handled = false;
			if (skillContainer == view) {
				// swipe the skill button to switch skills
				switch (action) {
				// The press position is kept twice: touchStartX/Y move with each event, downRawX/Y
				// stay fixed for the swipe test.
				case MotionEvent.ACTION_DOWN: {
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					touchStartX = rawX;
					touchStartY = rawY;
					downRawX = rawX;
					downRawY = rawY;
					viewStartX = view.getX();
					viewStartY = view.getY();
					break;
				}
				case MotionEvent.ACTION_UP: {
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					// A release more than 100 px from the press point on either axis counts as a
					// swipe. A swipe to the right goes back one skill: skillIndex drops by 2 and
					// nextSkill adds 1, so with three skills index 0 becomes -1 and refreshSkill
					// turns it into 2.
					if (rawX - downRawX > 100 || rawX - downRawX <= -100
							|| rawY - downRawY > 100 || rawY - downRawY <= -100) {
						skillContainer.setAlpha(1.0f);
						if (rawX - downRawX > 100) {
							skillIndex = skillIndex - 2;
						}
						nextSkill();
						// Returning true for the release keeps the swipe from also counting as a
						// click, which would cast the skill.
						handled = true;
					}
					// The button snaps back to where it was pressed whether or not the drag was a
					// swipe.
					view.setX(viewStartX);
					view.setY(viewStartY);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float rawX = event.getRawX();
					float rawY = event.getRawY();
					float dx = rawX - touchStartX;
					float dy = rawY - touchStartY;
					movedX = view.getX() + dx;
					movedY = view.getY() + dy;
					// The button follows the finger only while both its x and y stay below 500.
					// Alpha fades with the larger offset: x 250 and y 100 give 0.5 and 0.8, and
					// the smaller, 0.5, is used.
					if (movedX < 500 && movedY < 500) {
						float alphaX = 1.0f - Math.abs(movedX) / 500;
						float alphaY = 1.0f - Math.abs(movedY) / 500;
						float alpha = alphaX > alphaY ? alphaY : alphaX;
						skillContainer.setAlpha(alpha);
						view.setX(movedX);
						view.setY(movedY);
					}
					// The reference point moves with every event, so dx and dy are the change
					// since the last event, not since the press.
					touchStartX = rawX;
					touchStartY = rawY;
					break;
				}
				default:
					break;
				}
			} else if (fireView != view && aideAttackButton != view) {
				if (moveCircleView == view) {
					// trackball control
					switch (action) {
					case MotionEvent.ACTION_DOWN: {
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						// The outer circle's position and size are read again on every press,
						// because the knob's limit radius is derived from circleWidth.
						circleX = analogueCircleView.getX();
						circleY = analogueCircleView.getY();
						circleWidth = analogueCircleView.getWidth();
						circleHeight = analogueCircleView.getHeight();
						lastRawX = rawX;
						lastRawY = rawY;
						ballDownRawX = rawX;
						ballDownRawY = rawY;
						moveCircleStartX = view.getX();
						moveCircleStartY = view.getY();
						break;
					}
					case MotionEvent.ACTION_UP: {
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						// handled is true only for a drag of more than 100 px. The knob always
						// returns to its rest place and updateSpeed runs with no direction flags
						// set, which sends 0/0 and restores the base speed to valueSpeed.
						handled = rawX - ballDownRawX > 100 || rawX - ballDownRawX <= -100
								|| rawY - ballDownRawY > 100 || rawY - ballDownRawY <= -100;
						view.setX(moveCircleStartX);
						view.setY(moveCircleStartY);
						isFast = false;
						isUp = false;
						isDown = false;
						isLeft = false;
						isRight = false;
						updateSpeed(1.0, 1.0);
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						float rawX = event.getRawX();
						float rawY = event.getRawY();
						float dx = rawX - lastRawX;
						float dy = rawY - lastRawY;
						ballX = view.getX() + dx;
						ballY = view.getY() + dy;
						// Largest knob offset: half the circle's width minus half the knob's
						// width, so a 300 px circle with a 100 px knob gives a radius of 100.
						float radius = circleWidth / 2.0f - view.getWidth() / 2;
						float distance = (float) Math.sqrt(
								(float) Math.pow(ballX - moveCircleStartX, 2.0)
										+ (float) Math.pow(ballY - moveCircleStartY, 2.0));
						// acos returns the angle from the positive x axis in 0..pi, so its sine is
						// never negative; the sign of the y offset is applied separately when
						// clamping.
						double angle = Math.acos((ballX - moveCircleStartX) / distance);
						// keep the ball inside the circle
						if (distance > radius) {
							if (ballY < moveCircleStartY) {
								ballY = (float) (moveCircleStartY - radius * Math.sin(angle));
							} else if (ballY > moveCircleStartY) {
								ballY = (float) (radius * Math.sin(angle) + moveCircleStartY);
							}
							ballX = (float) (radius * Math.cos(angle) + moveCircleStartX);
							distance = radius;
						}
						view.setX(ballX);
						view.setY(ballY);
						// Each axis sets its flags from the sign of the offset; an offset of
						// exactly 0 leaves that axis's flags as they were.
						if (ballX - moveCircleStartX > 0) {
							isRight = true;
							isLeft = false;
						}
						if (ballX - moveCircleStartX < 0) {
							isLeft = true;
							isRight = false;
						}
						if (ballY - moveCircleStartY > 0) {
							isDown = true;
							isUp = false;
						}
						if (ballY - moveCircleStartY < 0) {
							isDown = false;
							isUp = true;
						}
						// Speed is resent only when the finger moved more than 2 px on some axis.
						// distance/radius scales the speed from 0 to 1 and sin(angle) is the
						// inner-track ratio, so full reach at 45 degrees up-left sends about 71%
						// of the speed on the left track.
						if (Math.abs(rawX - lastRawX) > 2 || Math.abs(rawY - lastRawY) > 2) {
							updateSpeed(distance / radius, Math.sin(angle));
						}
						lastRawX = rawX;
						lastRawY = rawY;
						break;
					}
					default:
						break;
					}
				} else if (view.getId() == R.id.play_pause) {
					// slide the pause button to the end to open the exit dialog
					switch (action) {
					// A new press cancels the pending hide from showPauseSlider and starts the
					// slide hint animations.
					case MotionEvent.ACTION_DOWN:
						if (pauseSubscription != null && !pauseSubscription.isUnsubscribed()) {
							pauseSubscription.unsubscribe();
							pauseSubscription = null;
						}
						pauseSlideX = 0;
						showPauseAnim();
						break;
					case MotionEvent.ACTION_UP:
						pauseView.setX(0);
						settingFrameView.clearAnimation();
						settingFrameView.setVisibility(View.GONE);
						Logger.logInfo("event = " + event.getX() + "--"
								+ settingFrameView.getMeasuredWidth() + "=="
								+ pauseView.getMeasuredWidth());
						// The exit dialog opens only when the knob was let go at the clamp limit,
						// which ACTION_MOVE stores exactly; with a 400 px frame and a 100 px knob
						// the knob must reach x 300.
						if (pauseSlideX == settingFrameView.getMeasuredWidth()
								- pauseView.getMeasuredWidth()) {
							showExitDialog();
						}
						settingSlideView.clearAnimation();
						settingSlideView.setVisibility(View.GONE);
						break;
					case MotionEvent.ACTION_MOVE: {
						// pauseSlideX and the knob's x are set to the same value after each move,
						// so the two terms cancel and x becomes the finger's raw screen x, capped
						// at the frame width minus the knob width.
						float x = event.getRawX() + view.getX() - pauseSlideX;
						if (x > settingFrameView.getMeasuredWidth()
								- pauseView.getMeasuredWidth()) {
							x = settingFrameView.getMeasuredWidth()
									- pauseView.getMeasuredWidth();
						}
						pauseView.setX(x);
						pauseSlideX = x;
						break;
					}
					default:
						break;
					}
				}
			} else {
				// The fire and aide attack buttons shoot on ACTION_DOWN, so a shot does not wait
				// for the finger to lift.
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					fire();
					break;
				default:
					break;
				}
			}
			return handled;
		}
	};

	/**
	 * Handles taps on the tank image, skill buttons, pause button and the refresh and lock icons;
	 * for views that also carry trackTouchListener, only touches it did not consume arrive here.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.car:
				AnalyticsTracker.trackEventWithValue(context, "play_control", "click_tank");
				carView.startAnimation(carScaleAnim);
				playCarSpeech();
				break;
			case R.id.play_aide_skill:
			// The aide skill button and the skill button cast the same way.
			case R.id.play_skill_container:
				onSkillClick();
				break;
			case R.id.play_pause:
				Logger.logInfo("play_pause");
				AnalyticsTracker.trackEventWithValue(context, "play_control", "pause");
				if (soundPool != null) {
					soundPool.play("menushow.mp3");
				}
				// A tap on pause shows the slider briefly as a hint that it must be dragged.
				showPauseSlider();
				break;
			case R.id.play_refresh:
				Logger.logInfo("我刷新了+++++");
				nextSkill();
				break;
			case R.id.play_skill_lock:
				showUnusableSkillTip();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets up the starting state, loads the control settings and views, and schedules the first
	 * guide 300 ms later.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_tank_operation);
		appContext = this;

		guideManager = new GuideHelper(this);
		playerMap = this.application.getPlayers();
		isUp = false;
		isDown = false;
		isLeft = false;
		isRight = false;
		isFast = false;
		// 100 is the neutral nextLifeBlood baseline that skill changes move away from.
		nextLifeBlood = 100;
		lastUpTime = 0L;
		lastDownTime = 0L;
		bloodReflectCount = 0;
		this.speed = this.application.getPlayer().valueSpeed;
		Logger.logInfo("mSpeed:" + this.speed);
		application.isGamePaused = false;
		turnSpeed = 55;
		moveTask = null;
		moveTimer = null;
		speedSent = false;
		canShowGuide = true;
		leftSpeed = 0;
		rightSpeed = 0;
		skillCooling = false;

		timeGameMinute = application.gameMinutes;
		encourageIndex = 0;
		// The life bar starts at the player's full blood value.
		lifeValue = this.appState.valueBlood;

		// Encouragement sounds depend on the app language; Chinese has three clips, other
		// languages one.
		if (isChinese()) {
			encourageSounds = new String[] { "encourage_1.mp3", "encourage_0.mp3",
					"encourage_2.mp3" };
		} else {
			encourageSounds = new String[] { "encourage_EN.wav" };
		}

		// In a fight the tank's voice line plays (message 40) one second after the screen opens.
		if (getIntent().getBooleanExtra("isfight", false)) {
			mainHandler.sendEmptyMessageDelayed(40, 1000);
		}
		fireTimer = null;

		// Must run before initViews. bindControlViews sets skillNameView, refreshView,
		// skillContainer and the other skill views that hideEffectViews and setupModeHud
		// use. With false, the team-mode switch inside is skipped.
		loadControlSettings(false);
		// Baseline that lets loadControlSettings(true) detect a team-mode change after the
		// settings dialog.
		lastTeamMode = teamMode;
		initViews();

		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showGuide();
			}
		}, 300);

	}

	public String getTankAddress() {
		return tankAddress;
	}

	/**
	 * Reads the intent extras, binds the HUD views that are not part of the control include,
	 * builds the score digit lists and shows the current score.
	 */
	private void initViews() {
		toastHelper = new CustomToast(this);
		effectTimers = new ArrayList<>();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		loadAnimations();

		Intent intent = getIntent();
		tankAddress = intent.getStringExtra("address");
		isFight = intent.getBooleanExtra("isfight", false);
		isDuoQiDisconnect = intent.getBooleanExtra("isDuoQiUpandisconnect",
				false);
		isTankAi = intent.getBooleanExtra("isModeTankAI", false);

		skillTopContainer = (RelativeLayout) findViewById(R.id.tank_operation_skill_top_container);
		skillCenterContainer = (RelativeLayout) findViewById(R.id.play_center_skill_con);
		skillEffectContainer = (RelativeLayout) findViewById(R.id.tank_operation_skill_center_container);
		zanButton = (TankButton) findViewById(R.id.play_zan);
		scoreLayout = (LinearLayout) findViewById(R.id.play_score);
		multiContainer = (ConstraintLayout) findViewById(R.id.play_multi_container);
		practiceText = (TankTextView) findViewById(R.id.play_practice);

		timeModeLayout = (ConstraintLayout) findViewById(R.id.play_time_mode_con);
		shootOkView = (FrameLayout) findViewById(R.id.play_shoot_ok);
		shootDescText = (TankTextView) findViewById(R.id.play_shoot_desc);
		killCountText = (TankTextView) findViewById(R.id.play_kill_count);
		timeKillCountText = (TankTextView) findViewById(R.id.play_time_kill_count);
		groupStateView = (ImageView) findViewById(R.id.play_group_state);
		killModeText = (TankTextView) findViewById(R.id.play_kill_mode);
		timeKillModeText = (TankTextView) findViewById(R.id.play_time_kill_mode);
		groupStateTimeView = (ImageView) findViewById(R.id.play_group_state_time);
		carView = (ImageView) findViewById(R.id.car);
		scoreContainer = (LinearLayout) findViewById(R.id.play_score_container);
		timeMinuteText = (TankTextView) findViewById(R.id.play_time_countdown_minute);
		timeSecondText = (TankTextView) findViewById(R.id.play_time_countdown_second);
		timeCountdownLayout = (LinearLayout) findViewById(R.id.play_time_countdown_con);
		timeLastView = (ImageView) findViewById(R.id.play_time_last_view);
		attackedEffectView = (ImageView) findViewById(R.id.play_attacked_effect);
		beKilledText = (TankTextView) findViewById(R.id.play_bekill_textview);

		leftSpeedText = (TextView) findViewById(R.id.tv_left_speed);
		rightSpeedText = (TextView) findViewById(R.id.tv_right_speed);

		wifiContainer = (FrameLayout) findViewById(R.id.wifi_container);
		wifiIconView = (ImageView) findViewById(R.id.imag_wifi);
		wifiNameText = (TankTextView) findViewById(R.id.wifi_name);
		tearContainer = (RelativeLayout) findViewById(R.id.tear_container);
		settingFrameView = (ImageView) findViewById(R.id.setting_frame);
		settingSlideView = (ImageView) findViewById(R.id.setting_slide);

		leftSpeedText.setVisibility(View.GONE);
		rightSpeedText.setVisibility(View.GONE);

		wifiContainer.setVisibility(View.GONE);
		wifiNameText.setVisibility(View.GONE);

		pauseView = (ImageView) findViewById(R.id.play_pause);
		playNum0View = (ImageView) findViewById(R.id.play_num0);
		playNum1View = (ImageView) findViewById(R.id.play_num1);
		playNum2View = (ImageView) findViewById(R.id.play_num2);
		playNum3View = (ImageView) findViewById(R.id.play_num3);
		playNum4View = (ImageView) findViewById(R.id.play_num4);
		addNum1View = (ImageView) findViewById(R.id.play_add_num1);
		addNum2View = (ImageView) findViewById(R.id.play_add_num2);
		addNum3View = (ImageView) findViewById(R.id.play_add_num3);
		addNum4View = (ImageView) findViewById(R.id.play_add_num4);

		scoreDigitViews = new ArrayList<>();
		scoreDigitViews.add(playNum0View);
		scoreDigitViews.add(playNum1View);
		scoreDigitViews.add(playNum2View);
		scoreDigitViews.add(playNum3View);
		scoreDigitViews.add(playNum4View);

		addScoreDigitViews = new ArrayList<>();
		addScoreDigitViews.add(addNum1View);
		addScoreDigitViews.add(addNum2View);
		addScoreDigitViews.add(addNum3View);
		addScoreDigitViews.add(addNum4View);

		tankInfo = application.getSecondaryConfig();
		int ani = tankInfo.getPowerValue();
		// A power value of 0 keeps the layout's default tank image.
		if(ani != 0){
			carView.setImageResource(ani);
		}

		TankStats.showScore(application.score, scoreDigitViews);
		// The zanButton uses controlTouchListener: pressing shows the rank popup and lifting
		// dismisses it.
		zanButton.setOnTouchListener(controlTouchListener);
		carView.setOnClickListener(clickListener);
		pauseView.setOnClickListener(clickListener);
		pauseView.setOnTouchListener(trackTouchListener);
		hideEffectViews();
		setupModeHud();
		lifeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.myblood_current);
		lifeProgressView = (ImageView) findViewById(R.id.play_life_progress);

		// The rank view is inflated once here and reused by every popup that showRankPopup
		// creates.
		rankView = LayoutInflater.from(this).inflate(R.layout.include_rank,
				null);
		BunceListView playerListView = (BunceListView) rankView
				.findViewById(R.id.play_rank_listview);

		ArrayList<Player> players = new ArrayList<>();
		rankAdapter = new PlayerListAdapter(this, 4, appState.name);
		playerListView.setAdapter(rankAdapter);
		rankAdapter.setPlayers(players);
		skillTopContainer.setVisibility(View.VISIBLE);
		skillEffectContainer.setVisibility(View.VISIBLE);

		tankAiAddress = application.aiTankAddress;
		// The practice label reads as AI practice or plain practice.
		if(isTankAi){
			practiceText.setText(R.string.play_tankAi_name);
		}else{
			practiceText.setText(R.string.Host_practiceMode);
		}
	}

	/**
	 * Hides transient effect views and the pause slider so that only later events show them.
	 */
	private void hideEffectViews() {
		skillNameView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
		beKilledText.setVisibility(View.GONE);
		attackedEffectView.setVisibility(View.GONE);
		timeLastView.setVisibility(View.GONE);
		shootOkView.setVisibility(View.GONE);
		scoreContainer.setVisibility(View.GONE);
		tearContainer.setVisibility(View.INVISIBLE);
		settingFrameView.setVisibility(View.GONE);
		settingSlideView.setVisibility(View.GONE);
	}

	private void loadAnimations() {
		carScaleAnim = AnimationUtils.loadAnimation(this,
				R.anim.car_scale_anim);
		skillShowAnim = AnimationUtils.loadAnimation(this,
				R.anim.skill_show_left);
	}

	/**
	 * Picks the HUD for the session. Practice (fewer than 2 players and no second tank) hides
	 * skills, scores and the rank button. Otherwise the skill list is built and the kill layout or
	 * the timed layout is chosen; AI practice shows neither. application.gameType 0 selects the
	 * kill layout and any other value the timed one, whose countdown starts here.
	 */
	private void setupModeHud() {
		if (playerMap.size() < 2 && !isTankAi) {
			skillCdLayout.setVisibility(View.GONE);
			multiContainer.setVisibility(View.GONE);
			timeModeLayout.setVisibility(View.GONE);
			practiceText.setVisibility(View.VISIBLE);
			groupStateView.setVisibility(View.INVISIBLE);
			scoreLayout.setVisibility(View.GONE);
			skillContainer.setClickable(false);
			refreshView.setVisibility(View.GONE);
			zanButton.setVisibility(View.GONE);
		} else {
			skillLockView.setVisibility(View.GONE);
			skillIconView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.VISIBLE);
			skillOutCircle.setVisibility(View.VISIBLE);
			if(isTankAi){
				practiceText.setVisibility(View.VISIBLE);
				groupStateView.setVisibility(View.INVISIBLE);
				zanButton.setVisibility(View.GONE);
				scoreLayout.setVisibility(View.GONE);
			}else {
				practiceText.setVisibility(View.GONE);
				groupStateView.setVisibility(View.VISIBLE);
				zanButton.setVisibility(View.VISIBLE);
				scoreLayout.setVisibility(View.VISIBLE);
			}

			skillConfig = new SkillConfig(tankService, this);
			skillList = tankInfo.buildSkillList();
			if(isTankAi){
				timeModeLayout.setVisibility(View.GONE);
				multiContainer.setVisibility(View.GONE);
			}else if (application.gameType == 0) {
				multiContainer.setVisibility(View.VISIBLE);
				timeModeLayout.setVisibility(View.GONE);
			} else {
				timeModeLayout.setVisibility(View.VISIBLE);
				multiContainer.setVisibility(View.GONE);
				startTimeCountdown();
			}
			refreshSkill();
			// With fewer than 2 skills there is nothing to switch to, so the refresh icon stays
			// hidden.
			if (skillList.size() < 2) {
				refreshView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Counts down application.gameMinutes minutes in 1 s ticks. A call while a timer exists
	 * cancels it and leaves none running, so a second call stops the countdown instead of
	 * restarting it.
	 */
	private void startTimeCountdown() {

		long distanceTime = timeGameMinute * 60 * 1000;
		final Animation timeAnim = AnimationUtils.loadAnimation(this,
				R.anim.time_scale_anim_top);
		final Animation timeBgAnim = AnimationUtils.loadAnimation(this,
				R.anim.time_scale_anim_bg);

		if (gameTimer == null) {
			gameTimer = new CountDownTimer(distanceTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// currMinute holds whole seconds left; with 125000 ms left the labels read 02:
					// and 05. The minute label is always prefixed with a single 0.
					long currMinute = millisUntilFinished / 1000;
					timeMinuteText.setText("0" + currMinute / 60 + ":");

					long currSecond = currMinute % 60;
					if (currSecond < 10) {
						timeSecondText.setText("0" + currSecond);
					} else {
						timeSecondText.setText(String.valueOf(currSecond));
					}
					// At 30 s left the warning sound plays once and the digits turn red with a
					// pulsing background; at 10 s the same sound is started with playLoop.
					if (currMinute == 30) {
						if (soundPool != null) {
							soundPool.play("game_time_last.mp3");
						}
						timeSecondText.setTextColor(getResources().getColor(
								R.color.common_color_red));
						timeMinuteText.setTextColor(getResources().getColor(
								R.color.common_color_red));
						timeCountdownLayout.startAnimation(timeAnim);
						timeLastView.setVisibility(View.VISIBLE);
						timeLastView.startAnimation(timeBgAnim);
					} else if (currMinute == 10) {
						if (soundPool != null) {
							soundPool.playLoop("game_time_last.mp3", -1);
						}
					}
				}

				@Override
				public void onFinish() {
					timeCountdownLayout.clearAnimation();
					timeLastView.clearAnimation();
					timeSecondText.setText("00");

					Logger.logInfo("initTimeData-->gameOver+++");
					// When time runs out, a device without the server role sends the game-over
					// signal, and the server calls refreshBle.
					if (!tankService.isServerRole()) {
						Logger.logInfo("!tankService.isServerRole()");
						tankService.sendGameOverSignal();
					} else {
						tankService.refreshBle();
					}
					if (soundPool != null) {
						soundPool.play("ui_conform.mp3");
						soundPool.stopAll(TankOperation.this);
					}
				}
			};
		} else {
			gameTimer.cancel();
			gameTimer = null;
		}

		if (gameTimer != null) {
			gameTimer.start();
		}
	}

	/**
	 * Selects skillList[skillIndex], shows its icon, name and uses left, and starts its cooldown.
	 * Uses left are max_limit minus usedNum, so max_limit 3 and usedNum 1 show 2. With no skills
	 * it shows the add icon and leaves skillAvailable false.
	 */
	private void refreshSkill() {
		if (skillList!= null && skillList.size() > 0) {
			// Only one step of wrapping is done: an index at or past the size goes to 0, and a
			// negative one counts back from the end, so -1 with 3 skills becomes 2.
			if (skillIndex >= skillList.size()) {
				skillIndex = 0;
			} else if (skillIndex < 0) {
				skillIndex = skillList.size() + skillIndex;
			}
			currentSkill = skillList.get(skillIndex);
			Logger.logInfo("skillIndex:" + skillIndex + "size:" + skillList.size() +
					"skillID" + currentSkill.skillId);
			JSONObject json = skillConfig.getSkillConfig(currentSkill.skillId);
			try {

				String pic = json.getString("pic");
				String cdTime = json.getString("cdTime");
				String name = json.getString("name");
				String max_limit = json.getString("max_limit");
				String skillName = getResources().getString(
						ResourceUtils.getResourceId(appContext, name, "string"));
				skillPicRes = ResourceUtils.getResourceId(this, pic,
						"drawable");
				skillIconView.setImageResource(skillPicRes);
				skillNameView.setVisibility(View.VISIBLE);
				skillNameView.setText(skillName);
				Logger.logInfo("num:" + currentSkill.usedNum +
						" max_limit:" + Integer.valueOf(max_limit) +
						"cdTimer:" + cdTime);
				int skillNum = Integer.valueOf(max_limit) - currentSkill.usedNum;
				if (skillNum > 0) {
					skillNumView.setText(String.valueOf(skillNum));
					skillNumView.setVisibility(View.VISIBLE);
					// A skill with uses left goes through a full cooldown every time it is
					// selected, so switching skills restarts the wait.
					skillCooling = true;
					startSkillCooldown(Integer.valueOf(cdTime), false);
				} else {
					// With autoNextSkill set and some skill still having uses, nextSkill moves the
					// selection on and calls back here; otherwise the badge shows 0 and the pie
					// stays full.
					if (hasSkillRemaining() && autoNextSkill) {
						nextSkill();
					} else {
						skillNumView.setText("0");
						skillNumView.setVisibility(View.VISIBLE);
						skillCooling = false;
						startSkillCooldown(Integer.valueOf(cdTime), true);
					}
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			skillIconView.setImageResource(R.drawable.skill_add);
			skillCdLayout.setVisibility(View.GONE);
			skillAvailable = false;
			skillOutCircle.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true at the first skill whose max_limit minus usedNum is not 0; a skill whose config
	 * cannot be read is skipped.
	 */
	private boolean hasSkillRemaining() {
		for (int i = 0; i < skillList.size(); i++) {
			try {
				currentSkill = skillList.get(i);
				JSONObject json = skillConfig.getSkillConfig(currentSkill.skillId);
				String max_limit = json.getString("max_limit");
				Logger.logInfo("skillIncrease---currentSkillEquip.hasNum-->"
						+ currentSkill.usedNum);
				int hasSkillNum = Integer.valueOf(max_limit) - currentSkill.usedNum;
				Logger.logInfo("skillIncrease---currentSkillEquip.hasSkillNum-->"
						+ hasSkillNum);
				if (hasSkillNum != 0) {
					return true;
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		return false;
	}

	/**
	 * Covers the effect area with a full-size image (-1 is MATCH_PARENT), runs the scale animator
	 * on it, and posts message 43 so handleMessage removes it after delaySec seconds.
	 */
	private void showSpecialSkillEffect(int resId, int delaySec) {
		ImageView effectView = new ImageView(TankOperation.this);
		effectView.setImageResource(resId);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-1, -1);
		skillEffectContainer.addView(effectView, params);
		Animator animator = AnimatorInflater.loadAnimator(TankOperation.this,
				R.animator.animator_special_skill_scale);
		animator.setTarget(effectView);
		animator.start();
		Message msg = Message.obtain();
		msg.obj = effectView;
		msg.what = 43;
		mainHandler.sendMessageDelayed(msg, delaySec * 1000);
	}

	/**
	 * Adds a banner with an icon and styled text to the effect area, runs the down animator on it,
	 * and removes it through message 43 after delaySec seconds.
	 */
	private void showBeAttackedItem(int resId, int delaySec,
			SpannableStringBuilder ssb) {
		View topView = LayoutInflater.from(TankOperation.this).inflate(
				R.layout.item_skill_beattacked, null);
		topView.measure(0, 0);
		ImageView iconItem = (ImageView) topView
				.findViewById(R.id.serverskill_image);
		TankTextView textView = (TankTextView) topView
				.findViewById(R.id.serverskill_text);
		iconItem.setImageResource(resId);
		textView.setText(ssb);
		skillEffectContainer.addView(topView);
		Animator animator = AnimatorInflater.loadAnimator(TankOperation.this,
				R.animator.animator_special_skill_down);
		animator.setTarget(topView);
		animator.start();
		Message msg = Message.obtain();
		msg.obj = topView;
		msg.what = 43;
		mainHandler.sendMessageDelayed(msg, delaySec * 1000);
	}

	/**
	 * Applies a skill and shows it. isSkillSelf true means the player cast it on address
	 * (useSkill); false means it was received, and only the shoot-start effects are applied. The
	 * JSON type picks the display: banners for received skills, the banner plus sound for own
	 * onlySelf and shootCommon casts, and the sound with the centre image for other own casts.
	 */
	private void playSkillEffect(final String currSkillID, boolean isSkillSelf,
			final String address) {

		Logger.logInfo("skillCdEffect+++" + currSkillID);
		JSONObject json = skillConfig.getSkillConfig(currSkillID);
		if (isSkillSelf) {
			skillConfig.useSkill(tankService, currSkillID, address);
		} else {
			skillConfig.applyShootStartEffects(tankService, json, address,
					false);
		}

		try {
			String pic = json.getString("pic");
			String type = json.getString("type");
			final String skillType = json.getString("skillType");
			final String aim_type = json.getString("aim_type");
			String skillTopPic = pic + "_top";
			String skillCenPic = pic + "_show";
			String use_desc = json.getString("use_desc");
			String changeTime = json.getString("changeTime");
			String changeValue = json.getString("changeValue");
			// changeValue is a comma list; applyServerSkill reads its first element as a blood
			// fraction.
			String[] skillArray = changeValue.split(",");

			int changeTimeInt = Integer.parseInt(changeTime);

			String desc = getResources().getString(
					ResourceUtils
							.getResourceId(TankOperation.this, use_desc,
									"string"));
			// For shootCommon the use_desc text holds two parts separated by ';': the first is
			// shown to the caster, the second to the target. Without a second part the target sees
			// the whole text.
			if (type.equals("shootCommon")) {
				Logger.logInfo("descs==" + desc);
				String[] descs = desc.split(";");
				Logger.logInfo("descs-=" + descs[0] + (descs.length > 1 ? descs[1] : ""));
				if (isSkillSelf) {
					desc = descs[0];
				} else if (descs.length > 1) {
					desc = descs[1];
				}
			}

			int skillTopPicRes = ResourceUtils.getResourceId(TankOperation.this,
					skillTopPic, "drawable");

			String currSkillName = json.getString("name");
			currSkillName = getResources().getString(
					ResourceUtils.getResourceId(appContext, currSkillName,
							"string"));

			int skillCenPicRes = ResourceUtils.getResourceId(TankOperation.this,
					skillCenPic, "drawable");

			String shootSound = json.getString("shootSound");
			Logger.logInfo("currSkillName+++" + currSkillName
					+ "skillCenPic+++" + skillCenPicRes);

			if (type.equals("onlySelf")) {
				playSkillWithSound(json, desc, changeTimeInt, skillTopPicRes,
						currSkillName, skillCenPicRes, shootSound, isSkillSelf);

			} else if (type.equals("shootCommon")) {
				if (isSkillSelf) {
					playSkillWithSound(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, skillCenPicRes, shootSound,
							isSkillSelf);
				} else {
					showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, isSkillSelf);
				}

			} else if (isTankAi) {
				if (isSkillSelf) {
					playSkillSound(currSkillName, skillCenPicRes, shootSound);
					// A cast with aim_type 2 is also shown as a received banner (isSkillSelf
					// negated) and applied on this phone through applyServerSkill.
					if (aim_type.equals("2")) {
						showSkillEffect(json, desc, changeTimeInt,
								skillTopPicRes, currSkillName, !isSkillSelf);
						applyServerSkill(currSkillID, address, skillType, skillArray, changeTimeInt);
					}
				} else {
					showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, isSkillSelf);
				}
			}
			else if (type.equals("shoot")) {
				if (isSkillSelf) {
					playSkillSound(currSkillName, skillCenPicRes, shootSound);
				} else {
					showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, isSkillSelf);
				}

			}else if (type.equals("shootServerAll")) {
				if (isSkillSelf) {
					playSkillSound(currSkillName, skillCenPicRes, shootSound);
				} else {
					showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, isSkillSelf);
				}

			} else if (type.equals("shootServerEnemy")) {
				if (isSkillSelf) {
					playSkillSound(currSkillName, skillCenPicRes, shootSound);
				} else {
					showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
							currSkillName, isSkillSelf);
					// A received shootServerEnemy skill also shows its screen effect through
					// applyServerSkill.
					applyServerSkill(currSkillID, address, skillType, skillArray, changeTimeInt);
				}

			}


			// skillType 003 ends every received effect, after its own effect has been started.
			if (json.getString("skillType").equals("003")) {
				clearSkillEffects();
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Shows the local result of a server-side skill by skillType: 018 to 021 cover the screen with
	 * an image for changeTimeInt seconds, 022 shakes the centre container, and in AI mode 014
	 * fires and changes this tank's blood.
	 */
	private void applyServerSkill(String currSkillID, String address, String skillType, String[] skillArray, int changeTimeInt) throws JSONException{
		if (skillType.equals("018")) {
			showSpecialSkillEffect(R.drawable.special_skill_attack_fog,
					changeTimeInt);
		} else if (skillType.equals("019")) {
			showSpecialSkillEffect(R.drawable.special_skill_fog, changeTimeInt);
		} else if (skillType.equals("020")) {
			showSpecialSkillEffect(R.drawable.special_skill_oper_fog,
					changeTimeInt);
		} else if (skillType.equals("021")) {
			showSpecialSkillEffect(R.drawable.special_skill_oil, changeTimeInt);
		} else if (skillType.equals("022")) {
			// A running shake is cut short before a new one starts. Only the pending 43 message of
			// that shake is dropped; overlay removals queued by showSpecialSkillEffect and
			// showBeAttackedItem stay queued.
			if (shakeAnimator != null && shakeAnimator.isRunning()) {
				shakeAnimator.cancel();
				mainHandler.removeMessages(43, shakeAnimator);
			}

			// The shake is ended by message 43 carrying this animator, changeTimeInt seconds
			// later.
			shakeAnimator = AnimatorInflater.loadAnimator(TankOperation.this,
					R.animator.animator_shake_start);
			shakeAnimator.setTarget(skillCenterContainer);
			shakeAnimator.start();
			Message msg = Message.obtain();
			msg.obj = shakeAnimator;
			msg.what = 43;
			mainHandler.sendMessageDelayed(msg, changeTimeInt * 1000);
		} else if (isTankAi && skillType.equals("014")) {
			shoot(currSkillID);
			// New blood is current blood plus valueBlood times the first changeValue element:
			// myBlood 60, valueBlood 100 and -0.3 give 30. myBlood keeps the unclamped value; only
			// the value sent to the tank is floored at 0.
			int nowBlood = (int) (appState.myBlood + appState.valueBlood * Float.parseFloat(skillArray[0]));
			appState.myBlood = nowBlood;
			Logger.logInfo("mPlayer.myBlood:" + appState.myBlood + "mPlayer.valueBlood:"
					+ appState.valueBlood + "value:" + Float.parseFloat(skillArray[0]));
			if (nowBlood <= 0) {
				nowBlood = 0;
			}
			updateLifeForAddress(nowBlood, tankAddress);

			if (nowBlood <= 0) {
				AnalyticsTracker.trackEvent(context,"game_single_die");
				Logger.logInfo("single attacked that die");
				// The die dialog gets an empty score list here.
				JSONArray score = new JSONArray("[[],[]]").getJSONArray(1) ;
				if(isTankAi){
					attackerName = getResources().getString(R.string.Play_tankAi_follower_connect_success);
					Logger.logInfo("跟随战甲");
				}else {
					attackerName = getResources().getString(R.string.PlayTopList_mysteryMan);
				}

				// Message 209 opens the die dialog and 214 shows the kill banner.
				sendScoreList(score, address);
				Message msg = Message.obtain();
				msg.what = 214;
				mainHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Ends every received timed effect early: its timer is cancelled and onFinish is run by hand,
	 * which applies the end effects and removes the entry. The loop walks a copy because onFinish
	 * removes entries from skillCountdowns. Own casts have a null skill_info and keep running.
	 * Afterwards the baseline returns to 100 and overlays and the shake are cleared.
	 */
	private void clearSkillEffects() {
		for (Map map : new ArrayList<>(skillCountdowns)) {
			JSONObject skillInfo = (JSONObject) map.get("skill_info");
			CountDownTimer countDownTimer = (CountDownTimer) map
					.get("count_down_time");
			Logger.logInfo("skillInfo:" + skillInfo + "countDownTimer:" +
					countDownTimer);
			if (skillInfo != null) {
				Logger.logInfo("skillInfo:" + skillInfo);
				countDownTimer.cancel();
				countDownTimer.onFinish();
			}

		}
		nextLifeBlood = 100;
		tearContainer.setVisibility(View.INVISIBLE);

		removeSkillViews();
	}

	/**
	 * Removes every overlay from the effect area and, if a shake animator was ever created, ends
	 * it and plays the settle animator so the container returns to rest.
	 */
	private void removeSkillViews() {
		if (skillEffectContainer != null) {
			skillEffectContainer.removeAllViews();
		}
		if (shakeAnimator != null) {
			shakeAnimator.end();

			Animator settleAnimator = AnimatorInflater.loadAnimator(TankOperation.this,
					R.animator.animator_shake_end);
			settleAnimator.setTarget(skillCenterContainer);
			settleAnimator.start();
		}
	}

	private void playSkillWithSound(JSONObject json, String desc,
			int changeTimeInt, int skillTopPicRes, String currSkillName,
			int skillCenPicRes, String shootSound, boolean isSkillSelf) {
		showSkillEffect(json, desc, changeTimeInt, skillTopPicRes,
				currSkillName, isSkillSelf);

		playSkillSound(currSkillName, skillCenPicRes, shootSound);
	}

	/**
	 * Plays the skill's own sound in Chinese and one shared clip in other languages, then posts
	 * message 42 so the large centre image and the name appear 500 ms later.
	 */
	private void playSkillSound(String currSkillName, int skillCenPicRes,
			String shootSound) {
		Logger.logInfo("currSkillName+++" + currSkillName
				+ "skillCenPic+++" + skillCenPicRes + "shootSound+++"
				+ shootSound);
		if (isChinese()) {
			if (soundPool != null) {
				soundPool.play(shootSound);
			}
		} else {
			if (soundPool != null) {
				soundPool.play("skill_en_to_others.wav");
			}
		}
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("skillCenPic", skillCenPicRes);
		bundle.putString("currSkillName", currSkillName);
		msg.setData(bundle);
		msg.what = 42;
		mainHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Adds a top banner with icon, name and description, with backgrounds chosen by who cast it.
	 * When the slide-in ends, a skill with a duration counts down in 100 ms steps and then applies
	 * its end effects and slides out; without a duration it slides out at once. A received
	 * serverBloodAll skill is sent to message 210 instead.
	 */
	private void showSkillEffect(final JSONObject skillInfo, String desc,
			final int changeTimeInt, int skillTopPicRes,
			final String currSkillName, final boolean isSkillSelf) {

		try {
			Logger.logInfo("skillInfo+++" + skillInfo.toString());

			final String changeType = skillInfo.getString("changeType");
			if (!isSkillSelf && changeType.contains("serverBloodAll")) {
				Logger.logInfo("特殊技能");
				Message msg = Message.obtain();
				msg.what = 210;
				Bundle bundle = new Bundle();
				bundle.putString("skillID", skillInfo.getString("id"));
				if(isTankAi){
					attackerName = getResources().getString(R.string.Play_tankAi_follower_connect_success);
				}
				bundle.putString("attackName", attackerName);
				msg.setData(bundle);
				mainHandler.sendMessage(msg);

				return;
			}
			final Map countDownMap = new HashMap<>();
			final View topView = LayoutInflater.from(TankOperation.this).inflate(
					R.layout.skill_cd_layout, null);
			skillTopContainer.addView(topView);
			ImageView iconView = (ImageView) topView
					.findViewById(R.id.skill_effect_logo);
			TankTextView nameTextVeiw = (TankTextView) topView
					.findViewById(R.id.skill_effect_name);
			TankTextView descTextVeiw = (TankTextView) topView
					.findViewById(R.id.skill_effect_desc);

			final LinearLayout timerContainer = (LinearLayout) topView
					.findViewById(R.id.skill_effect_timer_container);
			final TankTextView scndCount = (TankTextView) topView
					.findViewById(R.id.skill_effect_time_second);
			final TankTextView mlsCount = (TankTextView) topView
					.findViewById(R.id.skill_effect_time_mill);
			final View topView2 = topView.findViewById(R.id.skill_effect_top);

			ImageView bgView = (ImageView) topView
					.findViewById(R.id.skill_effect_bg);
			ImageView topBgView = (ImageView) topView
					.findViewById(R.id.skill_effect_top_bg);
			if (isSkillSelf) {
				bgView.setImageResource(R.drawable.skill_effect_attack_bg);
				topBgView
						.setImageResource(R.drawable.skill_effect_attack_topbar);
				// A null skill_info marks the player's own cast, which clearSkillEffects leaves
				// running.
				countDownMap.put("skill_info", null);
			} else {
				bgView.setImageResource(R.drawable.skill_effect_attacked_bg);
				topBgView
						.setImageResource(R.drawable.skill_effect_attacked_topbar);
				countDownMap.put("skill_info", skillInfo);
			}

			iconView.setImageResource(skillTopPicRes);
			nameTextVeiw.setText(currSkillName);
			descTextVeiw.setText(desc);

			Animation bgAnm = AnimationUtils.loadAnimation(TankOperation.this,
					R.anim.skill_show_alpha);
			final Animation skillTopAmin = AnimationUtils.loadAnimation(
					TankOperation.this, R.anim.skilltop_translate_in);
			final Animation skillTopAmin2 = AnimationUtils.loadAnimation(
					TankOperation.this, R.anim.skilltop_translate_out);

			bgView.startAnimation(bgAnm);
			topView2.startAnimation(skillTopAmin);
			skillTopAmin.setInterpolator(new AccelerateInterpolator());
			skillTopAmin.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The timer digits show only for skills with a duration.
					if (changeTimeInt > 0) {
						timerContainer.setVisibility(View.VISIBLE);
					} else {
						timerContainer.setVisibility(View.INVISIBLE);
					}

					// The count rises when the banner appears and falls when its countdown
					// finishes, so handleBloodReflect knows a reflect effect is active.
					if (changeType.contains("bloodReflect")) {
						bloodReflectCount++;
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Logger.logInfo("changeTimeInt+++" + changeTimeInt);
					if (changeTimeInt > 0) {
						CountDownTimer countDownTimer = new CountDownTimer(
								changeTimeInt * 1000, 100) {
							// Tenths digit: shows 9 down to 1 and wraps to 9 again, so it steps
							// through the 100 ms ticks of each second; onFinish sets it to 0.
							int timeCount = 9;

							@Override
							public void onTick(long millisUntilFinished) {
								scndCount.setText(String
										.valueOf(millisUntilFinished / 1000));
								mlsCount.setText(String.valueOf(timeCount--));
								if (timeCount == 0) {
									timeCount = 9;
								}
							}

							@Override
							public void onFinish() {
								Logger.logInfo("skillinfo-->" + changeType
										+ "skillcounts---" + effectTimers.size());
								skillConfig.applyShootEndEffects(
										tankService, skillInfo, tankAddress,
										isSkillSelf);

								mlsCount.setText("0");
								// Removing the timer here keeps onDestroy, resetSkillTimers and
								// clearSkillEffects from acting on a finished timer.
								effectTimers.remove(this);
								skillCountdowns.remove(countDownMap);
								topView2.startAnimation(skillTopAmin2);
								skillTopAmin2
										.setAnimationListener(new AnimationEndListener() {

											@Override
											public void onAnimationEnd(
													Animation animation) {

												// Removal is posted so that it runs after this
												// animation callback has returned.
												mainHandler
														.post(new Runnable() {
															@Override
															public void run() {
																skillTopContainer
																		.removeView(topView);
															}
														});
											}
										});

								if (changeType.contains("bloodReflect")) {
									bloodReflectCount--;
								}
							}
						};
						Logger.logInfo("skillAttackEnemy:" + attackedSkills.size());
						countDownTimer.start();
						// The timer is registered only once the entry animation has ended, so
						// resetSkillTimers cannot finish a banner that is still sliding in.
						effectTimers.add(countDownTimer);
						countDownMap.put("count_down_time", countDownTimer);
						skillCountdowns.add(countDownMap);
					} else {
						topView2.startAnimation(skillTopAmin2);
						skillTopAmin2
								.setAnimationListener(new AnimationEndListener() {

									@Override
									public void onAnimationEnd(
											Animation animation) {

										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												skillTopContainer
														.removeView(topView);
											}

										});
									}
								});
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Starts or freezes the cooldown display. cdTime arrives in seconds and is scaled by the
	 * builder's turn scale, so 10 s with a scale of 1.5 gives 15000 ms. isOver shows a full pie
	 * and stops both timers, leaving the skill unusable. A cdTime of 0 or less changes nothing.
	 */
	private void startSkillCooldown(int cdTime, boolean isOver) {
		if (cdTime > 0) {
			// (int)(x*1000*1.0f) is a plain seconds-to-ms conversion; the compound assignment
			// below truncates the scaled result back to an int.
			cdTime = (int) (cdTime * 1000 * 1.0f);
			if (tankService != null) {
				cdTime *= tankService.getCommandBuilder().getTurnScale();
			}
			Logger.logInfo("cdTime:" + cdTime);

			skillAvailable = false;

			skillProgressPie.setVisibility(View.VISIBLE);
			skillProgressPie.setProgressColor(Color.argb(150, 0, 15, 0));
			if (isOver) {
				Logger.logInfo("used over");
				skillCdLayout.setVisibility(View.GONE);
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				if (skillCdTimer != null) {
					skillCdTimer.cancel();
				}
				skillProgressPie.setProgress(100);
				skillProgressPie.setMax(100);
			} else {
				skillProgressPie.setMax(cdTime);
				if (skillCdTimer != null) {
					skillCdTimer.cancel();
				}

				skillCdLayout.setVisibility(View.VISIBLE);
				skillCdSecondView.setText(String.valueOf(cdTime / 1000));
				final int skillCdTime = cdTime;
				skillCdTimer = new CountDownTimer(skillCdTime, 100) {
					// Shows 10 on the first tick, then cycles 9 to 1; in the last 200 ms the label
					// is forced to 0.
					int timeCount = 10;

					@Override
					public void onTick(long millisUntilFinished) {
						skillCdSecondView.setText(String
								.valueOf(millisUntilFinished / 1000));
						skillCdMillView.setText(String.valueOf(timeCount--));
						if (timeCount == 0) {
							timeCount = 9;
						}
						if (millisUntilFinished <= 200) {
							skillCdMillView.setText("0");
						}
					}

					@Override
					public void onFinish() {
						skillAvailable = true;
						skillCdLayout.setVisibility(View.GONE);
						if (soundPool != null) {
							soundPool.play("skill_canuse.mp3");
						}
					}
				};
				skillCdTimer.start();
				if (progressTimer != null) {
					progressTimer.cancel();
				}
				progressTimer = new CountDownTimer(skillCdTime, 10) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The pie's max is cdTime and each 10 ms tick sets progress to the ms
						// still left, so the pie empties as the cooldown runs.
						skillProgressPie.setProgress(Integer
								.parseInt(String.valueOf(millisUntilFinished)));
					}

					@Override
					public void onFinish() {
						skillProgressPie.setVisibility(View.GONE);
					}
				};
				progressTimer.start();
			}
		}
	}

	/**
	 * Trackball version of updateMoveSpeed. The base speed becomes valueSpeed times d, the knob's
	 * reach from 0 to 1, and is stored in the speed field. Straight directions drive both tracks
	 * equally; left or right alone drives one track and stops the other; diagonals run the outer
	 * track at speed and the inner at speed*deltaProportional. valueSpeed 100, d 0.5 and ratio 0.6
	 * send 30/50 up-left.
	 */
	private void updateSpeed(double d, double deltaProportional) {
		Logger.logInfo("speed--->" + speed);
		speed = (int) (application.getPlayer().valueSpeed * d);
		Logger.logInfo("speed--->" + speed);
		Logger.logInfo("mIsUp--->" + isUp + "mIsDown--->" + isDown
				+ "mIsLeft--->" + isLeft + "mIsRight--->" + isRight);
		int lSpeed = 0;
		int rSpeed;
		if (isUp || isDown || isLeft || isRight) {
			if (isUp && !isDown && !isLeft && !isRight) {
				lSpeed = speed;
				rSpeed = speed;
			} else if (!isUp && isDown && !isLeft && !isRight) {
				lSpeed = -speed;
				rSpeed = -speed;
			} else if (!isUp && !isDown && isLeft && !isRight) {
				rSpeed = speed;
			} else if (!isUp && !isDown && !isLeft && isRight) {
				lSpeed = speed;
				rSpeed = 0;
			} else if (isUp && !isDown && isLeft && !isRight) {
				lSpeed = (int) (speed * deltaProportional);
				rSpeed = speed;
			} else if (isUp && !isDown && !isLeft && isRight) {
				lSpeed = speed;
				rSpeed = (int) (speed * deltaProportional);
			} else if (!isUp && isDown && isLeft && !isRight) {
				lSpeed = -(int) (speed * deltaProportional);
				rSpeed = -speed;
			} else if (!isUp && isDown && !isLeft && isRight) {
				lSpeed = -speed;
				rSpeed = -(int) (speed * deltaProportional);
			} else {
				rSpeed = 0;
			}
		} else {
			rSpeed = 0;
		}
		Logger.logInfo("lspeed--->" + lSpeed + "---rspeed--->"
				+ rSpeed);
		// Offsets are added only while moving, so a stop always sends exactly 0/0, which sendSpeed
		// treats as a stop.
		boolean moving = lSpeed != 0 || rSpeed != 0;
		sendSpeed(moving ? speedLeftAdd + lSpeed : 0, moving ? turnRightAdd + rSpeed : 0);
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("lspeed", lSpeed);
		b.putInt("rspeed", rSpeed);
		msg.setData(b);
		// Message 216 writes the pair, without offsets, into the L/R readout.
		msg.what = 216;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Starts play once tankService is bound: sends full life to the tank, picks team or single
	 * mode, switches to game music, fills the rank list, starts distance reporting and resets the
	 * command builder. Message 54 follows 2 s later to sync the tank state and start life sync.
	 */
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		tankAddress = tankService.getTankAddress();
		if (tankAddress != null) {
			tankService.updateLife(tankAddress, appState.valueBlood);
		}

		Logger.logInfo("isfight:" + isFight);
		if (isFight) {
			application.gameMode = GameMode.GAME_MODE_TEAM;
			mainHandler.sendEmptyMessage(215);
		} else {
			groupStateView.setVisibility(View.GONE);
			groupStateTimeView.setVisibility(View.GONE);
			application.gameMode = GameMode.GAME_MODE_SINGLE;
			// Single mode starts from a reset player state.
			appState.reset();
		}

		application.gameStatus = GameStatus.GAME_STATUS_PLAY;

		tankService.stopMusic();

		tankService.playMusic(R.raw.music_ingame);

		refreshRankList();
		startDistanceReport();
		tankService.getCommandBuilder().reset();
		mainHandler.sendEmptyMessageDelayed(54, 2000);

		if (isDuoQiDisconnect && application.rank == 2) {
			showDisconnectDialog(4);
		}
		// Single practice with team mode on starts building a team right away.
		if(application.gameMode == GameMode.GAME_MODE_SINGLE && !isTankAi && teamMode){
			startTeam();
		}
	}

	/**
	 * Pauses music; a device in the server role also disconnects its peers.
	 */
	@Override
	protected void onServiceUnbound() {
		super.onServiceUnbound();
		if (tankService != null) {
			tankService.pauseMusic();
			if (tankService.isServerRole()) {
				tankService.disconnectPeers();
			}
		}
	}

	/**
	 * Stops every timer this screen started, sets the right scale back to 1.0 and the tank's life
	 * back to full, and detaches the gamepad listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logInfo("onDestroy");
		AnalyticsTracker.trackEventEnd(context, "playGame");
		vibrator.cancel();
		if (moveTask != null) {
			moveTask.cancel();
		}
		if (moveTimer != null) {
			moveTimer.cancel();
		}
		if (skillCdTimer != null) {
			skillCdTimer.cancel();
		}
		if (fireTimer != null) {
			fireTimer.cancel();
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (distanceTimer != null) {
			distanceTimer.cancel();
		}
		if (gameTimer != null) {
			gameTimer.cancel();
			gameTimer = null;
		}
		// Cancelling a CountDownTimer does not run onFinish, so end effects of banners still
		// running are not applied here.
		for (int i = 0; i < effectTimers.size(); i++) {
			CountDownTimer timer = effectTimers.get(i);
			if (timer != null) {
				timer.cancel();
			}
		}

		if (lifeDialog != null && lifeDialog.isShowing()) {
			lifeDialog.cancel();
		}
		if (tankService != null) {
			tankService.getCommandBuilder().setRightScale(1.0f);
		}
		if (tankService != null) {
			tankService.updateLife(tankAddress, appState.valueBlood);
		}
		PadServiceBinder.getInstance(this).removeListener();
		ActivityStack.getInstance().removeActivity((Activity) this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfo("onResume");
		AnalyticsTracker.trackEventWithValue(context, "page", "play");
		AnalyticsTracker.trackEventBegin(context, "playGame");
		if (isFight) {
			if (application.gameGroup == GameGroup.GAME_GROUP_NONE) {
				AnalyticsTracker.trackEventWithValue(context, "game_group", "0");
			} else {
				AnalyticsTracker.trackEventWithValue(context, "game_group", "1");
			}

		} else {
			AnalyticsTracker.trackEvent(context, "game_single");
		}
		Logger.logInfo("onResume");
		// The pad listener is attached only while the screen is resumed; onPause removes it.
		PadServiceBinder.getInstance(this).setListener(this, new Handler());
	}

	/**
	 * Shows at most one guide per call, using GuideHelper ids 3, 5 and 6: the practice guide,
	 * whose arrow callbacks drive the real controls, then the skill guide when skills exist, and
	 * otherwise the skill-switch guide through message 69 when there are two or more skills. AI
	 * mode and the trackball layout skip them all.
	 */
	private void showGuide() {
		if (application.isTankAiMode) {
			return;
		}
		if(isModerBall){
			return;
		}
		if (guideManager.shouldShow(3)) {
			// canShowGuide stays false until the guide is finished or skipped.
			canShowGuide = false;

			guideManager.show(R.layout.guide_practice, soundPool,
					3, null, new GuideListener() {
						@Override
						public void onStartGame() {
							guideManager.markShown(3);
							guideManager.dismiss();
							canShowGuide = true;
							Logger.logInfo(AccountStore.getPlain("user_guide"));
						}

						@Override
						public void onSkip() {
							guideManager.markShown(3);
							guideManager.dismiss();
							canShowGuide = true;
						}

						@Override
						public void onUpDown() {
							Logger.logInfo("TankOperation-->up-->DirectPressUp");
							// The guide's arrow callbacks press and release the real buttons, so
							// the tank moves during the practice guide.
							pressUp(upView);
						}

						@Override
						public void onUpUp() {
							Logger.logInfo("TankOperation-->up-->DirectReleaseUp");
							releaseUp(upView);
						}

						@Override
						public void onDownDown() {
							pressDown(downView);
						}

						@Override
						public void onDownUp() {
							releaseDown(downView);
						}

						@Override
						public void onLeftDown() {
							pressLeft(leftView);
						}

						@Override
						public void onLeftUp() {
							releaseLeft(leftView);
						}

						@Override
						public void onRightDown() {
							pressRight(rightView);
						}

						@Override
						public void onRightUp() {
							releaseRight(rightView);
						}
					});
		} else if (guideManager.shouldShow(5)
				&& null != skillList && skillList.size() != 0) {
			canShowGuide = false;
			guideManager.show(R.layout.guide_base, soundPool,
					5, null, new GuideListener() {
						@Override
						public void onStartGame() {
							// Starting from the base guide opens the skill guide for the selected
							// skill; the guide is marked shown only when that finishes.
							new SkillGuideDialog(
									appContext, 0,
									skillConfig, currentSkill,
									new FullscreenDialog.Callback() {
										@Override
										public void onFinish() {
											guideManager.markShown(5);
											guideManager.dismiss();

											canShowGuide = true;
										}
									});
						}

						@Override
						public void onSkip() {
							guideManager.markShown(5);
							guideManager.dismiss();
							canShowGuide = true;
						}
					});
		} else if (skillList!=null && skillList.size() > 1) {
			mainHandler.sendEmptyMessageDelayed(69, 200);
		}
	}

	/**
	 * The back key opens the exit dialog; super is not called and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	/**
	 * A tap on pause shows the slider for 500 ms unless a hide is already pending; the hide runs
	 * on the main thread through AndroidSchedulers.
	 */
	private void showPauseSlider() {
		if (pauseSubscription != null && !pauseSubscription.isUnsubscribed()) {
			return;
		}
		settingFrameView.setVisibility(View.VISIBLE);
		settingSlideView.setVisibility(View.VISIBLE);
		// hide the slider again after a short delay
		pauseSubscription = Observable.timer(500L, TimeUnit.MILLISECONDS)
				.compose(bindToLifecycle()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe((rx.functions.Action1<Long>) aLong -> {
					settingFrameView.setVisibility(View.GONE);
					settingSlideView.setVisibility(View.GONE);
				});
	}

	/**
	 * Slides the frame in from one width to the left over 300 ms and loops the hint sliding right
	 * once per second after a 500 ms fade-in. Each animation is built once and reused on later
	 * presses.
	 */
	private void showPauseAnim() {
		settingFrameView.setVisibility(View.VISIBLE);
		settingSlideView.setVisibility(View.VISIBLE);
		if (slideInAnim == null) {
			slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
			slideInAnim.setDuration(300);
		}
		if (slideRepeatAnim == null) {
			slideRepeatAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f);
			slideRepeatAnim.setDuration(1000);
			slideRepeatAnim.setRepeatCount(Animation.INFINITE);
		}
		if (fadeInAnim == null) {
			fadeInAnim = new AlphaAnimation(0f, 1f);
			fadeInAnim.setDuration(500);
		}
		if (slideAnimSet == null) {
			slideAnimSet = new AnimationSet(true);
			slideAnimSet.addAnimation(fadeInAnim);
			slideAnimSet.addAnimation(slideRepeatAnim);
		}
		settingFrameView.startAnimation(slideInAnim);
		settingSlideView.startAnimation(slideAnimSet);
	}

	private void showUnusableSkillTip() {
		if (soundPool != null) {
			soundPool.play("sfx_fire_unuse.mp3");
		}
		toastHelper
				.showMessage(getResources().getString(R.string.Play_useTheSkillInBattleMode));
	}

	/**
	 * Casts the selected skill when skillAvailable is set; otherwise plays the refusal sound and
	 * says why: no skills, no uses left, or cooling down. A skillUse skill does not cast itself:
	 * with other skills it opens HufengSkillDialog, and the skill chosen there is cast while the
	 * selected skill's use count rises.
	 */
	private void onSkillClick() {
		if (skillAvailable) {
			if (skillConfig == null || currentSkill == null) {
				return;
			}
			try {
				JSONObject json = skillConfig
						.getSkillConfig(currentSkill.skillId);
				String changeType = json.getString("changeType");
				if (changeType.contains("skillUse")) {
					if (skillList.size() > 1) {
						new HufengSkillDialog(TankOperation.this, skillList,
								skillId -> {
									currentSkill.usedNum++;

									playSkillEffect(skillId, true,
											tankAddress);

									// The same skill is mirrored to the second tank through
									// playSkillCd without any display.
									if (!TextUtils.isEmpty(tankAiAddress)) {

										playSkillCd(skillId, true,
												tankAiAddress);
									}

									// autoNextSkill is set only for this refresh, so a skill that
									// has just run out hands the selection to the next skill with
									// uses.
									autoNextSkill = true;
									refreshSkill();
									autoNextSkill = false;
								});
					} else {
						toastHelper
								.showNotice(getString(R.string.Play_changeSkill_noUse));
					}
					return;
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

			playSkillEffect(currentSkill.skillId, true, tankAddress);

			if (!TextUtils.isEmpty(tankAiAddress)) {

				playSkillCd(currentSkill.skillId, true, tankAiAddress);
			}


			// The count rises after the cast, so refreshSkill sees the updated uses left.
			currentSkill.usedNum++;
			autoNextSkill = true;
			refreshSkill();
			autoNextSkill = false;
		} else {
			if (soundPool != null) {
				soundPool.play("sfx_fire_unuse.mp3");
			}
			if (skillList == null || skillList.size() <= 0) {
				toastHelper
						.showMessage(getResources()
								.getString(
										R.string.PlaySkill_allocationOfTankSkillsInTheTeam));
			} else {
				if (!skillCooling) {
					toastHelper
							.showMessage(getResources()
									.getString(
											R.string.Play_skillHasNum));
				} else {
					toastHelper
							.showMessage(getResources().getString(
									R.string.PlaySkill_skillsInThecooling));
				}
			}

		}
	}

	/**
	 * Resets the pie and plays the show animation, then advances skillIndex by one; refreshSkill
	 * wraps it and starts the cooldown.
	 */
	private void nextSkill() {
		skillProgressPie.setProgress(0);
		skillContainer.startAnimation(skillShowAnim);
		skillIndex++;
		refreshSkill();
	}

	/**
	 * Compares the app language with the zh_CN and zh_TW locale strings; every other language
	 * counts as not Chinese.
	 */
	private boolean isChinese() {
		String language = LocaleUtil.getAppLanguage(this);
		return language.equals(Locale.SIMPLIFIED_CHINESE.toString())
				|| language.equals(Locale.TRADITIONAL_CHINESE.toString());
	}

	/**
	 * Voice line chosen by tank type 1 to 4; other types and non-Chinese languages stay silent.
	 */
	private void playCarSpeech() {
		if (isChinese() && soundPool != null) {
			String carType = tankInfo.getTankType();
			if ("1".equals(carType)) {
				soundPool.play("car_1_speak.mp3");
			} else if ("2".equals(carType)) {
				soundPool.play("car_2_speak.mp3");
			} else if ("3".equals(carType)) {
				soundPool.play("car_3_speak.mp3");
			} else if ("4".equals(carType)) {
				soundPool.play("car_4_speak.mp3");
			}
		}
	}

	/**
	 * Handles the numbered messages posted on mainHandler across this class; peer callbacks and
	 * timer tasks hand their view work to this method instead of touching views themselves.
	 */
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// Slides the score pop-up out; AI mode skips it because showScoreAnim never shows the
		// pop-up there.
		case 23: {
			TranslateAnimation animation = createSlideOut(500);
			if(!isTankAi){
				scoreContainer.setAnimation(animation);
			}
			break;
		}

		// Slides the hit banner out; the createSlideOut listener also hides scoreContainer at the
		// end.
		case 24: {
			TranslateAnimation shootAnim = createSlideOut(200);
			shootOkView.setAnimation(shootAnim);
			break;
		}

		// Each point of battleNum is worth 10, so a reflected 5 adds 50 to the total.
		case 37: {
			int battleNum = (Integer) msg.obj;
			application.score = application.score + battleNum * 10;
			TankStats.showScore(application.score, scoreDigitViews);
			break;
		}

		case 40:
			playCarSpeech();
			break;

		case 41:
			updateRankList((JSONArray) msg.obj);
			break;

		// Shows the large centre image and name of a cast skill and removes them when the image
		// animation ends.
		case 42: {
			Bundle data = msg.getData();
			String currSkillName = data.getString("currSkillName");
			int skillCenPic = data.getInt("skillCenPic");
			Logger.logInfo("currSkillName+++" + currSkillName
					+ "skillCenPic+++" + skillCenPic);
			final View topViewRef = LayoutInflater.from(TankOperation.this).inflate(
					R.layout.skill_center_layout, null);

			Animation specialAnim = AnimationUtils.loadAnimation(
					TankOperation.this, R.anim.skill_pic_anim);
			Animation flashAnim = AnimationUtils.loadAnimation(
					TankOperation.this, R.anim.skill_show_anim);
			Animation nameAnim = AnimationUtils.loadAnimation(
					TankOperation.this, R.anim.skill_show_anim);

			skillCenterContainer.addView(topViewRef);
			ImageView skillCenterPicView = (ImageView) topViewRef
					.findViewById(R.id.skill_center_pic);
			TankTextView skillCenterNameView = (TankTextView) topViewRef
					.findViewById(R.id.skill_center_name);
			ImageView skillCenterFlashView = (ImageView) topViewRef
					.findViewById(R.id.skill_center_flash);

			skillCenterPicView.setImageResource(skillCenPic);
			skillCenterNameView.setText(currSkillName);

			skillCenterPicView.startAnimation(specialAnim);
			skillCenterFlashView.startAnimation(flashAnim);
			skillCenterNameView.startAnimation(nameAnim);

			specialAnim.setAnimationListener(new AnimationEndListener() {

				@Override
				public void onAnimationEnd(Animation animation) {

					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							skillCenterContainer.removeView(topViewRef);
						}
					});
				}
			});
			break;
		}

		// Removal for timed overlays. An Animator payload ends the current shake field and plays
		// the settle animator; an ImageView or other View payload is removed from the effect area.
		case 43:
			if (msg.obj instanceof Animator) {

				shakeAnimator.end();

				Animator settleAnimator = AnimatorInflater.loadAnimator(
						TankOperation.this, R.animator.animator_shake_end);
				settleAnimator.setTarget(skillCenterContainer);
				settleAnimator.start();
			} else if (msg.obj instanceof ImageView) {
				ImageView specialView = (ImageView) msg.obj;
				skillEffectContainer.removeView(specialView);
			} else {
				View bannerView = (View) msg.obj;
				skillEffectContainer.removeView(bannerView);
			}

			break;

		// Plays the hit sound and red flash and shows a toast naming the player whose index is in
		// arg1.
		case 44: {
			playAttackedFx();
			showAttackedEffect();
			Player player = findPlayerByIndex(msg.arg1);
			toastHelper.showNotice("受到" + player.name + "掠食攻击");
			break;
		}

		// Posted by updateLifeSkill so that applySkillChange runs here before the delayed report.
		case 45:
			applySkillChange((String) msg.obj);
			break;

		case 54:
			if (tankService != null) {
				tankService.syncTankState();
				tankService.startLifeSync();
			}
			break;

		case 62:
			showVersionTooLow();
			break;

		case 69:
			if (guideManager.shouldShow(6)) {
				canShowGuide = false;
				new SkillGuideDialog(appContext, 1,
						skillConfig, currentSkill,
						new FullscreenDialog.Callback() {
							@Override
							public void onFinish() {
								guideManager.markShown(6);
								guideManager.dismiss();
								canShowGuide = true;
							}
						});
			}
			break;

		// A tank disconnected. The player's own tank opens dialog 3 and drops the second tank; any
		// other tank opens dialog 5 unless the own tank is already gone. Nothing happens once the
		// game has exited.
		case 151: {
			String address = (String) msg.obj;
			Logger.logInfo("address:" + address + "tankAddress:" + tankAddress);
			if (address == null) {
				return;
			}
			if (application.gameStatus != GameStatus.GAME_STATUS_EXIT) {
				if (address.equals(tankAddress)) {
					AnalyticsTracker.trackEventWithValue(context, "disconnect",
							"tank");

					isTankDisconnected = true;
					showDisconnectDialog(3);
					restoreTank();
					break;
				}
				if (!isTankDisconnected) {
					AnalyticsTracker.trackEventWithValue(context, "disconnect",
							"tankAi");
					showDisconnectDialog(5);
				}
			}
			break;
		}

		// The server-role link dropped. With a practice team built, the screen falls back to
		// single practice and tries to build a team again a second later; in a multiplayer game
		// dialog 1 opens.
		case 152:
			Logger.logInfo("tankApplication.getPlayerList().size()::"
					+ application.getPlayers().size()
					+ teamBuilt);
			if (application.gameMode == GameMode.GAME_MODE_SINGLE && teamBuilt) {
				backToSinglePractice();
				mainHandler.sendEmptyMessageDelayed(157, 1000);
				break;
			}
			if (application.gameStatus != GameStatus.GAME_STATUS_EXIT
					&& application.gameMode != GameMode.GAME_MODE_SINGLE) {
				AnalyticsTracker.trackEventWithValue(context, "disconnect",
						"server");
				showDisconnectDialog(1);
			}
			break;

		// A client disconnected; a toast names the player when known. With clients still connected
		// play continues, except in a two-group game where checkGroup finds only teammates left.
		// Otherwise a built practice team falls back to single practice and retries, and a
		// multiplayer game disconnects all peers and shows dialog 2.
		case 153:
			if (application.gameStatus != GameStatus.GAME_STATUS_EXIT) {
				AnalyticsTracker.trackEventWithValue(context, "disconnect",
						"client");
				String client = (String) msg.obj;
				if (tankService.players.get(client) != null) {
					String clientName = tankService.players.get(client).name;
					String deviceQuitText = getResources().getString(
							R.string.Camera_playerQuitGame, clientName);
					toastHelper.showMessage(deviceQuitText);
				}
				Logger.logInfo("tankApplication.getPlayerList().size()::"
						+ application.getPlayers().size()
						+ tankService.countActiveClients()
						+ teamBuilt);
				if (tankService.countActiveClients() != 0 && !checkGroup(client)) {
					break;
				}
				if (application.gameMode == GameMode.GAME_MODE_SINGLE && teamBuilt) {
					backToSinglePractice();
					mainHandler.sendEmptyMessageDelayed(157, 1000);
					break;
				}
				if (application.gameMode != GameMode.GAME_MODE_SINGLE) {
					tankService.disconnectPeers();
					showDisconnectDialog(2);
				}
			}
			break;

		// A upan link dropped: with application.rank 2 dialog 4 opens, otherwise a toast appears
		// unless the game has exited.
		case 154:
			if (application.rank == 2) {
				showDisconnectDialog(4);
				break;
			}
			if (application.gameStatus != GameStatus.GAME_STATUS_EXIT) {
				AnalyticsTracker.trackEventWithValue(context,
						"disconnect", "tank");
				Logger.logInfo("UPAN断开连接了");
				toastHelper
						.showNotice(getResources().getString(R.string.Play_disconnectedYourGameDevice));
			}
			break;

		// 155 switches to the master role, 157 returns to the client role, and 158 joins the team
		// once the player list changes.
		case 155:
			startMaster();
			break;

		case 157:
			startTeam();
			break;

		case 158:
			refreshRankList();
			joinTeam();
			break;

		// Posted by fire; a plain shot uses skill id 0.
		case 201:
			Logger.logInfo("attacks");
			shoot("0");
			break;

		// The player was hit in a multiplayer game. A right scale of 0 or below means a defense
		// window from setDefenseTemp is open, so the hit is ignored. Otherwise blood reflection
		// runs, the tank plays its fire sequence and the hit is shown; a skill hit (id other than
		// 0) with other players present also shows the skill and applies its nextLifeBlood change.
		case 202: {
			if (tankService.getCommandBuilder().getRightScale() <= 0) {
				Logger.logInfo("defense perfect");
				return;
			}

			Bundle data2 = msg.getData();
			String skillID = data2.getString("skillID");
			boolean isAttackBufferPkg = data2.getBoolean("buff");
			String attackBlood = data2.getString("blood");

			int attacker = data2.getInt("attacker");
			handleBloodReflect(data2.getInt("attacked"), attacker, attackBlood, skillID);

			tankService.startFireSequence(tankAddress);
			showAttack(skillID, isAttackBufferPkg);
			if (playerMap.size() > 1 && !skillID.equals("0")) {
				playSkillEffect(skillID, false, tankAddress);
				AnalyticsTracker.trackEventWithValue(context,
						"game_skill_shooted", skillID);

				Logger.logInfo("nextLifeBlood-->" + nextLifeBlood);
				applySkillChange(skillID);
			}
			AnalyticsTracker.trackEvent(context, "game_shooted");
			if (application.gameMode == GameMode.GAME_MODE_TEAM && canShowGuide) {
				showPracticeGuide();
			}
			break;
		}

		// A hit in practice, ignored during a defense window. In AI mode the address says which
		// tank was hit: the own tank shows the hit and, for a skill, its effect, while the second
		// tank only gets the skill applied through playSkillCd or a fire sequence. Without AI mode
		// the own tank plays its fire sequence and shows a plain hit.
		case 203:
			if (tankService.getCommandBuilder().getRightScale() <= 0) {
				Logger.logInfo("defense perfect");
				return;
			}

			if(isTankAi){
				Bundle data2 = msg.getData();
				String address2 = data2.getString("address");
				String skillName = data2.getString("skill");
				boolean isAttackBufferPkg = data2.getBoolean("buff");
				String attackBlood = data2.getString("blood");

				int attacker = data2.getInt("attacker");
				handleBloodReflect(data2.getInt("attacked"), attacker, attackBlood, skillName);

				Logger.logInfo("address:" + address2 + "skill:"
						+ skillName);
				// The fire sequence for the hit tank starts 300 ms later in every AI branch.
				syncLife(address2);

				if (address2.equals(tankAddress)) {
					showAttack(skillName, isAttackBufferPkg);
					if (!skillName.equals("0")) {
						playSkillEffect(skillName, false, address2);
						applySkillChange(skillName);
						AnalyticsTracker.trackEventWithValue(context,
								"game_skill_shooted", skillName);
						break;
					}
					tankService.startFireSequence(address2);
					break;
				}
				if (!skillName.equals("0")) {
					playSkillCd(skillName, false,
							address2);
					AnalyticsTracker.trackEventWithValue(context,
							"game_skill_shooted", skillName);
					break;
				}
				tankService.startFireSequence(address2);
				break;
			}
			tankService.startFireSequence(tankAddress);
			showAttack("0", false);
			break;

		case 205: {
			String scoreList = (String) msg.obj;
			Logger.logInfo("upan的技能是－－－》" + scoreList);
			handleScoreList(scoreList);
			break;
		}

		case 206:
			Logger.logInfo("gameOver");
			gameOver();
			break;

		// Draws the life bar by cropping the full-life bitmap to lifeValue percent of its width:
		// 45 on a 200 px bitmap keeps 90 px. Values outside 1 to 100 hide the bar.
		case 207:
			Logger.logInfo("mLiftValue" + lifeValue);
			if (lifeValue > 0 && lifeValue <= 100) {
				lifeProgressView.setVisibility(View.VISIBLE);
				Bitmap bitmap = Bitmap.createBitmap(lifeBitmap, 0, 0, lifeValue
						* lifeBitmap.getWidth() / 100, lifeBitmap.getHeight());
				lifeProgressView.setImageBitmap(bitmap);
				break;
			}
			lifeProgressView.setVisibility(View.GONE);
			break;

		case 209: {
			Bundle bundle = msg.getData();
			handleDieDialog(bundle.getString("scoreList"),
					bundle.getString("address"));
			break;
		}

		case 210: {
			Bundle data4 = msg.getData();
			showAttackedItemForSkill(data4.getString("skillID"),
					data4.getString("attackName"), data4.getString("blood"));
			break;
		}

		// A skill cast reported through onPeerMessage type 4, played as the player's own cast on
		// the own tank.
		case 211: {
			String skillID2 = (String) msg.obj;
			Logger.logInfo("upan的技能是－－－》" + skillID2);
			playSkillEffect(skillID2, true, tankAddress);
			break;
		}

		// Hit banner for 1 s with a hit sound chosen by language.
		case 213: {
			Logger.logInfo("我击中了对方");

			shootOkView.setVisibility(View.VISIBLE);
			hitType = 0;
			// The score pop-up needs attackPower, which onPeerCommand sets. AI mode shows
			// the banner without it.
			if (attackPower != null || isTankAi) {
				showScoreAnim();
			}
			if (isChinese()) {
				if (soundPool != null) {
					soundPool.play("hit.mp3");
				}
			} else {
				if (soundPool != null) {
					soundPool.play("skill_shoot_yes.mp3");
				}
			}
			new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					shootOkView.setVisibility(View.GONE);
				}
			}.start();
			break;
		}

		// Kill banner for 1 s with the next multi-kill sound; AI mode stops there. Otherwise the
		// kill count is read from the score rows: an ungrouped player takes column 1 of the row
		// whose column 0 is its playerIndex, and a grouped player adds column 1 of every row whose
		// column 3 is its group, so kills 2 and 4 in group 1 show 6. Rank 2 skips the count.
		case 214: {
			shootOkView.setVisibility(View.VISIBLE);
			hitType = 1;
			showScoreAnim();
			playEncourage();
			new CountDownTimer(1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					shootOkView.setVisibility(View.GONE);
				}
			}.start();
			if(isTankAi){
				return;
			}
			String data33 = msg.getData().getString("scoreList");
			try {
				JSONArray data5 = new JSONArray(data33).getJSONArray(1);
				if (application.rank == 2) {
					return;
				}

				if (data5 != null) {
					int scoreNum = 0;
					for (int i = 0; i < data5.length(); i++) {
						if (appState.group == 0
								&& Integer.valueOf(data5.getJSONArray(i)
										.getString(0)) == appState.playerIndex) {
							scoreNum = Integer.valueOf(data5.getJSONArray(i)
									.getString(1));
						} else if (appState.group != 0
								&& Integer.valueOf(data5.getJSONArray(i)
										.getString(3)) == appState.group) {
							scoreNum += Integer.valueOf(data5.getJSONArray(i)
									.getString(1));
						}
					}
					killCountText.setText(String.valueOf(scoreNum));
					timeKillCountText.setText(String.valueOf(scoreNum));
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

			break;
		}

		// Finds this player's group by matching names in playerMap and labels the HUD: group 0
		// counts kills, groups 1 and 2 show their badge and a team label chosen by
		// application.rank.
		case 215: {
			int mode = 0;
			if (playerMap.size() > 0) {
				for (Map.Entry<String, Player> entry : playerMap
						.entrySet()) {
					Player player2 = entry.getValue();
					if (player2.name.equals(appState.name)) {
						mode = player2.group;
					}
				}
			}
			switch (mode) {
			case 0:
				groupStateView.setVisibility(View.GONE);
				groupStateTimeView.setVisibility(View.GONE);
				killModeText.setText(getResources().getString(R.string.PlayEnd_kill));
				timeKillModeText.setText(getResources().getString(R.string.PlayEnd_kill));
				break;

			case 1:
				groupStateView.setVisibility(View.VISIBLE);
				groupStateView.setImageResource(R.drawable.play_group_a);
				groupStateTimeView.setVisibility(View.VISIBLE);
				groupStateTimeView.setImageResource(R.drawable.play_group_a);
				if (application.rank == 2) {
					killModeText.setText(getResources().getString(R.string.Play_teamScore));
					timeKillModeText.setText(getResources().getString(R.string.Play_teamScore));
				} else {
					killModeText.setText(getResources().getString(R.string.Play_teamToKill));
					timeKillModeText.setText(getResources().getString(R.string.Play_teamToKill));
				}
				break;

			case 2:
				groupStateView.setVisibility(View.VISIBLE);
				groupStateView.setImageResource(R.drawable.play_group_b);
				groupStateTimeView.setVisibility(View.VISIBLE);
				groupStateTimeView.setImageResource(R.drawable.play_group_b);
				if (application.rank == 2) {
					killModeText.setText(getResources().getString(R.string.Play_teamScore));
					timeKillModeText.setText(getResources().getString(R.string.Play_teamScore));
				} else {
					killModeText.setText(getResources().getString(R.string.Play_teamToKill));
					timeKillModeText.setText(getResources().getString(R.string.Play_teamToKill));
				}
				break;

			default:
				break;
			}
			break;
		}

		// The L/R readout views are hidden in initViews, so this only changes text that is not
		// shown.
		case 216: {
			Bundle bundle2 = msg.getData();
			int lSpeed = bundle2.getInt("lspeed");
			int rSpeed = bundle2.getInt("rspeed");
			Logger.logInfo("lSpeed" + lSpeed + "rSpeed" + rSpeed);
			leftSpeedText.setText("L:" + lSpeed);
			rightSpeedText.setText("R:" + rSpeed);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Builds the attacked-item banner for server skills by numeric skillType, so 055 matches 55.
	 * Types 55 and 59 show the serverBloodAll change times 100 as a whole percentage, -0.25 giving
	 * 25％; 56 and 58 show changeValue as passed. Other types show nothing.
	 */
	private void showAttackedItemForSkill(String skillId, String attacker,
			String changeValue) {
		JSONObject attackedJson = new SkillConfig().getSkillConfig(skillId);
		String number = " " + changeValue + "％";
		String skillType = attackedJson.optString("skillType");
		String skillName = getResources().getString(
				ResourceUtils.getResourceId(this, attackedJson.optString("name"), "string"));

		switch (Integer.parseInt(skillType)) {
		case 55: {
			Logger.logInfo("战争咆哮");
			String numberBlood = " "
					+ (int) Math.abs(Float.valueOf(TankStats
							.getSkillChangeValue(attackedJson, "serverBloodAll"))
							* 100) + "％";

			SpannableStringBuilder styledTip = buildSpannable(attacker,
					skillName, numberBlood, String.format(
							getResources().getString(R.string.Play_bloodRe_tips),
							attacker, skillName, numberBlood));
			Logger.logInfo("text--->" + styledTip);
			showBeAttackedItem(R.drawable.serverblood_del, 3, styledTip);

			break;
		}

		case 56: {
			Logger.logInfo("撕裂");
			String tipText = String.format(
					getResources().getString(R.string.Play_bloodRe_tips),
					attacker, skillName, number);
			SpannableStringBuilder styledTip = buildSpannable(attacker, skillName,
					number, tipText);
			Logger.logInfo(tipText);
			showBeAttackedItem(R.drawable.serverblood_del, 3, styledTip);
			break;
		}

		case 58: {
			Logger.logInfo("掠食");
			String tipText = String.format(
					getResources().getString(R.string.Play_bloodRe_tips),
					attacker, skillName, number);
			SpannableStringBuilder styledTip = buildSpannable(attacker, skillName,
					number, tipText);
			Logger.logInfo(tipText);
			showBeAttackedItem(R.drawable.serverblood_del, 3, styledTip);
			break;
		}

		case 59: {
			Logger.logInfo("觉醒力量");
			String numberBlood = " "
					+ (int) Math.abs(Float.valueOf(TankStats
							.getSkillChangeValue(attackedJson, "serverBloodAll"))
							* 100) + "％";

			String tipText = String.format(
					getResources().getString(R.string.Play_bloodAdd_tips),
					attacker, skillName, numberBlood);
			SpannableStringBuilder styledTip = buildSpannable(attacker,
					skillName, numberBlood, tipText);
			Logger.logInfo("text--->" + tipText);
			showBeAttackedItem(R.drawable.serverblood_all, 3, styledTip);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Colours the skill name yellow and enlarges the number inside text. Both must occur in text,
	 * because their indexOf positions become the span bounds; only the first occurrence of each is
	 * styled.
	 */
	@NonNull
	private SpannableStringBuilder buildSpannable(String attacker,
			String skillName, String number, String text) {
		int[] index = new int[3];
		index[1] = text.indexOf(skillName);
		index[2] = text.indexOf(number);
		Logger.logInfo("attackName:" + attacker +
				"--skillName:" + skillName + "--changeValue :"
				+ number + "--textView:" + text);
		SpannableStringBuilder styled = new SpannableStringBuilder(text);
		styled.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.common_color_yellow)), index[1],
				index[1] + skillName.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		styled.setSpan(
				new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
						R.dimen.common_textsize_super_big)), index[2],
				index[2] + number.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		Logger.logInfo("stytle" + styled);
		return styled;
	}

	/**
	 * While a bloodReflect effect is active, reports the incoming damage through reportBlood under
	 * the player's own bloodReflect skill id, and adds the life value times 10 to the score
	 * through message 37. A hit that is itself a bloodReflect skill is not reflected.
	 */
	private void handleBloodReflect(int attacked, int attacker, String life,
			String skillID) {
		Logger.logInfo("bloodReflect->" + bloodReflectCount);
		if (bloodReflectCount > 0 ) {
			if(! skillID.equals("0")){
				JSONObject skillJson = (new SkillConfig()).getSkillConfig(skillID);
				try {
					if (skillJson.getString("changeType").contains("bloodReflect")) {
						return;
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			// If the player owns no bloodReflect skill, the report carries an empty id.
			String skillId = "";
			for (int i = 0; i < skillList.size(); i++) {
				if (skillList.get(i).changeType.contains("bloodReflect")) {
					skillId = skillList.get(i).skillId;
					break;
				}
			}
			Logger.logInfo(skillId);
			tankService.reportBlood(attacked, attacker, life, skillId);
			Message msg2 = Message.obtain();
			msg2.obj = Integer.parseInt(life);
			msg2.what = 37;
			mainHandler.sendMessage(msg2);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		toastHelper.cancel();

		// When the screen is locked, every direction is released so a 0/0 stop reaches the tank.
		boolean isLocked = isScreenLocked(context);
		Logger.logInfo("screenLocked-->" + isLocked);
		if (isLocked) {
			resetControls();
		}
	}

	/**
	 * Shows the be-shot guide at most once per screen and only until GuideHelper marks id 7 shown;
	 * AI mode skips it.
	 */
	private void showPracticeGuide() {
		if (application.isTankAiMode) {
			return;
		}
		if (guideManager.shouldShow(7) && !hasAttackHint) {
			hasAttackHint = true;
			new BeShootGuideDialog(this, new FullscreenDialog.Callback() {
				@Override
				public void onFinish() {
					guideManager.markShown(7);
					guideManager.dismiss();
				}
			});
		}
	}

	/**
	 * Builds a 100 px upward slide with an accelerating curve. Its listener hides scoreContainer
	 * at the end, whichever view the animation is set on.
	 */
	private TranslateAnimation createSlideOut(long duration) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -100);
		animation.setDuration(duration);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				scoreContainer.setVisibility(View.INVISIBLE);
			}
		});
		return animation;
	}

	/**
	 * Walks the skill's comma-separated changeType and changeValue lists in pairs. For
	 * nextLifeBlood it adds 100 times the value to the baseline, so -0.3 moves 100 to 70, and
	 * shows the tear overlay. An empty id or 0 means no skill; changeValue needs at least as many
	 * entries as changeType.
	 */
	private void applySkillChange(String skillID) {
		Logger.logInfo("skillID==" + skillID);
		if (TextUtils.isEmpty(skillID) || skillID.equals("0")) {
			return;
		}
		try {
			String[] beforeKeys = new String[] { "nextLifeBlood" };
			JSONObject attackedJsonbefore = new SkillConfig()
					.getSkillConfig(skillID);

			String[] changeTypeArrayGet = attackedJsonbefore.getString("changeType").split(",");
			String[] changeValArrayGet = attackedJsonbefore.getString("changeValue").split(",");
			for (int i = 0; i < changeTypeArrayGet.length; i++) {
				String changeType = changeTypeArrayGet[i];
				String changeValue = changeValArrayGet[i];

				if (StringArrays.indexOf(beforeKeys, changeType) == 0) {
					float nextLifeBloodF = Float.parseFloat(changeValue);
					nextLifeBlood = (int) (nextLifeBlood + 100 * nextLifeBloodF);
					tearContainer.setVisibility(View.VISIBLE);
					Logger.logInfo("nextLifeBlood-->" + nextLifeBlood);
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Handles a score update of the form [[flag, attackIndex], rows]. The rows always refresh the
	 * rank list through message 41. When flag is 1 the method returns there, with no banner.
	 * Otherwise column 4 of every row whose column 3 is this player's group is summed into the
	 * kill count, so 3 and 4 give 7, and a 1.5 s score banner appears.
	 */
	private void handleScoreList(String data) {
		try {
			JSONArray data7 = new JSONArray(data);
			JSONArray attackPag = data7.getJSONArray(0);
			JSONArray data5 = data7.getJSONArray(1);
			String isduoqi = attackPag.getString(0);
			int attackIndex = attackPag.getInt(1);
			Message msg = Message.obtain();
			msg.obj = data5;
			msg.what = 41;
			mainHandler.sendMessage(msg);

			Logger.logInfo("attackIndex:::" + attackIndex
					+ "mPlayer.playerIndex:::" + appState.playerIndex + "data:::" + data);
			if (isduoqi.equals("1")) {
				return;
			}
			if (data5 != null) {
				int scoreNum = 0;
				for (int i = 0; i < data5.length(); i++) {
					Logger.logInfo("attackIndex:::" + attackIndex
							+ "mPlayer.playerIndex:::"
							+ appState.playerIndex + "data:::" + data);
					if (Integer.valueOf(data5.getJSONArray(i).getString(3)) == appState.group) {

						scoreNum = scoreNum
								+ (Integer.valueOf(data5.getJSONArray(i)
										.getString(4)));
						Logger.logInfo("duoQiScore--->" + scoreNum);
					}
				}
				killCountText.setText(String.valueOf(scoreNum));
				timeKillCountText.setText(String.valueOf(scoreNum));
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		shootOkView.setVisibility(View.VISIBLE);
		shootDescText.setText(getResources().getString(R.string.Play_duoQi_Score));
		if (soundPool != null) {
			soundPool.play("duoqi_score.mp3");
		}
		CountDownTimer scoreBannerTimer = new CountDownTimer(1500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				TranslateAnimation shootAnim = createSlideOut(500);
				shootOkView.setAnimation(shootAnim);
				shootOkView.setVisibility(View.GONE);
			}
		};
		scoreBannerTimer.start();

		ScaleAnimation scaleAnim = createScaleAnim();
		shootOkView.setAnimation(scaleAnim);
	}

	/**
	 * Plays the multi-kill sound for the current streak; from the sixth kill on the last sound
	 * repeats, until handleDieDialog resets the index.
	 */
	private void playEncourage() {
		if (soundPool != null) {
			soundPool.play(multiKillSounds[encourageIndex]);
		}

		encourageIndex++;
		if (encourageIndex > 5) {
			encourageIndex = 5;
		}
	}

	/**
	 * Opens a 1.5 s defense window, plays the hit sound, and shows the red flash and hit text only
	 * when attackerName is known.
	 */
	private void showAttack(String attackName, boolean isAttacked) {
		Logger.logInfo("showAttackEffect");

		setDefenseTemp(1500);
		playAttackedFx();

		Logger.logInfo("attackName+++" + attackerName);
		if (!(attackerName == null || attackerName.equals(""))) {
			Logger.logInfo("被击中了。。。。");
			showAttackedEffect();
			showAttackedText();
		}
	}

	private void playAttackedFx() {
		if (soundPool != null) {
			soundPool.play("sfx_hit_self.mp3");
		}

		// In Chinese a voice line follows 1 s later and the phone vibrates for 100 ms; other
		// languages get only the hit sound.
		if (isChinese()) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (soundPool != null) {
						soundPool.play("car_1_attacked.mp3");
					}
				}
			}, 1000);

			vibrator.vibrate(100);
		}
	}

	private void showAttackedEffect() {
		final Animation attackedAnim = AnimationUtils.loadAnimation(this,
				R.anim.skill_attacked_alpha);
		attackedEffectView.setVisibility(View.VISIBLE);
		attackedEffectView.startAnimation(attackedAnim);
		attackedAnim.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				attackedEffectView.setVisibility(View.GONE);

			}
		});
	}

	private void showAttackedText() {
		final Animation beAttackedAnim = AnimationUtils.loadAnimation(this,
				R.anim.attacked_anim);
		beKilledText.setVisibility(View.VISIBLE);
		beKilledText.setText(getResources().getString(
				R.string.PlayTopList_youAreBeHit, attackerName));
		beKilledText.startAnimation(beAttackedAnim);
		beAttackedAnim.setInterpolator(new LinearInterpolator());
		beAttackedAnim.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				beKilledText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the exit popup with two callbacks. onExit stops the phone link, music, upan handling
	 * and the second tank, and in the server role also disconnects peers and resets the role; it
	 * then clears score, player index and players and finishes the screen. onDone runs after the
	 * settings change and reloads the controls and skill display.
	 */
	private void showExitDialog() {

		exitDialog = new BluePopWindow(context,
				new BluePopWindow.ExitCallback() {
					@Override
					public void onExit() {
						application.gameStatus = GameStatus.GAME_STATUS_EXIT;
						if (tankService != null) {
							tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 0);
							tankService.disconnectDevice("",
									DeviceType.DEVICE_TYPE_PHONE);
							tankService.stopMusic();
							releaseTankPeers();
							restoreTank();
							if (tankService.isServerRole()) {
								tankService.disconnectPeers();
								tankService.setRole(0);
								tankService.closeConnections();
							}
						}
						application.score = 0;
						appState.playerIndex = 0;
						application.clearPlayers();

						finish();
						overridePendingTransition(R.anim.activity_alpha_inter,
								R.anim.activity_alpha_out);
					}

				},tankService, soundPool, new BluePopWindow.SettingsDoneCallback() {
			@Override
			public void onDone() {
				loadControlSettings(true);
				updateSkillAfterDie();
			}
		});
	}

	/**
	 * Shows the hit or kill banner and, outside AI mode, the points added and the new total;
	 * message 23 slides the score out after 1 s and 24 the banner after 1.5 s. Outside AI mode
	 * attackPower must hold a number, since it is parsed for the total.
	 */
	private void showScoreAnim() {
		ScaleAnimation scaleAnim = createScaleAnim();
		Logger.logInfo("attackPower+++" + attackPower);

		TranslateAnimation parentSlideOut = new TranslateAnimation(0, 0, 100, 0);
		parentSlideOut.setDuration(500);
		parentSlideOut.setInterpolator(new AccelerateInterpolator());
		if(!isTankAi){
			scoreContainer.setVisibility(View.VISIBLE);
			scoreContainer.setAnimation(parentSlideOut);

			if (attackPower != null) {
				TankStats.showScore(
						Integer.parseInt(this.attackPower), addScoreDigitViews);
			}
			application.score = (application.score + Integer
					.parseInt(this.attackPower));
			TankStats.showScore(application.score, scoreDigitViews);
			Logger.logInfo("scoreNum+++" + application.score);
		}
		shootOkView.setAnimation(scaleAnim);
		if (hitType == 0) {
			shootDescText.setText(getResources().getString(R.string.PlayEnd_hits));
		} else {
			shootDescText.setText(getResources().getString(
					R.string.PlayEnd_killOpponent));
		}
		mainHandler.sendEmptyMessageDelayed(23, 1000);
		mainHandler.sendEmptyMessageDelayed(24, 1500);
	}

	/**
	 * Scales from 2x to 1x over 1.5 s and then back once, so the banner pulses for 3 s in all.
	 */
	private ScaleAnimation createScaleAnim() {
		ScaleAnimation scaleAnim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnim.setDuration(1500);
		scaleAnim.setRepeatCount(1);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		return scaleAnim;
	}

	/**
	 * Sends a reset to the own tank and to the second tank if set; sendSpeed calls it when
	 * movement stops.
	 */
	private void releaseTankLock() {
		if (tankService != null) {
			tankService.sendReset(tankAddress);

			if (!TextUtils.isEmpty(tankAiAddress)) {

				tankService.sendReset(tankAiAddress);
			}
		}
	}

	/**
	 * Button and pad version: turns the flags into a pair for sendSpeed. With speed 100: up
	 * 100/100 (fast 140/140), down the negatives, left or right alone a spin at 55, up-left 60/140
	 * (fast 84/196), up-right the mirror, down-left -60/-140 (fast -84/-196). Down-right reaches
	 * the last else and sends -140/-60 whether or not fast is set. Up with down, left with right,
	 * or three flags give 0/0.
	 */
	private void updateMoveSpeed() {
		int lSpeed = (int) (speed * (2 - leftFactor));
		int rSpeed = (int) (speed * leftFactor);
		int fastSpeed = (int) (speed * rightFactor);
		float fastSpeedF = fastSpeed;
		int tempLeftSpeed = (int) ((2 - rightFactor) * fastSpeedF);
		int tempRightSpeed = (int) (fastSpeedF * rightFactor);
		if (isUp || isDown || isLeft || isRight) {
			if (isUp && !isDown && !isLeft && !isRight) {
				lSpeed = speed;
				rSpeed = speed;
				if (isFast) {
					lSpeed = fastSpeed;
					rSpeed = lSpeed;
				}
			} else if (!isUp && isDown && !isLeft && !isRight) {
				lSpeed = -speed;
				rSpeed = -speed;
				if (isFast) {
					lSpeed = -fastSpeed;
					rSpeed = lSpeed;
				}
			} else if (!isUp && !isDown && isLeft && !isRight) {
				lSpeed = -turnSpeed;
				rSpeed = turnSpeed;
			} else if (!isUp && !isDown && !isLeft && isRight) {
				lSpeed = turnSpeed;
				rSpeed = -turnSpeed;
			} else if (isUp && !isDown && isLeft && !isRight) {
				if (isFast) {
					lSpeed = tempLeftSpeed;
					rSpeed = tempRightSpeed;
				}
			} else if (isUp && !isDown && !isLeft && isRight) {
				if (isFast) {
					rSpeed = tempLeftSpeed;
					lSpeed = tempRightSpeed;
				} else {
					int swap = rSpeed;
					rSpeed = lSpeed;
					lSpeed = swap;
				}
			} else if (!isUp && isDown && isLeft && !isRight) {
				lSpeed = -lSpeed;
				rSpeed = -rSpeed;
				if (isFast) {
					lSpeed = -tempLeftSpeed;
					rSpeed = -tempRightSpeed;
				}
			} else if (isUp || !isDown || isLeft || !isRight) {
				lSpeed = 0;
				rSpeed = lSpeed;
			} else {
				rSpeed = -rSpeed;
				lSpeed = -lSpeed;
				int swap = rSpeed;
				rSpeed = lSpeed;
				lSpeed = swap;
			}
		} else {
			lSpeed = 0;
			rSpeed = lSpeed;
		}

		// The user's saved offsets are added only to what is sent, and only while moving. The L/R
		// readout updated by message 216 shows the values without them.
		boolean moving = lSpeed != 0 || rSpeed != 0;
		sendSpeed(moving ? speedLeftAdd + lSpeed : 0, moving ? turnRightAdd + rSpeed : 0);
		Message msg = Message.obtain();
		Bundle b = new Bundle();
		b.putInt("lspeed", lSpeed);
		b.putInt("rspeed", rSpeed);
		msg.setData(b);
		msg.what = 216;
		mainHandler.sendMessage(msg);
	}

	/**
	 * A 0/0 pair stops everything: the task and its timer are cancelled and dropped and
	 * releaseTankLock resets the tanks. Any other pair creates a Timer running moveTask at once
	 * and every 700 ms if none exists, or only updates the task's pair when it changed. The last
	 * pair is stored either way.
	 */
	private void sendSpeed(int lSpeed, int rSpeed) {
		Logger.logInfo("mspeed:" + this.speed + "lspeed: "
				+ lSpeed + "rspeed: " + rSpeed);

		if (lSpeed == 0 && rSpeed == 0) {
			if (moveTask != null) {
				moveTask.cancel();
			}
			if (moveTimer != null) {
				moveTimer.cancel();
			}
			moveTask = null;
			moveTimer = null;
			speedSent = false;
			leftSpeed = lSpeed;
			rightSpeed = rSpeed;
			System.gc();
			releaseTankLock();
			return;
		}

		if (!speedSent || leftSpeed != lSpeed || rightSpeed != rSpeed) {
			if (moveTimer == null) {
				moveTask = new SpeedSendTask(mainHandler, tankService,
						tankAddress);
				moveTask.setSpeed(lSpeed, rSpeed);
				moveTimer = new Timer();
				moveTimer.schedule(moveTask, 0L, 700L);
			}
			moveTask.setSpeed(lSpeed, rSpeed);
			speedSent = true;
		}
		leftSpeed = lSpeed;
		rightSpeed = rSpeed;
	}

	/**
	 * Press and release helpers shared by touch, pad and guide input: each shows or hides the
	 * button highlight through alpha, sets one flag and recomputes the speed.
	 */
	private void pressRight(View view) {
		view.setAlpha(1.0f);
		isRight = true;
		updateMoveSpeed();
	}

	private void releaseRight(View view) {
		view.setAlpha(0.0f);
		isRight = false;
		updateMoveSpeed();
	}

	private void pressLeft(View view) {
		view.setAlpha(1.0f);
		isLeft = true;
		updateMoveSpeed();
	}

	private void releaseLeft(View view) {
		view.setAlpha(0.0f);
		isLeft = false;
		updateMoveSpeed();
	}

	private void pressDown(View view) {
		view.setAlpha(1.0f);
		isDown = true;
		// a second press within 300 ms speeds up
		if (System.currentTimeMillis() - lastDownTime <= 300L) {
			isFast = true;
		} else {
			isFast = false;
		}
		lastDownTime = System.currentTimeMillis();
		updateMoveSpeed();
	}

	/**
	 * Releasing up or down also ends fast mode, so the next press starts at normal speed unless it
	 * is a quick second press.
	 */
	private void releaseDown(View view) {
		view.setAlpha(0.0f);
		isDown = false;
		isFast = false;
		updateMoveSpeed();
	}

	private void pressUp(View view) {
		view.setAlpha(1.0f);
		isUp = true;
		// a second press within 300 ms speeds up
		if (System.currentTimeMillis() - lastUpTime <= 300L) {
			isFast = true;
		} else {
			isFast = false;
		}
		lastUpTime = System.currentTimeMillis();
		updateMoveSpeed();
	}

	private void releaseUp(View view) {
		view.setAlpha(0.0f);
		isUp = false;
		isFast = false;
		updateMoveSpeed();
	}

	/**
	 * The pad listener is removed while the screen is not in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PadServiceBinder.getInstance(this).removeListener();
	}

	/**
	 * Whether a gesture that began on that button is still going, so ACTION_MOVE can slide between
	 * the paired buttons.
	 */
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean downPressed;
	private boolean upMoving;
	/**
	 * Touch handler for the four arrow buttons and the zanButton. It returns true for every event,
	 * so these views receive the whole gesture and never a click.
	 */
	View.OnTouchListener controlTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			Logger.logInfo("onTouch" + action + v.getId()
					+ "mUp = " + upView + "down = "
					+ downView + "left = " + leftView
					+ "right = " + rightView);
			if (upView == v) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// A press on up or down is ignored while either is already held, and the event
					// is still consumed.
					if (isDown || isUp) {
						Logger.logInfo("isUpMoving .....");
						return true;
					}
					Logger.logInfo("isUpMoving .....");
					pressUp(v);
					upMoving = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (upMoving) {
						Logger.logInfo("moving");
						// The finger's y is relative to the up button: sliding below its height
						// switches to down, and sliding back switches to up.
						if (event.getY() > upView.getMeasuredHeight() && isUp) {
							releaseUp(v);
							pressDown(downView);
						} else if (event.getY() <= upView.getMeasuredHeight()
								&& isDown) {
							releaseDown(downView);
							pressUp(upView);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					Logger.logInfo("moving stop");
					upMoving = false;
					// Lifting releases both buttons of the axis, because the finger may have slid
					// onto the other one.
					releaseDown(downView);
					releaseUp(upView);
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.logInfo("action cancle up");
					releaseDown(downView);
					releaseUp(upView);
					break;

				default:
					break;
				}
			} else if (downView == v) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (isDown || isUp) {
						return true;
					}
					pressDown(v);
					downPressed = true;
					break;
				case MotionEvent.ACTION_UP:
					downPressed = false;
					releaseUp(upView);
					releaseDown(downView);
					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.logInfo("action cancle down");
					releaseUp(upView);
					releaseDown(downView);
					break;
				case MotionEvent.ACTION_MOVE:
					if (downPressed) {
						// For the down button a negative y means the finger moved above it, onto
						// up.
						if (event.getY() < 0 && isDown) {
							releaseDown(v);
							pressUp(upView);
						}
						if (event.getY() >= 0 && isUp) {
							releaseUp(upView);
							pressDown(downView);
						}
					}
					break;
				default:
					break;
				}

			} else if (leftView == v) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (isRight || isLeft) {
						return true;
					}
					pressLeft(v);
					leftPressed = true;

					break;
				case MotionEvent.ACTION_UP:
					leftPressed = false;
					releaseRight(rightView);
					releaseLeft(leftView);

					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.logInfo("action cancle left");
					releaseRight(rightView);
					releaseLeft(leftView);
					break;
				case MotionEvent.ACTION_MOVE:
					if (leftPressed) {
						// Sliding right past the left button's width switches to right, and
						// sliding back switches to left.
						if (event.getX() > v.getMeasuredWidth() && isLeft) {
							releaseLeft(leftView);
							pressRight(rightView);
						}
						if (event.getX() <= v.getMeasuredWidth() && isRight) {
							releaseRight(rightView);
							pressLeft(leftView);
						}
					}
					break;
				default:
					break;
				}

			} else if (rightView == v) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (isRight || isLeft) {
						return true;
					}
					pressRight(v);
					rightPressed = true;

					break;
				case MotionEvent.ACTION_UP:
					rightPressed = false;
					releaseLeft(leftView);
					releaseRight(rightView);

					break;
				case MotionEvent.ACTION_CANCEL:
					Logger.logInfo("action cancle right");
					releaseLeft(leftView);
					releaseRight(rightView);
					break;
				case MotionEvent.ACTION_MOVE:
					if (rightPressed) {
						// For the right button a negative x means the finger moved onto left.
						if (event.getX() < 0 && isRight) {
							releaseRight(rightView);
							pressLeft(leftView);
						}
						if (event.getX() >= 0 && isLeft) {
							releaseLeft(leftView);
							pressRight(rightView);
						}
					}
					break;
				default:
					break;
				}
			}else if (zanButton == v) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					Logger.logInfo("popwindowshowing--->ACTION_DOWN");
					showRankPopup();
					break;

				case MotionEvent.ACTION_UP:
					Logger.logInfo("popwindowshowing--->ACTION_UP");
					if (rankPopup != null) {
						rankPopup.dismiss();
						rankPopup = null;
					}
					AnalyticsTracker.trackEventWithValue(context, "play_control",
							"top_list");
					break;

				default:
					break;
				}
			}
			return true;
		}
	};

	/**
	 * Handles the distance report response: send_data_error is ignored; a JSON body with code true
	 * has its data saved as user info and reloaded into the application.
	 */
	ResponseCallback dataListener = new ResponseCallback() {
		@Override
		public void onSuccess(String object) {
			try {
				Logger.logInfo("String:" + object);
				if (object.equals("send_data_error")){
					return;
				}
				JSONObject cameraobj = new JSONObject(object);

				boolean cameraCode = cameraobj.getBoolean("code");

				String cameraData = cameraobj.getString("data");

				if (!cameraCode) {
					Logger.logInfo("update tank distance error");
				} else {
					Logger.logInfo(object);
					AccountStore.saveUserInfo(cameraData);

					application.loadUserInfo(0);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		@Override
		public void onError(Object object) {
			Logger.logInfo(object.toString());
		}
	};

	/**
	 * Lists each player once, even when one Player object sits under several keys; an empty map
	 * leaves the list as it was.
	 */
	private void refreshRankList() {
		Logger.logInfo("mPlayerList" + playerMap.size());
		if (playerMap.size() > 0) {
			List<Player> temp = new ArrayList<>();
			for (Map.Entry<String, Player> entry : playerMap
					.entrySet()) {
				Player player = entry.getValue();
				if (!temp.contains(player)) {
					temp.add(player);
				}
			}
			rankAdapter.setPlayers(temp);
		}
	}

	/**
	 * Rows are [0] player index, [1] killCount, [2] deathCount, [4] flagScore. The list
	 * follows the row order, and players without a row are left out.
	 */
	public void updateRankList(JSONArray scoreList) {
		if (playerMap.size() > 0) {
			Logger.logInfo("mPlayList" + application.getPlayersJson());
			if (scoreList != null) {
				try {
					List<Player> temp = new ArrayList<>();
					for (int i = 0; i < scoreList.length(); i++) {
						JSONArray list = scoreList.getJSONArray(i);
						for (Map.Entry<String, Player> entry : playerMap
								.entrySet()) {
							Player player = entry.getValue();
							if (list.getString(0).equals(String.valueOf(player.playerIndex))) {
								player.killCount = Integer.parseInt(list
										.getString(1));
								player.deathCount = Integer.parseInt(list
										.getString(2));
								player.flagScore = Integer.parseInt(list
										.getString(4));
								temp.add(player);
							}
						}
					}
					rankAdapter.setPlayers(temp);
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * A new popup is built on every press, anchored at the top-left of the window at full height;
	 * controlTouchListener dismisses it on release.
	 */
	private void showRankPopup() {

		popupLayout = getWindow().getDecorView();

		rankPopup = new PopupWindow(rankView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		rankPopup.setAnimationStyle(R.style.mypopwindow_anim_style_horizontal);
		if (!rankPopup.isShowing()) {
			rankPopup.showAtLocation(popupLayout, Gravity.LEFT | Gravity.TOP, 0,
					0);
		}

	}

	/**
	 * The type picks the message text and what confirming does. Confirming first closes the exit
	 * dialog, rank popup and die dialog. Types 1 and 2 end the game and close this screen; 3 drops
	 * all devices, finishes SelectPlayActivity and opens ConnectingCarActivity; 4 drops devices
	 * and opens ModeSelect with the tank address; 5 opens SelectPlayActivity and clears AI mode.
	 * Music stops in every case.
	 */
	private void showDisconnectDialog(final int deviceType) {
		String msgText = "";
		switch (deviceType) {
		case 1:
		case 2:
			msgText = getResources().getString(R.string.Play_gameDisconnected);
			break;

		case 3:
			msgText = getResources().getString(
					R.string.Play_disconnectedYourTank);
			break;
		case 4:
			msgText = getResources().getString(
					R.string.Play_disconnectedYourGameDevice);
			break;
		case 5:
			msgText = getResources().getString(
					R.string.Play_tankAi_follower_connect_success_disconnect);
			break;
		default:
			break;
		}

		new BluePopWindow(
				TankOperation.this.context,

				msgText,
				getResources().getString(R.string.SearchTank_ok),
				true,
				new BluePopWindow.ExitCallback() {
					@Override
					public void onExit() {

						if (exitDialog != null && exitDialog.isShowing()) {
							exitDialog.dismiss();
						}
						if (rankPopup != null && rankPopup.isShowing()) {
							rankPopup.dismiss();
						}
						if (lifeDialog != null && lifeDialog.isShowing()) {
							lifeDialog.dismiss();
						}

						if (deviceType == 1 || deviceType == 2) {
							application.gameStatus = GameStatus.GAME_STATUS_EXIT;
							if (!tankService.isServerRole()) {
								tankService.disconnectDevice("",
										DeviceType.DEVICE_TYPE_PHONE);

							}

							releaseTankPeers();
							finish();
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
						} else if (deviceType == 3) {
							application.gameStatus = GameStatus.GAME_STATUS_EXIT;
							tankService.disconnectPeers();
							tankService.disconnectDevice("",
									DeviceType.DEVICE_TYPE_PHONE);
							releaseTankPeers();
							ActivityStack
									.getInstance()
									.finishActivitiesOf(
											SelectPlayActivity.class);

							Intent gotoIntent = new Intent(
									TankOperation.this,
									ConnectingCarActivity.class);
							startActivity(gotoIntent);
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
							finish();
						} else if (deviceType == 4) {
							tankService.disconnectPeers();
							tankService.disconnectDevice("",
									DeviceType.DEVICE_TYPE_PHONE);

							application.gameStatus = GameStatus.GAME_STATUS_IDLE;
							releaseTankPeers();
							Intent gotoModeSelect = new Intent(
									TankOperation.this, ModeSelect.class);
							gotoModeSelect.putExtra("address", tankAddress);
							startActivity(gotoModeSelect);
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
							finish();

						} else if (deviceType == 5) {
							application.gameStatus = GameStatus.GAME_STATUS_EXIT;

							Intent gotoIntent2 = new Intent(TankOperation.this,
									SelectPlayActivity.class);
							gotoIntent2.putExtra("address", tankAddress);
							startActivity(gotoIntent2);
							overridePendingTransition(R.anim.activity_alpha_inter,
									R.anim.activity_alpha_out);
							application.isTankAiMode = false;
							application.aiTankAddress = "";
							finish();
						}
						tankService.stopMusic();
					}

				});
	}

	/**
	 * Drops the second tank, clears AI mode in the application and sets its stored life back to
	 * 100; does nothing when no second tank is set.
	 */
	private void restoreTank() {
		if (!TextUtils.isEmpty(tankAiAddress)) {
			tankService.disconnectDevice(tankAiAddress, DeviceType.DEVICE_TYPE_TANK);
			application.isTankAiMode = false;
			application.aiTankAddress = "";
			tankService.setAiTankLife(100);
		}
	}

	/**
	 * data names the role of the link: upan, tank, client or server. On status 101 a upan gets its
	 * status, a timer stored under its address and its skill event, and a server link marks the
	 * team connected and calls stopDevice for phone roles 1 and 0. On status 103 tank maps to
	 * message 151, client to 153 (unless it is a known upan), server to 152 and upan to 154.
	 */
	@Override
	public void onDeviceConnectionStatus(final String address, int status,
			String data) {
		Logger.logInfo("role--->" + data);
		if (status == 102) {
			Logger.logInfo("negotiating connection with " + address);
		} else if (status == 101) {
			Logger.logInfo("connected to " + address);
			if (data.equals("upan") && tankService.getUpanDevices().containsKey(address)) {
				tankService.sendUpanStatus(address);
				this.application.getTimers().put(address, tankService.newTimer());
				tankService.handleUpanEvent(address,
						((Upan) tankService.getUpanDevices().get(address)).skillId,
						(Timer) this.application.getTimers().get(address));
			} else if (data.equals("tank")) {
				Logger.logInfo(appState.toString());
				// 100 ms after a tank connects, the group command (3 for group 1, otherwise 4) and
				// the current life are sent; the second tank also gets its own stored life.
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (appState.group == 1) {
							tankService.broadcastCommand(3);
						} else {
							tankService.broadcastCommand(4);
						}
						tankService.updateLife(application.tankAddress,
								lifeValue);

						if (!TextUtils.isEmpty(tankAiAddress)
								&& tankAiAddress.equals(address)) {

							tankService.updateLife(tankAiAddress, tankService.getAiTankLife());
						}

					}
				}, 100);
			} else if (data.equals("client")) {
				Logger.logInfo("单人组队＝" + application.getPlayersJson());

			} else if (data.equals("server")) {
				teamConnected = true;
				tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 1);
				tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 0);
				Logger.logInfo("组队成功");
			}

		} else if (status == 103) {
			Logger.logInfo("disconnected from " + address);
			if (data.equals("tank")) {
				Message msg = new Message();
				msg.obj = address;
				msg.what = 151;
				mainHandler.sendMessage(msg);
			} else if (data.equals("client")) {

				if (!tankService.getUpanDevices().containsKey(address)) {
					Logger.logInfo("disconnected as client ");
					Message msg = new Message();
					msg.what = 153;
					msg.obj = address;
					mainHandler.sendMessage(msg);
				}
			} else if (data.equals("server")) {
				Logger.logInfo("disconnected as server ");
				Message msg = new Message();
				msg.what = 152;
				mainHandler.sendMessage(msg);

			}
			else if (data.equals("upan")) {
				Message msg = new Message();
				msg.what = 154;
				mainHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Parses a hit report [[attacker, target, life, killed, gameOver, …, skillId at 6, blood at 7,
	 * AI life at 8], scoreRows]. Single practice (fewer than 2 players) handles hits and kills of
	 * the own and second tank directly. Otherwise this player's role as attacker, target or
	 * teammate picks between the die dialog, the kill banner (214), own-hit handling (202) and the
	 * hit banner (213).
	 */
	@Override
	public void onPeerCommand(String address, String data) {
		Logger.logInfo("data:" + data + "address:" + address
				+ "tankaiaddress:" + tankAiAddress);

		try {
			final JSONArray mScoreList = new JSONArray(data);
			Logger.logInfo("mScoreList" + mScoreList);
			JSONArray attackPag = mScoreList.getJSONArray(0);
			Logger.logInfo("attackPag" + attackPag);

			int attackIndex = attackPag.getInt(0);
			int mPlayerIndex = attackPag.getInt(1);

			isBeKilled = attackPag.getInt(3) == 1;

			boolean isGameOver;
			if (attackPag.getInt(4) == 1) {
				isGameOver = true;
			} else {
				isGameOver = false;
			}

			Logger.logInfo("gameMode:" + application.gameMode);

			String skillId = attackPag.getString(6);
			String attackBlood = attackPag.getString(7);
			Logger.logInfo("lifedialog has update--" + attackIndex
					+ "--" + appState.playerIndex + "--" + lifeDialog);
			// When this player killed the target with skill 5033, the open die dialog's scores are
			// refreshed 300 ms later.
			if (isBeKilled && skillId.equals("5033")
					&& attackIndex == appState.playerIndex) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (lifeDialog != null && lifeDialog.isShowing()) {
							Logger.logInfo("lifedialog has update");
							try {
								lifeDialog.updateScores(mScoreList.getJSONArray(1)
										.toString());
							} catch (JSONException e) {
								ThrowableExtension.printStackTrace(e);
							}

						}
					}
				}, 300L);

			}
			if (application.gameMode == GameMode.GAME_MODE_SINGLE
					&& this.playerMap.size() < 2) {
				if (isGameOver) {
					Logger.logInfo("single game over");

				} else {
					Logger.logInfo("single play again");
					if (isBeKilled) {
						AnalyticsTracker.trackEvent(context, "game_single_die");

						Logger.logInfo("single attacked that die");

						updateLifeForAddress(0, address);
						JSONArray score = mScoreList.getJSONArray(1);
						if(isTankAi){
							attackerName = getResources().getString(R.string.Play_tankAi_follower_connect_success);
							handleBloodReflect(mPlayerIndex,attackIndex,attackBlood, skillId);
							updateLifeSkill(attackIndex, mPlayerIndex,skillId);
							Logger.logInfo("跟随战甲");
						}else {
							attackerName = getResources().getString(
									R.string.PlayTopList_mysteryMan);
						}
						sendScoreList(score, address);

						// A kill of the second tank also shows the kill banner.
						if(isTankAi && address.equals(tankAiAddress)){
							Message msg = Message.obtain();
							msg.what = 214;
							mainHandler.sendMessage(msg);
						}
					} else {
						AnalyticsTracker.trackEvent(context, "game_single_shooted");
						Message msg = Message.obtain();
						Bundle b = new Bundle();
						b.putString("address", address);
						b.putString("skill", skillId);
						b.putInt("attacker", attackIndex);
						b.putString("blood", attackBlood);
						b.putInt("attacked", mPlayerIndex);
						int attackLife;
						if(isTankAi && address.equals(tankAiAddress)){
							// A hit on the second tank reports its life at index 8 instead of
							// index 2.
							attackLife = attackPag.getInt(8);
						}else {
							attackLife = attackPag.getInt(2);
						}
						// buff is true when the reported life is above the player's current blood.
						b.putBoolean("buff", attackLife > appState.myBlood);
						msg.setData(b);
						msg.what = 203;
						if(isTankAi){
							if(address.equals(tankAddress)){
								Logger.logInfo("主战甲被攻击了");
								attackerName = getResources().getString(R.string.Play_tankAi_follower_connect_success);
							}else {
								Logger.logInfo("跟随战甲被攻击了");
							}
						}else {
							attackerName = getResources().getString(
									R.string.PlayTopList_mysteryMan);
							Logger.logInfo("神秘人");

						}
						mainHandler.sendMessage(msg);

						updateLifeForAddress(attackLife, address);
						if(isTankAi && address.equals(tankAiAddress)){
							Message message = Message.obtain();
							message.what = 213;
							mainHandler.sendMessage(message);
						}
					}
				}
			} else {
				Player player = findPlayerByIndex(attackIndex);
				if (mPlayerIndex == appState.playerIndex) {
					// attackerName is set only when this player is the target.
					attackerName = player == null ? "" : player.name;
					Logger.logInfo("attackName--" + attackerName);
				}
				String valueText = attackPag.getString(7);
				Logger.logInfo(application.getPlayersJson());
				if (isGameOver) {
					Logger.logInfo("game over");
					// At game over the attacker's tank returns to full life, and a killed target
					// sends the game-over signal unless it holds the server role, then shows 0
					// life.
					if (attackIndex == appState.playerIndex) {
						updateLifeForAddress(appState.valueBlood, tankAddress);
					}
					if (isBeKilled && mPlayerIndex == appState.playerIndex) {
						if (!tankService.isServerRole()) {
							tankService.sendGameOverSignal();
						}
						updateLifeForAddress(0, tankAddress);
					}
				} else {
					if (isBeKilled) {
						Logger.logInfo("attacked that die");
						AnalyticsTracker.trackEvent(context, "game_die");
						JSONArray score = mScoreList.getJSONArray(1);

						Message msg = Message.obtain();
						msg.obj = score;
						msg.what = 41;
						mainHandler.sendMessage(msg);

						if (mPlayerIndex == appState.playerIndex) {
							updateLifeForAddress(0, tankAddress);
							sendScoreList(score, tankAddress);
							handleBloodReflect(mPlayerIndex, attackIndex,attackBlood, skillId);
							updateLifeSkill(attackIndex, mPlayerIndex,skillId);
						}
						// The kill banner shows when this player made the kill, or when the killer
						// is in this player's non-zero group; such a kill is worth 1000 points.
						if (attackIndex == appState.playerIndex
								|| (appState.group != 0 && player != null && player.group == appState.group)) {
							Message msg2 = Message.obtain();
							attackPower = "1000";
							msg2.what = 214;
							Bundle b = new Bundle();
							b.putString("scoreList", mScoreList.toString());
							msg2.setData(b);
							mainHandler.sendMessage(msg2);
						}

					} else {
						Logger.logInfo("not die go on:" + skillId);
						if (mPlayerIndex == appState.playerIndex) {
							Message msg = new Message();
							msg.what = 202;

							Bundle b = new Bundle();
							b.putString("skillID", skillId);
							b.putInt("attacked", mPlayerIndex);
							b.putInt("attacker",attackIndex);
							b.putString("blood",attackBlood);
							b.putString("address", address);
							int attackLife = attackPag.getInt(2);
							b.putBoolean("buff", attackLife > appState.myBlood);
							msg.setData(b);
							mainHandler.sendMessage(msg);
							updateLifeForAddress(attackLife, tankAddress);
						} else {
							// A hit on another player shows the hit banner worth blood times 10; a
							// blood of 0 keeps the previous value.
							if (!valueText.equals("0")) {
								attackPower = String.valueOf(Integer.parseInt(valueText)*10);
							}
							Message msg2 = Message.obtain();
							msg2.what = 213;
							mainHandler.sendMessage(msg2);
						}
					}
				}
			}

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Applies the skill's nextLifeBlood change through message 45 now, then 5.5 s later reports
	 * the loss below 100 under skill id 5023 and resets the baseline. The baseline is floored at
	 * 20, so 70 reports 30 and 10 is raised to 20 and reports 80.
	 */
	private void updateLifeSkill(final int attacker, final int attacked, String skillId) {
		mainHandler.obtainMessage(45, skillId).sendToTarget();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (nextLifeBlood <= 20) {
					nextLifeBlood = 20;
				}

				Logger.logInfo("nextLifeBlood--" + nextLifeBlood);
				if (nextLifeBlood < 100) {
					int currData = 100 - nextLifeBlood;
					Logger.logInfo("currData--" + currData);
					tankService.reportBlood(attacker,
							attacked, String.valueOf(currData),"5023");


				}
				nextLifeBlood = 100;
			}
		}, 5500);
	}


	/**
	 * Decodes {type, data} and dispatches on MessageType.typeOf(type): 1 plays the sound named in
	 * data, 2 sets life, 3 forwards a server skill, 4 plays a skill cast through 211, 5 posts a
	 * score list through 205. Cases 5 and 6 break out of the switch, so their data also goes to
	 * applyDeathSkill; every other case returns. Empty data is ignored.
	 */
	@Override
	public void onPeerMessage(String address, String data) {
		Logger.logInfo("address:" + address + "string:" + data);
		if (data == null || data.equals("")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			String type = json.getString("type");
			String data2 = json.getString("data");

			switch (MessageType.typeOf(type)) {
			case 1:
				Logger.logInfo("receive dianzan from server-->data-->"
								+ data2);
				if (soundPool != null) {
					soundPool.play(data2);
				}
				return;

			case 2:
				Logger.logInfo("updateLifeValue+++data++++" + data2 + "boold:" + Integer.valueOf(data2) + "address:" + address);
				// A life update for the second tank changes only that tank.
				if(!TextUtils.isEmpty(address) && address.equals(tankAiAddress)){
					updateLifeForAddress(Integer.valueOf(data2), address);
					return;
				}
				Logger.logInfo("mplayer.myblood->" + appState.myBlood + "now blood--" + Integer.parseInt(data2) +
						"mLiftValue--" + lifeValue);
				updateMyLife(Integer.valueOf(data2));
				// At 0 blood or below the value is also sent with the player list.
				if (appState.myBlood <= 0) {
					tankService.sendPlayerList(data2);
				}
				return;

			case 3:
				serverSkill(data2);
				return;

			case 4:
				forwardAttackSkill(data2);
				return;

			case 5:
				forwardBeKilledSkill(data2);
				break;

			case 6:
				break;

			default:
				return;
			}
			applyDeathSkill(data2, address);

		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Reads [attacker, target, life, …, skillId at 6, blood at 7]. In AI mode attacker index 1
	 * sets the second tank's life, and any other attacker shows the attacked banner (210) and sets
	 * the own tank's life. Otherwise the banner and life update happen only when this player is
	 * the target.
	 */
	private void applyDeathSkill(String data2,String address) {
		try {
			JSONArray mDatas = new JSONArray(data2);
			Logger.logInfo("mDatas" + mDatas);
			int attackIndex = mDatas.getInt(0);
			int mPlayerIndex = mDatas.getInt(1);
			int attackLife = mDatas.getInt(2);
			String skillId = mDatas.getString(6);
			String attackBlood = mDatas.getString(7);
			Logger.logInfo("play again");

			if(isTankAi){
				if(attackIndex == 1){
					Logger.logInfo("主机攻击");
					updateLifeForAddress(attackLife, tankAiAddress);
				}else {
					Logger.logInfo("从机攻击");
					Message msg = Message.obtain();
					msg.what = 210;
					Bundle b = new Bundle();
					b.putString("skillID", skillId);
					attackerName = getResources().getString(R.string.Play_tankAi_follower_connect_success);
					b.putString("attackName", attackerName);
					b.putString("blood", attackBlood);
					msg.setData(b);
					mainHandler.sendMessage(msg);
					updateLifeForAddress(attackLife, tankAddress);
				}
				return;
			}
			attackerName = findPlayerByIndex(attackIndex).name;
			Logger.logInfo("not die go on:" + skillId);
			if (mPlayerIndex == appState.playerIndex) {
				Message msg = Message.obtain();
				msg.what = 210;
				Bundle b = new Bundle();
				b.putString("skillID", skillId);
				b.putString("attackName", attackerName);
				b.putString("blood", attackBlood);
				msg.setData(b);
				mainHandler.sendMessage(msg);

				updateLifeForAddress(attackLife, tankAddress);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Hands a score list from a peer to handleScoreList through message 205.
	 */
	private void forwardBeKilledSkill(String data2) {
		Logger.logInfo("tankAddress:" + tankAddress + "data:"
				+ data2);
		Message msg = new Message();
		msg.what = 205;
		msg.obj = data2;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Hands a skill cast from a peer to message 211.
	 */
	private void forwardAttackSkill(String data2) {
		Logger.logInfo("tankAddress:" + tankAddress + "data:"
				+ data2);
		Message msg = new Message();
		msg.what = 211;
		msg.obj = data2;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Ignored in single mode; otherwise keeps the honour list for the result screen and ends the
	 * game through die and message 206.
	 */
	@Override
	public void onGameOver(String address, String honourList) {
		Logger.logInfo(honourList);
		if (application.gameMode == GameMode.GAME_MODE_SINGLE) {
			return;
		}
		this.honourList = honourList;
		die();
	}

	/**
	 * Sends the life to the own tank and redraws the life bar through message 207.
	 */
	private void updateMyLife(int life) {
		Logger.logInfo("tankAddress:" + tankAddress + "life:"
				+ life);
		tankService.updateLife(tankAddress, life);
		lifeValue = life;
		Message msg = new Message();
		msg.what = 207;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Sends the life to the given tank; only the own tank's value changes lifeValue and the bar.
	 */
	private void updateLifeForAddress(int life,String address) {
		Logger.logInfo("tankAddress:" + address + "life:"
				+ life);
		tankService.updateLife(address, life);
		if(address.equals(tankAddress)){
			lifeValue = life;
			Message msg = new Message();
			msg.what = 207;
			mainHandler.sendMessage(msg);
		}

	}

	private void sendScoreList(JSONArray scoreList, String address) {
		Message message = new Message();
		message.what = 209;
		Bundle bundle = new Bundle();
		bundle.putString("scoreList", scoreList.toString());
		bundle.putString("address", address);
		message.setData(bundle);
		mainHandler.sendMessage(message);
	}

	/**
	 * Handles a death: status DIE, every direction released, the tank's reset sequence run, die
	 * count raised, streak reset, banners and skill timers ended. The dialog's onTimeUp returns to
	 * PLAY with a 3 s defense window and blinking lights, and onFinalSecond restores life. When
	 * the second tank died, the dialog is skipped and it respawns at once.
	 */
	private void handleDieDialog(String scoreList, final String address) {
		application.gameStatus = GameStatus.GAME_STATUS_DIE;
		resetControls();

		tankService.runResetSequence(address);
		application.dieCount++;
		encourageIndex = 0;
		skillTopContainer.removeAllViews();
		removeSkillViews();
		Logger.logInfo("my current life-->"
				+ appState.valueBlood + "----" + appState.myBlood);

		resetSkillTimers();

		lifeDialog = new PlayDieDialog(this, isFight, appState.name,
				attackerName, scoreList, new PlayDieDialog.PlayDieCallback() {
					@Override
					public void onTimeUp() {
						if (address != null) {
							blinkDieLight(address);
						}
						application.gameStatus = GameStatus.GAME_STATUS_PLAY;
						if (soundPool != null) {
							soundPool.play("ui_recover_end.mp3");
						}
						setDefenseTemp(defenseDuration);
						tearContainer.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFinalSecond() {
						updateLifeForAddress(appState.valueBlood,address);
					}
				});

		if (!address.equals(tankAddress) && isTankAi) {
			updateLifeForAddress(appState.valueBlood,address);

			if (address != null) {
				blinkDieLight(address);
			}
			application.gameStatus = GameStatus.GAME_STATUS_PLAY;
			if (soundPool != null) {
				soundPool.play("ui_recover_end.mp3");
			}
		}else {
			lifeDialog.show();
		}

	}

	/**
	 * Alternates the tank's life between full and 0 every 500 ms for defenseDuration. The index
	 * starts at 10 and even values send full life, so 3000 ms gives about six steps before
	 * onFinish restores full life.
	 */
	private void blinkDieLight(final String address) {
		dieLightIndex = 10;

		new CountDownTimer(defenseDuration, 500) {
			@Override
			public void onTick(long millisUntilFinished) {

				Logger.logInfo("dieLightIndex-->" + dieLightIndex);
				if (dieLightIndex % 2 == 0) {
					tankService.updateLife(address, appState.valueBlood);
				} else {
					tankService.updateLife(address, 0);
				}
				dieLightIndex--;
			}

			@Override
			public void onFinish() {
				tankService.updateLife(address, appState.valueBlood);
				dieLightIndex = 10;
			}
		}.start();

	}

	/**
	 * Sets the right scale to -2 for the given ms and then puts back the value it had; messages
	 * 202 and 203 ignore hits while it is 0 or below.
	 */
	private void setDefenseTemp(int defenseDuration) {
		final float defenseValue = tankService.getCommandBuilder().getRightScale();
		tankService.getCommandBuilder().setRightScale(-2f);
		Logger.logInfo("set defense:" + tankService.getCommandBuilder().getRightScale());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tankService.getCommandBuilder().setRightScale(defenseValue);
				Logger.logInfo("set defense again:" + tankService.getCommandBuilder().getRightScale());
			}
		}, defenseDuration);
	}

	private void die() {
		application.gameStatus = GameStatus.GAME_STATUS_DIE;
		Message msg = Message.obtain();
		msg.what = 206;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Closes the die dialog, releases every direction and opens GameOverActivity with the honour
	 * list, tank address, fight flag, name and player index, then finishes this screen.
	 */
	private void gameOver() {
		AnalyticsTracker.trackEvent(context,"game_finished");
		if (lifeDialog != null && lifeDialog.isShowing()) {
			lifeDialog.dismiss();
		}
		resetControls();

		Intent gotoIntent = new Intent(this, GameOverActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("honourList", honourList);
		bundle.putString("address", tankAddress);
		bundle.putBoolean("isfight", isFight);
		bundle.putString("myName", appState.name);
		bundle.putString("index", String.valueOf(appState.playerIndex));
		gotoIntent.putExtras(bundle);
		startActivity(gotoIntent);
		overridePendingTransition(R.anim.activity_alpha_inter,R.anim.activity_alpha_out);
		finish();
	}

	/**
	 * Fires at most once per cooldown of 5000 ms times the turn scale. The shot itself is posted
	 * as message 201; the shadow and a ring filling from 0 to 1000 show the wait, 2500 ms of 5000
	 * giving 500. A new timer is built for every shot.
	 */
	private void fire() {
		if (canFire) {
			Logger.logInfo("我进入了fireState+++++++++");
			if (soundPool != null) {
				soundPool.play("sfx_fire.mp3");
			}

			Message msg = new Message();
			msg.what = 201;
			mainHandler.sendMessage(msg);
			fireShadowView.setVisibility(View.VISIBLE);
			fireProgress.setProgress(0);
			canFire = false;
			final long timer = (long) (5000 * tankService.getCommandBuilder().getTurnScale());
			Logger.logInfo("timer:" + timer);
			if (fireTimer == null) {
				fireTimer = new CountDownTimer(timer, 10) {
					@Override
					public void onTick(long millisUntilFinished) {
						int progress = Integer
								.parseInt(String
										.valueOf((1000L * (timer - millisUntilFinished)) / timer));
						fireProgress.setProgress(progress);
					}

					@Override
					public void onFinish() {
						fireProgress.setProgress(1000);
						if (soundPool != null) {
							soundPool.play("sfx_fire_canuse.mp3");
						}
						canFire = true;
						fireShadowView.setVisibility(View.GONE);
					}
				};
			}
			fireTimer.start();
			fireTimer = null;
		} else {
			Logger.logInfo("我进入了非fireState----------");
		}
	}

	/**
	 * Sends an attack to the own tank and the second tank if set: attack, mode 1 and aim -100/-100
	 * at once; on the second tick, about 110 ms in, a reset and aim 88/88; after 300 ms mode 0 and
	 * movement resumes. moveTask is paused during the shot. A forward scale of 0 or below blocks
	 * the attack.
	 */
	public void shoot(String skillId) {
		if (tankService.getCommandBuilder().getForwardScale() <= 0) {
			Logger.logInfo("attack is not effect when ");
			return;
		}

		if (!isFight) {

			AnalyticsTracker.trackEvent(context,"game_single_shoot");
		} else {
			if (skillId.equals("0")) {

				AnalyticsTracker.trackEvent(context, "game_shoot");
			} else {
				AnalyticsTracker.trackEventWithValue(context, "game_skill", skillId);
			}
		}
		tankService.handleAttack(tankAddress, skillId);
		tankService.sendMode(tankAddress, 1);
		tankService.sendAim(tankAddress, -100, -100, false);


		if (!TextUtils.isEmpty(tankAiAddress)) {

			tankService.handleAttack(tankAiAddress, skillId);
			tankService.sendMode(tankAiAddress, 1);
			tankService.sendAim(tankAiAddress, -100, -100, false);
		}


		CountDownTimer shootTimer = new CountDownTimer(300, 110) {
			int handleCount = 0;

			@Override
			public void onTick(long millisUntilFinished) {
				handleCount++;
				if (handleCount == 2) {
					tankService.sendReset(tankAddress);
					tankService.sendAim(tankAddress, 88, 88, false);


					if (!TextUtils.isEmpty(tankAiAddress)) {

						tankService.sendReset(tankAiAddress);
						tankService.sendAim(tankAiAddress, 88, 88, false);

					}


				}
			}

			@Override
			public void onFinish() {
				tankService.sendMode(tankAddress, 0);

				if (!TextUtils.isEmpty(tankAiAddress)) {

					tankService.sendMode(tankAiAddress, 0);
				}

				// The pair is recomputed from the current flags, so a button released during the
				// shot is honoured.
				updateMoveSpeed();
				if (moveTask != null) {
					moveTask.setPaused(false);
					moveTask.setSpeed(leftSpeed, rightSpeed);
				}


				tankService.sendMode(tankAddress, 0);

				if (!TextUtils.isEmpty(tankAiAddress)) {

					tankService.sendMode(tankAiAddress, 0);
				}


			}
		};
		shootTimer.start();
		if (moveTask != null) {
			moveTask.setPaused(true);
		}
	}

	/**
	 * Passes a server skill on only while the forward scale is above 0.
	 */
	private void serverSkill(String skillID) {
		if (tankService.getCommandBuilder().getForwardScale() <= 0) {
			Logger.logInfo("skill server not deal");
			return;
		}
		tankService.routeMessage(skillID, "skillServer");
	}

	/**
	 * Reports 0 at once when online, then runs a task on a Timer thread now and every 60 s: a
	 * distance of 3 or less is left to grow, offline the distance is discarded, otherwise it is
	 * reported and reset to 0.
	 */
	private void startDistanceReport() {
		Logger.logInfo("tankMoveDistance");
		String[] objects = new String[] { "tank_gid", tankInfo.getKey(), "tank_move", "0" };
		Logger.logInfo(JsonArrayUtil.toJsonObject(objects));
		if (networkConnected) {
			try {
				ApiClient.getDefaultInstance().moveTank(
						JsonArrayUtil.toJsonObject(objects), dataListener);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		TimerTask distanceTask = new TimerTask() {
			@Override
			public void run() {
				Logger.logInfo("distanceTask");
				if (tankService.getCommandBuilder().getDistance() <= 3) {
					Logger.logInfo("distance is too small");
					return;
				}
				if (!networkConnected) {
					Logger.logInfo("net status is not available");
					tankService.getCommandBuilder().setDistance(0.0f);
					return;
				}
				String[] objects = new String[] { "tank_gid",
						tankInfo.getKey(), "tank_move",
						String.valueOf(tankService.getCommandBuilder().getDistance()) };
				Logger.logInfo(JsonArrayUtil.toJsonObject(objects));
				try {
					ApiClient.getDefaultInstance().moveTank(
							JsonArrayUtil.toJsonObject(objects), dataListener);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				tankService.getCommandBuilder().setDistance(0.0f);
			}
		};
		distanceTimer = new Timer();
		distanceTimer.schedule(distanceTask, 0L, 60000L);
	}

	@Override
	protected void initSoundPool() {
		super.initSoundPool();

		// Preloads the clips this screen plays so that later play calls find them loaded.
		if (soundPool != null) {
			String[] sounds = new String[] { "skill_canuse.mp3",
					"sfx_fire_unuse.mp3", "menushow.mp3", "hit.mp3",
					"sfx_hit_self.mp3", "sfx_fire.mp3", "sfx_fire_canuse.mp3",
					"game_time_last.mp3", "ui_conform.mp3",
					"car_1_attacked.mp3", "ui_recover_end.mp3",
					"skill_en_to_others.wav", "skill_shoot_yes.mp3",
					"encourage_0.mp3", "encourage_1.mp3", "encourage_2.mp3",
					"encourage_EN.wav", "duoqi_score.mp3", "guide_tangoin.wav",
					"tankmy_updata.wav", "car_1_speak.mp3",
					"car_2_speak.mp3", "car_3_speak.mp3", "car_4_speak.mp3" };

			soundPool.load(sounds);
		}
	}

	/**
	 * Asks tankService to handle the upan disconnect whenever any upan devices are known.
	 */
	private void releaseTankPeers() {
		if (tankService.getUpanDevices().size() != 0) {
			tankService.handleUpanDisconnect();
		}
	}

	/**
	 * Applies a skill to the tank at address without any display. skillNum skills are skipped. A
	 * cast uses useSkill and a received skill only the start effects; skillType 001 stops there.
	 * Received skills and onlySelf casts get their end effects after changeTime seconds.
	 */
	private void playSkillCd(final String currSkillID, final boolean isSkillSelf, final String address) {
		Logger.logInfo("skillCdEffect+++" + currSkillID);
		final JSONObject json = skillConfig.getSkillConfig(currSkillID);
		String skillType = "";
		String type = null;
		String changeTime = null;
		try {
			if (json.getString("changeType").contains("skillNum")) {
				return;
			}
			if (isSkillSelf) {
				skillConfig.useSkill(tankService, currSkillID, address);
			} else {
				skillConfig.applyShootStartEffects(tankService, json, address, false);

			}
			type = json.getString("type");
			changeTime = json.getString("changeTime");
			skillType = json.getString("skillType");
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		if ("001".equals(skillType)) {
			return;
		}
		if (!isSkillSelf || "onlySelf".equals(type)) {
			int changeTimeInt = Integer.parseInt(changeTime);

			new CountDownTimer(changeTimeInt * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					skillConfig.applyShootEndEffects(tankService, json, address, isSkillSelf);
				}

			}.start();

		}

	}

	/**
	 * Starts the fire sequence of the given tank 300 ms later.
	 */
	private void syncLife(final String address) {
		new CountDownTimer(300, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				tankService.startFireSequence(address);
			}
		}.start();
	}

	/**
	 * Pad presses work only in PLAY status: the d-pad drives the arrow buttons when the arrow
	 * layout is in use and the button is enabled, A casts a skill, and B, Y and R1 fire.
	 */
	@Override
	public void onKeyDown(int keyCode, PadKeyEvent event) {
		Logger.logInfo("keyCode--->" + keyCode);
		if (application.gameStatus != GameStatus.GAME_STATUS_PLAY) {
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!isModerBall && upView.isEnabled()) {
				pressUp(upView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!isModerBall && downView.isEnabled()) {
				pressDown(downView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!isModerBall && leftView.isEnabled()) {
				pressLeft(leftView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isModerBall && rightView.isEnabled()) {
				pressRight(rightView);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_A:
			onKeyFire();
			break;
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_R1:
			fire();
			break;
		default:
			break;
		}
	}

	/**
	 * D-pad releases mirror the presses; X and L1 switch to the next skill on release.
	 */
	@Override
	public void onKeyUp(int keyCode, PadKeyEvent event) {
		Logger.logInfo("keyCode--->" + keyCode);
		if (application.gameStatus != GameStatus.GAME_STATUS_PLAY) {
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (!isModerBall && upView.isEnabled()) {
				releaseUp(upView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!isModerBall && downView.isEnabled()) {
				releaseDown(downView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!isModerBall && leftView.isEnabled()) {
				releaseLeft(leftView);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isModerBall && rightView.isEnabled()) {
				releaseRight(rightView);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_L1:
			onSkillKey();
			break;
		default:
			break;
		}
	}

	/**
	 * Outside a fight and AI practice the skill key only shows the unusable-skill tip.
	 */
	private void onKeyFire() {
		if (!isFight && ! isTankAi) {
			showUnusableSkillTip();
		} else {
			onSkillClick();
		}
	}

	private void onSkillKey() {
		if (skillList!= null && skillList.size() > 1) {
			nextSkill();
		}
	}

	/**
	 * Only a full press (pressure 1.0) of L2 or R2 counts; L2 casts a skill and R2 fires.
	 */
	@Override
	public void onKeyPressure(int keyCode, float pressure, PadKeyEvent event) {
		Log.d("onKeyPressure", keyCode + " " + pressure);
		if (pressure != 1.0) {
			return;
		}
		if (application.gameStatus != GameStatus.GAME_STATUS_PLAY) {
			return;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_L2:
			onKeyFire();
			break;

		case KeyEvent.KEYCODE_BUTTON_R2:
			fire();
			break;

		default:
			break;
		}
	}

	/**
	 * The left stick's y drives forward and back: below 0 presses down, above 0 presses up,
	 * exactly 0 releases both.
	 */
	@Override
	public void onLeftStick(float x, float y, PadMotionEvent event) {
		Logger.logInfo("x--->" + x + "y--->" + y + "tankApplication.gameState-->"
				+ application.gameStatus);
		if (application.gameStatus != GameStatus.GAME_STATUS_PLAY) {
			return;
		}
		if (y < 0 && !stickDownPressed) {
			stickDownPressed = true;
			stickUpPressed = false;
			pressDown(downView);
			releaseUp(upView);
		} else if (y > 0 && !stickUpPressed) {
			stickUpPressed = true;
			stickDownPressed = false;
			pressUp(upView);
			releaseDown(downView);
		} else if (y == 0) {
			stickDownPressed = false;
			stickUpPressed = false;
			releaseDown(downView);
			releaseUp(upView);
		}
	}

	/**
	 * The right stick's x turns: below 0 presses left, above 0 presses right, exactly 0 releases
	 * both.
	 */
	@Override
	public void onRightStick(float x, float y, PadMotionEvent event) {
		Logger.logInfo("x--->" + x + "y--->" + y + "tankApplication.gameState-->"
				+ application.gameStatus);
		if (application.gameStatus != GameStatus.GAME_STATUS_PLAY) {
			return;
		}
		if (x < 0 && !stickLeftPressed) {
			stickLeftPressed = true;
			stickRightPressed = false;
			pressLeft(leftView);
			releaseRight(rightView);
		} else if (x > 0 && !stickRightPressed) {
			stickRightPressed = true;
			stickLeftPressed = false;
			pressRight(rightView);
			releaseLeft(leftView);
		} else if (x == 0) {
			stickRightPressed = false;
			stickLeftPressed = false;
			releaseRight(rightView);
			releaseLeft(leftView);
		}
	}

	/**
	 * Releases every direction, which sends a 0/0 stop. In trackball mode the knob returns to its
	 * recorded rest place when both coordinates are non-zero.
	 */
	private void resetControls() {
		if (!isModerBall) {
			releaseLeft(leftView);
			releaseRight(rightView);
			releaseDown(downView);
			releaseUp(upView);
		} else {
			isUp = false;
			isDown = false;
			isLeft = false;
			isRight = false;
			if (moveCircleStartX != 0 && moveCircleStartY != 0) {
				moveCircleView.setX(moveCircleStartX);
				moveCircleView.setY(moveCircleStartY);
			}
			updateMoveSpeed();
		}
	}

	@Override
	public void onStateEvent(PadStateEvent event) {
		Logger.logInfo("onStateEvent-->ControllerId: "
						+ event.getControllerId() + " state: " + event.getState());
	}

	/**
	 * Loads this user's saved control settings and rebuilds the control views. afterSettings is
	 * true after the settings dialog; then, in single mode, a change of team mode starts or stops
	 * team building.
	 */
	public void loadControlSettings(boolean afterSettings) {

		String controlSPInfo = AccountStore.getPlain(
				"control_info" + appState.uuid);
		Logger.logInfo("tagSPInfo::" + controlSPInfo);
		// With no saved settings the arrow layout on the right hand and zero offsets are used.
		if (TextUtils.isEmpty(controlSPInfo)) {
			isModerBall = false;
			isControlRight = true;
			speedLeftAdd = 0;
			turnRightAdd = 0;
		} else {
			try {
				JSONObject object = new JSONObject(controlSPInfo);
				isModerBall = object.optBoolean("control_mode", false);
				isControlRight = object.optBoolean("control_habit", true);
				speedLeftAdd = object.optInt("control_speed", 0);
				turnRightAdd = object.optInt("control_turn", 0);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		Logger.logInfo("isModerBall:" + isModerBall + "isControlRight:" +
				isControlRight + "speedLeftAdd:" + speedLeftAdd + "turnRightAdd:" +
				turnRightAdd);

		bindControlViews();
		boolean isUseControlHelp = AccountStore.getBoolean("team_mode_aide", false);
		aideSkillButton = (TankButton) findViewById(R.id.play_aide_skill);
		aideAttackButton = (TankButton) findViewById(R.id.play_aide_attack);
		Logger.logInfo("AIDE = " + isUseControlHelp + "--" + isTankAi);
		// The aide buttons appear only with the arrow layout and the team_mode_aide setting.
		if(!isModerBall && isUseControlHelp){
			aideSkillButton.setVisibility(View.VISIBLE);
			aideAttackButton.setVisibility(View.VISIBLE);
			aideSkillButton.setOnTouchListener(trackTouchListener);
			aideAttackButton.setOnTouchListener(trackTouchListener);
			aideSkillButton.setOnClickListener(clickListener);
		}else{
			aideSkillButton.setVisibility(View.GONE);
			aideAttackButton.setVisibility(View.GONE);
		}

		teamMode = AccountStore.getBoolean("team_mode", false);
		if (afterSettings && application.gameMode == GameMode.GAME_MODE_SINGLE) {
			// An unchanged team mode needs no action after the settings dialog.
			if (lastTeamMode == teamMode) {
				return;
			}
			lastTeamMode = teamMode;
			if (teamMode) {
				toastHelper.showMessage(getResources().getString(R.string.Setting_practiseTeam_tips_team));
				startTeam();
			} else {
				toastHelper.showMessage(getResources().getString(R.string.Setting_practiseTeam_tips_practise));
				// Pending role switches are dropped, and with other players present the team is
				// dissolved back to single practice.
				mainHandler.removeMessages(155);
				mainHandler.removeMessages(157);
				if (playerMap.size() > 1) {
					playerMap.clear();
					backToSinglePractice();
				}
			}
		}
	}

	/**
	 * Shows the trackball or arrow-button include and takes the fire, skill and progress views
	 * from the visible one, so those fields follow the active layout. Arrow views are looked up in
	 * the whole window, choosing the left-hand or right-hand set by isControlRight.
	 */
	private void bindControlViews() {
		includeViewTrackBall = (RelativeLayout) findViewById(R.id.include_control_trackball);
		includeViewKeyBoard = (RelativeLayout) findViewById(R.id.include_control_keyboard);
		View includeView;
		if (isModerBall) {
			includeViewTrackBall.setVisibility(View.VISIBLE);
			if (includeViewKeyBoard != null) {
				includeViewKeyBoard.setVisibility(View.GONE);
			}
			Logger.logInfo("includeViewTrackBall===" + includeViewTrackBall);
			includeView = includeViewTrackBall;
		} else {
			includeViewKeyBoard.setVisibility(View.VISIBLE);
			if (includeViewTrackBall != null) {
				includeViewTrackBall.setVisibility(View.GONE);
			}
			Logger.logInfo("includeViewKeyBoard===" + includeViewKeyBoard);
			includeView = includeViewKeyBoard;
		}

		leftControlLayout = (LinearLayout) includeView
				.findViewById(R.id.rl_control_left);
		rightControlLayout = (LinearLayout) includeView
				.findViewById(R.id.rl_control_right);
		fireProgress = (ProgressImageView) includeView
				.findViewById(R.id.progresstest);
		fireView = (ImageView) includeView.findViewById(R.id.play_fire);
		fireShadowView = (ImageView) includeView
				.findViewById(R.id.play_fire_shadow);
		skillContainer = (FrameLayout) includeView
				.findViewById(R.id.play_skill_container);
		skillOutCircle = (ImageView) includeView
				.findViewById(R.id.play_skill_out_circle);

		skillIconView = (ImageView) includeView
				.findViewById(R.id.guide_skill_logo);
		skillLockView = (ImageView) includeView
				.findViewById(R.id.play_skill_lock);
		skillNumView = (TankTextView) includeView
				.findViewById(R.id.play_skill_num);
		skillCdLayout = (LinearLayout) includeView
				.findViewById(R.id.play_showcdtime_container);
		skillCdSecondView = (TankTextView) includeView
				.findViewById(R.id.play_skill_cdtime);
		skillCdMillView = (TankTextView) includeView
				.findViewById(R.id.play_skill_millcdtime);
		skillNameView = (TankTextView) includeView
				.findViewById(R.id.play_skill_name);
		skillProgressPie = (ProgressPieView) includeView
				.findViewById(R.id.play_progress_pieview);
		refreshView = (CustomImageView) includeView
				.findViewById(R.id.play_refresh);

		if (isModerBall) {
			analogueCircleView = (ImageView) includeView
					.findViewById(R.id.iv_analogue_circle);
			moveCircleView = (ImageView) includeView
					.findViewById(R.id.iv_move_circle);
			trackballLayout = (RelativeLayout) includeView
					.findViewById(R.id.rv_trackball);
			moveCircleView.setOnTouchListener(trackTouchListener);
		} else {
			if (!isControlRight) {
				rightControlLayout.setVisibility(View.GONE);
				leftControlLayout.setVisibility(View.VISIBLE);
				upView = (ImageView) findViewById(R.id.operation_up1);
				downView = (ImageView) findViewById(R.id.operation_down1);
				leftView = (ImageView) findViewById(R.id.operation_left1);
				rightView = (ImageView) findViewById(R.id.operation_right1);
			} else {
				rightControlLayout.setVisibility(View.VISIBLE);
				leftControlLayout.setVisibility(View.GONE);
				upView = (ImageView) findViewById(R.id.operation_up);
				downView = (ImageView) findViewById(R.id.operation_down);
				leftView = (ImageView) findViewById(R.id.operation_left);
				rightView = (ImageView) findViewById(R.id.operation_right);
			}
		}

		if (!isModerBall) {
			upView.setOnTouchListener(controlTouchListener);
			downView.setOnTouchListener(controlTouchListener);
			leftView.setOnTouchListener(controlTouchListener);
			rightView.setOnTouchListener(controlTouchListener);
		}
		fireView.setOnTouchListener(trackTouchListener);
		skillContainer.setOnTouchListener(trackTouchListener);
		skillContainer.setOnClickListener(clickListener);
		fireView.setOnClickListener(clickListener);
		refreshView.setOnClickListener(clickListener);
		skillLockView.setOnClickListener(clickListener);
		// The fire ring starts full, at 1000, since a shot is available.
		fireProgress.setProgressColor(Color.rgb(255, 255, 0));
		fireProgress.setProgress(1000);
	}

	/**
	 * Refreshes the skill HUD after the settings dialog: practice hides skill and rank views;
	 * otherwise the selection moves to the next skill and passes over an exhausted one.
	 */
	private void updateSkillAfterDie() {
		if(playerMap.size() < 2 && ! isTankAi){
			skillCdLayout.setVisibility(View.GONE);
			practiceText.setVisibility(View.VISIBLE);
			groupStateView.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			zanButton.setVisibility(View.GONE);
		}else{
			skillLockView.setVisibility(View.GONE);
			skillIconView.setVisibility(View.VISIBLE);
			refreshView.setVisibility(View.VISIBLE);
			skillOutCircle.setVisibility(View.VISIBLE);
			if(isTankAi){
				zanButton.setVisibility(View.GONE);
			}else{
				zanButton.setVisibility(View.VISIBLE);
			}

			Logger.logInfo("gameRoundDieNum:" + application.dieCount);

			skillIndex++;
			autoNextSkill = true;
			refreshSkill();
			autoNextSkill = false;
			if (skillList.size() < 2) {
				refreshView.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected void onNetworkChanged() {
		super.onNetworkChanged();
		Logger.logInfo("netWorkState:" + networkConnected);

	}

	/**
	 * Starts team building as a client: unless team mode is off or a team exists, resets the link,
	 * clears the players, starts discovery, and after a random 3000 to 5999 ms posts 155 to become
	 * master. startMaster posts 157 back here after another such delay, so the device switches
	 * roles until joinTeam sets teamBuilt.
	 */
	private void startTeam() {
		if (!teamMode) {
			return;
		}
		if (teamBuilt) {
			Logger.logInfo("buildTeamSucess");
			return;
		}
		if (tankService != null) {
			tankService.disconnectPeers();
			tankService.setRole(0);
			tankService.closeConnections();
			tankService.stopDiscovery();
		}
		Logger.logInfo("start as client");
		application.clearPlayers();
		appState.isServer = 0;
		tankService.startDiscovery();

		Message msg = Message.obtain();
		msg.what = 155;
		// random delay before switching to master role
		int delay =  (int) (Math.random()*3000) + 3000;

		mainHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Master half of team building: resets the link, adds this player, sets role 1, advertises,
	 * and returns to the client role after another random delay.
	 */
	private void startMaster() {
		if (!teamMode) {
			return;
		}
		Logger.logInfo("start as master");
		if (!teamBuilt) {
			if (tankService != null) {
				tankService.disconnectPeers();
				tankService.setRole(0);
				tankService.closeConnections();
				tankService.stopDiscovery();
			}

			Logger.logInfo("start as master");
			if (playerMap.size() == 0 && appState != null) {
				playerMap.put(appState.uuid, appState);
			}

			tankService.setRole(1);
			tankService.startAdvertising();
			application.getPlayers().put(appState.uuid, appState);

			int delay =  (int) (Math.random()*3000) + 3000;
			mainHandler.sendEmptyMessageDelayed(157,delay);
		}
	}

	/**
	 * Connects to an advertising phone whose info array (element 1 of data, separators unescaped)
	 * has flag 1 at index 4 and an accepted version at index 3, unless the address equals this
	 * phone's own IP.
	 */
	@Override
	public void onPeerData(String address, String data) {
		super.onPeerData(address, data);
		if (!teamMode) {
			return;
		}
		try {
			String datum= JsonEscapeUtil.unescapeJsonSeparators(new JSONArray(data).getString(1));
			JSONArray deviceInfo = new JSONArray(datum);
			String isConnect = deviceInfo.getString(4);
			String version = deviceInfo.getString(3);
			if(!"1".equals(isConnect)){
				return;
			}
			if(!checkVersion(version)){
				tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 1);
				return;
			}
		} catch (JSONException e1) {
			Logger.logInfo("ERROR");
			return;
		}
		Logger.logInfo("start as client="+localIp()+"address="+address+"  data = "+data);
		if(!localIp().equals(address)){
			tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 1);
			tankService.connectDevice(address, DeviceType.DEVICE_TYPE_PHONE, 1);

		}
	}

	/**
	 * Reads the current Wi-Fi IPv4 address from WifiManager as text.
	 */
	private String localIp(){
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		return ipToString(wifiManager.getConnectionInfo().getIpAddress());
	}

	/**
	 * WifiManager gives the IPv4 address as an int with the first byte in the lowest 8 bits, so
	 * the bytes are printed from lowest to highest.
	 */
	public String ipToString(int ipAddress) {
		return (ipAddress& 0xFF) + "." +
				((ipAddress >> 8)& 0xFF) + "." +
				((ipAddress >> 16)& 0xFF) + "." +
				( ipAddress >> 24& 0xFF) ;
	}

	/**
	 * Turns practice into a team game once: builds the skill list, shows the kill HUD and rank
	 * button, refreshes skills and ranks, and restores full blood.
	 */
	private void joinTeam() {
		Logger.logInfo("跳转组队" + playerMap.size());
		if (teamBuilt) {
			Logger.logInfo("zega has connected");
			return;
		}

		teamBuilt = true;

		skillLockView.setVisibility(View.GONE);
		practiceText.setVisibility(View.GONE);
		groupStateView.setVisibility(View.GONE);
		zanButton.setVisibility(View.VISIBLE);

		skillConfig = new SkillConfig(tankService,
				this);
		scoreLayout.setVisibility(View.VISIBLE);
		skillIconView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.VISIBLE);
		skillOutCircle.setVisibility(View.VISIBLE);
		skillList = tankInfo.buildSkillList();
		skillContainer.setClickable(true);

		multiContainer.setVisibility(View.VISIBLE);
		timeModeLayout.setVisibility(View.GONE);
		refreshSkill();
		refreshRankList();
		appState.myBlood = 100;
		updateMyLife(appState.valueBlood);
		if (skillList.size() < 2) {
			refreshView.setVisibility(View.GONE);
		}
	}

	/**
	 * Undoes joinTeam: drops the phone links and team flags, hides skill, score and rank views,
	 * resets the player, score and kill count, and ends received effects.
	 */
	private void backToSinglePractice() {
		Logger.logInfo("跳转单人练习");
		if (tankService != null) {
			tankService.disconnectPeers();
			tankService.closeConnections();
			tankService.stopDiscovery();
			tankService.disconnectDevice("",
					DeviceType.DEVICE_TYPE_PHONE);
		}
		teamBuilt = false;
		teamConnected = false;
		skillLockView.setVisibility(View.VISIBLE);
		skillCdLayout.setVisibility(View.GONE);

		multiContainer.setVisibility(View.GONE);
		timeModeLayout.setVisibility(View.GONE);

		practiceText.setVisibility(View.VISIBLE);
		groupStateView.setVisibility(View.GONE);
		scoreLayout.setVisibility(View.GONE);
		zanButton.setVisibility(View.GONE);
		skillContainer.setClickable(false);
		refreshView.setVisibility(View.GONE);
		skillIconView.setVisibility(View.GONE);
		skillOutCircle.setVisibility(View.VISIBLE);
		skillNameView.setVisibility(View.GONE);
		skillIconView.setVisibility(View.GONE);
		skillNumView.setVisibility(View.GONE);
		skillProgressPie.setVisibility(View.GONE);

		updateMyLife(appState.valueBlood);

		appState.reset();
		killCountText.setText("0");
		application.score = 0;
		clearSkillEffects();

		TankStats.showScore(application.score, scoreDigitViews);
	}

	/**
	 * In single mode a new player list triggers message 158, which refreshes the ranks and joins
	 * the team.
	 */
	@Override
	public void onPlayerListUpdate(String str) {
		super.onPlayerListUpdate(str);

		Logger.logInfo("playList updata" + playerMap.size() + "--str=" + str);

		if (application.gameMode == GameMode.GAME_MODE_SINGLE) {
			mainHandler.sendEmptyMessage(158);
		}
	}

	/**
	 * The device name carries an escaped JSON array with status at index 2, version at 3 and flag
	 * at 4. With flag 1 and an accepted version, status 1 connects to the device as phone role 0
	 * unless a team link is already up.
	 */
	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi, String data) {
		super.onDeviceFound(device, rssi, data);
		Logger.logInfo(device.getName()+"  "+device.getAddress());
		if (!teamMode) {
			return;
		}
		if (device.getName() == null){
			return;
		}
		String goal = JsonEscapeUtil.unescapeJsonSeparators(device.getName());
		try {
			JSONArray deviceInfo = new JSONArray(goal);

			int isConnect = deviceInfo.getInt(2);
			String isBlue = deviceInfo.getString(4);
			String version = deviceInfo.getString(3);
			if(!"1".equals(isBlue)){
				return;
			}
			if(!checkVersion(version)){
				tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 0);
				return;
			}
			Logger.logInfo("device is connected:" + isConnect + "--data---" + data);
			switch (isConnect) {
			case 0:
				Logger.logInfo("device is connected:" + isConnect);
				break;
			case 1:
				if (!teamConnected) {
					tankService.stopDevice(DeviceType.DEVICE_TYPE_PHONE, 0);
					tankService.connectDevice(device.getAddress(),DeviceType.DEVICE_TYPE_PHONE,0);
					Logger.logInfo("device is not connected");
				}
				break;
			default:
				Logger.logInfo("Unknown status");
				break;
			}

		} catch (JSONException e) {
			Logger.logInfo("error");
		}
	}

	/**
	 * Restarts discovery while no team exists and this player is not the server.
	 */
	@Override
	public void showNotFoundDialog(boolean isScan,int isHandle) {
		Logger.logInfo("蓝牙一直扫描扫描----" + isHandle);
		if (!teamBuilt && application.getPlayer().isServer != 1) {
			tankService.startDiscovery();
		}
	}

	/**
	 * Gives back one use of every skill other than the given id whose count is above 0; when the
	 * id cannot be read, every skill gets one back.
	 */
	public void applyThunderSkill(JSONObject data ) {
		String skillID;
		try {
			skillID = data.getString("id");
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			skillID = null;
		}
		Logger.logInfo("skillThunder-->" + skillID);
		for (int i = 0; i < skillList.size(); i++) {
			if (!skillList.get(i).skillId
					.equals(skillID)) {
				Logger.logInfo("skillIncrease---skillName--"
						+ skillList.get(i).skillName
						+ "---hasNum--"
						+ skillList.get(i).usedNum);
				if (skillList.get(i).usedNum > 0) {
					skillList.get(i).usedNum--;
				}
				Logger.logInfo("skillIncrease---skillName--"
						+ skillList.get(i).skillName
						+ "---hasNum--"
						+ skillList.get(i).usedNum);
			}
		}
	}

	/**
	 * Returns the player with that index, or null when none matches.
	 */
	private Player findPlayerByIndex(int index) {
		for (Map.Entry<String, Player> entry : playerMap
				.entrySet()) {
			final Player player = entry.getValue();
			Logger.logInfo("playlist: " + playerMap.size() + "player:"
					+ JsonArrayUtil.toJsonArray(player.toArray()));
			if (player.playerIndex == index) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Ends every running banner countdown at once: onFinish applies the end effects and removes
	 * the timer from effectTimers, which is why the loop runs backwards. The command builder is
	 * reset afterwards.
	 */
	private void resetSkillTimers() {
		for (int i = effectTimers.size() - 1; i >= 0; i--) {
			CountDownTimer timer = effectTimers.get(i);
			if (timer != null) {
				timer.onFinish();
				timer.cancel();
			}
		}
		tankService.getCommandBuilder().reset();
	}

	/**
	 * A peer version above this app's level (levelA when serving, levelB otherwise) fails and
	 * posts 62. While the version dialog is showing, or with an empty version, the peer passes.
	 */
	private boolean checkVersion(String version){
		Logger.logInfo("version : " + version);
		if((versionDialog == null || !versionDialog.isShowing())&& ! TextUtils.isEmpty(version)){
			String appVersion;
			if(application.getPlayer().isServer == 1){
				appVersion = AppConfig.levelA;
			} else{
				appVersion = AppConfig.levelB;
			}
			if(Integer.parseInt(version) > Integer.parseInt(appVersion)){
				Logger.logInfo("当前版本过低");
				mainHandler.sendEmptyMessage(62);
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the version-too-low dialog; both of its callbacks do nothing.
	 */
	private void showVersionTooLow() {
		versionDialog = new ConfirmDialog(
				context,
				getResources().getString(R.string.Host_yourVersionIsTooLowcanNotParticipateIncombat),
				getResources().getString(R.string.SearchTank_ok),
			new ConfirmDialog.ConfirmCallback() {
				@Override
				public void onConfirm() {
				}

				@Override
				public void onCancel() {
				}
			});
	}

	/**
	 * True only in a two-group game when every other peer with a known player is in this player's
	 * group; the disconnected address itself is skipped.
	 */
	private boolean checkGroup(String address){
		Logger.logInfo("检查分组");
		if(application.gameGroup != GameGroup.GAME_GROUP_TWO){
			return false;
		}
		for(Map.Entry<String, BlePeer> entry: tankService.peers.entrySet()){
			BlePeer peer = entry.getValue();
			Logger.logInfo("peer = " + peer.player);
			if(entry.getKey().equals(address) || peer.player == null || peer.player.group == appState.group){
				continue;
			}
			Logger.logInfo("不同组");
			return false;
		}
		return true;
	}
}
