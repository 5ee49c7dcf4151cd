/*
 * A horizontally scrolling strip of filter tabs built from a FilterAdapter, with an indicator
 * under the selected tab. onFinishInflate inflates the layout named by the layoutResource
 * attribute, looks up the container and indicator views, and builds the tabs; setAdapter rebuilds
 * them. Tabs sit in mTabsContainer between separator views, so tab i is child 2*i+1, an index rule
 * that selectFilterTab and setScrollAndIndicator rely on. A tab click informs the listener,
 * updates mCurrentItem, marks that tab selected, scrolls it to the centre and resizes the two
 * shadow views so the indicator sits under it.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.adapters.FilterAdapter;

public class FilterTabsView
        extends HorizontalScrollView {

    protected LinearLayout mTabsContainer;

    protected FrameLayout mContainer;

    protected View mIndicatorView;
    protected View mIndicatorShadowLeft;
    protected View mIndicatorShadowRight;

    protected FilterAdapter mAdapter;

    protected FilterTabClickListener mClickListener;
    protected Context mContext;

    /**
     * Index of the selected tab, starting at 0. It is not reset when the adapter changes, so
     * initTabs selects the same index again among the new tabs.
     */
    protected int mCurrentItem;

    /**
     * Tab views in adapter order, without the separators.
     */
    protected ArrayList<View> mTabs = new ArrayList<View>();

    /**
     * Layout inflated into this view; it is read once, in the constructor.
     */
    private int mLayoutResource;

    public interface FilterTabClickListener {
        void onClick(FilterTabsView view, int index);
    }

    public FilterTabsView(Context context) {
        this(context, null);
    }

    public FilterTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        mContext = context;

        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);

        // Reads layoutResource from the XML attributes. When it is not set, getResourceId falls
        // back to view_filter_tabs.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.layoutResource});

        mLayoutResource = a.getResourceId(0,
                R.layout.view_filter_tabs);
        a.recycle();
    }

    /**
     * Must run after inflation: before it these lookups return null, and initTabs needs
     * mTabsContainer.
     */
    private void afterSetContentView_() {

        mIndicatorView = findViewById(R.id.viewFilterTabIndicator);
        mIndicatorShadowRight = findViewById(R.id.viewFilterShadowRight);
        mIndicatorShadowLeft = findViewById(R.id.viewFilterShadowLeft);
        mContainer = (FrameLayout) findViewById(R.id.viewFilterContainer);
        mTabsContainer = (LinearLayout) findViewById(R.id.viewFilterTabsContainer);

        initTabs();
    }

    private boolean mAlreadyInflated_ = false;

    @Override
    public void onFinishInflate() {
        if (mAlreadyInflated_) {
            super.onFinishInflate();
            return;
        }
        mAlreadyInflated_ = true;


        inflate(getContext(), mLayoutResource, this);
        afterSetContentView_();

        super.onFinishInflate();
    }

    public void setTabClickListener(FilterTabClickListener listener) {
        mClickListener = listener;
    }

    public void setAdapter(FilterAdapter adapter) {
        mAdapter = adapter;

        if (mAdapter != null) {
            initTabs();
        }
    }

    /**
     * Clears and refills the container. With a null adapter the container stays empty.
     */
    protected void initTabs() {
        mTabsContainer.removeAllViews();

        mTabs.clear();

        if (mAdapter != null) {

            // Example for three tabs: small separator, tab0, separator, tab1, separator, tab2,
            // small separator. That gives seven children, with tab i at index 2*i+1.
            mTabsContainer.addView(getSeparator(R.dimen.filterTabsSeperatorWidthSmall));

            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View tab = mAdapter.getView(i);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                mTabsContainer.addView(tab, params);

                tab.setFocusable(true);
                mTabs.add(tab);

                if (i == (count - 1)) {
                    mTabsContainer.addView(getSeparator(R.dimen.filterTabsSeperatorWidthSmall));
                } else {
                    mTabsContainer.addView(getSeparator(R.dimen.filterTabsSeperatorWidth));
                }

                final int index = i;
                tab.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (mClickListener != null) {
                            mClickListener.onClick(FilterTabsView.this, index);
                        }

                        // Both branches end in selectFilterTab; only a click on a different tab
                        // changes mCurrentItem.
                        if (mCurrentItem == index) {
                            selectFilterTab(index);
                        } else {
                            setCurrentItem(index);
                        }

                    }
                });
            }

            // distribute the extra screen space to the cells
            mTabsContainer.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural width. The
            // sum includes the separators.
            int sumWidth = 0;

            for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
                View v = mTabsContainer.getChildAt(i);

                sumWidth += v.getMeasuredWidth();
            }

            if (sumWidth < getResources().getDisplayMetrics().widthPixels) {

                // Example: a 1080 px screen, children totalling 780 px and 4 tabs give (1080 -
                // 780) / 3 = 100 extra pixels per gap. With one tab the divisor is zero, but the
                // loop below then touches no child.
                int extraPixelsToDistrube =
                        (int) ((float) (getResources().getDisplayMetrics().widthPixels - sumWidth)
                                / (mTabs.size() - 1));

                // Widens the separators at indices 2, 4, ... up to the child before the last one.
                // These are the count - 1 separators between tabs; the two small end separators
                // keep their width.
                for (int i = 2; i < mTabsContainer.getChildCount() - 1; i += 2) {
                    View v = mTabsContainer.getChildAt(i);

                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.width += extraPixelsToDistrube;
                    v.setLayoutParams(params);
                }
            }

            selectFilterTab(mCurrentItem);
        }
    }

    /**
     * A blank view as wide as the given dimension and as tall as the container, used as spacing
     * between tabs.
     */
    protected View getSeparator(int widthDimesion) {
        View separator = new View(mContext);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        getResources().getDimensionPixelSize(widthDimesion),
                        LayoutParams.MATCH_PARENT);
        params.setMargins(0,
                0,
                0,
                0);
        separator.setLayoutParams(params);

        return separator;
    }

    protected void setCurrentItem(int index) {
        mCurrentItem = index;

        selectFilterTab(index);
    }

    protected void selectFilterTab(int index) {
        int idx = 0;
        // Walks only the odd children, which are the tabs. idx counts them, so only the tab at
        // position index is selected and all others are cleared. An index past the last tab leaves
        // every tab unselected.
        for (int i = 1; i < mTabsContainer.getChildCount(); i += 2) {
            mTabsContainer.getChildAt(i).setSelected((idx == index));
            idx++;
        }


        setScrollAndIndicator(index, true, true);
    }

    protected void setScrollAndIndicator(int index, boolean forceReLayout, boolean reScrollTo) {
        // Skips the separators to turn a tab index into a child index. An out-of-range index gives
        // null, and nothing changes.
        View tab = mTabsContainer.getChildAt(index * 2 + 1);

        if (tab != null) {
            int tabWidth = tab.getMeasuredWidth();
            int left = tab.getLeft();

            // center the selected tab
            // scroll to
            int offSetLeft = left - getWidth() / 2 + tabWidth / 2;
            // Example: a tab at left 600 px and 200 px wide, in a 1080 px view, gives 600 - 540 +
            // 100 = 160. Scrolling there puts the tab's centre at the middle of the view.
            if (reScrollTo) {
                smoothScrollTo(offSetLeft, getScrollY());
            }

            // set the indicator
            updateIndicatorPosition(left + tabWidth / 2);

            if (forceReLayout) {
                requestLayout();
            }
        }
    }

    /**
     * Places the indicator by sizing the shadows. The left shadow runs from 0 to the indicator's
     * left edge, and the right shadow from its right edge to the container's end. Example: xPos
     * 700, indicator 100 px and container 2000 px give shadows of 650 and 1250 px.
     */
    private void updateIndicatorPosition(int xPos) {

        int indicatorWidth = mIndicatorView.getMeasuredWidth();
        int parentWidth = mTabsContainer.getMeasuredWidth();

        // Before the first layout pass the measured width is 0, so the container is measured with
        // UNSPECIFIED specs to get its natural width.
        if (parentWidth <= 0) {
            mTabsContainer.measure(0, 0);
            parentWidth = mTabsContainer.getMeasuredWidth();
        }

        LinearLayout.LayoutParams paramsShadowLeft =
                new LinearLayout.LayoutParams(xPos - indicatorWidth / 2,
                        LayoutParams.WRAP_CONTENT);
        mIndicatorShadowLeft.setLayoutParams(paramsShadowLeft);

        LinearLayout.LayoutParams paramsShadowRight =
                new LinearLayout.LayoutParams(parentWidth - (xPos + indicatorWidth / 2),
                        LayoutParams.WRAP_CONTENT);
        mIndicatorShadowRight.setLayoutParams(paramsShadowRight);
    }
}
