/*
 * Shows one step of an intro. The "index" argument picks one of four raw video resources to play,
 * and an index past the list shows the static background instead. The start button opens
 * LoginActivity when the "data" argument is false, then in every case calls ActivityStack's
 * finishActivitiesOf for SplashActivity.
 */
package com.melmerix.tank.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmerix.tank.R;
import com.melmerix.tank.app.ActivityStack;
import com.melmerix.tank.pages.LoginActivity;
import com.melmerix.tank.pages.SplashActivity;
import com.melmerix.tank.view.MCVideoView;
import com.melmerix.tank.view.SingleClickListener;
import com.melmerix.tank.view.TankButton;

public class SpalshFragment extends Fragment {

    /**
     * Kept from onAttach and used for the login Intent and for building the video URI.
     */
    private Context context;
    private final int[] stepVideos = {
            R.raw.step1,
            R.raw.step2,
            R.raw.step3,
            R.raw.step4,
    };
    private RelativeLayout splashBg;
    private MCVideoView videoView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_spalsh, null);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Playback starts here, once the views are bound in onCreateView and the context is set.
        playStepVideo();
    }

    private void bindViews(View inflate) {
        videoView = (MCVideoView) inflate.findViewById(R.id.videoview);
        splashBg = (RelativeLayout) inflate.findViewById(R.id.splash_bg);
        TankButton startGame = (TankButton) inflate.findViewById(R.id.start_game);
        startGame.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                Bundle bundle = getArguments();
                boolean isLogin=true;
                // A missing bundle or key counts as logged in, so only an explicit false opens the
                // login screen.
                if(null!=bundle&&bundle.containsKey("data")) {
                    isLogin = bundle.getBoolean("data");
                }
                if(!isLogin){
                    Intent intent=new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
                ActivityStack.getInstance().finishActivitiesOf(SplashActivity.class);
            }
        });
    }

    private void playStepVideo() {
        int index=0;
        Bundle bundle = getArguments();
        if(null!=bundle&&bundle.containsKey("index")){
            index = bundle.getInt("index");
        }
        try {
            // Example: index 2 plays step3 through an android.resource URI built from the package
            // name and the resource id. Index 4 or more shows the background and stops any playing
            // video. A negative index throws inside the try and is dropped.
            if (index < stepVideos.length) {
                splashBg.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                videoView.playVideo(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + stepVideos[index]));
            } else {
                splashBg.setVisibility(View.VISIBLE);
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                }
                videoView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            // playback errors are ignored
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is null if onCreateView never ran, so the stop is skipped.
        if(videoView==null){
            return;
        }
        videoView.stopPlayback();
    }
}
