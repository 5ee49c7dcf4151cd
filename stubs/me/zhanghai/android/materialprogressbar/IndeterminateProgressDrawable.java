// Stand-in for MaterialProgressBar's IndeterminateProgressDrawable: a small progress ring (three quarters of a circle) in the theme's accent colour.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class IndeterminateProgressDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final RectF mOval = new RectF();

    public IndeterminateProgressDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mSize = Math.round(24 * density);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorControlActivated, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT;
        mPaint.setColor(found ? accent.data : 0xFF757575);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
    }

    @Override
    public void draw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(getBounds());
        mOval.inset(inset, inset);
        canvas.drawArc(mOval, -90, 270, false, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
