/*
 * Adapts fragments to a ViewPager, one per position, with subclasses supplying getItem. Live
 * fragments and saved states are kept in maps keyed by position, so only positions actually
 * visited take memory even when the count is huge. instantiateItem and destroyItem queue their
 * work in one transaction, opened lazily, which finishUpdate hands off and clears. destroyItem
 * saves a fragment's state so a later instantiateItem at the same position can restore it, and
 * saveState and restoreState carry both maps through a Bundle.
 */
package com.beldanix.sdk.service.bizpad.view;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class MyAdapter  extends PagerAdapter {
    private static final String TAG = "FragmentStatePagerAdapter";
    private static final boolean DEBUG = false;

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    /**
     * Saved instance states by position; an entry outlives its fragment so the page can be
     * recreated with its state.
     */
    private Map mSavedState = new HashMap();
    /**
     * Live fragments by position. destroyItem stores null rather than removing the key, so
     * containsKey alone does not mean a fragment is live.
     */
    private Map mFragments = new HashMap<>();
    /**
     * The page currently marked visible, tracked so that only one page has menu visibility and the
     * user-visible hint set.
     */
    private Fragment mCurrentPrimaryItem = null;

    public MyAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }
    /**
     * Returns null for a position that was never instantiated or has been destroyed.
     */
    public Fragment getFragment(int position){
      return  (Fragment) mFragments.get(position);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.
        if(mFragments.containsKey(position)){
            Fragment f = (Fragment) mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // All adds and removals up to the next finishUpdate go into this single transaction.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // State saved when this position was last destroyed is applied before the fragment is
        // added.
        if(mSavedState.containsKey(position)){
            Fragment.SavedState fss = (Fragment.SavedState) mSavedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // New pages start hidden and only setPrimaryItem marks one visible; for a VideoFragment,
        // that starts playback.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(position,fragment);
        mCurTransaction.a(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The state is saved before the fragment goes to the transaction, so it can be restored at
        // this position later.
        mSavedState.put(position,mFragmentManager.saveFragmentInstanceState(fragment));
        mFragments.put(position,null);

        mCurTransaction.a(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Acts only when the primary page changes: the old page is hidden first, then the new one
        // is shown. A VideoFragment stops or starts playback on these hint changes.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Does nothing if no item was added or removed since the last update.
        if (mCurTransaction != null) {
            mCurTransaction.c();
            mCurTransaction = null;
            mFragmentManager.b();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when there is nothing to save. Keys are a letter plus the position, with
        // states under "s" and fragments under "f", so position 12 gives "s12" and "f12".
        Bundle state = null;
        if (mSavedState.size() > 0) {
            state = new Bundle();
            for(Object keyss:mSavedState.keySet()){
                int key =  (int) keyss;
                state.putParcelable("s" + key, (Parcelable) mSavedState.get(key));
            }

        }
        for(Object keyfs:mFragments.keySet()){
            int key =  (int) keyfs;
            Fragment f = (Fragment) mFragments.get(key);
            if(f != null){
                if (state == null) {
                    state = new Bundle();
                }
                String k = "f" + key;
                mFragmentManager.putFragment(state, k, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle)state;
            bundle.setClassLoader(loader);
            mSavedState.clear();
            mFragments.clear();
            Iterable<String> keys = bundle.keySet();
            for (String key: keys) {
                if (key.startsWith("s")) {
                    int index = Integer.parseInt(key.substring(1));
                    mSavedState.put(index,(Fragment.SavedState)bundle.getParcelable(key));
                }
            }
            keys = bundle.keySet();
            for (String key: keys) {
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = mFragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        f.setMenuVisibility(false);
                        mFragments.put(index,f);
                    } else {
                        Log.w("MyAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }
}
