/*
 * Shows a list of items as swipeable ViewPager pages, with an optional row of indicator dots and a
 * timed auto-advance. The caller must set a CarouselViewInterface through setImageLoader before
 * calling setData. The adapter asks that loader to create each page view and bind the list item to
 * it. setData hands the list to the adapter, rebuilds the dots and starts a Handler loop that
 * moves to the next page every AUTO_ROLL_DURTION milliseconds, wrapping at the end. Touch dispatch
 * pauses that loop on press and resumes it on release, and each page change repaints the selected
 * dot. onPause, onResume and onDestroy tie the loop and the held references to the host's
 * lifecycle.
 */
package com.obvavo.priralia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.CarouselViewInterface;

import java.util.List;
import java.util.Objects;

public class CustomBannerLayout extends FrameLayout {
    /**
     * Layout inflated into this view. It must contain a ViewPager with id view_banner_pager,
     * because init calls methods on mViewPager without a null check.
     */
    private int mLayoutResId = R.layout.view_auto_banner;
    private Handler mHandler;
    /**
     * When false, dispatchTouchEvent consumes every touch, so the pager cannot be swiped and only
     * the gesture detector sees events.
     */
    private boolean mScroll = true;
    private ViewPager mViewPager;
    private BannerPagerAdapter mAdapter;
    /**
     * Items shown as pages. The adapter, the dots and the auto-roll check all read this list, and
     * rolling needs more than one item.
     */
    private List<?> mList;
    private LinearLayout mLinearDotLayout;
    private Drawable mSelectedDrawable, mUnSelectedDrawable;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index of the dot now painted as selected, so onPageSelected can repaint it as unselected.
     */
    private int mLastPosition;
    /**
     * Index into the setScaleType switch. 2 maps to CENTER_INSIDE, but when XML attributes are
     * given, their default of 1 (CENTER_CROP) replaces it.
     */
    private int mScaleType = 2;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private long AUTO_ROLL_DURTION = 5000;
    private int mIndicatorWidth;
    private int mIndicatorHeight;
    private int mIndicatorMargin;
    /**
     * Guards startAuto, so repeated calls do not queue a second roll loop.
     */
    private boolean isRuning = false;
    private GestureDetector mGestureDetector;
    private CarouselViewInterface mLoaderInterface;
    private OnTouchEventListener mOnTouchEventListener;


    public CustomBannerLayout(Context context) {
        this(context, null);
    }

