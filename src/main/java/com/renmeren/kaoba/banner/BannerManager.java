/*
 * Builds an image and a title row inside the container and cycles through the banner list on the
 * main thread. setBanner replaces the list and restarts the timer, and each run shows the next
 * item and posts itself again. The loop lasts until stop or the next setBanner removes the pending
 * callback. The index shown last is kept so a tap handler can get the item through getCurrentData.
 */
package com.renmeren.kaoba.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.util.DensityUtil;

import java.util.ArrayList;

/**
 * Shows one banner item at a time in the given container and moves on to the next every
 * banner interval (seconds, 5 when the server gives none) until stopped.
 */
public class BannerManager implements Runnable {

    private final LinearLayout container;
    private final ImageView imageView;
    private final TextView titleView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by setBanner; null until the first call.
     */
    private ArrayList<KBBannerData> list;
    private int current;
    private long interval;

    public BannerManager(Context context, LinearLayout container) {
        this.container = container;
        container.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image height is a third of the screen width, e.g. 360 px on a 1080 px wide screen.
        container.addView(imageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.getScreenWidth() / 3));
        titleView = new TextView(context);
        container.addView(titleView);
    }

    public void setBanner(KBBanner banner, int index) {
        // Removing any pending run first keeps a second setBanner from starting a second loop. An
        // empty list returns after this, so rotation stops and the previous content stays.
        handler.removeCallbacks(this);
        list = banner.list;
        if (list == null || list.isEmpty()) {
            return;
        }
        // A server interval of 3 gives 3000 ms; 0 or a negative value gives 5000 ms.
        interval = (banner.interval > 0 ? banner.interval : 5) * 1000L;
        show(index);
        handler.postDelayed(this, interval);
    }

    private void show(int index) {
        // The modulo wraps the index. With four items, run after item 3 calls show(4), which shows
        // item 0.
        current = index % list.size();
        KBBannerData data = list.get(current);
        ImageWorkFactory.getImageWorker().loadImage(data.pic, imageView, R.drawable.default_main_channel);
        titleView.setText(data.title);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void run() {
        show(current + 1);
        handler.postDelayed(this, interval);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    public KBBannerData getCurrentData() {
        if (list == null || list.isEmpty()) {
            return null;
        }
        // current is always a valid index here, because show reduces it by the list size whenever
        // it is set.
        return list.get(current);
    }
}
