package tmc.taxiid.partner.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tmc.taxiid.partner.R;

/**
 * This ViewGroup allows its contents to be arranged in a key value table formation.
 * <p/>
 */
public class RitDetailTable extends FrameLayout {
    /**
     * Created lazily on the first add(), since init() may call add() during construction.
     */
    private LayoutInflater mInflater;
    /**
     * Widest measured key text from the last onMeasure; value columns start at this x offset.
     */
    private int mLeftWidth;
    /**
     * Row order here, not child index order, drives measuring and layout.
     */
    private ArrayList<Pair<TextView, TextView>> rows = new ArrayList<>();

    /**
     * Extra height added to every row; the last row's share is subtracted again in onMeasure.
     */
    private int innerPadding = 5;

    public RitDetailTable(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RitDetailTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RitDetailTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @TargetApi(21)
    public RitDetailTable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Sample rows so the layout editor preview shows a filled table.
        if (isInEditMode()) {
            add("test1", "Hallo");
            add(";sadf psiajf sjdf ", "fdsp08uf fa;ouh23ef fsa;hsdfa sdaflkuh sdf");
            add("sdlfkj", "fsdlkjfsdflkjsdlfkjdslkfjldskjf");
        }
    }

    /**
     * @param key   Text of the key column
     * @param value Text of the value column
     * @return The combination of TextView objects that represent this new key/value pair.
     */
    public Pair<TextView, TextView> add(String key, String value) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(getContext());
        }

        // Turns an escaped backslash-n sequence in the value into a line break before it is shown.
        if(value != null) value = value.replace("\\n", "\n");

        // Inflated with attachToRoot false so the layout params come from generateLayoutParams and
        // can be cast below.
        TextView keyText = (TextView) mInflater.inflate(R.layout.view_ritdetail_key, this, false);
        TextView valueText = (TextView) mInflater.inflate(R.layout.view_ritdetail_value, this, false);
        Pair<TextView, TextView> row = new Pair<>(keyText, valueText);
        keyText.setText(key);
        valueText.setText(value);
        rows.add(row);
        ((RitDetailTable.LayoutParams) keyText.getLayoutParams()).key = true;
        ((RitDetailTable.LayoutParams) valueText.getLayoutParams()).value = true;
        // Views are added in key, value order per row; remove() relies on the row pair, not on
        // index.
        super.addView(keyText);
        super.addView(valueText);
        return row;
    }

    public void remove(Pair<TextView, TextView> row) {
        // Rows not owned by this table are ignored, so removing the same row twice does nothing.
        if (rows.contains(row)) {
            rows.remove(row);
            super.removeView(row.first);
            super.removeView(row.second);
            requestLayout();
        }
    }

    @Override
    public RitDetailTable.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RitDetailTable.LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren(left, top, right, bottom, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize;

        heightSize = getPaddingBottom() + getPaddingTop();
        mLeftWidth = 0;

        // Values get at most 60% of the width and keys 40%; e.g. 500px gives 300px and 200px.
        int widthValueMode = MeasureSpec.makeMeasureSpec((int)((float)MeasureSpec.getSize(widthMeasureSpec) * 0.6f), MeasureSpec.AT_MOST);
        int widthKeyMode = MeasureSpec.makeMeasureSpec((int)((float)MeasureSpec.getSize(widthMeasureSpec) * 0.4f), MeasureSpec.AT_MOST);

        // Measure each row, sum the row heights and detect the widest key view.
        for (Pair<TextView, TextView> child : rows) {

            // Height spec 0 is UNSPECIFIED, so each text takes its natural height.
            child.first.measure(widthKeyMode, 0);
            child.second.measure(widthValueMode, 0);

            // Row height is the taller of key and value plus inner padding, stored in both views'
            // params for onLayout.
            int height = Math.max(child.first.getMeasuredHeight(), child.second.getMeasuredHeight());
            height += getInnerPadding();
            child.first.getLayoutParams().height = height;
            child.second.getLayoutParams().height = height;
            heightSize += height;
            int w = child.first.getMeasuredWidth();
            if (mLeftWidth < w) {
                mLeftWidth = w;
            }
        }

        // Drops the padding after the last row; with zero rows the height is the padding alone.
        if (rows.size() > 0)
            heightSize -= getInnerPadding();
        // Height is the summed rows and width the spec's; the children keep the 40/60 measures
        // above (the frame layout's own measure would measure them again at the full width).
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), heightSize);
    }

    /**
     * Position all children within this layout.
     *
     * @param left         Left edge of this view
     * @param top          Top edge of this view
     * @param right        Right edge of this view
     * @param bottom       Bottom edge of this view
     * @param forceLeftGravity Whether right gravity is treated as left gravity
     */
    void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
        final int count = rows.size();
        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        // Rows stack top to bottom, each advancing y by its stored row height.
        for (int i = 0, y = parentTop; i < count; ++i) {
            Pair<TextView, TextView> child = rows.get(i);
            layoutKid(child.first, parentLeft, y, parentRight, parentBottom, forceLeftGravity);
            // Value column starts right after the widest key, not at the 40% mark.
            layoutKid(child.second, parentLeft + mLeftWidth, y, parentRight, parentBottom, forceLeftGravity);
            y += rows.get(i).first.getLayoutParams().height;
        }
    }

    private void layoutKid(View child, int parentLeft, int parentTop, int parentRight, int parentBottom, boolean forceLeftGravity) {
        if (child.getVisibility() != View.GONE) {
            int childLeft;
            int childTop;
            RitDetailTable.LayoutParams lp = (RitDetailTable.LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int gravity = lp.gravity;
            // -1 means no gravity set in params; treated as left.
            if (gravity == -1) {
                gravity = Gravity.LEFT;
            }

            int absoluteGravity = Gravity.getAbsoluteGravity(gravity, this.getLayoutDirection());
            gravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    // With forceLeftGravity true (always so from onLayout) right gravity falls
                    // through to left.
                    if (!forceLeftGravity) {
                        childLeft = parentRight - width - lp.rightMargin;
                        break;
                    }
                case Gravity.LEFT:
                default:
                    childLeft = parentLeft + lp.leftMargin;
            }

            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                    childTop = (parentBottom - parentTop - height) / 2 + parentTop + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.TOP:
                    childTop = parentTop + lp.topMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                default:
                    childTop = parentTop + lp.topMargin;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    public int getInnerPadding() {
        return innerPadding;
    }

    /**
    * Per-child layout information associated with RitDetailTable.
    */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public boolean key;
        public boolean value;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(FrameLayout.LayoutParams source) {
            super(source);
        }
    }
}
