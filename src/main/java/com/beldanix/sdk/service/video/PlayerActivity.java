/*
 * A playback screen. onCreate inflates the layout, finds the MyVideoView and attaches a
 * MediaController for play, pause and seek controls. It then points the view at a fixed remote MP4
 * and starts playback at once.
 */
package com.beldanix.sdk.service.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.beldanix.AppResources;

/**
* 视频播放
*
*/
public class PlayerActivity extends Activity {
    private MyVideoView videoView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AppResources.Layout.activity_player);
        // The cast requires the layout's videoView id to be declared as a MyVideoView; any other
        // view type throws ClassCastException here.
        videoView = (MyVideoView) findViewById(AppResources.Id.videoView);
        
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);  // 这里将VideoView与MediaController关联，这样就不用单独添加VideoView控制了
        videoView.setMediaController(mediaController);  // 这里将MediaController与VideoView关联，这样才会显示MediaController，当然也可以获取MediaController进行设置
        videoView.setVideoURI(Uri.parse("http://flashmedia.eastday.com/newdate/chat/2016-05/20150623zy.mp4"));
        videoView.start();
    }
}
