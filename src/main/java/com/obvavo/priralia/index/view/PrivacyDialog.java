/*
 * Shows the privacy consent prompt with agree and cancel buttons. Two phrases in the prompt are
 * coloured blue and open the user agreement and privacy policy pages in WebviewActivity. Either
 * button dismisses the dialog and then calls the matching OnTipsDialogListener method.
 * showGSPrivacy turns the prompt into a single-button notice, and the setters return this so calls
 * can be chained.
 */
package com.obvavo.priralia.index.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.webview.WebviewActivity;
import com.obvavo.stillness.BaseDialog;

/**
 * 隐私政策弹框
 */
public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    private OnTipsDialogListener mOnTipsDialogListener;

    public PrivacyDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_privacy);
        AppUtils.setDialogWidth(this);
    }

    @Override
    public void initViews() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Span offsets count characters of this exact sentence: 9 to 13 covers 用户协议 and 14 to 18
        // covers 隐私政策. Any change to the wording must move these offsets too.
        SpannableString spanString = new SpannableString("如您已经阅读并同意用户协议和隐私政策的相关服务说明，请点击下方同意并按钮开始用吧！");
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#28A9FF")), 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The blue comes from the separate ForegroundColorSpan on the same range; this span only
        // adds the tap action.
        ClickableSpan agreementSpan = new ClickableSpan() {// 设置点击跳转效果
            @Override
            public void onClick(View widget) {
                // 点击后的操作
                WebviewActivity.loadUrl(getContext(),"https://host.example/dtz-fyxy.html","用户协议");
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                // 去掉下划线
                tp.setUnderlineText(false);
            }
        };
        spanString.setSpan(agreementSpan, 9, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#28A9FF")), 14, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan() {// 设置点击跳转效果
            @Override
            public void onClick(View widget) {
                // 点击后的操作
                WebviewActivity.loadUrl(getContext(),"https://host.example/dtz-ysxy.html","隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                // 去掉下划线
                tp.setUnderlineText(false);
            }
        };
        spanString.setSpan(privacySpan, 14, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView view = findViewById(R.id.tv_privacy);
        // Without LinkMovementMethod, the TextView would not deliver taps to the clickable spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanString);
    }

    /**
     * Hides the cancel button and its divider and relabels submit as 确定. The button path then
     * always ends in onSubmit; other ways to close depend on the caller's cancelable settings.
     */
    public PrivacyDialog showGSPrivacy(){
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        findViewById(R.id.btn_line).setVisibility(View.GONE);
        TextView textView = findViewById(R.id.btn_submit);
        textView.setText("确定");
        return this;
    }

    public PrivacyDialog setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public PrivacyDialog setDialogCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismisses before calling back, so the dialog is already closing when the listener runs.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (mOnTipsDialogListener != null) {
                    mOnTipsDialogListener.onCancel();
                }
                break;
            case R.id.btn_submit:
                dismiss();
                if (mOnTipsDialogListener != null) {
                    mOnTipsDialogListener.onSubmit();
                }
                break;
        }
    }

    /**
     * Both callbacks default to empty, so a caller overrides only the button it cares about; with
     * no listener set, the buttons just dismiss.
     */
    public abstract static class OnTipsDialogListener {
        /**
         * 点击取消按钮事件回调
         */
        public void onCancel() {
        }

        /**
         * 点击提交按钮事件回调
         */
        public void onSubmit() {
        }
    }

    public PrivacyDialog setOnTipsDialogListener(OnTipsDialogListener listener) {
        mOnTipsDialogListener = listener;
        return this;
    }

}
