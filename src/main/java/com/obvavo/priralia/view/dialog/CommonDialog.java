/*
 * Wraps a caller-supplied view in a dialog themed with CenterDialogAnimationStyle, and each setter
 * returns the same dialog so calls can be chained before it is shown. The initViews hook inherited
 * from BaseDialog is left empty, and content arrives only through setContent.
 */
package com.obvavo.priralia.view.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.stillness.BaseDialog;

/**
 * 自定义dialog
 * @Description: 自定义dialog
 */
public class CommonDialog extends BaseDialog {

    /**
     * Builds a new dialog on every call; no instance is kept.
     */
    public static CommonDialog getInstance(Activity context){
        return new CommonDialog(context);
    }

    public CommonDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
    }

    @Override
    public void initViews() {

    }


    public CommonDialog setContent(View contentView){
        setContentView(contentView);
        AppUtils.setDialogWidth(this);
        return this;
    }

    public CommonDialog setContent(View contentView,int width){
        setContentView(contentView);
        AppUtils.setDialogWidth(this,width);
        return this;
    }

    /**
     * Unlike the other two setContent forms, no AppUtils.setDialogWidth call follows here, so the
     * given LayoutParams alone size the content.
     */
    public CommonDialog setContent(View contentView, ViewGroup.LayoutParams layoutParams){
        setContentView(contentView,layoutParams);
        return this;
    }

    @Override
    public CommonDialog setDialogCanceledOnTouchOutside(boolean cancleable){
        setCanceledOnTouchOutside(cancleable);
        return this;
    }

    @Override
    public CommonDialog setDialogCancelable(boolean cancleable){
        setCancelable(cancleable);
        return this;
    }



    @Override
    public void dismiss(){
        super.dismiss();
    }

}
