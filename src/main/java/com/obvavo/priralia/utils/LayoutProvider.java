/*
 * Gives a view an outline shaped as a rounded rectangle over its full bounds, recomputed from the
 * current width and height on each call. The radius is in pixels, so a dp value must be converted
 * first, for example with AppUtils.dip2px.
 */
package com.obvavo.priralia.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline of the given corner radius, in pixels.
 */
public class LayoutProvider extends ViewOutlineProvider {
    private final int mRadius;

    public LayoutProvider(int radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }
}
