/*
 * Builds one of five help pages, picked by the integer "position" argument, each from its own
 * layout. Page 0 also binds four car images and starts slide-and-fade entry animations on them,
 * two entering from the left and two from the right with staggered durations. The class extends
 * LazyFragment, but its loadData is empty, so the lazy load step does nothing here.
 */
package com.melmerix.tank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.util.Logger;
import com.melmerix.tank.view.TankTextView;

public class HelperFragment extends LazyFragment {

    /**
     * The four car views are bound only on page 0; on the other pages they stay null and nothing
     * reads them.
     */
    private ImageView redCar;
    private ImageView greenCar;
    private ImageView blueCar;
    private ImageView greyCar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = null;
        // The arguments must carry "position". A value outside 0 to 4 matches no case, so the
        // method returns null and the fragment has no view.
        int position = this.getArguments().getInt("position");
        switch (position) {
            case 0:
                inflate = inflater.inflate(R.layout.fragment_helper_fight, container, false);
                // Binding must come first, because startCarAnimations reads the four fields and
                // would hit null without it.
                bindCarViews(inflate);
                startCarAnimations();
                Logger.logInfo("加载动画了");
                break;
            case 1:
                inflate = inflater.inflate(R.layout.fragment_helper_change, container, false);
                break;
            case 2:
                inflate = inflater.inflate(R.layout.fragment_helper_use, container, false);
                break;
            case 3:
                inflate = inflater.inflate(R.layout.fragment_helper_light, container, false);
                TankTextView textView = (TankTextView) inflate.findViewById(R.id.helper_light_title);
                break;
            case 4:
                inflate = inflater.inflate(R.layout.fragment_helper_charge, container, false);
                break;
        }
        return inflate;
    }

    private void bindCarViews(View v) {
        redCar = (ImageView) v.findViewById(R.id.helper_red_car);
        greenCar = (ImageView) v.findViewById(R.id.helper_gree_car);
        blueCar = (ImageView) v.findViewById(R.id.helper_blue_car);
        greyCar = (ImageView) v.findViewById(R.id.helper_grey_car);
    }

    private void startCarAnimations() {
        Animation redAnimation = createFromLeftAnimation(redCar);
        Animation greenAnimation = createFromRightAnimation(greenCar);
        Animation blueAnimation = createFromLeftAnimation(blueCar);
        Animation greyAnimation = createFromRightAnimation(greyCar);

        // The durations stagger the arrivals: blue lands after 700 ms, red and grey together at
        // 1000 ms, and green last at 1500 ms.
        blueAnimation.setDuration(700);
        redAnimation.setDuration(1000);
        greyAnimation.setDuration(1000);
        greenAnimation.setDuration(1500);

        Logger.logInfo("from:" + (redCar.getX() - redCar.getWidth() * 3) +
                "to:" + redCar.getX() + "Y--" + redCar.getHeight() * 3 + "--to:" + redCar.getY());

        redCar.startAnimation(redAnimation);
        greenCar.startAnimation(greenAnimation);
        blueCar.startAnimation(blueAnimation);
        greyCar.startAnimation(greyAnimation);
    }

    /**
     * Offsets are fractions of the view's own size. The view starts one width to the left and one
     * height above its place, glides to its laid-out position and fades from 0 to 1. The true flag
     * makes both children use the set's decelerate interpolator.
     */
    private Animation createFromLeftAnimation(View showview) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ta;
        AlphaAnimation aa;

        ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        aa = new AlphaAnimation(0, 1);
        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setInterpolator(new DecelerateInterpolator());

        return animationSet;
    }

    /**
     * Same as the left version except that X starts at +1, so the view enters from one width to
     * its right, still from one height above.
     */
    private Animation createFromRightAnimation(View showview) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation ta;
        AlphaAnimation aa;

        ta = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        aa = new AlphaAnimation(0, 1);
        animationSet.addAnimation(ta);
        animationSet.addAnimation(aa);
        animationSet.setInterpolator(new DecelerateInterpolator());

        return animationSet;
    }

    /**
     * Left empty: tryLoadData still clears the pending flag and calls this, but help pages fetch
     * nothing.
     */
    @Override
    protected void loadData() {
    }
}
