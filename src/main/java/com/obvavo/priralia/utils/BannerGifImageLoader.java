/*
 * Fills carousel pages with bare ImageViews loaded by Glide, which plays animated GIFs without
 * extra setup.
 */
package com.obvavo.priralia.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obvavo.priralia.index.bean.IndexConfigBean;

/**
 * Shows a banner item's image (a GIF plays) in an ImageView page.
 */
public class BannerGifImageLoader implements CarouselViewInterface {

    @Override
    public View createCarouselView(Context context) {
        return new ImageView(context);
    }

    @Override
    public void displayView(Context context, Object item, View view) {
        // Items of any other type are skipped, leaving the page empty or showing whatever it held
        // before.
        if (item instanceof IndexConfigBean.PopupWindowBean) {
            Glide.with(context).load(((IndexConfigBean.PopupWindowBean) item).getImg_url()).into((ImageView) view);
        }
    }
}
