/*
 * Shows one carousel page as a video in MyVideoView, starting or stopping playback as the page's
 * user-visible hint changes. Each hint change cancels pending messages and starts a thread that
 * waits until onCreateView has set isCreate, then posts 1 for start or 2 for stop to mHandler. The
 * handler acts only if the hint still matches. Playback errors are forwarded, with the page path,
 * to the OnErrorListener, which CarouselContainer copies into duplicated pages.
 */
package com.beldanix.sdk.service.bizpad.view;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldanix.AppResources;
import com.beldanix.sdk.service.video.MyVideoView;

   public class VideoFragment extends BaseFragment {
    private MyVideoView videoView;
     private OnErrorListener  errorListener;

     public OnErrorListener getErrorListener() {
         return errorListener;
     }

     public void setErrorListener(OnErrorListener errorListener) {
         this.errorListener = errorListener;
     }

     /**
      * Set once the view exists; volatile so that the waiting MyThread sees the write made in
      * onCreateView.
      */
     private volatile boolean isCreate = false;
    public VideoFragment() {
        // The type "video" makes CarouselContainer wait 2000 ms longer on this page.
        super("video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_video,container,false);
        videoView = (MyVideoView) view.findViewById(AppResources.id.videoView);
        videoView.setVideoPath(getPath());
        // Returning true reports the error as handled, after errorListener has been told this
        // page's path.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.i("BaseFragment", "onError: what=" + i + " extra="+i1);
                if(errorListener!= null){
                    errorListener.onError(getPath());
                }
                return true;
            }
        });
            isCreate = true;

        return view;
    }

    /**
     * Makes the view visible again if stop hid it, then plays.
     */
    public void start(){
        if(videoView.getVisibility() == View.GONE){
            videoView.setVisibility(View.VISIBLE);
        }
        videoView.start();
    }
    /**
     * Rewinds a playing video to the start; otherwise begins playback.
     */
    public void reStart(){
        if(videoView.isPlaying()){
            videoView.seekTo(0);
        }else{
            videoView.start();
        }
    }
    /**
     * Stops playback only while playing, then hides the view; start reverses the hiding.
     */
    public void stop(){
        if(videoView.isPlaying()){
            videoView.stopPlayback();
        }
        if(videoView.getVisibility() == View.VISIBLE){
            videoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Drops any start or stop still queued from an earlier change, so only the latest state is
        // acted on.
        mHandler.removeCallbacksAndMessages(null);
        // Only the last ten characters of the path are logged.
        String substring = getPath().substring(getPath().length() - 10, getPath().length());
        Log.i("BaseFragment", "setUserVisibleHint: path="+substring + " flag="+getUserVisibleHint());
        if(getUserVisibleHint()){
            new MyThread(1).start();
        }else{
            new MyThread(2).start();
        }

    }

    /**
     * Created on the thread that constructs the fragment, so start and stop run on that thread's
     * looper rather than on MyThread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A message left behind by a later visibility change is dropped.
            if(msg.what == 1 && getUserVisibleHint())
            start();
            else if(msg.what == 2 && !getUserVisibleHint())
            stop();
        }
    };

    // waits until the view is created, then posts the start/stop message
    class MyThread extends Thread{
        private  int what;

        public MyThread( int what) {
            this.what = what;
        }

        @Override
        public void run() {
            super.run();
            while (!isCreate);
            // Posting hands the work to mHandler, because the video view is touched only from the
            // handler's thread.
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Like ImageFragment.newInstance, plus the error listener; CarouselContainer passes the
     * original page's listener when it copies a video page.
     */
    public static  VideoFragment  newInstance(String path, Long showTime , String clickUrl, OnErrorListener errorListener){
        VideoFragment videoFragment = new VideoFragment();
        videoFragment.setPath(ROOT_PATH,path);
        videoFragment.setShowTime(showTime);
        videoFragment.setClickUrl(clickUrl);
        videoFragment.setErrorListener(errorListener);
        return  videoFragment;
    }

    public interface OnErrorListener{
       void onError(String path);
    }
}
