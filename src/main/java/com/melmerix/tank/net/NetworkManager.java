/*
 * Holds one shared Volley request queue and an image loader that caches bitmaps in memory by URL.
 * getInstance creates the instance from the first context passed and returns that same instance to
 * every later caller.
 */
package com.melmerix.tank.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class NetworkManager {

    private static NetworkManager instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {

                    // LruCache counts one unit per entry by default, so 20 means twenty bitmaps,
                    // not bytes.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(
                            20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is stored here; contexts passed on later calls are
            // ignored.
            instance = new NetworkManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context, not from the context that was
            // passed in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

}
