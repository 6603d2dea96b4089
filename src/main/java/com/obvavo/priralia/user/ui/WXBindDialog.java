/*
 * Shows the dialog_wx_bind layout with CenterDialogAnimationStyle. Its one action, the bind_submit
 * button, only dismisses the dialog; nothing else happens in this class.
 */
package com.obvavo.priralia.user.ui;

import android.app.Activity;
import android.view.View;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

/**
 * Tells the user that payouts need WeChat; closing it goes on to WeChat's authorisation.
 */
public class WXBindDialog extends BaseDialog {

    public WXBindDialog(Activity activity) {
        super(activity, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_wx_bind);
    }

    @Override
    public void initViews() {
        findViewById(R.id.bind_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
