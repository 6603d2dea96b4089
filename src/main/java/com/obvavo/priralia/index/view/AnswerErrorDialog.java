/*
 * Shows an answer-error dialog that cannot be cancelled by the user and closes itself three
 * seconds after showDialog.
 */
package com.obvavo.priralia.index.view;

import android.app.Activity;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

public class AnswerErrorDialog extends BaseDialog {

    public static AnswerErrorDialog getInstance(Activity context){
        return new AnswerErrorDialog(context);
    }

    private TextView tipsTv;

    public AnswerErrorDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_answer_error);
    }

    @Override
    public void initViews() {
        setDialogCancelable(false);
        setCanceledOnTouchOutside(false);

        tipsTv = findViewById(R.id.reward_txt);

    }

    public void showDialog(){
        show();
        // The 3000 ms dismiss is posted on the tips view's message queue, so it runs on the UI
        // thread.
        tipsTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

}
