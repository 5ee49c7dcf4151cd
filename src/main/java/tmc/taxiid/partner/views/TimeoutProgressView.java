/*
 * A countdown ring view that shows the whole seconds left in a circle, with a stroked arc that
 * shrinks and slowly rotates. start() records an uptime start point and posts TimerRunnabel, which
 * calls update() every INTERVAL milliseconds. Each update recomputes remaining time, arc sweep,
 * rotation and text scale from the clock, requests a redraw and posts an onUpdate callback. After
 * a tick leaves remaining time negative, the chain stops rescheduling and posts end(). onMeasure
 * derives the geometry that onDraw relies on and also rewrites the view's own bottom margin.
 */
package tmc.taxiid.partner.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tmc.taxiid.partner.R;

public class TimeoutProgressView extends View {

    /**
     * Tick period in milliseconds, about twenty redraws per second.
     */
    private static final long INTERVAL = 50;
    public class TimerRunnabel implements Runnable {
        @Override
        public void run() {
            // This tests the value left by the previous update(). The first tick sees the full
            // seconds * 1000 set by start().
            if (mCurrentTimeMillis >= 0) {
                update();
                postDelayed(this, INTERVAL);
            } else {
                mCurrentTimeMillis = 0;
                mCurrentTime = 0;
                update();
                post(new Runnable() {
                    @Override
                    public void run() {
                        end();
                    }
                });
            }
        }
    }

    /**
     * Callbacks run on the view's message queue. onUpdate gets the sweep in degrees, then
     * remaining milliseconds, then elapsed milliseconds.
     */
    public interface ProgressListener {
        void onCancel(TimeoutProgressView progressView, float progress, int currentTime,
                      int progressTime);

        void onEnded(TimeoutProgressView progressView, int progressTime);

        void onUpdate(TimeoutProgressView progressView, float progress, int currentTime,
                      int progressTime);
    }

    private RectF mRect;

    private Paint mInnerPaint;
    private Paint mOuterPaint;
    private ProgressListener mListener;
    private float mRotate = 0;

    private TextPaint mTextPaint;

    private int mInnerSize;
    private float mLineWidth;
    private float mRadius;
    /**
     * Arc sweep in degrees: 360 at start, falling to 0 as time runs out.
     */
    private float mProgress;
    /**
     * Centre of the ring in translated canvas coordinates: half the inner square plus one line
     * width.
     */
    private float mC;
    private int mBaseLine;
    private float mFontSize;
    private int mInnerTopOffset;
    private int mInnerLeftOffset;
    private int mInnerWidth;
    private int mInnerHeight;
    private float mTextScale = 1;
    private int mCurrentTime;
    private int mCurrentTimeMillis;
    private int mGivenTimeMillis;
    private int mButtonsHeight;
    /**
     * Uptime in milliseconds when counting began. All timing is derived from this rather than by
     * counting ticks.
     */
    private long mCurrentTimeStartTime;

    public TimeoutProgressView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TimeoutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TimeoutProgressView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeoutProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public void setListener(ProgressListener listener) {
        mListener = listener;
    }

    /**
     * In the layout editor it previews 30 seconds with 900 ms gone. update() then gives 29100 ms
     * left, which shows as 30, with a 349.2 degree sweep.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mRect = new RectF();
        mButtonsHeight = getResources().getDimensionPixelOffset(R.dimen.new_big_button_height);

        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mInnerPaint.setColor(0xff555555);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mOuterPaint.setColor(context.getResources().getColor(R.color.blue_mid));
        mOuterPaint.setStrokeCap(Paint.Cap.BUTT);
        mOuterPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xffeeeeee);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        if (isInEditMode()) {
            mCurrentTime = 30;
            mGivenTimeMillis = 30 * 1000;
            mCurrentTimeStartTime = SystemClock.uptimeMillis() - 900;
            update();
        }
    }

    private void end() {
        if (mListener != null) {
            mListener.onEnded(this, mGivenTimeMillis - mCurrentTimeMillis);
        }
    }

    /**
     * Example with 29100 ms left: mCurrentTime = ceil(29.1) = 30, msInSecond = 900, scale = 1 +
     * 400 * 0.1 / 500 = 1.08. At 200 ms into a second the scale is 0.94, so the digit pulses
     * between 0.9 and 1.1. Rotation is elapsed / 100, i.e. 10 degrees per second, wrapped at 360.
     */
    void update() {
        mCurrentTimeMillis = mGivenTimeMillis - (int) (SystemClock.uptimeMillis() -
                mCurrentTimeStartTime);
        mCurrentTime = (int) Math.ceil(mCurrentTimeMillis / 1000f);
        mProgress = mCurrentTimeMillis * 360f / mGivenTimeMillis;
        float msInSecond = mCurrentTime * 1000 - mCurrentTimeMillis;
        mRotate = (SystemClock.uptimeMillis() - (mCurrentTimeStartTime)) / 100f;
        mRotate %= 360;
        if (msInSecond > 500) {
            mTextScale = 1 + (msInSecond - 500) * .10f / 500f;
        } else {
            mTextScale = 1 + (msInSecond - 500) * .10f / 500f;
        }

        // postInvalidate may be called off the UI thread. The listener call is posted so it runs
        // after the current tick finishes.
        postInvalidate();
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onUpdate(TimeoutProgressView.this, mProgress,
                            mCurrentTimeMillis, mGivenTimeMillis - mCurrentTimeMillis);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first save() lets restoreToCount undo translate and rotate together.
        int topRestore = canvas.save();
        canvas.translate(mInnerLeftOffset, mInnerTopOffset);
        canvas.drawCircle(mC, mC, mRadius, mInnerPaint);
        // This save is limited to the text scale, so the arc below is drawn unscaled.
        canvas.save();
        canvas.scale(mTextScale, mTextScale, mC, mC);
        // The baseline shift of a third of the font size roughly centres the digits vertically on
        // mC.
        canvas.drawText(Integer.toString(mCurrentTime), mC, mC + mFontSize * 0.33f, mTextPaint);
        canvas.restore();
        // Rotation is applied after the text, so only the arc turns.
        canvas.rotate(mRotate, mC, mC);
        canvas.drawArc(mRect, 0, mProgress, false, mOuterPaint);
        canvas.restoreToCount(topRestore);
    }

