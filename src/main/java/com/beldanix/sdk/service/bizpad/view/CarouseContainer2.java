/*
 * Runs an auto-advancing carousel of fragments in a ViewPager that it inflates into the given
 * parent and keeps hidden until showView. For two or more items the adapter pads the pages with a
 * copy of the last item in front and a copy of the first at the end. When a scroll settles on
 * either copy, the page-change listener picks the real page that mirrors it. A main-thread Handler
 * drives the timing. Each MSG_CAROUSE moves one page forward and reschedules itself with the show
 * time of the page it reached, while a lone video item is replayed through MSG_PLAY. updateData
 * supplies the list before start, and stop drops every pending message.
 */
package com.beldanix.sdk.service.bizpad.view;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beldanix.AppResources;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播Fragment容器
 */
public class CarouseContainer2 {
    private static final String TAG = "CarouselContainer";

    /**
     * Message codes for mHandler: advance one page, prune fragments from the manager, and replay a
     * single video.
     */
    private static final int MSG_CAROUSE = 0;
    private static final int MSG_CLEAR = 1;
    private static final int MSG_PLAY = 2;

    /**
     * Shares its reference with the adapter after updateData; the handler looks up show times at
     * page position minus one.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    private CarouselAdapter adapter;
    private FragmentManager mFragmentManager;

    private Context mContext;
    private View rootView;
    /**
     * Touch slop in pixels for paging; MyTouchListener uses it to tell a tap from a swipe.
     */
    private int mTouchSlop;