    public CustomBannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        boolean showIndicator = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout);
            mSelectedDrawable = a.getDrawable(R.styleable.BannerLayout_bl_indicatorSelectedSrc);
            mLayoutResId = a.getResourceId(R.styleable.BannerLayout_bl_layoutId, mLayoutResId);
            mUnSelectedDrawable = a.getDrawable(R.styleable.BannerLayout_bl_indicatorUnselectedSrc);
            mScaleType = a.getInt(R.styleable.BannerLayout_bl_scaleType, 1);
            AUTO_ROLL_DURTION = a.getInteger(R.styleable.BannerLayout_bl_rollInterval, 5000);
            // Dots default to 6dp square with a 5dp gap between them.
            int indicatorSize = AppUtils.dip2px(6.0f);
            mIndicatorHeight = a.getDimensionPixelSize(R.styleable.BannerLayout_bl_indicatorHeight, indicatorSize);
            mIndicatorWidth = a.getDimensionPixelSize(R.styleable.BannerLayout_bl_indicatorWidth, indicatorSize);
            mIndicatorMargin = a.getDimensionPixelSize(R.styleable.BannerLayout_bl_indicatorMargin, AppUtils.dip2px(5.0f));
            showIndicator = a.getBoolean(R.styleable.BannerLayout_bl_showIndicator, false);
            a.recycle();
        }

        // Bound to the constructing thread's Looper, which is the thread that runs rollRunnable.
        mHandler = new Handler();
        View.inflate(context, mLayoutResId, this);
        if (findViewById(R.id.view_banner_pager) != null)
            mViewPager = findViewById(R.id.view_banner_pager);
        if (findViewById(R.id.view_dot_view) != null)
            mLinearDotLayout = findViewById(R.id.view_dot_view);
        // Runs after inflation so the dot container exists. Without attributes, the dots stay
        // hidden.
        showIndicator(showIndicator);
        mViewPager.setOffscreenPageLimit(1);
        mAdapter = new BannerPagerAdapter();
        mViewPager.addOnPageChangeListener(mPageListener);
        mViewPager.setAdapter(mAdapter);
        // The detector is fed only while scrolling is disabled; see dispatchTouchEvent.
        mGestureDetector = new GestureDetector(context, new TouchOnGestureListener());
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Resizes the view_banner_root child, not this layout itself, and needs that child to already
     * have layout params.
     */
    public CustomBannerLayout setLayoutParams(int width, int height) {
        View rootView = findViewById(R.id.view_banner_root);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = width;
        params.height = height;
        rootView.setLayoutParams(params);
        return this;
    }

    /**
     * @param width        宽度
     * @param screenWidth  适应屏幕宽度
     * @param screenHeight 适应屏幕高度
     */
    public CustomBannerLayout setLayoutParams(int width, int screenWidth, int screenHeight) {
        View rootView = findViewById(R.id.view_banner_root);
        // Keeps the screen's aspect ratio and rounds up. For example, width 720 on a 1080x1920
        // screen gives 720*1920/1080 = 1280.
        int height = (int) Math.ceil((float) width * screenHeight / screenWidth);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.width = width;
        params.height = height;
        rootView.setLayoutParams(params);
        return this;
    }

    public boolean isRuning() {
        return isRuning;
    }

    /** 填充数据 */
    public CustomBannerLayout setData(List<?> list) {
        // Throws NullPointerException unless setImageLoader was called first, even when the list
        // is being cleared.
        Objects.requireNonNull(mLoaderInterface, "Please Set BannerViewInterface");
        if (mAdapter != null) {
            // A non-empty list replaces the old one, refreshes the pages, rebuilds the dots and
            // starts the roll. A null or empty list stops the roll and clears the pages and dots.
            if (list != null && list.size() > 0) {
                // Only the reference is stored, so the adapter reads the caller's list directly.
                mList = list;
                mAdapter.notifyDataSetChanged();
                addDots();
                // Does nothing if a loop is already running, so a new list keeps the existing
                // timer.
                start();
            } else {
                stopAuto();
                mList = null;
                if (mLinearDotLayout != null)
                    mLinearDotLayout.removeAllViews();
                mAdapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    public CustomBannerLayout setImageLoader(CarouselViewInterface mLoaderInterface) {
        this.mLoaderInterface = mLoaderInterface;
        return this;
    }

    public CustomBannerLayout start() {
        startAuto();
        return this;
    }

    /**
     * Restarts the roll when the host resumes. Does nothing with fewer than two items.
     */
    public void onResume() {
        startAuto();
    }

    public void onPause() {
        stopAuto();
    }

    /** 是否显示指示器 */
    public CustomBannerLayout showIndicator(boolean show) {
        if (mLinearDotLayout != null)
            mLinearDotLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Applies from the next post. An advance already queued keeps its old delay.
     */
    public CustomBannerLayout setAutoDurtion(long durtion) {
        AUTO_ROLL_DURTION = durtion;
        return this;
    }

    /**
     * Stops the roll and drops the dots but keeps the list and pages. A later setData rebuilds the
     * dots.
     */
    public void onReset() {
        stopAuto();
        if (mLinearDotLayout != null)
            mLinearDotLayout.removeAllViews();
    }

    /**
     * Afterward mAdapter and mViewPager are null, so setData does nothing, nextPage returns early
     * and getViewPager returns null.
     */
    public void onDestroy() {
        stopAuto();
        // Empties the caller's own list, because setData kept the reference.
        if (mList != null) mList.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (mLinearDotLayout != null) mLinearDotLayout.removeAllViews();
        if (mViewPager != null) mViewPager.removeAllViews();
        mSelectedDrawable = mUnSelectedDrawable = null;
        mOnItemClickListener = null;
        mList = null;
        mAdapter = null;
        mViewPager = null;
        mLastPosition = 0;
        mLoaderInterface = null;
    }

    /**
     * Removes the pending advance and clears isRuning, so a later startAuto can post again.
     */
    private void stopAuto() {
        if (mHandler != null) {
            mHandler.removeCallbacks(rollRunnable);
            mHandler.removeMessages(0);
        }
        isRuning = false;
    }

    private void startAuto() {
        if (isRuning) return;
        // A single item never rolls. The first advance comes one full interval after the start.
        if (mList != null && mList.size() > 1) {
            isRuning = true;
            if (mHandler != null) {
                // Removing the callback first keeps at most one rollRunnable queued.
                mHandler.removeCallbacks(rollRunnable);
                mHandler.postDelayed(rollRunnable, AUTO_ROLL_DURTION);
            }
        }
    }

    /**
     * Each run advances one page and then re-posts itself. This forms the loop that stopAuto
     * breaks by removing the callback.
     */
    private Runnable rollRunnable = new Runnable() {
        @Override
        public void run() {
            nextPage();
            if (mHandler != null)
                mHandler.postDelayed(rollRunnable, AUTO_ROLL_DURTION);
        }
    };

    private void nextPage() {
        if (mAdapter == null || mViewPager == null) return;
        if (mAdapter.getCount() <= 1) return;
        int currentIndex = mViewPager.getCurrentItem();
        int totalPage = mAdapter.getCount();
        // Wraps from the last page back to the first. With 3 pages, index 2 becomes (2+1)%3 = 0,
        // shown with a smooth scroll.
        int newIndex = (currentIndex + 1) % totalPage;
        mViewPager.setCurrentItem(newIndex, true);
    }

    // 底部小圆点
    private void addDots() {
        if (mList == null) return;
        if (mLinearDotLayout != null)
            mLinearDotLayout.removeAllViews();
        int dotSize = mList.size();
        // A single item, or a layout without the dot container, shows no dots.
        if (dotSize > 1 && mLinearDotLayout != null) {
            for (int i = 0; i < dotSize; i++) {
                View view = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mIndicatorWidth, mIndicatorHeight);
                // Only dots after the first get a left margin, so the row has no leading gap.
                if (i > 0)
                    params.setMargins(mIndicatorMargin, 0, 0, 0);
                view.setLayoutParams(params);
                // Falls back to the gray dot drawable when no unselected drawable is configured.
                view.setBackground(mUnSelectedDrawable == null
                        ? getResources().getDrawable(R.drawable.bg_dot_gray) : mUnSelectedDrawable);
                // The tag holds the dot index, so the shared click handler knows which dot was
                // tapped.
                view.setTag(i);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a dot only repaints the indicator. It never calls
                        // setCurrentItem, so the shown page stays the same.
                        if (mPageListener != null)
                            mPageListener.onPageSelected((Integer) v.getTag());
                    }
                });
                mLinearDotLayout.addView(view);
            }
            // Paints the first dot as selected, whatever page the pager is on.
            if (mPageListener != null)
                mPageListener.onPageSelected(0);
            mLastPosition = 0;
        }
    }

    /**
     * Turns the previous dot back to the unselected drawable and paints the new one as selected.
     * The child-count checks skip any index the dot row lacks.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (mLinearDotLayout == null || mLinearDotLayout.getChildCount() == 0) return;
            if (mLinearDotLayout.getChildCount() > mLastPosition) {
                View outView = mLinearDotLayout.getChildAt(mLastPosition);
                outView.setBackground(mUnSelectedDrawable == null
                        ? getResources().getDrawable(R.drawable.bg_dot_gray) : mUnSelectedDrawable);
            }
            if (mLinearDotLayout.getChildCount() > position) {
                View inView = mLinearDotLayout.getChildAt(position);
                // With no selected drawable configured, the selected dot uses the same gray
                // drawable as the unselected ones.
                inView.setBackground(mSelectedDrawable == null
                        ? getResources().getDrawable(R.drawable.bg_dot_gray) : mSelectedDrawable);
            }
            mLastPosition = position;
        }
    };

    /**
     * Read on every touch in dispatchTouchEvent.
     */
    public CustomBannerLayout setScrollEnable(boolean scroll) {
        mScroll = scroll;
        return this;
    }


    /**
     * Creates pages on demand from mList through mLoaderInterface. Each page's view id is set to
     * its position, which is how destroyItem finds it again for removal.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return null == mList ? 0 : mList.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Without a loader, no page view is added and null is returned as the page key.
            if (mLoaderInterface != null) {
                View cardView = mLoaderInterface.createCarouselView(getContext());
                setScaleType(cardView);
                cardView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view, position);
                        }
                    }
                });
                // Setting the id to the position lets destroyItem find this view with
                // findViewById.
                cardView.setId(position);
                container.addView(cardView);
                // Binds the item only after the view is attached to the container.
                mLoaderInterface.displayView(getContext(), mList.get(position), cardView);
                return cardView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks up the page by the id set in instantiateItem instead of using the object
            // passed in.
            container.removeView(container.findViewById(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, so setData
            // and onDestroy refresh all content.
            return POSITION_NONE;
        }
    }

    /**
     * Applies only to ImageView pages; other views keep their own scaling. Values 0 to 7 follow
     * the switch, and any other value gives CENTER_CROP.
     */
    private void setScaleType(View view) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            switch (mScaleType) {
                case 0:
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case 3:
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 4:
                    imageView.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 5:
                    imageView.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 6:
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 7:
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                    break;
                default:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling off, the event is consumed here and never reaches the pager or its pages.
        // The detector only runs when a touch listener is set, so item taps also need that
        // listener.
        if (!mScroll) {
            if (mGestureDetector != null && mOnTouchEventListener != null) {
                mGestureDetector.onTouchEvent(event);
            }
            return true;
        }
        int action = event.getAction();
        switch (action) {
            // A press pauses the roll so the page does not move under the finger. Release or
            // cancel restarts it with a full interval.
            case MotionEvent.ACTION_DOWN:
                stopAuto();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                startAuto();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CustomBannerLayout setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public CustomBannerLayout setOnTouchEventClickListener(OnTouchEventListener listener) {
        mOnTouchEventListener = listener;
        return this;
    }

    public interface OnTouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    /**
     * Active only while scrolling is disabled. It forwards down, scroll and fling events to
     * mOnTouchEventListener and turns a confirmed single tap into an item click.
     */
    private class TouchOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mOnTouchEventListener != null)
                mOnTouchEventListener.onTouchEvent(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mOnTouchEventListener != null)
                mOnTouchEventListener.onTouchEvent(e2);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mOnTouchEventListener != null)
                mOnTouchEventListener.onTouchEvent(e2);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnItemClickListener != null && mViewPager != null) {
                // The view argument is null because the tap never reached a page view. The
                // position is the pager's current item.
                mOnItemClickListener.onItemClick(null, mViewPager.getCurrentItem());
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }
}
