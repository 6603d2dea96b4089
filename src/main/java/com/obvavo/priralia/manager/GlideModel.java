/*
 * Wraps Glide for two kinds of network image load. One is a plain load with separate placeholder
 * and error images; the other is a circle-cropped load that shows the placeholder again if it
 * fails.
 */
package com.obvavo.priralia.manager;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images from the network into views through Glide.
 */
public class GlideModel {
    private static final GlideModel INSTANCE = new GlideModel();

    public static GlideModel getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, ImageView view, String url, int placeholder, int error) {
        // Glide.with(context) ties the request to the lifecycle of that context, so the load stops
        // when an activity passed here is destroyed.
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(view);
    }

    /** A circular image, such as an avatar. */
    public void loadCirImage(ImageView view, String url, int placeholder) {
        // Glide.with(view) binds the request to whatever hosts the view, so no separate context is
        // needed.
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform())
                .placeholder(placeholder).error(placeholder).into(view);
    }
}
