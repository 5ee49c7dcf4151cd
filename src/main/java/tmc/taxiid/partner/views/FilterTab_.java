/*
 * Supplies FilterTab's two text views. onFinishInflate inflates view_filter_tab_item into the tab
 * once, then notifies this tab's notifier. The tab is registered with that notifier as a listener,
 * so onViewChanged assigns text1 as the normal label and text2 as the selected label. The static
 * build methods construct a tab and immediately call onFinishInflate, so tabs made in code are
 * ready for setText and setSelected.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;

public final class FilterTab_
    extends FilterTab
    implements OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public FilterTab_(Context context) {
        super(context);
        init_();
    }

    public FilterTab_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public FilterTab_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static FilterTab build(Context context) {
        FilterTab_ instance = (new FilterTab_(context));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // A repeat call only runs the base behaviour, so the layout is not inflated twice and the
        // labels are not reassigned.
        if (alreadyInflated_) {
            super.onFinishInflate();
            return ;
        }
        alreadyInflated_ = true;
        inflate(getContext(), (R.layout.view_filter_tab_item), this);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        super.onFinishInflate();
    }

    /**
     * Temporarily makes this tab's notifier the current one, so that registerOnViewChangedListener
     * adds the tab to it. The previous notifier is then restored.
     */
    private void init_() {
        OnViewChangedNotifier onViewChangedNotifier_previous = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_previous);
    }

    public static FilterTab build(Context context, AttributeSet attrs) {
        FilterTab_ instance = (new FilterTab_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    public static FilterTab build(Context context, AttributeSet attrs, int defStyleAttr) {
        FilterTab_ instance = (new FilterTab_(context, attrs, defStyleAttr));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mSelectedTextView = ((TextView) hasViews.findViewById(android.R.id.text2));
        mNormalTextView = ((TextView) hasViews.findViewById(android.R.id.text1));
    }

}
