/*
 * The calls a swipe-to-close screen offers: its layout, an on/off switch and a slide-out finish.
 */
package com.obvavo.stillness.back;

/**
 * A screen that can be closed by dragging it off to the right.
 */
public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    void scrollToFinishActivity();
}
