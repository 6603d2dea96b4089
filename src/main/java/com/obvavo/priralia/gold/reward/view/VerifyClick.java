/*
 * A layout that, on init, adds one randomly sized and randomly placed coloured block and forwards
 * taps on that block to its listener, while taps elsewhere on the layer reach no listener here.
 * Its size starts as an estimate, screen width minus 60dp by 300dp, until onSizeChanged stores the
 * measured size. Block placement therefore uses whichever size is current when init is called.
 */
package com.obvavo.priralia.gold.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.LayoutProvider;

public class VerifyClick extends RelativeLayout {

    /**
     * These estimates apply only if init runs before the first layout pass.
     */
    private int mWidth = AppUtils.getScreenWidth() - AppUtils.dip2px(60);
    private int mHeight = AppUtils.dip2px(300);
    private ViewClickListener mViewClickListener;

    public interface ViewClickListener {
        /**
         * 点击事件监听
         */
        void onClick(View v);
    }

    public VerifyClick(Context context) {
        super(context);
    }

    public VerifyClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Measured sizes replace the estimates for any later init call.
        mWidth = w;
        mHeight = h;
    }

    public void init(int bg, int color) {
        final View v = new View(getContext());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    mViewClickListener.onClick(v);
                }
            }
        });
        setBackgroundColor(bg);

        // The bottom 52dp is kept out of the vertical range. For example, a 900 px height at
        // density 3 gives bH = 900 − 156 = 744.
        int bH = mHeight - AppUtils.dip2px(52);

        // 随机获取X、Y
        int pX = AppUtils.getRandomNum(0, mWidth);
        int pY = AppUtils.getRandomNum(0, bH);

        // 随机获取宽、高
        int vw = AppUtils.getRandomNum(AppUtils.dip2px(40), AppUtils.dip2px(76));
        int vh = AppUtils.getRandomNum(AppUtils.dip2px(20), AppUtils.dip2px(49));

        // 调整坐标: the block stays inside the layer and above the bottom band.
        if (pX + vw > mWidth) {
            // Example: mWidth 1080, pX 1000, vw 200 overflows to 1200, so pX becomes 880 and the
            // block ends exactly at the right edge.
            pX = mWidth - vw;
        }

        if (pY + vh > bH) {
            // The same clamp applies vertically against bH rather than the full height.
            pY = bH - vh;
        }

        // 添加addView
        addView(v, new LayoutParams(vw, vh));

        // 设置位置
        v.setX(pX);
        v.setY(pY);

        v.setBackgroundColor(color);
        v.setAlpha(0.6f);
        // Both the layer and the block are semi-transparent, so the block blends with the layer
        // colour.
        setAlpha(0.6f);

        // 随机设置圆角
        v.setOutlineProvider(new LayoutProvider(AppUtils.getRandomNum(0, 60)));
    }


    /**
     * 设置点击事件回调
     *
     * @param listener 回调监听
     */
    public void setViewClickListener(ViewClickListener listener) {
        this.mViewClickListener = listener;
    }

}
