// Stand-in for the ad SDK's ad screen (com.lorretec, not served by any registry here): it shows the
// ad code and a close button; a reward ad also has a download button, which fetches the app the
// ads offer (PlatformManager.setOfferedApp). Closing a reward ad hands the listener a Result with
// a fresh play code.
package com.lorretec.support.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretec.support.listener.OnPlayListener;
import com.lorretec.support.mag.PlatformManager;
import com.lorretec.support.mode.Result;

import java.util.UUID;

public class AdActivity extends Activity {
    private static OnPlayListener sListener;

    /** Opens an ad; false (with onError and onClose(null)) when there is no code or ads are off. */
    public static boolean show(String adCode, boolean reward, OnPlayListener listener) {
        if (TextUtils.isEmpty(adCode) || !PlatformManager.getInstance().isAvailable()) {
            if (listener != null) {
                listener.onError(-1, TextUtils.isEmpty(adCode) ? "no ad code" : "ads unavailable", adCode);
                listener.onClose(null);
            }
            return false;
        }
        sListener = listener;
        Context context = PlatformManager.getInstance().getContext();
        Intent intent = new Intent(context, AdActivity.class)
                .putExtra("code", adCode).putExtra("reward", reward)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private String mCode;
    private boolean mReward;
    private OnPlayListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCode = getIntent().getStringExtra("code");
        mReward = getIntent().getBooleanExtra("reward", false);
        mListener = sListener;
        sListener = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText((mReward ? "激励视频广告 " : "插屏广告 ") + mCode);
        root.addView(text);
        Button close = new Button(this);
        close.setText("关闭广告");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        if (mReward) {
            Button download = new Button(this);
            download.setText("立即下载");
            download.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick();
                }
                PlatformManager.getInstance().downloadOfferedApp();
            });
            root.addView(download);
        }
        setContentView(root);
        PlatformManager.getInstance().report(mReward ? "reward_show" : "insert_show", mCode, 0, "");
        if (mListener != null) {
            mListener.onAdvertActivityCreated(this);
            mListener.onShow();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mListener != null) {
            OnPlayListener listener = mListener;
            mListener = null;
            PlatformManager.getInstance().report(mReward ? "reward_close" : "insert_close", mCode, 0, "");
            listener.onClose(new Result(mCode, PlatformManager.PLATFORM_ID,
                    "{\"code\":\"" + UUID.randomUUID() + "\"}", "{\"price\":\"" + PlatformManager.PRICE + "\"}"));
        }
    }
}
