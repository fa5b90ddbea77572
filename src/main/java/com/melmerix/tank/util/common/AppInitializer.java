package com.melmerix.tank.util.common;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.melmerix.tank.image.cache.ImagePipelineFactory;
import com.melmerix.tank.util.Logger;

/**
 * Start-up work of the application that needs no account: the Fresco image pipeline, configured
 * with the app's own caches, so SimpleDraweeView can be inflated anywhere afterwards.
 */
public class AppInitializer {

    public static void init(Application app) {
        Fresco.initialize(app, ImagePipelineFactory.getImagePipelineConfig(app));
        Logger.logInfo("Fresco initialized");
    }
}
