// Stand-in for the ad SDK's AdSplashView (com.lorretec, not served by any registry here): the
// splash "ad" is a text over the launch screen that shows, then closes after two seconds.
package com.lorretec.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorretec.support.listener.OnSplashStatusListener;
import com.lorretec.support.mag.PlatformManager;

public class AdSplashView extends FrameLayout {
    static final long SHOW_MILLIS = 2000;

    public AdSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadSplashAd(String code, final OnSplashStatusListener listener) {
        if (!PlatformManager.getInstance().isAvailable()) {
            listener.onError(-1, code, "ads unavailable");
            return;
        }
        TextView ad = new TextView(getContext());
        ad.setText("开屏广告 " + code);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.parseColor("#FF5A3C"));
        ad.setGravity(Gravity.CENTER);
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        PlatformManager.getInstance().report("splash_show", code, 0, "");
        listener.onShow();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                listener.onClose();
            }
        }, SHOW_MILLIS);
    }
}
