/*
 * Draws a radio button itself: a filled background and light text when checked, coloured text
 * otherwise, with the text centred at the horizontal middle and a 4-pixel stroked border around
 * the whole view. The framework's own drawing is replaced, since onDraw never calls super.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedControlButton extends RadioButton {

    private float mX;
    private static final float TEXT_SIZE = 16;


    public SegmentedControlButton(Context context) {
        super(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {

        String text = this.getText().toString();

        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        // Measured before the text size is set; the result is added to half the view height to
        // give the text baseline.
        float y = myPaint.measureText("x");
        myPaint.setTextSize(getTextSize());
        myPaint.setTextAlign(Paint.Align.CENTER);

        if (this.isChecked())
        {
            canvas.drawColor(0xFF02B7FE);
            myPaint.setColor(0xFFFFFFFF);
        }
        else
        {
            myPaint.setColor(0xFF02B7FE);
        }

        canvas.drawText(text, mX, y + this.getHeight()/2, myPaint);


        // Draw button border
        Paint paint = new Paint();
        paint.setColor(0xFF02B7FE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(new Rect(0, 0, this.getWidth(), this.getHeight()), paint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until the first size change mX is 0, so the text would be centred on the left edge; for
        // a width of 200, mX becomes 100.
        mX = w * 0.5f; // remember the horizontal center of the button
    }

}
