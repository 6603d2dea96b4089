/*
 * Shows one answer choice as a tappable row with a label and a result icon that starts hidden.
 * setData fills the label and sets the click handler. On a click, the handler reports the answer's
 * index to the registered listener and then shows a right or wrong icon.
 */
package com.obvavo.priralia.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.index.bean.AnswerData;

public class AnswerButton extends LinearLayout {

    private TextView labelTv;
    private ImageView rightIv;

    private OnBtnClickListener onBtnClickListener;

    public AnswerButton(Context context) {
        super(context);
        init(context);
    }

    public AnswerButton(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the row layout into this LinearLayout itself, so the label and icon lookups find
     * children of this view; both constructors call it before setData can run.
     */
    private void init(Context context){

        inflate(context, R.layout.view_answer_btn, this);

        labelTv = findViewById(R.id.btn_answer);
        rightIv = findViewById(R.id.answer_right);

    }

    /**
     * Each call hides the icon again and replaces the click handler, so a reused button shows no
     * result from its previous answer.
     */
    public void setData(final AnswerData.CheckpointBean.AnswerBean answerBean){

        labelTv.setText(answerBean.getTitle());
        rightIv.setVisibility(GONE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onBtnClickListener!=null){
                    onBtnClickListener.answerClick(answerBean.getIndex_num());
                }
                rightIv.setVisibility(VISIBLE);
                // Only the exact string "1" counts as correct; null or any other value shows the
                // error icon.
                if("1".equals(answerBean.getIs_true())){
                    rightIv.setImageResource(R.mipmap.ic_nag_answer_mshp_right);
                }else{
                    rightIv.setImageResource(R.mipmap.ic_nzf_answer_uyark_error);
                }
            }
        });


    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener){
        this.onBtnClickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener{
        void answerClick(String index_num);
    }

}