    public CarouseContainer2(Context context, ViewGroup parentView, FragmentManager fragmentManager) {
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        rootView = LayoutInflater.from(mContext).inflate(AppResources.Layout.carousel_container, null);
        // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the carousel fills the
        // parent.
        parentView.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        viewPager = (ViewPager) rootView.findViewById(AppResources.Id.viewPager);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(mContext));
        viewPager.setOnTouchListener(new MyTouchListener());
        viewPager.a(new MyPageChangeListener());
        // The adapter starts with no items, so the pager has no pages until updateData.
        adapter = new CarouselAdapter(mFragmentManager, null);
        viewPager.setAdapter(adapter);
        // Hidden at construction; showView makes it visible and hideView hides it again.
        rootView.setVisibility(View.GONE);
    }

    public void updateData(List<BaseFragment> list) {
        // The container and the adapter keep the same list reference rather than separate copies.
        this.fragmentList = list;
        adapter.setItems(list);
    }

    public void showView() {
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With two or more items, page 1 is the first real item (page 0 is the padding copy). That
     * index is passed to the pager before the first MSG_CAROUSE, which is timed by item 0's show
     * time. With one item nothing is scheduled unless it is a VideoFragment, which gets MSG_PLAY
     * replays. A null or empty list schedules nothing.
     */
    public void start() {
        //开始自动播放
        if (fragmentList != null && fragmentList.size() > 0) {
            if (fragmentList.size() > 1) {
                viewPager.a(1, false);
                // getShowTime is already in milliseconds because setShowTime multiplied it by
                // 1000.
                mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(0).getShowTime());
            } else {
                if (fragmentList.get(0) instanceof VideoFragment) {
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY, fragmentList.get(0).getShowTime());
                }
            }
        }
    }

    /**
     * A null token removes every pending message of all three kinds, including a self-rescheduling
     * MSG_CLEAR.
     */
    public void stop() {
        //停止自动播放
        mHandler.removeCallbacksAndMessages(null);
    }

    public void hideView() {
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * 轮播适配器
     */
    class CarouselAdapter extends w {
        /**
         * Starts empty, so getCount returns 0 until a list is set.
         */
        private List<BaseFragment> mItems = new ArrayList<>();//适配器,数据显示轮播


        public CarouselAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            if (fragmentList != null) {
                mItems = fragmentList;
            }
        }

        /**
         * With n items the pages are [copy of last, items 1..n, copy of first]. For n = 3, page 0
         * shows item 3 and page 4 shows item 1. The copies are new fragments, because one fragment
         * instance cannot be added twice. A single item has no copies: page 0 is the item itself.
         */
        @Override
        public Fragment getItem(int position) {
            int count = mItems.size();
            Fragment fragment = null;
            if (position == 0) {
                //第一个，需要设置为元素最后一个
                fragment = count > 1 ? getFragment(mItems.get(count - 1)) : mItems.get(0);
            } else if (position == count + 1) {
                //需要将其设置为第一个元素
                fragment = getFragment(mItems.get(0));
            } else {
                // Pages 1 to n map to items 0 to n-1 and return the original fragment instances.
                fragment = mItems.get(position - 1);
            }
            return fragment;
        }

        public Fragment getFragment(Fragment fragment) {
            Fragment resultFragment = null;
            // Only the show time, plus the resource id for images or the path for videos, is
            // copied to the new fragment; any other fragment type yields null.
            if (fragment instanceof ImageFragment) {
                int resId = ((ImageFragment) fragment).getResId();
                Long showTime = ((ImageFragment) fragment).getShowTime();
                resultFragment = new ImageFragment();
                ((ImageFragment) resultFragment).setShowTime(showTime);
                ((ImageFragment) resultFragment).setResId(resId);
            } else if (fragment instanceof VideoFragment) {
                String path = ((VideoFragment) fragment).getPath();
                Long showTime = ((VideoFragment) fragment).getShowTime();
                resultFragment = new VideoFragment();
                ((VideoFragment) resultFragment).setPath(path);
                ((VideoFragment) resultFragment).setShowTime(showTime);

            }
            return resultFragment;
        }

        @Override
        public int getCount() {
            // Two or more items get the two padding pages, so 3 items give 5 pages; 0 or 1 items
            // give exactly that many pages.
            int count = mItems.size();
            if (count > 1) {
                return count + 2;
            }
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }

        public int getRealCount() {
            return mItems.size();
        }

        public void setItems(List<BaseFragment> list) {
            mItems = list;
            notifyDataSetChanged();
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0: 滚动停止
            if (state == 0) {
                handleSetCurrentItem(viewPager.getCurrentItem());
                Log.i(TAG, "onPageScrollStateChanged: " + state);
            }
        }

        /**
         * 最后一个设置为第一个，第一个设置为最后一个
         *
         * @param position
         */
        private void handleSetCurrentItem(int position) {
            // count is the last page index. With 3 items getCount is 5 and count is 4: page 0, the
            // copy of item 3, maps to page 3, and page 4, the copy of item 1, maps to page 1. With
            // a single item count is 0, so position 0 takes the first branch and passes 0.
            int count = viewPager.getAdapter().getCount() - 1;

            if (position == 0) {
                //上一次滚动到第一个的位置
                viewPager.a(count == 0 ? 0 : count - 1, false);
            } else if (position == count) {
                viewPager.a(1, false);
            }
        }
    }

    class MyTouchListener implements View.OnTouchListener {

        // 记录最开始坐标
        float x = 0;
        /**
         * x and y hold where the finger went down, and each move is measured against them.
         */
        float y = 0;

        int touchFlag = 0; // 触摸事件标志。当滑动时，置-1

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchFlag = 0;
                    x = event.getX();
                    y = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xDiff = Math.abs(event.getX() - x);
                    float yDiff = Math.abs(event.getY() - y);
                    // A move counts as a tap only while horizontal travel is under the slop and at
                    // least as large as vertical travel. A later move back inside those limits
                    // resets the flag to 0, so the last move before release decides.
                    if (xDiff < mTouchSlop && xDiff >= yDiff) {
                        touchFlag = 0;
                    } else {
                        touchFlag = -1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    viewPager.getCurrentItem();
                    if (touchFlag == 0) {
                        //未滑动，点击事件
                        Log.i(TAG, "onTouch: 点击了" + viewPager.getCurrentItem());
                        // Shows the real item index, page minus one; for example, page 1 shows 0.
                        Toast.makeText(mContext, "" + (viewPager.getCurrentItem() - 1), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }


            // Returning false leaves the event to the pager's own touch handling, so swiping still
            // works.
            return false;
        }
    }

    /**
     * Bound to the main looper, so all pager work in handleMessage runs on the UI thread whichever
     * thread calls start.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int current;
            switch (msg.what) {
                case MSG_CAROUSE:
                    current = viewPager.getCurrentItem();
                    // current is incremented before the delay lookup, so the delay is the show
                    // time of the page just moved to. With 3 items, moving from page 3 makes
                    // current 4, the copy of item 1, so item 0's time is used. When the scroll
                    // settles, handleSetCurrentItem maps page 4 to page 1 for the next tick.
                    viewPager.setCurrentItem(++current);
                    if (current == 0) {
                        //当前为0
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(fragmentList.size() - 1).getShowTime());
                    } else if (current == fragmentList.size() + 1) {
                        //当前为size+1
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(0).getShowTime());
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_CAROUSE, fragmentList.get(current - 1).getShowTime());
                    }
                    Log.i(TAG, "handleMessage: next=" + current);
                    break;
                case MSG_CLEAR:
                    //清理fragment
                    FragmentTransaction transaction = mFragmentManager.a();
                    List<Fragment> removeFragmentList = mFragmentManager.f();
                    Log.i(TAG, "remove=" + removeFragmentList.size());
                    // Every fragment in the list except the last three is passed to the
                    // transaction, skipping nulls; with five fragments, indices 0 and 1 are
                    // passed.
                    if (removeFragmentList.size() > 3) {
                        for (int i = 0; i < removeFragmentList.size() - 3; i++) {
                            if (removeFragmentList.get(i) != null) {
                                transaction.a(removeFragmentList.get(i));
                            }
                        }
                    }

                    transaction.b();
                    mFragmentManager.b();
                    // Once a MSG_CLEAR has run, it reschedules itself every 10 seconds until stop.
                    mHandler.sendEmptyMessageDelayed(MSG_CLEAR, 10000);
                    break;
                case MSG_PLAY:
                    // Scheduled by start only for a single-item list whose item is a
                    // VideoFragment. It calls reStart and reschedules at that item's show time,
                    // repeating until stop.
                    VideoFragment videoFragment = (VideoFragment) fragmentList.get(0);
                    videoFragment.reStart();
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY, videoFragment.getShowTime());
                    break;
            }
        }
    };

}
