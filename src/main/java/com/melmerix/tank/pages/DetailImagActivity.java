/*
 * Shows one image file full-screen in a zoomable view that animates in from a box passed by the
 * caller. The starting intent supplies the file path plus the box's width, height and screen
 * position, and each missing number defaults to 0. Going back plays a fade transition.
 */
package com.melmerix.tank.pages;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmerix.tank.R;
import com.melmerix.tank.view.ZoomImageView;

public class DetailImagActivity extends BaseActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int locationX = getIntent().getIntExtra("locationX", 0);
        int locationY = getIntent().getIntExtra("locationY", 0);
        int width = getIntent().getIntExtra("width", 0);
        int height = getIntent().getIntExtra("height", 0);
        String pathName = getIntent().getStringExtra("pathName");
        ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setImageBitmap(BitmapFactory.decodeFile(pathName));
        // The box is set before animateIn is called, so the intent's size and position are already
        // in place when the entry animation is requested; note the argument order is width,
        // height, x, y.
        zoomImageView.setBox(width, height, locationX, locationY);
        zoomImageView.animateIn();
        zoomImageView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(zoomImageView);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade animations replace the default transition
        // of the finishing activity.
        overridePendingTransition(R.anim.activity_alpha_inter, R.anim.activity_alpha_out);
    }
}
