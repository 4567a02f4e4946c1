/*
 * Two-page swipeable guide overlay: it inflates a pager layout, fills two pages with StartImages
 * splash drawables and adds itself, hidden, to the given WebControl. Swiping updates two indicator
 * images to mark the current page, and the end button on the second page hides the overlay again.
 * The adapter serves the page views straight from the pages list, so each page view is also the
 * pager's item object.
 */
package com.beldanix.sdk.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldanix.AppResources;
import com.beldanix.sdk.constant.StartImages;

import java.util.ArrayList;

// guide
public class GuideView extends RelativeLayout {
    private Context context;
    private ViewPager pager;
    /**
     * Page views built once in initPages; the adapter indexes into this list by pager position.
     */
    private ArrayList<View> pages;
    private ImageView firstIndicator;
    private ImageView secondIndicator;
    View guideLayout;

    public GuideView(Context context, WebControl mainerControl) {
        super(context);
        this.context = context;
        initViews();
        addView(guideLayout);
        // Starts GONE, so adding it to the WebControl does not show the guide yet.
        setVisibility(View.GONE);
        mainerControl.addView(this);//layout
    }

    private void initViews() {
        guideLayout = LayoutInflater.from(context).inflate(AppResources.Layout.activity_guide, null);
        firstIndicator = (ImageView) guideLayout.findViewById(AppResources.Id.iv_1);
        secondIndicator = (ImageView) guideLayout.findViewById(AppResources.Id.iv_2);

        pager = (ViewPager) guideLayout.findViewById(AppResources.Id.vp);
        // Two-pixel gap between pages while swiping.
        pager.setPageMargin(2);
        // getCount reads pages, so initPages has to run before the adapter is set.
        initPages();
        pager.setAdapter(new GuidePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 are the two pages; the selected page's indicator gets the
                // focused drawable and the other one the unfocused drawable.
                if (position == 0) {
                    firstIndicator.setImageResource(AppResources.Drawable.page_indicator_focused);
                    secondIndicator.setImageResource(AppResources.Drawable.page_indicator_unfocused);
                } else if (position == 1) {
                    firstIndicator.setImageResource(AppResources.Drawable.page_indicator_unfocused);
                    secondIndicator.setImageResource(AppResources.Drawable.page_indicator_focused);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPages() {
        LayoutInflater li = LayoutInflater.from(context);
        pages = new ArrayList<View>();

        View guideView = li.inflate(AppResources.Layout.guide_item_one, null);
        pages.add(guideView);
        guideView = li.inflate(AppResources.Layout.guide_item_two, null);
        pages.add(guideView);

        // Image slots are looked up by id inside each inflated page: page 0 shows splash1 and page
        // 1 shows splash2.
        ImageView iv_guid_0 = (ImageView) pages.get(0).findViewById(AppResources.Id.iv_guide_one);
        iv_guid_0.setImageDrawable(StartImages.splash1Drawable);

        ImageView iv_guid_2 = (ImageView) pages.get(1).findViewById(AppResources.Id.iv_guide_two);
        iv_guid_2.setImageDrawable(StartImages.splash2Drawable);


        ImageView iv_gray_btn = (ImageView) pages.get(1).findViewById(AppResources.Id.txt_end);
        // The end button lives on the second page, so the guide can be closed from there.
        iv_gray_btn.setOnClickListener(v -> this.hideGuide(v));
    }

    /**
     * Hides the whole overlay, pager and indicators included, by making this layout GONE.
     */
    final void hideGuide(View v) {
        this.setVisibility(View.GONE);
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives an empty pager instead of an exception.
            return pages == null ? 0 : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check matches a page to
            // its item.
            return view == o;
        }

        /**
         * Removes the same list view that instantiateItem added, so that page can be added again
         * when the pager brings it back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    }
}
