/*
 * Shows a two-page guide in a ViewPager. onCreate binds the layout views and builds the page list.
 * It then gives a new adapter and a page-change listener a reference to this activity. The last
 * page's end image gets a click listener that also receives this activity.
 */
package com.taltarex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.taltarex.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private ViewPager viewPager;
	ArrayList guideViews;
	ImageView ivOne;
	ImageView ivTwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ivOne = (ImageView) findViewById(R.id.iv_1);
		ivTwo = (ImageView) findViewById(R.id.iv_2);
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setPageMargin(2);
		// Fills guideViews before the adapter and page listener are created, so both find the two
		// pages already in place.
		initGuidePages(); 
		viewPager.setAdapter(new GuidePagerAdapter(this));
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}	
	

	private void initGuidePages() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		guideViews = new ArrayList();
		View one = layoutInflater.inflate(R.layout.guide_item_one, null);
		guideViews.add(one);
		View two = layoutInflater.inflate(R.layout.guide_item_two, null);
		guideViews.add(two);
		
		// The view is looked up on the second page only and cast to ImageView, so the click
		// handler is reachable only from the last page.
		ImageView imgEnd = (ImageView) two.findViewById(R.id.txt_end);
		imgEnd.setOnClickListener(new GuideEndClickListener(this));
	}	
}
