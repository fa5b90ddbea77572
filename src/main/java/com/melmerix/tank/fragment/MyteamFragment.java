/*
 * Shows one tank, chosen by the "position" argument. It reads the stored JSON tank array, uses
 * that entry's status to show or hide a lock and its tank_type to pick a large image, then plays a
 * short entry animation. A touch listener on the image tells taps from swipes by horizontal
 * travel, dims the image after a 400 ms hold, and on a tap plays a voice clip through the host
 * activity's SoundPlayer, but only in Chinese. The released flag and the handler are shared
 * between the listener and its delayed dimming task.
 */
package com.melmerix.tank.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.melmerix.tank.R;
import com.melmerix.tank.pages.MyTeamActivity;
import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.LocaleUtil;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.SoundPlayer;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyteamFragment extends Fragment {

    private ImageView bigCarImage;
    private ImageView lockImage;
    private View rootView;
    private int position;
    private Handler handler = new Handler();
    /**
     * Set on release or cancel, so a dimming task posted on ACTION_DOWN does nothing if the finger
     * lifted within 400 ms.
     */
    private boolean released;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("onCreateView+++");
        rootView = inflater.inflate(R.layout.fragment_myteam, null);
        // The arguments must carry "position". It serves both as the index into the tank JSON
        // array and as the key that picks the voice clip.
        position = this.getArguments().getInt("position");
        setupView();
        return rootView;
    }

    private void setupView() {
        bigCarImage = (ImageView) rootView.findViewById(R.id.myteam_big_car);
        lockImage = (ImageView) rootView.findViewById(R.id.myteam_lock);

        String tankinfo = AccountStore.getTankInfo();
        try {
            JSONArray jsonarray = new JSONArray(tankinfo);
            JSONObject jsobjectinfo = jsonarray.getJSONObject(position);
            String status = jsobjectinfo.optString("status");
            // Only the exact string "1" hides the lock; a missing, empty or other status shows it.
            // If the JSON fails to parse or the index is past the array's end, the exception is
            // printed and the lock keeps its layout visibility.
            if (!TextUtils.isEmpty(status) && status.equals("1")) {
                lockImage.setVisibility(View.GONE);
            } else {
                lockImage.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        int tankType = getTankIndex(position);
        // Indexes 0 to 5 map to six images, so tank_type 1 gives red and 6 gives big_lee_2. Any
        // other index leaves the layout's own image.
        switch (tankType) {
            case 0:
                bigCarImage.setImageResource(R.drawable.myteam_show_bigred);
                break;
            case 1:
                bigCarImage.setImageResource(R.drawable.myteam_show_bigblue);
                break;
            case 2:
                bigCarImage.setImageResource(R.drawable.myteam_show_biggreen);
                break;
            case 3:
                bigCarImage.setImageResource(R.drawable.myteam_show_biggrey);
                break;
            case 4:
                bigCarImage.setImageResource(R.drawable.big_chi);
                break;
            case 5:
                bigCarImage.setImageResource(R.drawable.big_lee_2);
                break;
        }
        rootView.startAnimation(createEnterAnimation());
        bigCarImage.setOnTouchListener(touchListener);
    }
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        float downX;
        float moveX;
        float upX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Passing false leaves the parent free to intercept, so a horizontal drag can still be
            // taken by the container.
            bigCarImage.getParent().requestDisallowInterceptTouchEvent(false);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    released = false;
                    downX = event.getX();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!released)
                                bigCarImage.setAlpha(0.3f);
                        }
                    }, 400);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    moveX = event.getX();
                    // 是滑动动作
                    if (moveX - downX > 5) {
                        bigCarImage.setAlpha(1.0f);
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    released = true;
                    upX = event.getX();
                    bigCarImage.setAlpha(1.0f);
                    // Example: down at x=100 and up at x=120 is 20 px, a tap that plays the voice.
                    // Up at x=140 is 40 px and counts as a swipe.
                    if (Math.abs(upX - downX) > 30) {
                        // 是滑动动作，不作处理
                        return false;
                    }else{
                        playVoice();
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    released = true;
                    bigCarImage.setAlpha(1.0f);
                    break;
                }
            }
            // Returning true on down claims the gesture, so the later events reach this listener.
            return true;
        }
    };

    private void playVoice() {
        String language=LocaleUtil.getAppLanguage(getActivity());
        Logger.logInfo(language);
        // Locale.toString gives zh_CN and zh_TW, so the app language must equal one of these
        // exactly. Any other language returns without sound.
        if(!language.equals(Locale.SIMPLIFIED_CHINESE.toString())
                &&!language.equals(Locale.TRADITIONAL_CHINESE.toString())){
            return;
        }
        // The cast requires the host to be MyTeamActivity. Positions 0 to 3 play car_1 to car_4;
        // other positions stay silent, as does a null player.
        SoundPlayer player = ((MyTeamActivity) getActivity()).getSoundPlayer();
        if (player != null) {
            if (position == 0) {
                player.play("car_1_speak.mp3");
            } else if (position == 1) {
                player.play("car_2_speak.mp3");
            } else if (position == 2) {
                player.play("car_3_speak.mp3");
            } else if (position == 3) {
                player.play("car_4_speak.mp3");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("onResume");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.logInfo("onAttach");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("onCreate");

    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo("onPause");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logInfo("onDestroyView");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("onDestroy");

    }

    /**
     * Starts a tenth of the view's size up and to the left at half opacity, then settles over 500
     * ms. The duration set on the AnimationSet applies to both children.
     */
    private Animation createEnterAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ta;
        AlphaAnimation aa;

        ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0f);
        aa = new AlphaAnimation(0.5f, 1);
        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(500);
        return animationSet;
    }

    /**
     * Parses the stored tank JSON again, independent of setupView. tank_type is read as a string
     * and parsed as an int. A JSONException falls back to 0, the red image.
     */
    private int getTankIndex(int index) {
        String tankinfo = AccountStore.getTankInfo();
        try {
            JSONArray jsonarray = new JSONArray(tankinfo);
            JSONObject jsobjectinfo = jsonarray.getJSONObject(index);
            String tankType = jsobjectinfo.getString("tank_type");
            int intType = Integer.parseInt(tankType);
            // tank_type starts at 1, the image index at 0
            return (intType - 1);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // 默认显示红色的那个
        return 0;
    }
}
