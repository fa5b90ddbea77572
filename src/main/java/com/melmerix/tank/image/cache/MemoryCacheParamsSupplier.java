package com.melmerix.tank.image.cache;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
	
	private final ActivityManager activityManager;
	
	public MemoryCacheParamsSupplier(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	@Override
	public MemoryCacheParams get() {
		return createMemoryCacheParams();
	}
	
	public MemoryCacheParams createMemoryCacheParams() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new MemoryCacheParams(computeMemoryCacheSize(),
							56, Integer.MAX_VALUE, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
		} else {
			return new MemoryCacheParams(computeMemoryCacheSize(),
							256, Integer.MAX_VALUE, Integer.MAX_VALUE,
					Integer.MAX_VALUE);
		}
	}

	private int computeMemoryCacheSize() {
		final int mode = activityManager.getMemoryClass() * 1024 * 1024;
		final int CAP = Integer.MAX_VALUE;
		int maxMemory = Math.min(mode, CAP);

		if (maxMemory < 1024 * 1024 * 32) {
			return 1024 * 1024 * 4;
		} else if (maxMemory < 1024 * 1024 * 64) {
			return 1024 * 1024 * 6;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return 1024 * 1024 * 8;
		}

		return maxMemory / 4;
	}
}
