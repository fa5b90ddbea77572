/*
 * A full-screen new-user guide dialog with two flows, chosen by the layout id it is given. With
 * guide_base it slides in a text panel whose wording depends on guideMode. Its next button then
 * either points a bouncing arrow at a home button or reports back through the GuideListener. With
 * guide_practice it runs a driving drill: forward, reverse, left turn, boost. Each stage unlocks
 * the next when its arrow is held for more than 300 ms, and circle and figure-eight challenges
 * follow, judged from press and release times recorded by the touch listener. Flags such as
 * upPassed, boostPending, upFlag and doubleFlag carry the current stage between animation
 * listeners, the touch handler and the click handler.
 */
package com.melmerix.tank.dialog.guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.TankApplication;
import com.melmerix.tank.data.GameResources;
import com.melmerix.tank.net.GuideListener;
import com.melmerix.tank.util.AnimationEndListener;
import com.melmerix.tank.util.AnimationHelper;
import com.melmerix.tank.util.AnimationHelper.AnimationCallback;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.CustomImageView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.SoundPlayer;
import com.melmerix.tank.view.TankLinearLayout;
import com.melmerix.tank.view.TankTextView;

/**
 * 新手引导弹框
 */
public class GuideDialog extends FullscreenDialog {

	/**
	 * Used for resources, animations and the child dialogs opened from this one.
	 */
	private Context context;

	/**
	 * Receives every arrow press and release, plus start-game and skip events.
	 */
	private GuideListener gameCallback;
	/**
	 * layoutId decides which branch of setupWindow wires the views; guideMode picks the text and
	 * the next-button behaviour in the base layout.
	 */
	private int layoutId, guideMode;

	/**
	 * A view outside this dialog: hidden while an arrow hint is shown, and made visible again on
	 * skip.
	 */
	private View guideView;
	
	private TankApplication app;
	
	private RelativeLayout contentLayout;
	private LinearLayout connectLayout, practiceLayout;
	private TankTextView nextButton, challengeButton,practiceDesc, 
	startGameDesc, connectPracticeDesc, guideDesc, watchMethodText;
	private ImageView connectArrow,practiceArrow;
	private CustomImageView startGameButton, connectPracticeButton;

	private RelativeLayout practiceContentLayout;
	private TankLinearLayout skipContainer;
	private LinearLayout watchMethodLayout,watchMethodLayout2;
	private FrameLayout leftContainer,downContainer,upContainer;
	private ImageView guideImage;
	
	private ImageView upArrow,downArrow,leftArrow,rightArrow;
	private ImageView upCover,downCover,leftCover,rightCover;
	
	private TankTextView upText;
	
	private SoundPlayer soundPlayer;
	
	private View hideView;

	/**
	 * Message 0 plays the guide intro sound; it is posted 500 ms after a content panel starts
	 * sliding in.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (soundPlayer != null) {
						soundPlayer.play("guide_tangoin.wav");
				}
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True while the matching arrow is held; getDirectionKey combines them.
	 */
	private boolean upPressed,downPressed,leftPressed,rightPressed;

	/**
	 * Release and press times in ms for each arrow; the stage checks and circle checks compare
	 * these pairs.
	 */
	private long upUpTime,downUpTime,leftUpTime,rightUpTime;
	private long upDownTime,downDownTime,leftDownTime,rightDownTime;
	
	/**
	 * upPassed, downPassed and leftPassed are set when a stage's slide-in ends and cleared once it
	 * is passed, so releases before then do not count. upFlag arms the circle challenge,
	 * doubleFlag the figure-eight, and circleDone stops the circle dialog from opening twice.
	 */
	private boolean boostPending,doubleFlag,upFlag,practiceComplete,
	upPassed,downPassed,leftPassed,circleRightState,circleDone;
	
	/**
	 * 0 for the circle challenge, 1 for the figure-eight; it selects the explanation dialog and
	 * the flag that the challenge button arms.
	 */
	private int circleMode;
	
	/**
	 * Set from getDirectionKey on each arrow press once circleRightState is true.
	 */
	private String directionKey;
	
	/**
	 * Times of the last checkCircleRight and checkCircleLeft calls; isEightReady needs the left
	 * time to be later.
	 */
	private long circleRightTime,circleLeftTime;
	
	/**
	 * Counts figure-eight releases whose left check failed; it resets after the sixth.
	 */
	private int eightCount=0;

