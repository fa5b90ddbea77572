/*
 * Shows a five-page swipeable guide with a row of dot indicators and a cancel button that closes
 * the screen. onCreate reads an optional boolean "data" extra, and setupPager passes it, with the
 * page index, to each SpalshFragment. The activity listens for page changes and moves the enabled
 * dot from the previous page to the selected one.
 */
package com.melmerix.tank.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.fragment.SpalshFragment;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankImageView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private LinearLayout pointContainer;
	/**
	 * False unless the intent carries a "data" boolean; copied into every fragment's arguments.
	 */
	private boolean extraFlag;
	/**
	 * Page whose dot is currently enabled; starts at 0 to match the first dot.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_splash);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("data")) {
				extraFlag = bundle.getBoolean("data");
			}
		}
		setupPager();
	}

	private void setupPager() {
		pointContainer = (LinearLayout) findViewById(R.id.helper_point_container);
		TankImageView cancelButton = (TankImageView) findViewById(R.id.cancle_button);
		cancelButton.setOnClickListener(cancelClickListener);
		ViewPager splashViewpager = (ViewPager) findViewById(R.id.splash_viewpager);
		final List<SpalshFragment> fragments = new ArrayList<SpalshFragment>();
		// Builds all five pages up front. The adapter returns them by position from this list, and
		// both getCount and the number of dots follow its size.
		for (int i = 0; i < 5; i++) {
			SpalshFragment fragment = new SpalshFragment();
			Bundle data = new Bundle();
			data.putInt("index", i);
			data.putBoolean("data", extraFlag);
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		splashViewpager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		splashViewpager.addOnPageChangeListener(this);
		for (int i = 0; i < fragments.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			// Set after setLayoutParams, but it is the same params object, so the 20-pixel right
			// margin still applies at layout.
			params.rightMargin = 20;
			imageView.setBackgroundResource(R.drawable.selector_point);
			// Only dot 0 starts enabled, matching currentPage's initial value.
			if (i == 0) {
				imageView.setEnabled(true);
			} else {
				imageView.setEnabled(false);
			}
			pointContainer.addView(imageView);
		}
	}

	SingleClickListener cancelClickListener = new SingleClickListener() {

		@Override
		protected void onSingleClick(View view) {
			switch (view.getId()) {
			case R.id.cancle_button:
				if (soundPool != null) {
					soundPool.play("ui_back.mp3");
				}
				// Closes only this screen.
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Enables the new dot, then disables the old one and records the new page. Swiping from
		// page 0 to page 2 enables child 2, disables child 0 and stores 2.
		pointContainer.getChildAt(position).setEnabled(true);
		pointContainer.getChildAt(currentPage).setEnabled(false);
		currentPage = position;
	}
}
