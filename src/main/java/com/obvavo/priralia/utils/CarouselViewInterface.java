/*
 * Defines the two steps a banner needs for each page: build an empty view, then bind one item to
 * it.
 */
package com.obvavo.priralia.utils;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the page views of CustomBannerLayout.
 */
public interface CarouselViewInterface {

    View createCarouselView(Context context);

    void displayView(Context context, Object item, View view);
}
