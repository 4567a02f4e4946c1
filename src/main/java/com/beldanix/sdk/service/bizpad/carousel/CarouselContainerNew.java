/*
 * Shows a full-screen, endlessly looping pager of image and video slides, plus a hidden four-tap
 * gesture that opens a password dialog. An internal handler on the main looper moves the pager
 * forward. Images hold for their configured time. A video starts on selection and moves on one
 * second after it completes. The page-change listener, the touch listener and start() all queue
 * the next move. stop() and every touch-down drop all pending messages, which pauses the loop. The
 * pager adapter maps its very large page count back onto the real list by modulo.
 */
package com.beldanix.sdk.service.bizpad.carousel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.beldanix.R;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;
import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.video.MyVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselContainerNew {
    ViewPager viewPager;
    CarouselAdapter adapter;
    private View rootView;
    private Context mContext;
    private PlayErrorListener errorListener;
    private ClickListener clickListener;
    private int mTouchSlop;
    private static final int MSG_CAROUSE = 0;
    private static final int MSG_FIRST = 1;
    private static final String TAG = "CarouselContainerNew";
    private Dialog mDialog;
    private EditText et_input;
    /**
     * Both message kinds act on whatever page the pager shows when the message runs. Queued delays
     * therefore refer to the current item, not to the page that queued them.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int next = viewPager.getCurrentItem();
            switch (msg.what) {
                // Advances by one page. With a huge adapter count the index keeps growing, and the
                // adapter wraps it back onto the list by modulo.
                case MSG_CAROUSE:
                    next += 1;
                    viewPager.setCurrentItem(next);
                    Log.i(TAG, "handleMessage: next=" + next);

                    break;
                case MSG_FIRST:
                    // firstView is only recorded when adapter position 0 is built. If that page
                    // was never built, or is an image, nothing plays.
                    if (adapter.getFirstView() instanceof VideoView) {

                    VideoView videoView = (VideoView) adapter.getFirstView();
                    videoView.setVideoPath(adapter.getList().get(0).getPath());
                    videoView.requestFocus();
                    videoView.start();
                    // Completion queues the next slide after 1000 ms. A failed video never
                    // completes, so it does not advance on its own.
                    videoView.setOnCompletionListener(mp -> mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, 1000));

                    }

                    break;
            }

        }
    };

    public void setErrorListener(PlayErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<Carousel> getList() {
        return adapter.getList();


    }

    /**
     * The order matters. The pager, listeners and adapter must exist before updateData or start
     * are called, and the container begins hidden until showView. The root is added to parent at
     * match_parent in both directions.
     */
    public CarouselContainerNew(Activity context, ViewGroup parent) {
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.carousel_container, null);
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The paging touch slop, scaled for screen density, is the travel limit MyTouchListener
        // uses to tell a tap from a drag.
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(mContext));
        viewPager.setOnTouchListener(new MyTouchListener());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        // A null list leaves the adapter with its own empty ArrayList, so getCount is 0 until data
        // arrives.
        adapter = new CarouselAdapter(null);
        viewPager.setAdapter(adapter);
        rootView.setVisibility(View.GONE);
        initDialog();

    }

    /**
     * Builds the dialog once and reuses it. Each time it opens, isOpenManager clears the input
     * field first.
     */
    private void initDialog() {
        mDialog = new Dialog(mContext, R.style.WeslyDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_manager, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        mDialog.setContentView(view);
        tv_cancel.setOnClickListener(v -> mDialog.dismiss());
        // On confirm, the dialog closes and the trimmed input is sent under the key "pwd" to the
        // JavaScript bridge. If put fails, the exception is only printed and the object is sent
        // without the key.
        tv_confirm.setOnClickListener(v -> {
            mDialog.dismiss();
            JSONObject object = new JSONObject();
            try {
                object.put("pwd", et_input.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.mJavaScriptInterface.callJs("OPEN_MANAGE_PAGE", 0, "管理界面", object);
        });

    }

    /**
     * Setting the adapter again makes the pager rebuild its pages from scratch instead of reusing
     * views built for the old list.
     */
    public void updateData(List<Carousel> list) {
        adapter.setItems(list);
        viewPager.setAdapter(adapter);
    }

    public void showView() {
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs at least one item. It jumps to page 0 and queues the first step: for an image, an
     * advance after its time; for a video, MSG_FIRST after 1000 ms, so the page view has time to
     * be built.
     */
    public void start() {
        if (adapter.getList() == null || adapter.getList().size() <= 0) {
            return;
        }
        viewPager.setCurrentItem(0);
        Carousel carousel = adapter.getList().get(0);
        if (carousel.getType().equals("image")) {
            Log.i(TAG, "time: " + carousel.getTime());
            mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, carousel.getTime());
        } else if (carousel.getType().equals("video")) {
            mHandler.sendEmptyMessageDelayed(MSG_FIRST, 1000);
        }
    }

    /**
     * Removes every pending message of both kinds. A video that is already playing keeps playing,
     * and its completion will queue a new advance.
     */
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void hideView() {
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public interface PlayErrorListener {
        void onError(Carousel error);
    }

    public interface ClickListener {
        void onClick(Carousel error);
    }

    /**
     * getCount is Integer.MAX_VALUE whenever the list is non-empty, which gives endless forward
     * paging. Each adapter position is reduced with getRealPosition before it touches the list.
     */
    class CarouselAdapter extends PagerAdapter {
        private List<Carousel> mList = new ArrayList<>();
        private View mCurrentView;
        private View firstView;

        public CarouselAdapter(List<Carousel> list) {
            if (list != null) {
                this.mList = list;
            }
        }


        public List<Carousel> getList() {
            return mList;
        }

        public View getFirstView() {
            return firstView;
        }

        public int getRealCount() {
            return mList.size();
        }

        /**
         * Example: with 3 items, position 7 maps to 7 % 3 = 1. This must not be called while the
         * list is empty, since that would divide by zero.
         */
        public int getRealPosition(int position) {
            return position % getRealCount();
        }

        @Override
        public int getCount() {
            return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new view every time. Only "image" and "video" types produce one; any other
            // type adds nothing and returns null.
            Carousel carousel = mList.get(getRealPosition(position));
            View view = null;
            if ("image".equals(carousel.getType())) {
                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Glide loads the path asynchronously. dontAnimate skips the crossfade, so the
                // image simply appears once it is loaded.
                Glide.with(mContext).load(carousel.getPath()).dontAnimate().into(imageView);
                container.addView(imageView);

                if (position == 0) {
                    firstView = imageView;
                }
                view = imageView;
            }
            if ("video".equals(carousel.getType())) {
                VideoView videoView = new MyVideoView(mContext);
                // The blue background shows until the first frame is set as the background, or
                // until rendering begins.
                videoView.setBackgroundColor(Color.BLUE);
                videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                setFirstFrameImage(videoView, carousel.getPath());
                //视频准备播放
                videoView.setOnPreparedListener(mp -> {


                    // Once the first video frame renders, the background is cleared so the frame
                    // or colour behind it no longer covers the video surface.
                    mp.setOnInfoListener((mediaPlayer, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return false;
                    });


                });
                // Returning true marks the error as handled. The MediaPlayer then does not call
                // the completion listener, so the carousel stays on this page. The toast and the
                // report only happen when an error listener is set.
                videoView.setOnErrorListener((mp, what, extra) -> {
                    Log.e(TAG, "onError: what=" + what);
                    if (errorListener != null) {
                        Toast.makeText(mContext, "播放视频错误,正在删除错误视频", Toast.LENGTH_SHORT).show();
                        errorListener.onError(mList.get(getRealPosition(position)));
                    }

                    return true;
                });
                container.addView(videoView);
                if (position == 0) {
                    firstView = videoView;
                }
                view = videoView;
            }

            return view;
        }

        /**
         * Loads frame zero synchronously on the calling thread and uses it as the view background.
         * Any failure is only logged, and the view keeps its blue colour.
         */
        private void setFirstFrameImage(VideoView videoView, String videoPath) {

            MediaMetadataRetriever retriever = null;
            try {
                try {
                    retriever = new MediaMetadataRetriever();
                    // 根据文件路径获取缩略图
                    retriever.setDataSource(videoPath);
                    // 获取第一帧图片
                    Bitmap bitmap = retriever.getFrameAtTime(0);
                    // setBackground needs API 16. Below that, the frame is fetched but not
                    // applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // jelly bean
                        videoView.setBackground(new BitmapDrawable(bitmap));
                    }

                } catch (Exception e) {
                    Log.e(TAG, "资源有问题");
                }
            } finally {
                if (retriever != null) {
                    try {
                        // The retriever is released in finally, even when reading the frame fails.
                        // The catch is there because release declares IOException.
                        retriever.release();
                    } catch (java.io.IOException e) {
                        Log.e(TAG, "release: ", e);
                    }
                }
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * A null argument empties the current list in place. That may be the list object a caller
         * passed to an earlier call. A non-null list is stored by reference, not copied.
         */
        public void setItems(List<Carousel> items) {
            if (items == null) {
                mList.clear();
            } else {
                mList = items;
            }
            this.notifyDataSetChanged();
        }

        /**
         * The pager calls this with the page it treats as current. The listener and touch code
         * read it back through getPrimaryItem to find the video view.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.i(TAG, "onPageScrolled: " + position);
            // This queues a new advance for every selection, whether it comes from a swipe or from
            // MSG_CAROUSE. That keeps the loop going, and pending messages are not cleared here.
            Carousel carousel = adapter.getList().get(position % adapter.getRealCount());
            if (carousel.getType().equals("image")) {
                Log.i(TAG, "time: " + carousel.getTime());
                mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, carousel.getTime());
            } else if (carousel.getType().equals("video")) {

                // Playback relies on the primary item already being this page's view. If it is an
                // image or null, no video starts and no advance is queued.
                if (adapter.getPrimaryItem() instanceof VideoView) {


                    VideoView videoView = (VideoView) adapter.getPrimaryItem();
                    videoView.setVideoPath(carousel.getPath());
                    videoView.requestFocus();
                    videoView.start();
                    videoView.setOnCompletionListener(mp -> mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, 1000));

                }
            }
        }


    }

    /**
     * A gesture counts as a tap only while touchFlag is 0. Any move past the slop sets it to -1
     * until the next down.
     */
    class MyTouchListener implements View.OnTouchListener {
        int touchFlag = 0;

        float x = 0f;
        float y = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A touch-down pauses the carousel by dropping every pending advance.
                    // ACTION_UP must queue the next step again.
                    mHandler.removeCallbacksAndMessages(null);
                    touchFlag = 0;
                    x = event.getX();
                    y = event.getY();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float xDistance = Math.abs(event.getX() - x);
                    float yDistance = Math.abs(event.getY() - y);
                    // The gesture still counts as a tap only while both horizontal and vertical travel
                    // are under the paging slop. Anything else marks it as a drag.
                    if (xDistance < mTouchSlop && yDistance < mTouchSlop) {

                        touchFlag = 0;
                    } else {
                        touchFlag = -1;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // 松开手以后 继续循环
                    int next = viewPager.getCurrentItem();
                    // With no items, the modulo below would divide by zero. So only the manager
                    // tap sequence is tracked, and only for taps.
                    if (adapter.getRealCount() == 0) {
                        // 没有轮播项时, 点击只计入管理入口的点击序列
                        if (touchFlag == 0) {
                            isOpenManager(event.getRawX(), event.getRawY());
                        }
                        break;
                    }
                    Carousel carousel = adapter.getList().get(next % adapter.getRealCount());
                    // For an image, the full display time restarts after release. For a video, the
                    // pager advances at once only if the video is not playing. A playing video
                    // still advances through its completion listener.
                    if (carousel.getType().equals("image")) {
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, adapter.getList().get(adapter.getRealPosition(next)).getTime());
                    } else if (adapter.getPrimaryItem() instanceof VideoView) {


                        VideoView videoView = (VideoView) adapter.getPrimaryItem();
                        if (!videoView.isPlaying()) {
                            mHandler.sendEmptyMessage(MSG_CAROUSE);
                        }

                    }
                    // A tap on a slide with a click URL goes to the click listener. Otherwise the
                    // tap counts toward the manager sequence, so taps on linked slides never open
                    // the dialog.
                    if (touchFlag == 0) {
                        if (!TextUtils.isEmpty(adapter.getList().get(adapter.getRealPosition(next)).getClickUrl())) {
                            onClick(adapter.getList().get(adapter.getRealPosition(next)));
                        } else {
                            isOpenManager(event.getRawX(), event.getRawY());
                        }
                    }
                    break;
                }
                default:
                    break;

            }
            // Returns true, so every event on the pager counts as consumed by this listener.
            return true;
        }


    }

    /**
     * Tracks progress through the four-tap manager sequence. Zero means no taps have matched yet.
     */
    private int clickCount = 0;

    /**
     * Expects taps in the order left, right, left, right. A tap in the wrong zone resets the count
     * to 0. The fourth tap always resets it, and opens the cleared dialog only if it lands in the
     * right zone.
     */
    private void isOpenManager(float x, float y) {
        clickCount = clickCount + 1;
        switch (clickCount) {
            case 1:
                if (!isClickLeftRange(x, y)) {
                    clickCount = 0;
                }
                break;
            case 2:
                if (!isClickRightRange(x, y)) {
                    clickCount = 0;
                }
                break;
            case 3:
                if (!isClickLeftRange(x, y)) {
                    clickCount = 0;
                }
                break;
            case 4:
                if (isClickRightRange(x, y)) {
                    et_input.setText("");
                    mDialog.show();
                }
                clickCount = 0;
                break;
        }
    }

    public boolean isClickLeftRange(float x, float y) {
        // h is the status bar height plus the action bar height, not the screen height. With
        // integer division, h = 200 gives 200 / 8 * 7 = 175, so y must be above 175. With w =
        // 1080, x must be below 270.
        int h = ActivityConfigUtils.getStatusBarHeight(mContext) + ActivityConfigUtils.getActionBarHeight(mContext);
        int w = ActivityConfigUtils.getScreenWidth(mContext);
        return y > (h / 8) * 7 && x < w / 4;
    }

    public boolean isClickRightRange(float x, float y) {
        int h = ActivityConfigUtils.getStatusBarHeight(mContext) + ActivityConfigUtils.getActionBarHeight(mContext);
        int w = ActivityConfigUtils.getScreenWidth(mContext);
        // This uses the same y threshold as the left zone. With w = 1080, x must be above 270 * 3
        // = 810.
        return y > (h / 8) * 7 && x > (w / 4) * 3;
    }

    private void onClick(Carousel carousel) {
        if (clickListener != null) {
            clickListener.onClick(carousel);
        }

    }
}
