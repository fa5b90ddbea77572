/*
 * Builds a single Fresco ImagePipelineConfig on first use and returns that same object on every
 * later call. The first call sets up two disk caches under the app cache directory and registers a
 * trim callback that empties the pipeline's memory caches. It also sizes the bitmap memory cache
 * through MemoryCacheParamsSupplier.
 */
package com.melmerix.tank.image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.io.File;

public class ImagePipelineFactory {
	private static ImagePipelineConfig config = null;
	public static ImagePipelineConfig getImagePipelineConfig(Context context){
		// Only the first call builds anything, so the Context passed to any later call is ignored.
		if(config == null){
			File cacheDir = context.getApplicationContext().getCacheDir();
			DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
				    .setBaseDirectoryName("image_cache")
				    .setBaseDirectoryPath(cacheDir).build(); 

			// Small images get their own disk cache, capped at 10 MB and cut to 5 MB when the
			// device is low on disk space; the main cache keeps the builder's default limits.
			DiskCacheConfig smallDiskCacheConfig = DiskCacheConfig.newBuilder(context)
				    .setBaseDirectoryPath(cacheDir)
				    .setBaseDirectoryName("image_small_cache")
				    .setMaxCacheSize(10 * ByteConstants.MB)
				    .setMaxCacheSizeOnLowDiskSpace(5 * ByteConstants.MB)
				    .build();
	
			MemoryTrimmableRegistry m = NoOpMemoryTrimmableRegistry.getInstance();
			// The callback compares suggested trim ratios rather than the trim types themselves,
			// so any trim type whose ratio equals one of the three listed also clears the caches.
			m.registerMemoryTrimmable(new MemoryTrimmable() {

				@Override
				public void trim(MemoryTrimType trimType) {
					final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();


					if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
							|| MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
							|| MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
					) {
						// This goes through Fresco.getImagePipeline(), so Fresco must already be
						// initialized by the time a trim arrives.
						Fresco.getImagePipeline().clearMemoryCaches();
					}
				}
			});
			// RGB_565 stores 2 bytes per pixel and has no alpha channel, half the memory of
			// ARGB_8888; with downsampling on, the pipeline can decode large images at a reduced
			// size.
			config = ImagePipelineConfig.newBuilder(context)
				    .setBitmapsConfig(Bitmap.Config.RGB_565)
				    .setDownsampleEnabled(true)
				    .setMemoryTrimmableRegistry(m)
				    .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)))
				    .setMainDiskCacheConfig(mainDiskCacheConfig)
				    .setSmallImageDiskCacheConfig(smallDiskCacheConfig)
				    .build();
		}
		
		return config;
	} 
}
