/*
 * Shows a fixed tips layout with a title, HTML content, a submit button, a cancel button and a
 * close icon, and builds it in the constructor so the setters can find their views at once. Each
 * setter changes one view and returns the dialog for chaining. A click on submit or cancel
 * dismisses the dialog first and then calls the optional listener, while the close icon only
 * dismisses. Cancel and close swap visibility, so hiding or emptying cancel brings up the close
 * icon in its place.
 */
package com.obvavo.priralia.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvavo.priralia.R;

/**
 * 提示框
 */
public class CustomTipsDialog extends Dialog {

    /**
     * Null until setOnBtnListener is called; until then submit and cancel only dismiss.
     */
    private OnBtnClickListener mOnBtnClickListener;

    public static CustomTipsDialog getInstance(Activity context){
        return new CustomTipsDialog(context);
    }

    public CustomTipsDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);

        // The layout must be in place before initViews, because its findViewById calls would
        // otherwise return null and setOnClickListener would throw.
        setContentView(R.layout.dialog_custom_tips);
        initViews();
    }

    /**
     * Both callbacks have empty bodies, so a subclass overrides only the one it needs; the class
     * is abstract, so it can only be used through a subclass.
     */
    public static abstract class OnBtnClickListener{
        public void onSubmit(){
        }

        public void onCancle(){
        }
    }

    private void initViews() {
        View.OnClickListener mBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback always sees it
                // already dismissed.
                switch (v.getId()) {
                    case R.id.tv_submit:
                        CustomTipsDialog.this.dismiss();
                        if (mOnBtnClickListener != null) {
                            mOnBtnClickListener.onSubmit();
                        }
                        break;

                    case R.id.tv_cancel:
                        CustomTipsDialog.this.dismiss();
                        if (mOnBtnClickListener != null) {
                            mOnBtnClickListener.onCancle();
                        }
                        break;

                    case R.id.dialog_close:
                        CustomTipsDialog.this.dismiss();
                        break;
                }
            }
        };
        findViewById(R.id.tv_submit).setOnClickListener(mBtnClickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(mBtnClickListener);
        findViewById(R.id.dialog_close).setOnClickListener(mBtnClickListener);
    }

    public CustomTipsDialog setTitleText(String title) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    public CustomTipsDialog setSubmitTitleText(String title) {
        TextView submitView = findViewById(R.id.tv_submit);
        if (submitView != null) {
            submitView.setText(title);
        }
        return this;
    }

    /**
     * Only View.GONE makes the close icon visible. VISIBLE or INVISIBLE hides it, so passing
     * INVISIBLE leaves neither cancel nor close shown.
     */
    public CustomTipsDialog setCancelTitleVisible(int visibility) {
        TextView cancelView = findViewById(R.id.tv_cancel);
        cancelView.setVisibility(visibility);

        findViewById(R.id.dialog_close).setVisibility(visibility==View.GONE?View.VISIBLE:View.GONE);
        return this;
    }

    public CustomTipsDialog setCancelTitleText(String title) {
        TextView cancelView = findViewById(R.id.tv_cancel);
        if(cancelView != null){
            // A null or empty title hides cancel and shows close instead of setting blank text. A
            // non-empty title only sets the text and does not make an already hidden cancel
            // visible again.
            if(TextUtils.isEmpty(title)){
                cancelView.setVisibility(View.GONE);
                findViewById(R.id.dialog_close).setVisibility(View.VISIBLE);
            }else{
                cancelView.setText(title);
            }
        }
        return this;
    }

    public CustomTipsDialog setContentText(String content) {
        TextView contentView = findViewById(R.id.tv_content);
        // Null or empty content leaves the layout's own text in place. Otherwise the string is
        // parsed as HTML, so tags such as <b> render and entities such as &amp; are decoded.
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(Html.fromHtml(content));
        }
        return this;
    }

    public CustomTipsDialog setContentText(String content, int gravity) {
        TextView contentView = findViewById(R.id.tv_content);
        if (contentView != null) {
            // This overload has no emptiness check, so an empty string clears the text, unlike the
            // one-argument form.
            contentView.setText(Html.fromHtml(content));
            contentView.setGravity(gravity);
        }
        return this;
    }

    public CustomTipsDialog setTitleTextColor(int color) {
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        return this;
    }

    public CustomTipsDialog setSubmitTitleTextColor(int color) {
        TextView submitView = findViewById(R.id.tv_submit);
        if (submitView != null) {
            submitView.setTextColor(color);
        }
        return this;
    }

    public CustomTipsDialog setCancelTitleTextColor(int color) {
        TextView cancelView = findViewById(R.id.tv_cancel);
        if (cancelView != null) {
            cancelView.setTextColor(color);
        }
        return this;
    }

    public CustomTipsDialog setContentTextColor(int color) {
        TextView contentView = findViewById(R.id.tv_content);
        if (contentView != null) {
            contentView.setTextColor(color);
        }
        return this;
    }

    public CustomTipsDialog setDialogCancelable(boolean cancleable) {
        super.setCancelable(cancleable);
        return this;
    }

    public CustomTipsDialog setDialogCanceledOnTouchOutside(boolean cancleable) {
        super.setCanceledOnTouchOutside(cancleable);
        return this;
    }

    public CustomTipsDialog showTitle(boolean isShow){
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setVisibility(isShow?View.VISIBLE:View.GONE);
        }
        return this;
    }

    /**
     * Replaces any earlier listener; passing null makes submit and cancel only dismiss.
     */
    public CustomTipsDialog setOnBtnListener(OnBtnClickListener mOnBtnClickListener){
        this.mOnBtnClickListener = mOnBtnClickListener;
        return this;
    }

    /*设置内容textview的字体*/
    public CustomTipsDialog setContentTextStyle(int typeFace){
        // typeFace is a Typeface style constant such as Typeface.BOLD, and defaultFromStyle
        // returns the default font family in that style.
        TextView contentView = findViewById(R.id.tv_content);
        if(contentView != null){
            contentView.setTypeface(Typeface.defaultFromStyle(typeFace));
        }
        return this;
    }


}
