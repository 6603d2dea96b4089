/*
 * A floating banner box that the user can drag around the screen or tap. Touches from the banner,
 * and from any view that installs this as its OnTouchListener, go to one handler. The handler
 * records the press position, moves the view within screen bounds while dragging is enabled, and
 * reports a tap when the finger lifts near where it went down. Banner items are kept in a list
 * that is passed to the banner layout after each change, and tapping an item opens its jump URL.
 * onDestroy clears the click listener and unregisters from ApplicationManager.
 */
package com.obvavo.priralia.index.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvavo.priralia.R;
import com.obvavo.priralia.index.bean.IndexConfigBean;
import com.obvavo.priralia.manager.ApplicationManager;
import com.obvavo.priralia.manager.JumpController;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.BannerGifImageLoader;
import com.obvavo.priralia.view.CustomBannerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MiniRedbagView extends RelativeLayout implements View.OnTouchListener, Observer {
    /**
     * Tap tolerance in raw pixels: a press whose last position is less than 10 px from the down
     * point on both axes counts as a click.
     */
    public static int SCROLL_PIXEL = 10;

    private OnViewClickListener mOnViewClickListener;

    private float xInView; // 按下时在本控件的X坐标
    private float yInView; // 按下时在本控件的Y坐标
    private float xDownInScreen; // 按下时在屏幕中的X坐标
    private float yDownInScreen; // 按下时在屏幕中的Y坐标
    private float xInScreen; // 当前在屏幕中的X坐标
    private float yInScreen; // 当前在屏幕中的Y坐标

    /**
     * Both are read once at construction and used as the drag bounds.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;

    private CustomBannerLayout mBannerLayout;
    private List<IndexConfigBean.PopupWindowBean> mBannerItems = new ArrayList<>();

    public MiniRedbagView(Context context) {
        this(context, null);
    }

    public MiniRedbagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiniRedbagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_mini_red_layout, this);

        // Registers with the ApplicationManager observable; onDestroy removes it.
        ApplicationManager.getInstance().addObserver(this);

        mScreenWidth = AppUtils.getScreenWidth();
        mScreenHeight = AppUtils.getScreenHeight();

        mBannerLayout = findViewById(R.id.index_banner_layout);
        // Raw touch events from the banner are forwarded to onViewTouchEvent, so a drag that
        // starts on the banner moves this whole view.
        mBannerLayout.setImageLoader(new BannerGifImageLoader()).setAutoDurtion(3000).setScrollEnable(false)
                .setOnTouchEventClickListener(new CustomBannerLayout.OnTouchEventListener() {
                    @Override
                    public void onTouchEvent(MotionEvent event) {
                        onViewTouchEvent(event);
                    }
                }).setOnItemClickListener(new CustomBannerLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a position past the end of the list, so a tap on a stale banner page
                // opens nothing.
                if (mBannerItems != null && mBannerItems.size() > position) {
                    IndexConfigBean.PopupWindowBean itemData = mBannerItems.get(position);
                    if (!TextUtils.isEmpty(itemData.getJump_url())) {
                        JumpController.start(itemData.getJump_url(), AppUtils.getAppCompActivity(getContext()));
                    }
                }
            }
        });
    }

    /**
     * Ignores null and any item whose id is already listed; an item with an empty id never
     * matches, so it is always appended. Adding an item makes the view visible.
     */
    private synchronized void addBannerItem(IndexConfigBean.PopupWindowBean data) {
        if (data == null) {
            return;
        }
        if (mBannerLayout != null) {
            if (!isExistBanner(data.getId())) {
                mBannerItems.add(data);
                mBannerLayout.setData(mBannerItems);
                show();
            }
        }
    }

    /**
     * Removes the first item with this id, if any. The view is then hidden whenever the list is
     * empty, even when no item matched.
     */
    private synchronized void removeBannerItem(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (mBannerLayout != null) {
            int index = existBanner(id);
            if (index > -1) {
                mBannerItems.remove(index);
                mBannerLayout.setData(mBannerItems);
            }
            if (!isActive()) {
                hide();
            }
        }
    }

    /**
     * Linear scan by id; a null or empty id returns false without scanning.
     */
    public synchronized boolean isExistBanner(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (mBannerItems != null && mBannerItems.size() > 0) {
            for (int i = 0; i < mBannerItems.size(); i++) {
                if (mBannerItems.get(i).getId().equals(id)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same scan as isExistBanner, but returns the first matching index, or -1 when the id is empty
     * or not found.
     */
    public synchronized int existBanner(String id) {
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        if (mBannerItems != null && mBannerItems.size() > 0) {
            for (int i = 0; i < mBannerItems.size(); i++) {
                if (mBannerItems.get(i).getId().equals(id)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private boolean isActive() {
        return mBannerItems != null && mBannerItems.size() > 0;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void update(Observable o, Object arg) {
        isAttachedToWindow();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onViewTouchEvent(event);
        return true;
    }

    /**
     * xInView and yInView keep the finger's offset inside the view, so the view stays that far
     * behind the finger while dragging: raw x 300 with offset 40 puts the view at 260.
     */
    private void onViewTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();

                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();

                // mEnable starts false, so drags do not move the view until setEnable(true); a tap
                // still registers on up.
                if (mEnable) {

                    float paramX = xInScreen - xInView;
                    float paramY = yInScreen - yInView;

                    // Clamping keeps the view fully on screen: with screen width 1080 and view
                    // width 200, x stays within 0 to 880.
                    if (paramX < 0) {
                        paramX = 0;
                    } else if (paramX > mScreenWidth - getWidth()) {
                        paramX = mScreenWidth - getWidth();
                    }
                    if (paramY < 0) {
                        paramY = 0;
                    } else if (paramY > mScreenHeight - getHeight()) {
                        paramY = mScreenHeight - getHeight();
                    }

                    setX(paramX);
                    setY(paramY);
                    // Passes the same eight values that updateLayoutParams accepts.
                    if (mOnViewClickListener != null) {
                        mOnViewClickListener.onScrollTouch(xInView, yInView, xDownInScreen, yDownInScreen, xInScreen, yInScreen, paramX, paramY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Up and cancel share this case, but only a lifted finger makes a click.
            case MotionEvent.ACTION_CANCEL:
                if (mOnViewClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares against the last MOVE position, not the UP event's coordinates:
                    // down at (100,100) with the last move at (105,108) differs by 5 and 8, both
                    // under 10, so it is a click.
                    if ((Math.abs(xInScreen - xDownInScreen) < SCROLL_PIXEL) && (Math.abs(yInScreen - yDownInScreen) < SCROLL_PIXEL)) {
                        mOnViewClickListener.onClick(this);
                    }
                }
                break;
        }
    }

    /**
     * Loads a touch state into the fields and applies the given position through a 100 ms post on
     * this view's message queue.
     */
    public void updateLayoutParams(float xInView, float yInView, float xDownInScreen, float yDownInScreen, float xInScreen, float yInScreen, final float paramX, final float paramY) {

        this.xInView = xInView;
        this.yInView = yInView;
        this.xDownInScreen = xDownInScreen;
        this.yDownInScreen = yDownInScreen;
        this.xInScreen = xInScreen;
        this.yInScreen = yInScreen;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                setX(paramX);
                setY(paramY);
            }
        }, 100);
    }

    private boolean mEnable;

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public interface OnViewClickListener {
        void onClick(View v);

        void onScrollTouch(float xInView, float yInView, float xDownInScreen, float yDownInScreen, float xInScreen, float yInScreen, float paramX, float paramY);
    }

    /**
     * Also clears the click listener, so touch events after teardown report no click or drag to
     * the old owner.
     */
    public void onDestroy() {
        mOnViewClickListener = null;
        ApplicationManager.getInstance().removeObserver(this);
    }
}
