/*
 * Supplies Fresco's bitmap memory cache limits, derived from the per-app heap size that
 * ActivityManager reports. Each get() builds a new MemoryCacheParams: its byte limit comes from
 * computeMemoryCacheSize and its entry limit depends on the Android version.
 */
package com.melmerix.tank.image.cache;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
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
		// The arguments are total bytes, max entries, eviction-queue bytes, eviction-queue entries
		// and max bytes per entry; only the first two are bounded, at 56 entries on Lollipop and
		// later and 256 before.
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
		// getMemoryClass reports megabytes, so multiplying by ByteConstants.MB gives bytes.
		final int mode = activityManager.getMemoryClass() * ByteConstants.MB;
		final int CAP = Integer.MAX_VALUE;
		int maxMemory = Math.min(mode, CAP);

		// A heap under 32 MB gives 4 MB and one under 64 MB gives 6 MB; devices older than
		// Honeycomb get 8 MB, and all others a quarter of the heap. For example, a memory class of
		// 48 gives 6 MB and 192 gives 48 MB.
		if (maxMemory < 32 * ByteConstants.MB) {
			return 4 * ByteConstants.MB;
		} else if (maxMemory < 64 * ByteConstants.MB) {
			return 6 * ByteConstants.MB;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return 8 * ByteConstants.MB;
		}

		return maxMemory / 4;
	}
}
