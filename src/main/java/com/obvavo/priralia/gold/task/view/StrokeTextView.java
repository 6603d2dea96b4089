/*
 * Draws outlined text by keeping a second, unattached TextView built from the same XML attributes,
 * whose paint uses STROKE style in the stroke colour. That outline view is measured and laid out
 * to this view's size in onMeasure and onLayout. onDraw copies this view's text, gravity and size
 * into it when its text or colour differ, draws it, then lets the normal fill text draw on top.
 * Stroke width and colour come from the stv_ attributes or from the setters, which redraw;
 * isFocused reports the stv_marquee flag instead of real focus.
 */
package com.obvavo.priralia.gold.task.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obvavo.priralia.R;

public class StrokeTextView extends AppCompatTextView {

    private TextView mBackGroundText;
    private float mStrokeWidth = 0.6f;
    /**
     * Field initialisers run after the superclass constructor, so getContext is already available;
     * the constructor replaces this default when attributes are given.
     */
    private int mStrokeColor = ContextCompat.getColor(getContext(), R.color.colorPrimaryDark);
    private boolean mTextMarquee = false;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
            // When stv_width is absent the 0.6f field default is kept.
            mStrokeWidth = a.getFloat(R.styleable.StrokeTextView_stv_width, mStrokeWidth);
            mTextMarquee = a.getBoolean(R.styleable.StrokeTextView_stv_marquee, false);
            mStrokeColor = a.getColor(R.styleable.StrokeTextView_stv_color, ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            a.recycle();
        }
        // Passing attrs gives the outline the same XML text attributes, such as text and size, as
        // this view.
        mBackGroundText = new TextView(getContext(), attrs);
        // The outline fills this view; once measured, a TextView needs layout params to take new text.
        mBackGroundText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextPaint textPaint = mBackGroundText.getPaint();
        textPaint.setStrokeWidth(mStrokeWidth);
        textPaint.setStyle(Paint.Style.STROKE);
        mBackGroundText.setTextColor(mStrokeColor);
        mBackGroundText.setGravity(getGravity());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // EXACTLY specs force the outline to this view's measured size so both texts wrap and
        // align the same way.
        mBackGroundText.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mBackGroundText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackGroundText != null) {
            // Width is reapplied on every draw, so setStrokeWidth takes effect on the next frame
            // without a resync.
            mBackGroundText.getPaint().setStrokeWidth(mStrokeWidth);
            // The outline copy follows this view's text and the stroke colour.
            CharSequence outlineText = mBackGroundText.getText();
            // The outline is rebuilt only when its text or colour no longer match, and
            // postInvalidate requests another frame to draw the updated copy.
            if (null == outlineText || !outlineText.equals(getText()) || mBackGroundText.getCurrentTextColor() != mStrokeColor) {
                mBackGroundText.setText(getText());
                mBackGroundText.setTextColor(mStrokeColor);
                mBackGroundText.setGravity(getGravity());
                mBackGroundText.setTextSize(getTextSize() +3 );
                postInvalidate();
            }
            // The outline is drawn first so the fill text from super.onDraw covers its inner edge.
            mBackGroundText.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void setStrokeWidth(float width) {
        this.mStrokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.mStrokeColor = color;
        invalidate();
    }

    @Override
    public boolean isFocused() {
        // Returning the flag makes the view report focus whenever stv_marquee is true, whatever
        // its real focus state.
        return mTextMarquee;
    }
}
