// Stand-in for the Banner 1.4 library (com.youth.banner, not served by any registry here), with the
// members the app calls.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images through the ImageLoader one at a time, with the current title in bannerTitle,
 * turns to the next every delay while auto-play is on, and reports a tap with the current
 * position. It draws no indicator and turns pages without animation, whatever style, indicator
 * gravity or animation it is given.
 */
public class Banner extends FrameLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private List<?> imageUrls = new ArrayList<Object>();
    private List<String> titles = new ArrayList<String>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private boolean isAutoPlay = true;
    private int delayTime = 2000;
    private int currentItem;

    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            showItem((currentItem + 1) % imageUrls.size());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.banner, this, true);
        imageView = findViewById(R.id.bannerImage);
        titleView = findViewById(R.id.bannerTitle);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnBannerClick(currentItem);
                }
            }
        });
    }

    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        this.imageUrls = imageUrls;
        return this;
    }

    /**
     * Takes a name string and ignores it; in Banner 1.4 it takes a page-transformer class for its
     * ViewPager.
     */
    public Banner setBannerAnimation(String transformer) {
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner start() {
        removeCallbacks(task);
        showItem(0);
        if (isAutoPlay && imageUrls.size() > 1) {
            postDelayed(task, delayTime);
        }
        return this;
    }

    private void showItem(int position) {
        currentItem = position;
        imageLoader.displayImage(getContext(), imageUrls.get(position), imageView);
        titleView.setText(position < titles.size() ? titles.get(position) : "");
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(task);
        super.onDetachedFromWindow();
    }
}