    /**
     * A fifth of screen width, rounded up to even outside edit mode, e.g. 1085 px gives 217, then
     * 218.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        int result = 0;
        if (isInEditMode()) {
            result = getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            result = getResources().getDisplayMetrics().widthPixels / 5;
            if (result % 2 == 1) result += 1;
        }
        return result;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int result = 0;
        if (isInEditMode()) {
            result = getResources().getDisplayMetrics().widthPixels / 5;
        } else {
            result = getResources().getDisplayMetrics().widthPixels / 5;
            if (result % 2 == 1) result += 1;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width-based default is used for both axes, so the view is square by default.
        int defaultSize = getSuggestedMinimumWidth();
        int widthSpecs = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecs = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Keep the given size only when it is exact or a smaller upper bound
        if (widthSpecs != MeasureSpec.EXACTLY
                && (widthSpecs != MeasureSpec.AT_MOST || widthSize >= defaultSize)) {
            widthSize = defaultSize;
        }

        if (heightSpecs != MeasureSpec.EXACTLY
                && (heightSpecs != MeasureSpec.AT_MOST || heightSize >= defaultSize)) {
            heightSize = defaultSize;
        }

        mLineWidth = defaultSize * .1f;
        mInnerWidth = widthSize - this.getPaddingLeft() - this.getPaddingRight() -
                (int) Math.ceil(mLineWidth + mLineWidth);
        mInnerHeight = heightSize - this.getPaddingBottom() - this.getPaddingTop() -
                (int) Math.ceil(mLineWidth + mLineWidth);
        // The smaller side sets the circle. The offsets centre it along the longer side.
        mInnerSize = Math.min(mInnerHeight, mInnerWidth);

        mInnerTopOffset = (mInnerHeight - mInnerSize) / 2;
        mInnerLeftOffset = (mInnerWidth - mInnerSize) / 2;

        mC = mInnerSize / 2f + mLineWidth;
        mRadius = mC - mLineWidth;
        mFontSize = mC * .85f;
        mOuterPaint.setStrokeWidth(mLineWidth);
        mTextPaint.setTextSize(mFontSize);
        mBaseLine = (int) (mInnerTopOffset + mInnerSize * 0.66f);
        // The arc rect sits half a stroke outside the fill radius, so the stroke hugs the inner
        // circle without overlapping it.
        mRect.set(mC - mRadius - mLineWidth / 2, mC - mRadius - mLineWidth / 2, mC + mRadius +
                        mLineWidth / 2,
                mC + mRadius + mLineWidth /
                        2);

        // The cast requires a parent whose params carry margins. The bottom margin is the button
        // height minus a third of the width.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.bottomMargin = mButtonsHeight - widthSize / 3;
        setLayoutParams(params);

        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    /**
     * Reports a baseline 66% down the inner square for baseline-aligned parents.
     */
    @Override
    public int getBaseline() {
        return mBaseLine;
    }

    /**
     * Resets state and schedules the first tick. Remaining time is measured from this call's
     * uptime.
     */
    public void start(int seconds) {
        mProgress = 0;
        mCurrentTime = seconds;
        mCurrentTimeMillis = seconds * 1000;
        mGivenTimeMillis = seconds * 1000;
        mCurrentTimeStartTime = SystemClock.uptimeMillis();
        post(new TimerRunnabel());
    }

    public void stop() {

    }
}
