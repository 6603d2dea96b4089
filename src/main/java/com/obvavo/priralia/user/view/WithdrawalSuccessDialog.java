/*
 * Shows a withdrawal confirmation with a caller-supplied title and amount and a fixed image. It
 * closes through its button or a back press, but not through outside taps. setData fills the views
 * and returns this, so it can be chained after getInstance.
 */
package com.obvavo.priralia.user.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

public class WithdrawalSuccessDialog extends BaseDialog {


    public static WithdrawalSuccessDialog getInstance(Activity activity){
        return new WithdrawalSuccessDialog(activity);
    }

    public WithdrawalSuccessDialog(Activity activity) {
        super(activity, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_withdrawal_success);
    }

    @Override
    public void initViews() {
        setDialogCancelable(true);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.success_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Looks the views up on every call, which relies on the constructor having already set the
     * content view. Both strings are displayed exactly as passed, with no money formatting.
     */
    public WithdrawalSuccessDialog setData(String money, String title){
        TextView success_money = findViewById(R.id.success_money);
        ImageView success_platform = findViewById(R.id.success_platform);

        TextView dialog_title = findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        success_money.setText(money);
        success_platform.setImageResource(R.mipmap.ic_inkky_wx_cup_big);

        return this;
    }
}
