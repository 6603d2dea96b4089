/*
 * Shows a centred VerifyClick layer and a target view that share one random colour, while the tap
 * block gets a second random colour. Tapping the block dismisses the dialog and then fires the
 * stored listener at most once.
 */
package com.obvavo.priralia.gold.reward.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.nickel.stylus.utils.ColorUtil;
import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.LayoutProvider;
import com.obvavo.stillness.BaseDialog;

public class VerifyDialog extends BaseDialog {

    public interface ViewClickListener {

        /**
         * 点击事件监听
         */
        void onClick(View v);
    }

    private ViewClickListener mViewClickListener;

    public VerifyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_verify);
        initLayoutMarginParams(Gravity.CENTER);
    }

    @Override
    public void initViews() {
        findViewById(R.id.dialog_bg)
                .setOutlineProvider(new LayoutProvider(AppUtils.dip2px(12)));
        final VerifyClick verifyLayout = findViewById(R.id.verify);
        verifyLayout.setViewClickListener(new VerifyClick.ViewClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mViewClickListener != null) {
                    // The listener is cleared before it is invoked, so further taps on the block
                    // cannot start playback twice.
                    ViewClickListener viewClickListener = mViewClickListener;
                    mViewClickListener = null;
                    viewClickListener.onClick(v);
                }
            }
        });

        View targetView = findViewById(R.id.view_target);

        // 获取随机颜色
        int layerColor = ColorUtil.getRandomColor();
        int blockColor = ColorUtil.getRandomColor();

        // The layer background and targetView share layerColor, while blockColor colors the tap
        // block.
        verifyLayout.init(layerColor, blockColor);
        // targetView takes layerColor, matching the layer background rather than the block.
        targetView.setBackgroundColor(layerColor);
        targetView.setOutlineProvider(new LayoutProvider(AppUtils.dip2px(12)));
        targetView.setAlpha(0.6f);
    }

    /**
     * 设置点击事件监听
     *
     * @param listener 事件回调
     */
    public void setViewClickListener(ViewClickListener listener) {
        this.mViewClickListener = listener;
    }

}
