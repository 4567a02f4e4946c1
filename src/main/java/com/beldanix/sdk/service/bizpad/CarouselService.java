/*
 * Controls the ad carousel held by the main activity's web control. swiper and updateSwiper only
 * post messages to a main-looper Handler, so every container change runs on the UI thread in
 * posting order. Message 0 either starts the carousel with one default image or clears, stops and
 * hides it. Message 1 rebuilds the play list from a JSON array. As a listener, the service
 * forwards clicks that carry a URL to JavaScript, and on a playback error it drops the failing
 * path and restarts.
 */
package com.beldanix.sdk.service.bizpad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.beldanix.sdk.entry.MainActivity;
import com.beldanix.sdk.service.bizpad.carousel.Carousel;
import com.beldanix.sdk.service.bizpad.carousel.CarouselContainerNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselService implements CarouselContainerNew.ClickListener, CarouselContainerNew.PlayErrorListener{
    private CarouselContainerNew carouselContainer;

    /**
     * The activity's web control and its carousel container must already exist, since both
     * listeners are registered on it here.
     */
    public CarouselService(MainActivity activity) {
        carouselContainer = activity.getWebControl().getCarouselContainer();
        carouselContainer.setClickListener(this);
        carouselContainer.setErrorListener(this);
    }

    /**
     * Bound to the main looper so handleMessage runs on the UI thread whichever thread posted the
     * message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    String action = (String) msg.obj;
                    // start always shows the built-in default image with timeRange 8, whatever
                    // data was set before; actions other than start or close are ignored.
                    if("start".equals(action)){
                        carouselContainer.showView();
                        List<Carousel> list = new ArrayList<>();
                        list.add(new Carousel("image","html/images/adv/adv_default.jpg",8,null));
                        carouselContainer.updateData(list);
                        carouselContainer.start();
                    }else if("close".equals(action)){
                        // close clears the data before stopping and hiding the view.
                        carouselContainer.updateData(null);
                        carouselContainer.stop();
                        carouselContainer.hideView();
                    }
                    break;
                case 1:
                    // Each entry needs type, path and timeRange; if one is missing, getString or
                    // getInt throws and that entry alone is skipped in the catch. url is optional
                    // and becomes an empty string when absent.
                    JSONArray array = (JSONArray) msg.obj;
                    List<Carousel> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String type = jsonObject.getString("type");
                            String path = jsonObject.getString("path");
                            int timeRange = jsonObject.getInt("timeRange");
                            String url = jsonObject.optString("url");
                            Carousel carousel = null;
                            // "img" maps to the container's "image" type; a type other than img or
                            // video leaves carousel null and the entry is dropped.
                            if("img".equals(type)){
                                carousel = new Carousel("image",path,timeRange,url);
                            }else if("video".equals(type)){
                                carousel = new Carousel("video",path,timeRange,url);
                            }
                            if(carousel != null){
                                // Entries whose path does not exist on disk are left out, so an
                                // array of valid JSON can still produce an empty list.
                                if(new File(carousel.getPath()).exists()){
                                    list.add(carousel);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty result is replaced by the default image, so message 1 never starts
                    // the carousel with no items.
                    if(list.size() == 0){
                        list.add(new Carousel("image","html/images/adv/adv_default.jpg",8,null));
                    }
                    // Playback is stopped before the data is swapped and started again afterwards.
                    carouselContainer.stop();
                    carouselContainer.updateData(list);
                    carouselContainer.start();
                    break;
            }
        }
    };
    /**
     * 广告
     * @param action
     */
    public void swiper(String action){
        // what=0 carries the action string to handleMessage.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = action;
        mHandler.sendMessage(msg);
    }
    /**
     * what=1 carries the JSONArray itself; it is read later on the main thread, so the caller
     * should not change it after posting.
     */
    public void updateSwiper(JSONArray array){
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = array;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(Carousel carousel) {
        // Only items with a non-empty click URL produce an event; the URL goes to callJs as
        // SWIPER_EVENT in an object under the key "url".
        if(!TextUtils.isEmpty(carousel.getClickUrl())){
            JSONObject object = new JSONObject();
            try {
                object.put("url",carousel.getClickUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MainActivity.mJavaScriptInterface.callJs("SWIPER_EVENT",0,"",object);
        }
    }

    @Override
    public void onError(Carousel carousel) {
        // Removes every item sharing the failed item's path, matched by path rather than identity,
        // and restarts. If that was the only item, the container is started with an empty list.
        carouselContainer.stop();
        List<Carousel> list = carouselContainer.getList();
        List<Carousel> newList = new ArrayList<>();
        for (Carousel item:list) {
            if(!carousel.getPath().equals(item.getPath())){
                newList.add(item);
            }

        }
        Log.i("base",""+carousel);
        carouselContainer.updateData(newList);
        carouselContainer.start();
    }
}
