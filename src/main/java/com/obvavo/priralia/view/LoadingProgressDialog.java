/*
 * A Dialog with the app's centred animation style and a layout that holds a message view;
 * setMessage changes that text, and showing and dismissing are left to the Dialog methods.
 */
package com.obvavo.priralia.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obvavo.priralia.R;

/**
 * A small spinner dialog with a message, shown while a request runs.
 */
public class LoadingProgressDialog extends Dialog {
    private final TextView mMessage;

    public LoadingProgressDialog(Context context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_loading_progress);
        mMessage = findViewById(R.id.loading_message);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}
