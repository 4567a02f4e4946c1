/*
 * Shows one carousel page as an image: onCreateView inflates the layout and has Glide load
 * getPath() into the ImageView. newInstance builds a page from a path, a show time and a click
 * URL. CarouselContainer falls back to DEFAULT_PATH when it is given no pages, and it copies resId
 * when it duplicates a page.
 */
package com.beldanix.sdk.service.bizpad.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldanix.AppResources;

public class ImageFragment extends BaseFragment {
	public static final String DEFAULT_PATH ="html/images/adv/adv_default.jpg";
	private int resId;
	private ImageView iv_adv;
	public ImageFragment() {
		super("image");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.layout.fragment_image,container,false);
		iv_adv = (ImageView) view.findViewById(AppResources.id.iv_adv);
		Glide.with(this)
				.load(getPath())
				.l()
				.into(iv_adv);
		return view;
	}

	public static  ImageFragment  newInstance(String path,Long showTime ,String clickUrl){
		ImageFragment imageFragment = new ImageFragment();
		imageFragment.setPath(ROOT_PATH,path);
		imageFragment.setShowTime(showTime);
		imageFragment.setClickUrl(clickUrl);
		return  imageFragment;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
