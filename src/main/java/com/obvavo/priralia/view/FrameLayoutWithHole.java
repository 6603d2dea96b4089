/*
 * A FrameLayout that fills its own background with a translucent color and leaves a transparent
 * rounded-rectangle hole in it. Beneath its children, since onDraw runs before they are drawn. The
 * hole's color, position, size and corner radius come either from XML attributes in the
 * two-argument constructor or from setData. Both paths go through init, which scales the values
 * from dp to pixels, allocates a screen-sized offscreen bitmap and builds the hole rectangle.
 * onDraw uses that bitmap, canvas, paint and rectangle, which only init creates, so nothing is
 * drawn until init has run.
 */
package com.obvavo.priralia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obvavo.priralia.R;

public class FrameLayoutWithHole extends FrameLayout {

    /**
     * 背景颜色
     */
    private int mBackgroundColor;

    /**
     * 橡皮檫笔
     */
    private Paint mEraser;

    /**
     * 橡皮檫画布
     */
    private Canvas mEraserCanvas;

    /**
     * 橡皮檫位图
     */
    private Bitmap mEraserBitmap;

    private Context mContext;

    /**
     * 透明区域的宽
     */
    private float width;
    /**
     * 透明区域的高
     */
    private float height;
    /**
     * 透明区域左上角的横坐标
     */
    private float mStartx;
    /**
     * 透明区域左上角的纵坐标
     */
    private float mStarty;
    /**
     * 透明区域圆角半径
     */
    private float mRadius;

    private float mDensity;

    private RectF rectF;

    /**
     * This constructor does not call init, so setData must be called before the hole is drawn.
     */
    public FrameLayoutWithHole(Context context) {
        super(context);
        this.mContext = context;

    }


    public FrameLayoutWithHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithHole);
        mBackgroundColor = mTypedArray.getColor(R.styleable.FrameLayoutWithHole_hole_bgColor, Color.WHITE);
        mRadius = mTypedArray.getFloat(R.styleable.FrameLayoutWithHole_hole_radius, 0);
        mStartx = mTypedArray.getFloat(R.styleable.FrameLayoutWithHole_hole_x, 0);
        mStarty = mTypedArray.getFloat(R.styleable.FrameLayoutWithHole_hole_y, 0);
        width = mTypedArray.getFloat(R.styleable.FrameLayoutWithHole_hole_width, 0);
        height = mTypedArray.getFloat(R.styleable.FrameLayoutWithHole_hole_height, 0);
        // init runs only when a non-white color and a nonzero width are both set in XML; white is
        // also the default, so color alone cannot be left out.
        if (Color.WHITE != mBackgroundColor && 0 != width) {
            init(null, 0);
        }
        mTypedArray.recycle();
    }

    /**
     * These constructors read no attributes, so setData must supply the hole.
     */
    public FrameLayoutWithHole(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public FrameLayoutWithHole(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * All values are in dp: each call overwrites the fields, and init scales them again and
     * allocates a new bitmap.
     */
    public void setData(int mBackgroundColor, int radius, int left, int top, int width, int height) {
        this.mBackgroundColor = mBackgroundColor;
        this.mRadius = radius;
        this.mStartx = left;
        this.mStarty = top;
        this.width = width;
        this.height = height;
        init(null, 0);

    }

    private void init(AttributeSet attrs, int defStyle) {
        // FrameLayout skips onDraw by default, so without this the overlay would never be painted.
        setWillNotDraw(false);
        mDensity = mContext.getResources().getDisplayMetrics().density;
        Point pointSize = new Point();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(pointSize);
        }

        // For example, at density 3 a hole_x of 10 becomes 30 px, and a width of 100 becomes 300
        // px, so the rectangle's right edge is at 330.
        mStartx *= mDensity;
        mStarty *= mDensity;
        width *= mDensity;
        height *= mDensity;
        mRadius *= mDensity;
        // White acts as a marker for "use the fixed translucent default"; through the XML path
        // white never reaches here.
        mBackgroundColor = mBackgroundColor == Color.WHITE ? Color.parseColor("#55000000") : mBackgroundColor;
        // The bitmap is sized to the full real display in pixels, not to this view, and is drawn
        // at the view's top-left corner.
        mEraserBitmap = Bitmap.createBitmap(pointSize.x, pointSize.y, Bitmap.Config.ARGB_8888);
        mEraserCanvas = new Canvas(mEraserBitmap);

        mEraser = new Paint();
        mEraser.setColor(Color.WHITE);
        // CLEAR mode makes the covered pixels fully transparent, whatever the paint color;
        // anti-aliasing smooths the rounded corners.
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF(mStartx, mStarty, mStartx + width, mStarty + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without this clear, the translucent fill would stack on every redraw and the overlay
        // would grow darker each frame.
        mEraserBitmap.eraseColor(Color.TRANSPARENT);
        mEraserCanvas.drawColor(mBackgroundColor);
        // Drawn after the fill so it punches the hole out of the fill just painted.
        mEraserCanvas.drawRoundRect(rectF, mRadius, mRadius, mEraser);
        canvas.drawBitmap(mEraserBitmap, 0, 0, null);
    }

}
