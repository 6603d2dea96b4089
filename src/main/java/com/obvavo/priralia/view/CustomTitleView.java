/*
 * A title bar that inflates its own layout, takes its first title from the android:text attribute
 * in XML, and forwards taps on the back button and on the right-hand action to one listener. The
 * action keeps the look the layout gives it until setMoreTitle gives it text and makes it visible.
 */
package com.obvavo.priralia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.priralia.R;

/**
 * A screen's title bar: a back button, the title, and an optional action on the right.
 */
public class CustomTitleView extends FrameLayout {
    private final TextView mTitle;
    private final TextView mMoreTitle;
    private OnTitleClickListener mListener;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this FrameLayout itself, so the ids below are found among its own
        // children.
        inflate(context, R.layout.view_custom_title, this);
        mTitle = findViewById(R.id.title_text);
        mMoreTitle = findViewById(R.id.title_more);
        if (attrs != null) {
            mTitle.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
        }
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on back does nothing; the bar never closes the
                // screen by itself.
                if (mListener != null) {
                    mListener.onBack(v);
                }
            }
        });
        mMoreTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMoreTitleClick(v);
                }
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMoreTitle(String title) {
        mMoreTitle.setText(title);
        mMoreTitle.setVisibility(VISIBLE);
    }

    public void setMoreTitleColor(int color) {
        mMoreTitle.setTextColor(color);
    }

    /**
     * A class with empty methods rather than an interface, so a caller overrides only the
     * callbacks it needs.
     */
    public static class OnTitleClickListener {

        public void onBack(View v) {
        }

        public void onMoreTitleClick(View v) {
        }
    }
}
