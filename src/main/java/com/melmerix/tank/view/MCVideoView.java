package com.melmerix.tank.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills its whole area (it does not keep the video's aspect ratio), for full-screen
 * videos.
 */
public class MCVideoView extends VideoView {

    public MCVideoView(Context context) {
        super(context);
    }

    public MCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /**
     * Plays the video at uri (e.g. android.resource://package/rawId) from the start.
     */
    public void playVideo(Context context, Uri uri) {
        setVideoURI(uri);
        requestFocus();
        start();
    }
}