	/**
	 * Calls show itself, so creating the dialog is enough to put it on screen and run onCreate.
	 */
	public GuideDialog(Context context,SoundPlayer soundPlayer, int guideMode, int layoutId, View guideView,
			GuideListener gameCallback) {
		super(context);
		this.context = context;
		this.gameCallback = gameCallback;
		this.layoutId = layoutId;
		this.guideView = guideView;
		this.guideMode = guideMode;
		this.soundPlayer = soundPlayer;
		Logger.logInfo("soundPool-->"+soundPlayer);
		app = TankApplication.getInstance();

		if (!isShowing()) {
			show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before setupWindow looks up its children, and the window is
		// stretched to fill the screen.
		setContentView(layoutId);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		setupWindow();

	}

	private void setupWindow() {
		
		// Layout ids other than these two wire no views, so every view field stays null.
		switch (layoutId) {
		case R.layout.guide_base:
			nextButton = (TankTextView) findViewById(R.id.guide_btn_next);
			connectLayout = (LinearLayout) findViewById(R.id.guide_connect_con);
			contentLayout = (RelativeLayout) findViewById(R.id.guide1_content_con);
			connectArrow = (ImageView) findViewById(R.id.guide_arrow_yellow_connect);
			practiceArrow = (ImageView) findViewById(R.id.guide_arrow_yellow_practice);
			startGameButton = (CustomImageView) findViewById(R.id.guide_home_startgame);
			startGameDesc = (TankTextView) findViewById(R.id.home_startgame_desc);
			connectPracticeButton = (CustomImageView) findViewById(R.id.connect_car_practice);
			connectPracticeDesc = (TankTextView) findViewById(R.id.connect_car_practice_desc);
			guideDesc = (TankTextView) findViewById(R.id.guide_desc);
			practiceLayout = (LinearLayout) findViewById(R.id.guide_practice_con);
			skipContainer = (TankLinearLayout) findViewById(R.id.guide_skip_con);

			nextButton.setOnClickListener(clickListener);
			startGameButton.setOnClickListener(clickListener);
			connectPracticeButton.setOnClickListener(clickListener);
			skipContainer.setOnClickListener(clickListener);

			// The panel slides in, the sound follows 500 ms later, and the next button fades in
			// 1500 ms after the call.
			contentLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_anim_entr_guide));
			uiHandler.sendEmptyMessageDelayed(0, 500);
			fadeIn(nextButton, 1500);

			// Modes 0, 1, 2, 4 and 5 set their own text; any other mode keeps the layout's default
			// text.
			if (guideMode == 0) {
				guideDesc.setText(context.getResources().getString(R.string.guide_home_welcome, app.getUserName()));
				highlightHomeName();
				startGameDesc.setText(context.getResources().getString(R.string.Home_tank_disConnect));
				// Connection state 1 swaps in the connected image and caption.
				if (app.connectionState == 1) {
					startGameButton.setImage(R.drawable.mycar_start);
					startGameDesc.setText(context.getResources().getString(R.string.Home_tank_connected));
				}
				// COMPLEX_UNIT_PX matches getDimension(), which returns pixels.
				startGameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_textsize_big));
			} else if (guideMode == 1) {
				// The tank type string is a 1-based index into both arrays, so type "1" reads
				// element 0. Brackets wrap each name so highlightNames can find it by '['.
				String propertyName = "["+context.getString(GameResources.propertyLabels[Integer.parseInt(app.getSecondaryConfig().getTankType())-1])+"]";
				String sName = "["
						+ context.getString(GameResources.guideStrings[Integer
								.parseInt(app.getSecondaryConfig().getTankType()) - 1]) + "]";
				guideDesc.setText(context.getResources().getString(R.string.guide_addNew_introduce_1_1)
						+propertyName
						+context.getResources().getString(R.string.guide_addNew_introduce_1_3)
						+sName
						+context.getResources().getString(R.string.guide_addNew_introduce_1_5));
				highlightNames(propertyName,sName);
			} else if (guideMode == 2) {
				connectPracticeDesc.setText(context.getResources().getString(R.string.MyCar_play_solo));
				// The bracketed name is appended last so highlightName can locate it by its '['.
				String sName = "[" + app.getSecondaryConfig().getTankName() + "]";
				guideDesc.setText(context.getResources().getString(R.string.guide_myCar_practise_start) + sName);
				highlightName(sName);

			}else if (guideMode == 4) {
				guideDesc.setText(context.getResources().getString(R.string.guide_myCar_team_start));
				startGameDesc.setText(context.getResources().getString(R.string.Help_multiplayer));
				startGameButton.setImage(R.drawable.mycar_start);
				startGameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.mycar_practice));
			}else if (guideMode == 5) {
				guideDesc.setText(context.getResources().getString(R.string.guide_play_friends_skill_tips));
			}

			break;	

		case R.layout.guide_practice:
			upArrow = (ImageView) findViewById(R.id.guide_operation_up);
			downArrow = (ImageView) findViewById(R.id.guide_operation_down);
			leftArrow = (ImageView) findViewById(R.id.guide_operation_left);
			rightArrow = (ImageView) findViewById(R.id.guide_operation_right);
			upCover = (ImageView) findViewById(R.id.guide_imag_cover_up);
			downCover = (ImageView) findViewById(R.id.guide_imag_cover_down);
			leftCover = (ImageView) findViewById(R.id.guide_imag_cover_left);
			rightCover = (ImageView) findViewById(R.id.guide_imag_cover_right);
			upContainer = (FrameLayout) findViewById(R.id.guide_up_container);
			downContainer = (FrameLayout) findViewById(R.id.guide_down_container);
			leftContainer = (FrameLayout) findViewById(R.id.guide_left_container);
			upText = (TankTextView) findViewById(R.id.guide_up_text);

			practiceContentLayout = (RelativeLayout) findViewById(R.id.guide1_content_con);
			// Hidden until showChallengeStep reveals it after the boost stage.
			practiceContentLayout.setVisibility(View.GONE);
			watchMethodLayout = (LinearLayout) findViewById(R.id.guide_watch_method_con);
			challengeButton = (TankTextView) findViewById(R.id.guide_btn_challenge);
			watchMethodLayout2 = (LinearLayout) findViewById(R.id.guide_watch_method_con2);
			practiceDesc = (TankTextView) findViewById(R.id.guide_desc);
			guideImage = (ImageView) findViewById(R.id.guide_imag);
			watchMethodText =(TankTextView) findViewById(R.id.guide_watch_method_text);
			skipContainer = (TankLinearLayout) findViewById(R.id.guide_skip_con);
			
			// Shown only when the practice is complete.
			hideView = findViewById(R.id.guide_hideview);
			upArrow.setOnTouchListener(touchListener);
			downArrow.setOnTouchListener(touchListener);
			leftArrow.setOnTouchListener(touchListener);
			rightArrow.setOnTouchListener(touchListener);
			
			watchMethodLayout.setOnClickListener(clickListener);
			challengeButton.setOnClickListener(clickListener);
			watchMethodLayout2.setOnClickListener(clickListener);
			skipContainer.setOnClickListener(clickListener);
			// The drill starts at once with the forward stage.
			animateUpContainer();
			break;
			
		}

	}

	private void fadeIn(View view, long delay) {
		// Fades from transparent to opaque over 100 ms, starting delay ms after the call.
		AlphaAnimation appearAlpha = new AlphaAnimation(0.0f, 1.0f);
		appearAlpha.setDuration(100);
		appearAlpha.setStartOffset(delay);
		view.startAnimation(appearAlpha);
	}

	/**
	 * 动画显示①前进
	 */
	private void animateUpContainer() {
		// Forward stage: the container slides in from 300 px to the right over 1000 ms after a 100
		// ms offset. upPassed is set only at the end, so releases during the slide are ignored.
		// checkUpUp leads to the next stage.
		hideArrows();
		Animation translateAnimation = new TranslateAnimation(300, 0, 0, 0);
		translateAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				upPassed = true;
			}

			@Override
			public void onAnimationStart(Animation animation) {
				upContainer.setVisibility(View.VISIBLE);
				upCover.setVisibility(View.GONE);
				upArrow.setVisibility(View.VISIBLE);
			}
		});
		translateAnimation.setDuration(1000);
		translateAnimation.setStartOffset(100);
		fadeIn(upContainer, 100);
		upContainer.startAnimation(translateAnimation);
	}
	
	/**
	 * 动画显示②后退
	 */
	private void animateDownContainer() {
		// Reverse stage: when its slide starts, the forward container is hidden and covered again,
		// and only the down arrow is shown.
		hideArrows();
		Animation translateAnimation = new TranslateAnimation(300, 0, 0, 0);
		translateAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				downPassed = true;
			}

			@Override
			public void onAnimationStart(Animation animation) {
				downContainer.setVisibility(View.VISIBLE);
				downCover.setVisibility(View.GONE);
				upContainer.setVisibility(View.GONE);
				upCover.setVisibility(View.VISIBLE);
				downArrow.setVisibility(View.VISIBLE);
			}
		});
		translateAnimation.setDuration(1000);
		translateAnimation.setStartOffset(100);
		downContainer.startAnimation(translateAnimation);
	}
	/**
	 * 动画显示③左转
	 */
	private void animateLeftContainer() {
		hideArrows();
		// A negative start offset makes the left-turn container slide in from the left; it
		// replaces the reverse container.
		Animation translateAnimation = new TranslateAnimation(-300, 0, 0, 0);
		translateAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				leftPassed = true;
			}

			@Override
			public void onAnimationStart(Animation animation) {
				leftContainer.setVisibility(View.VISIBLE);
				downContainer.setVisibility(View.GONE);
				leftCover.setVisibility(View.GONE);
				downCover.setVisibility(View.VISIBLE);
				leftArrow.setVisibility(View.VISIBLE);
			}
		});
		translateAnimation.setDuration(1000);
		translateAnimation.setStartOffset(100);
		leftContainer.startAnimation(translateAnimation);
	}
	
	/**
	 * 动画显示加速
	 */
	private void animateBoostContainer() {
		hideArrows();
		// Boost stage: reuses the forward container with new text. boostPending is armed when the
		// slide ends, and a quick second forward press in the touch listener completes it.
		Animation translateAnimation = new TranslateAnimation(300, 0, 0, 0);
		translateAnimation.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				boostPending = true;
			}

			@Override
			public void onAnimationStart(Animation animation) {
				upContainer.setVisibility(View.VISIBLE);
				upText.setText(context.getResources().getString(R.string.guide_play_practise_boost));
				leftContainer.setVisibility(View.GONE);
				upCover.setVisibility(View.GONE);
				leftCover.setVisibility(View.VISIBLE);
				upArrow.setVisibility(View.VISIBLE);
			}
		});
		translateAnimation.setDuration(1000);
		translateAnimation.setStartOffset(100);
		upContainer.startAnimation(translateAnimation);
	}
	
	/**
	 * Each stage shows only its own arrow afterwards, so only that arrow can be touched.
	 */
	private void hideArrows() {
		upArrow.setVisibility(View.GONE);
		downArrow.setVisibility(View.GONE);
		leftArrow.setVisibility(View.GONE);
		rightArrow.setVisibility(View.GONE);
	}

	private void highlightHomeName() {
		// The span covers the first getUserName().length() characters, so it marks the name only
		// when the welcome string begins with it.
		String description = guideDesc.getText().toString();
		SpannableStringBuilder ss = new SpannableStringBuilder(description);
		ForegroundColorSpan yellowColor = new ForegroundColorSpan(
				Color.YELLOW);
		ForegroundColorSpan whiteColor = new ForegroundColorSpan(Color.WHITE);
		ss.setSpan(yellowColor, 0, app.getUserName().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		guideDesc.setText(ss);
	}

	private void highlightNames(String name,String sName) {
		SpannableStringBuilder ss = new SpannableStringBuilder(guideDesc.getText().toString());
		ForegroundColorSpan yellowColor = new ForegroundColorSpan(Color.YELLOW);
		ForegroundColorSpan whiteColor = new ForegroundColorSpan(Color.WHITE);
		// The first '[' marks the property name and the last '[' the type name; each span length
		// includes the brackets. For "... [Fast] ... [Heavy] ..." the spans cover "[Fast]" and
		// "[Heavy]".
		int startIndex=guideDesc.getText().toString().indexOf("[");
		int secondStartIndex = guideDesc.getText().toString().lastIndexOf("[");
		ss.setSpan(yellowColor, startIndex, startIndex+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 同一个 span 再次 setSpan 会被移动,第二段需要新的 span
		ss.setSpan(new ForegroundColorSpan(Color.YELLOW), secondStartIndex, secondStartIndex+sName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		guideDesc.setText(ss);
	}

	private void highlightName(String sName) {
		SpannableStringBuilder ss = new SpannableStringBuilder(guideDesc.getText().toString());
		ForegroundColorSpan yellowColor = new ForegroundColorSpan(Color.YELLOW);
		ForegroundColorSpan whiteColor = new ForegroundColorSpan(Color.WHITE);
		// Only the first '[' is used, which is the appended tank name.
		int startIndex=guideDesc.getText().toString().indexOf("[");
		ss.setSpan(yellowColor, startIndex, startIndex+sName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		guideDesc.setText(ss);
	}

	/**
	 * Shows the hint layout and hides guideView. The next button is made unclickable so the hint
	 * cannot be started again. The arrow then bounces 150 px up and down.
	 */
	private void showArrowHint(View layout, ImageView arrow) {
		layout.setVisibility(View.VISIBLE);
		guideView.setVisibility(View.INVISIBLE);
		nextButton.setClickable(false);
		TranslateAnimation arrowTrans = new TranslateAnimation(0, 0, -150, 0);
		arrowTrans.setDuration(500);
		// With REVERSE, the arrow moves 150 px up and down until the animation is cleared.
		arrowTrans.setRepeatCount(Animation.INFINITE);
		arrowTrans.setRepeatMode(Animation.REVERSE);
		arrow.setAnimation(arrowTrans);
	}
	
	/**
	 * Applies one visibility to all four arrow covers.
	 */
	public void setCoverVisibility(int state){
		upCover.setVisibility(state);
		downCover.setVisibility(state);
		leftCover.setVisibility(state);
		rightCover.setVisibility(state);
	}

	private void showChallengeStep(){
		// Slides the practice panel in with the intro sound. The watch-method link fades in only
		// while the practice is unfinished.
		practiceContentLayout.setVisibility(View.VISIBLE);
		practiceContentLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_anim_entr_guide));
		uiHandler.sendEmptyMessageDelayed(0, 500);
		fadeIn(challengeButton, 1500);
		if(!practiceComplete){
			fadeIn(watchMethodLayout, 1500);
		}
	}

	private void showEightDialog(int directType){
		// Opens the type 1 completion dialog only when isEightReady says so. Its onFinish ends the
		// practice and shows the panel with continue text.
		boolean isMeet = isEightReady(directType);
		if(isMeet){
			Logger.logInfo("达到八字条件-->");
			new CompleteTaskDialog(context, soundPlayer, 1, new Callback() {
				@Override
				public void onFinish() {
						if (soundPlayer != null) {
								soundPlayer.play("ui_click.mp3");
						}
					watchMethodLayout2.setVisibility(View.GONE);
					hideArrows();
					setCoverVisibility(View.VISIBLE);
					showPracticeComplete();
					showChallengeStep();
				}
			});
		}
		
	}
	
	private void showCircleDialog(int directType){
		Logger.logInfo("isMeetCircleStateRight-->"+checkCircleRight(directType));
		// circleDone prevents a second dialog after the circle is done. onFinish moves to the
		// figure-eight by setting circleMode to 1 and re-showing the panel.
		if(checkCircleRight(directType) && !circleDone){
			Logger.logInfo("达到圆圈条件-->");
			new CompleteTaskDialog(context, soundPlayer, 0, new Callback() {
				@Override
				public void onFinish() {
						if (soundPlayer != null) {
								soundPlayer.play("ui_click.mp3");
						}
					circleMode = 1;
					circleDone = true;
					watchMethodLayout2.setVisibility(View.GONE);
					hideArrows();
					setCoverVisibility(View.VISIBLE);
					showDoubleStep();
					showChallengeStep();
				}
			});
		}

	}
	
	private void showPracticeComplete(){
		// practiceComplete makes the next challenge click dismiss and start the game.
		practiceDesc.setText(context.getResources().getString(R.string.guide_play_practise_complete));
		challengeButton.setText(context.getResources().getString(R.string.guide_button_continue));
		guideImage.setVisibility(View.GONE);
		watchMethodLayout.setVisibility(View.GONE);
		hideView.setVisibility(View.VISIBLE);
		practiceComplete = true;
	}
	
	
	private void showDoubleStep(){
		// Switches the panel text and image to the figure-eight task.
		practiceDesc.setText(context.getResources().getString(R.string.guide_play_practise_double));
		guideImage.setImageResource(R.drawable.guide_circle_8);
	}
	
	/**
	 * Each press disables the opposite arrow, so forward and back, or left and right, cannot be
	 * held together. Pressed arrows show at full alpha and released ones become transparent. Every
	 * event is forwarded to gameCallback. Returning true consumes the touch so the matching
	 * release is delivered here. KeyEvent.ACTION_DOWN and ACTION_UP share the values 0 and 1 with
	 * the MotionEvent actions.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if(upArrow == v){
				// 前进方向键
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					upPressed = true;
					if(circleRightState){
							directionKey = getDirectionKey();
					}
					downArrow.setEnabled(false);
					Logger.logInfo("hhhhhhh--->down");
					v.setAlpha(1.0f);
					gameCallback.onUpDown();
					// upDownTime still holds the previous press here. Example: a press at 1000 ms,
					// a release, then a press at 1250 ms gives 250 < 300, which counts as a boost.
					// circleMode 0 then makes the challenge button arm the circle task.
					if (boostPending && (System.currentTimeMillis() - upDownTime) < 300) {
						// 符合加速状态。。。
						Logger.logInfo("检测出是加速状态。。。");
						boostPending = false;
						upContainer.setVisibility(View.GONE);
						upCover.setVisibility(View.VISIBLE);
						hideArrows();
						circleMode = 0;
						showChallengeStep();
					}
					// Updated only after the boost check, so the check compares against the
					// previous press.
					upDownTime = System.currentTimeMillis();
					break;
				case KeyEvent.ACTION_UP:
					upPressed = false;
					downArrow.setEnabled(true);
					Logger.logInfo("hhhhhhh---->up");
					v.setAlpha(0.0f);
					gameCallback.onUpUp();
					upUpTime = System.currentTimeMillis();
					// The hold check applies only while the forward stage is active.
					if(upPassed){
						checkUpUp();
					}
					// Forward release is one of the two events that can finish a circle (type 0)
					// or a figure-eight (type 0).
					if(upFlag){
						showCircleDialog(0); //循环
					}
					if(doubleFlag){
						showEightDialog(0); //套圈
					}
					
					
					break;

				default:
					break;
				}
			}else if(downArrow == v){
				// 后退方向键
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					downPressed = true;
					if(circleRightState){
							directionKey = getDirectionKey();
					}
					upArrow.setEnabled(false);
					v.setAlpha(1.0f);
					gameCallback.onDownDown();
					downDownTime = System.currentTimeMillis();
					break;
				case KeyEvent.ACTION_UP:
					downPressed = false;
					upArrow.setEnabled(true);
					v.setAlpha(0.0f);
					gameCallback.onDownUp();
					downUpTime = System.currentTimeMillis();
					// Passing the reverse stage starts the left-turn stage.
					if(downPassed){
						checkDownUp();
					}
					break;

				default:
					break;
				}
			}else if(leftArrow == v){
				// 左转方向键
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					leftPressed = true;
					if(circleRightState){
							directionKey = getDirectionKey();
					}
					rightArrow.setEnabled(false);
					v.setAlpha(1.0f);
					gameCallback.onLeftDown();
					leftDownTime = System.currentTimeMillis();
					break;	
				case KeyEvent.ACTION_UP:
					leftPressed = false;
					rightArrow.setEnabled(true);
					v.setAlpha(0.0f);
					gameCallback.onLeftUp();
					leftUpTime = System.currentTimeMillis();
					// Passing the left stage starts the boost stage; a left release can also
					// finish a figure-eight (type 2).
					if(leftPassed){
						checkLeftUp();
					}
					if(doubleFlag){
						showEightDialog(2); //套圈
					}
					break;

				default:
					break;
				}
			}else if(rightArrow == v){
				// 右转方向键
				switch (action) {
				case KeyEvent.ACTION_DOWN:
					rightPressed = true;
					if(circleRightState){
							directionKey = getDirectionKey();
					}
					leftArrow.setEnabled(false);
					v.setAlpha(1.0f);
					gameCallback.onRightDown();
					rightDownTime = System.currentTimeMillis();
					break;
				case KeyEvent.ACTION_UP:
					rightPressed = false;
					leftArrow.setEnabled(true);
					v.setAlpha(0.0f);
					gameCallback.onRightUp();
					rightUpTime = System.currentTimeMillis();
					// Right release is the other event that can finish a circle (type 3).
					if(upFlag){
						showCircleDialog(3); //循环
					}
					break;
				default:
					break;
				}
				
			}
			return true;
		}
	};
	
	/**
	 * Every click plays the click sound before it is dispatched.
	 */
	SingleClickListener clickListener = new SingleClickListener() {
		@Override
		protected void onSingleClick(View v) {
				if (soundPlayer != null) {
						soundPlayer.play("ui_click.mp3");
				}
			switch (v.getId()) {
			case R.id.guide_watch_method_con:
			case R.id.guide_watch_method_con2:
				// circleMode decides whether the explanation covers the circle or the
				// figure-eight.
				new GuideCircleDetailsDialog(context, circleMode, new Callback() {
					@Override
					public void onFinish() {
							if (soundPlayer != null) {
									soundPlayer.play("ui_click.mp3");
							}
					}
				});
				break;
			case R.id.guide_btn_challenge:
				AnimationHelper ani = new AnimationHelper();
				// After the panel slides out, a finished practice dismisses the dialog and starts
				// the game. Otherwise all four arrows and the watch link are shown, the covers are
				// removed, and the challenge for circleMode is armed.
				ani.animateOutWithCallback(context, practiceContentLayout, new AnimationCallback() {
					@Override
					public void onFinished() {
						if (practiceComplete) {
							dismiss();
							gameCallback.onStartGame();
						}else{
							upArrow.setVisibility(View.VISIBLE);
							downArrow.setVisibility(View.VISIBLE);
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
							setCoverVisibility(View.GONE);
							watchMethodLayout2.setVisibility(View.VISIBLE);
							if(circleMode==0){
								upFlag=true; //循环
							}else if(circleMode==1){
								doubleFlag=true; //套圈
							}
						
						}
					}
				});
				break;
			case R.id.guide_btn_next:
				// Modes 0 and 4 point at the connect button, mode 2 points at the practice button,
				// mode 1 starts the game and closes, and mode 5 starts the game but keeps the
				// dialog open.
				if (guideMode == 0) {
					AnimationHelper animationHelper = new AnimationHelper();
					animationHelper.animateOutWithCallback(context, contentLayout, new AnimationCallback() {
						@Override
						public void onFinished() {
							showArrowHint(connectLayout, connectArrow);

						}
					});
				} else if (guideMode == 1) {
					AnimationHelper animationHelper = new AnimationHelper();
					animationHelper.animateOutWithCallback(context, contentLayout, new AnimationCallback() {
						@Override
						public void onFinished() {
							gameCallback.onStartGame();
							dismiss();
						}
					});
				} else if (guideMode == 2) {
					AnimationHelper animationHelper = new AnimationHelper();
					animationHelper.animateOutWithCallback(context, contentLayout, new AnimationCallback() {
						@Override
						public void onFinished() {
							showArrowHint(practiceLayout, practiceArrow);
						}
					});
				}else if (guideMode == 4) {
					AnimationHelper animationHelper = new AnimationHelper();
					animationHelper.animateOutWithCallback(context, contentLayout, new AnimationCallback() {
						@Override
						public void onFinished() {
							showArrowHint(connectLayout, connectArrow);

						}
					});
				}else if (guideMode == 5) {
					AnimationHelper animationHelper = new AnimationHelper();
					animationHelper.animateOutWithCallback(context, contentLayout, new AnimationCallback() {
						@Override
						public void onFinished() {
							contentLayout.setVisibility(View.GONE);
							gameCallback.onStartGame();
						}
					});
				}

				break;
			case R.id.connect_car_practice:

				// Starts the game without dismissing this dialog.
				gameCallback.onStartGame();

				break;
			case R.id.guide_home_startgame:

				gameCallback.onStartGame();
				// Only team mode (4) closes the dialog after starting the game.
				if (guideMode == 4) {
					dismiss();
					
				}

				break;
			case R.id.guide_skip_con:
				// guideView is restored before onSkip, since showArrowHint may have hidden it.
				if (guideView != null) {
					guideView.setVisibility(View.VISIBLE);
				}
				gameCallback.onSkip();
				dismiss();

				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Codes: 0 up only, 1 down only, 2 left only, 3 right only, 4 up+left, 5 up+right, 6
	 * down+left, 7 down+right, and empty when nothing matches. Example: up and right held gives
	 * "5".
	 */
	private String getDirectionKey() {
		String key = "";
		if (upPressed && !leftPressed && !rightPressed) {
			key = "0";
		} else if (downPressed && !leftPressed && !rightPressed) {
			key = "1";
		} else if (leftPressed && !upPressed && !downPressed) {
			key = "2";
		} else if (rightPressed && !upPressed && !downPressed) {
			key = "3";
		} else if (upPressed && leftPressed) {
			key = "4";
		} else if (upPressed && rightPressed) {
			key = "5";
		} else if (downPressed && leftPressed) {
			key = "6";
		} else if (downPressed && rightPressed) {
			key = "7";
		}
		return key;
	}
	
	//八字检测条件
	private boolean isEightReady(int directType){
		
		// The log call runs checkCircleLeft, which stamps circleLeftTime with the current time
		// before d_time is taken. d_time is therefore the time since the last checkCircleRight
		// call. With circleRightState set, a passing left check returns true. Otherwise each
		// failure raises eightCount: counts 1 to 5 return false, and the sixth resets it and
		// returns true.
		Logger.logInfo("hasGetCircleRightState-->"+circleRightState+"eightCount-->"+eightCount+"isMeetCircleStateLeft(directType)-->"+checkCircleLeft(directType));
		
		long d_time = circleLeftTime - circleRightTime;
		Logger.logInfo("intervalTime-->"+d_time+"directionKey--->"+directionKey);
		
		if(circleRightState && d_time > 0){
			if(!checkCircleLeft(directType)){
				eightCount++;
				if(eightCount>5){
					eightCount=0; //重置计数器信息
					return true;
				}else{
					return false;
				}
			}
			return true;
		}else{
			return false;
		}
		
	}
	
	
	private boolean checkCircleRight(int directType) {
		
		// Type 0 (forward release) passes when forward was held over 1000 ms, was released over
		// 1000 ms after the right press, and right is still held. Type 3 (right release): with up
		// pressed at 0, right pressed at 200 and right released at 1500, 1500 > 1000, 1300 > 1000
		// and up is held, so it passes. In figure-eight mode a pass also sets circleRightState.
		circleRightTime = System.currentTimeMillis();
		Logger.logInfo("timeMeetCircleRight--->" + circleRightTime);
		boolean left = false;

		if (directType == 0) { // 检测 up_down,right_down是否大于1秒,且right_up是按下状态,则为正确触发
			left = Math.abs(upUpTime - upDownTime) > 1000;
			boolean right = Math.abs(upUpTime - rightDownTime) > 1000;
			if (rightPressed && left && right) {
				if(doubleFlag){ //套圈模式记录关键状态
					circleRightState = true;
				}
				return true;
			} else {
				return false;
			}

		} else if (directType == 3) { // 检测 up_down,right_down是否大于1秒,且up_up是按下状态,则为正确触发
			left = Math.abs(rightUpTime - upDownTime) > 1000;
			boolean right = Math.abs(rightUpTime - rightDownTime) > 1000;
			if (upPressed && left && right) {
				if(doubleFlag){ //套圈模式记录关键状态
					circleRightState = true;
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean checkCircleLeft(int directType) {
		// Mirrors checkCircleRight for the left arrow with types 0 and 2; it also stamps
		// circleLeftTime, which isEightReady reads.
		circleLeftTime = System.currentTimeMillis();
		Logger.logInfo("timeMeetCircleLeft--->" + circleLeftTime);
		boolean left = false;
		
		if (directType == 0) { // 检测 up_down,left_down是否大于1秒,且left_up是按下状态,则为正确触发
			left = Math.abs(upUpTime - upDownTime) > 1000;
			boolean right = Math.abs(upUpTime - leftDownTime) > 1000;
			if (leftPressed && left && right ) {
				return true;
			} else {
				return false;
			}

		} else if (directType == 2) { // 检测 up_down,left_down是否大于1秒,且up_up是按下状态,则为正确触发
			left = Math.abs(leftUpTime - upDownTime) > 1000;
			boolean right = Math.abs(leftUpTime - leftDownTime) > 1000;
			if (upPressed && left && right ) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}


	private void checkLeftUp() {
		Logger.logInfo("timeMillsLeftUp-->" + leftUpTime + "timeMillsLeftDown-->" + leftDownTime);
		// A hold over 300 ms passes. Clearing leftPassed makes the stage fire once; for example, a
		// press at 1000 and a release at 1250 fails, and the player must press again.
		if ((leftUpTime - leftDownTime) > 300) {
			Logger.logInfo("左键通过。。。");
			leftPassed=false;
			animateBoostContainer();
		}
		
		
	}

	private void checkDownUp() {
		Logger.logInfo("timeMillDownUp-->" + downUpTime + "timeMillsDownDown-->" + downDownTime);

		// A reverse hold over 300 ms clears downPassed and starts the left-turn stage.
		if ((downUpTime - downDownTime) > 300) {
			Logger.logInfo("后退键通过。。。");
			downPassed=false;
			animateLeftContainer();
		}
		
	}

	private void checkUpUp() {
		Logger.logInfo("timeMillUpUp-->" + upUpTime + "timeMillsUpDown-->" + upDownTime);

		// A forward hold over 300 ms clears upPassed and starts the reverse stage.
		if (upUpTime - upDownTime > 300) {
			Logger.logInfo("前进键通过。。。");
			upPassed=false;
			animateDownContainer(); //后退
			
		}
	}
	


}
