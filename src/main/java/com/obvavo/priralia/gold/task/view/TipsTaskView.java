/*
 * Inflates view_tips_task through BaseView and fills in the tip text.
 */
package com.obvavo.priralia.gold.task.view;

import android.content.Context;
import android.widget.TextView;

import com.obvavo.priralia.R;

/**
 * The task tip laid over an ad: its text and a countdown (window_delayed).
 */
public class TipsTaskView extends BaseView {

    public TipsTaskView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_tips_task;
    }

    /**
     * Only window_text is set; params is ignored here.
     */
    @Override
    public void setText(String text, String params) {
        ((TextView) findViewById(R.id.window_text)).setText(text);
    }
}
