/*
 * Shows a modal tips dialog whose only exit is its close button, since back presses and outside
 * taps are both disabled in the constructor.
 */
package com.obvavo.priralia.user.view;

import android.app.Activity;
import android.view.View;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

public class CADPATipsDialog extends BaseDialog {

    public CADPATipsDialog(Activity activity) {
        super(activity, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_cadpa_tips);
        setDialogMatcParentWidth(0.3f);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void initViews() {
        // The close listener is the only path to dismiss(), so removing it would leave the dialog
        // open.
        findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
