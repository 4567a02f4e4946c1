/*
 * Runs a full-screen, endlessly looping carousel of image and video fragments inside a host
 * ViewGroup, along with a hidden manager dialog. updateData installs a fragment list in a new
 * adapter. start schedules timed page advances on a main-looper Handler, stop or any touch-down
 * cancels them, and touch-up schedules them again from the current page. A tap opens the current
 * page's click URL through ClickListener; otherwise it counts toward a corner-tap sequence that
 * shows the dialog, whose confirm button sends the entered text to the page's JavaScript. The root
 * view stays hidden until showView is called.
 */
package com.beldanix.sdk.service.bizpad.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.w;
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
import android.widget.TextView;

import com.beldanix.AppResources;
import com.beldanix.sdk.base.utils.ActivityConfigUtils;
import com.beldanix.sdk.entry.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselContainer {
    private static final String TAG = "CarouselContainer";
    /**
     * Message codes for mHandler: MSG_CAROUSE advances one page and reschedules itself, and
     * MSG_CLEAR trims the fragment manager and repeats every 10 seconds.
     */
    private static final int MSG_CAROUSE = 0;
    private static final int MSG_CLEAR = 1;
    private static final int MSG_MANAGER = 2;

    private View rootView;
    private ViewPager viewPager;

    private Context mContext;
    /**
     * Fragments in page order. Pager positions map to this list by position modulo its size, and
     * the Handler and touch listener read it to pick each page's show time.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private CarouselAdapter adapter;
    private FragmentManager mFragmentManager;

    private ClickListener clickListener;
    private Dialog mDialog;
    private EditText et_input;
    private TextView tv_cancel, tv_confirm;

    /**
     * Paging touch slop in pixels, scaled for the display; a touch stays a tap only while it moves
     * less than this on both axes.
     */
    private int mTouchSlop;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Inflates the carousel layout into container at full size and wires up the pager. The adapter
     * starts with no fragments, so the pager has zero pages until updateData runs, and the root
     * stays GONE until showView. The dialog is built once here and reused.
     */
    public CarouselContainer(Activity context, ViewGroup container, FragmentManager fragmentManager) {
        this.mContext = context;
        this.mFragmentManager = fragmentManager;

        rootView = LayoutInflater.from(mContext).inflate(AppResources.layout.carousel_container, null);
        container.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager = (ViewPager) rootView.findViewById(AppResources.id.viewPager);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(mContext));
        viewPager.setOnTouchListener(new MyTouchListener());
        viewPager.a(new MyPageChangeListener());

        // A null list makes the adapter fall back to its own empty list, so getCount returns 0.
        adapter = new CarouselAdapter(mFragmentManager, null);
        viewPager.setAdapter(adapter);
        rootView.setVisibility(View.GONE);

        initDialog();
    }

    public List<BaseFragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * Replaces the list without touching the adapter, so the pager keeps showing the old pages
     * while show times are read from the new list.
     */
    public void setFragmentList(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    /**
     * Builds the manager dialog. Cancel only dismisses it. Confirm dismisses it, puts the trimmed
     * input under the key "pwd" in a JSON object and passes that object to callJs with the action
     * OPEN_MANAGE_PAGE. A JSONException while putting is only printed, and callJs is still called
     * with whatever the object holds.
     */
    private void initDialog() {
        mDialog = new Dialog(mContext, AppResources.style.WeslyDialog);
        View dialogView = LayoutInflater.from(mContext).inflate(AppResources.layout.dialog_manager, null);
        et_input = (EditText) dialogView.findViewById(AppResources.id.et_input);
        tv_cancel = (TextView) dialogView.findViewById(AppResources.id.tv_cancel);
        tv_confirm = (TextView) dialogView.findViewById(AppResources.id.tv_confirm);
        mDialog.setContentView(dialogView);
        tv_cancel.setOnClickListener((v) -> mDialog.dismiss());
        tv_confirm.setOnClickListener((v) -> {
            mDialog.dismiss();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pwd", et_input.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.mJavaScriptInterface.callJs("OPEN_MANAGE_PAGE", 0, "管理界面", jsonObject);
        });
    }

    /**
     * Swaps in a new page set. Every fragment of the previous list goes through one transaction
     * first; then a new adapter replaces the old one, so the pager rebuilds from the new list.
     */
    public void updateData(List<BaseFragment> fragmentList) {
        if (this.fragmentList != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment fragment : this.fragmentList) {
                transaction.a(fragment);
            }
            transaction.b();
            mFragmentManager.b();
        }

        // An empty list would give the pager no pages, so a default image entry is added; this
        // changes the caller's list in place.
        if (fragmentList.size() == 0) {
            fragmentList.add(ImageFragment.newInstance(ImageFragment.DEFAULT_PATH, ImageFragment.DEFAULT_TIME, null));
        }
        this.fragmentList = fragmentList;
        adapter = new CarouselAdapter(mFragmentManager, this.fragmentList);
        viewPager.setAdapter(adapter);
    }

    public void showView() {
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues the first advance after the first fragment's show time; a null or empty list
     * schedules nothing. Calling it again without stop queues a second chain of advances.
     */
    public void start() {
        if (fragmentList != null && fragmentList.size() > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(0).getShowTime());
        }
    }

    public void stop() {
        // Removing every message cancels both the carousel advance and any MSG_CLEAR cycle.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void hideView() {
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so page changes run on the UI thread. Each MSG_CAROUSE moves to
     * currentItem + 1 and posts the next MSG_CAROUSE, so the loop keeps itself going until its
     * messages are removed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int currentItem = viewPager.getCurrentItem();
            switch (msg.what) {
                case MSG_CAROUSE:
                    int next = currentItem + 1;
                    viewPager.setCurrentItem(next);
                    Log.i(TAG, "handleMessage: next=" + next);

                    // The delay comes from the page just selected. With 3 fragments and
                    // currentItem 5, next is 6 and 6 % 3 = 0, so the first fragment's show time is
                    // used; video pages wait 2000 ms longer.
                    BaseFragment baseFragment = fragmentList.get(next % fragmentList.size());
                    if ("video".equals(baseFragment.type) )
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, baseFragment.getShowTime() + 2000);
                    else
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, baseFragment.getShowTime());
                    break;
                case MSG_CLEAR:
                    FragmentTransaction transaction = mFragmentManager.beginTransaction();

                    List<Fragment> remove = mFragmentManager.getFragments();
                    Log.i(TAG, "remove=" + remove.size());
                    // keep only the last three fragments
                    if (remove.size() > 3) {
                        // With 5 fragments in the manager, this loop hands indices 0 and 1 to the
                        // transaction; null slots are skipped.
                        for (int i = 0; i < remove.size() - 3; i++) {
                            if (remove.get(i) != null)
                                transaction.a(remove.get(i));
                        }
                    }
                    transaction.b();
                    mFragmentManager.b();

                    // Re-posts itself, so once started this trim repeats every 10 seconds until
                    // stop or a touch-down removes it.
                    mHandler.sendEmptyMessageDelayed(MSG_CLEAR, 10000);
                    break;
            }

        }
    };

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }


    /**
     * Position in the corner-tap sequence, from 0 to 3 between taps; only isOpenManager changes
     * it.
     */
    int clickCount = 0;

    // opens the manager dialog after taps on bottom-left, bottom-right, bottom-left, bottom-right
    private void isOpenManager(float pX, float pY) {
        clickCount++;
        // A tap in the wrong zone resets the count to 0, and that tap does not count as a new
        // first tap. For example, left, right, right resets on the third tap, so the sequence must
        // start again with a fresh left tap. The fourth tap always resets, whether or not the
        // dialog opened.
        switch (clickCount) {
            case 1:
                if (!isClickLeftRange(pX, pY))
                    clickCount = 0;
                break;
            case 2:
                if (!isClickRightRange(pX, pY))
                    clickCount = 0;
                break;
            case 3:
                if (!isClickLeftRange(pX, pY))
                    clickCount = 0;
                break;
            case 4:
                if (isClickRightRange(pX, pY))
                    mDialog.show();
                clickCount = 0;
                break;
        }
    }

    /**
     * True when pY is past seven eighths of the summed status and navigation bar heights and pX
     * lies in the left quarter of the screen width. Integer division happens before the multiply:
     * a width of 1080 gives 1080 / 4 = 270, so pX must be under 270.
     */
    public boolean isClickLeftRange(float pX, float pY) {
        int statusBarHeight = ActivityConfigUtils.getStatusBarHeight(mContext);
        int navHeight = ActivityConfigUtils.getNavigationBarHeight(mContext);
        int screenHeight = statusBarHeight + navHeight;
        int screenWidth = ActivityConfigUtils.getScreenWidth(mContext);
        if (pY > screenHeight / 8 * 7 && pX < screenWidth / 4) {
            return true;
        }
        return false;

    }

    /**
     * Uses the same height test as isClickLeftRange, but requires pX in the right quarter: a width
     * of 1080 gives 1080 / 4 * 3 = 810, so pX must exceed 810.
     */
    public boolean isClickRightRange(float pX, float pY) {
        int statusBarHeight = ActivityConfigUtils.getStatusBarHeight(mContext);
        int navHeight = ActivityConfigUtils.getNavigationBarHeight(mContext);
        int screenHeight = statusBarHeight + navHeight;
        int screenWidth = ActivityConfigUtils.getScreenWidth(mContext);
        if (pY > screenHeight / 8 * 7 && pX > screenWidth / 4 * 3) {
            return true;
        }
        return false;
    }

    /**
     * Treats a down/up pair with no large move as a tap. touchFlag is 0 for a tap and -1 once
     * movement exceeds the slop, and x and y hold the down position.
     */
    class MyTouchListener implements View.OnTouchListener {
        int touchFlag = 0;
        float x = 0f;
        float y = 0f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Touching pauses the carousel by removing all pending messages, including
                    // MSG_CLEAR; ACTION_UP schedules only MSG_CAROUSE again.
                    mHandler.removeCallbacksAndMessages(null);

                    touchFlag = 0;
                    x = event.getX();
                    y = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float xDistance = Math.abs(event.getX() - x);
                    float yDistance = Math.abs(event.getY() - y);
                    // Stays a tap only while both horizontal and vertical movement are under the
                    // slop. Any larger drift cancels the tap.
                    if ((xDistance < mTouchSlop && yDistance < mTouchSlop)) {
                        touchFlag = 0;
                    } else {
                        touchFlag = -1;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    int currentItem = viewPager.getCurrentItem();

                    // Restarts the carousel from the current page's show time, whether or not the
                    // touch was a tap.
                    mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(currentItem % fragmentList.size()).getShowTime());

                    if (touchFlag == 0) {
                        // A page with a click URL takes the tap, so corner taps on such pages
                        // never reach the manager sequence. The zone tests use raw screen
                        // coordinates.
                        if (!TextUtils.isEmpty(adapter.getFragment(currentItem).getClickUrl())) {
                            onClick(adapter.getFragment(currentItem));
                        } else {
                            isOpenManager(event.getRawX(), event.getRawY());
                        }
                    }

                    break;
            }
            // Returning true consumes every event, so the pager's own touch handling does not
            // receive them.
            return true;
        }
    }

    /**
     * Presents the list as an endless sequence. getCount reports Integer.MAX_VALUE for a non-empty
     * list and every position is wrapped with modulo, so position 7 with 3 fragments shows
     * fragment 1.
     */
    class CarouselAdapter extends w {
        private List<BaseFragment> mList = new ArrayList<>();

        public CarouselAdapter(FragmentManager fm, List<BaseFragment> mList) {
            super(fm);
            if (mList != null)
                this.mList = mList;
        }

        public int getRealCount() {
            return mList.size();
        }

        public BaseFragment getFragment(int position) {
            return mList.get(position % mList.size());
        }

        @Override
        public Fragment getItem(int arg0) {
            Log.i(TAG, "getItem: " + arg0 % mList.size());
            Fragment mFragment = null;
            // With more than three fragments, the list's own instances are returned.
            if (getRealCount() > 3) {

                mFragment = getFragment(arg0);

            } else {
                // with few items, each page gets its own fragment copy
                BaseFragment baseFragment = getFragment(arg0);
                Long showTime = baseFragment.getShowTime();
                String path = baseFragment.getPath();
                String clickUrl = baseFragment.getClickUrl();
                if (baseFragment instanceof ImageFragment) {
                    // The stored show time is divided by 1000 before it is passed to newInstance.
                    // resId is copied separately because newInstance does not take it.
                    mFragment = ImageFragment.newInstance(path, showTime / 1000, clickUrl);
                    ((ImageFragment) mFragment).setPath(path);
                    ((ImageFragment) mFragment).setResId(((ImageFragment) baseFragment).getResId());
                } else if (baseFragment instanceof VideoFragment) {
                    mFragment = VideoFragment.newInstance(path, showTime / 1000, clickUrl, ((VideoFragment) baseFragment).getErrorListener());
                    ((VideoFragment) mFragment).setPath(path);
                }
            }

            // When the list has three or fewer entries, a fragment that is neither an
            // ImageFragment nor a VideoFragment yields null here.
            return mFragment;
        }

        @Override
        public int getCount() {
            if (mList.size() == 0) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all
            // pages.
            return POSITION_NONE;
        }

        /**
         * Replaces the list and refreshes the pager in place; updateData builds a new adapter
         * instead.
         */
        public void setItems(List<BaseFragment> infos) {
            this.mList = infos;
            notifyDataSetChanged();
        }
    }

    public interface ClickListener {
        public void onClick(BaseFragment fragment);
    }

    /**
     * Forwards a tapped page to the registered listener; with no listener set, the tap is ignored.
     */
    private void onClick(BaseFragment fragment) {
        if (clickListener != null) {
            clickListener.onClick(fragment);
        }
    }
}
