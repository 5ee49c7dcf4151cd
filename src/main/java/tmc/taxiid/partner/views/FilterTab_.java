package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.a.a.c.a_2;
import org.a.a.c.b_2;
import org.a.a.c.c;

import tmc.taxiid.partner.R;

public final class FilterTab_
    extends FilterTab
    implements a_2, b_2
{

    private boolean alreadyInflated_ = false;

    private final c onViewChangedNotifier_ = new c();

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
        if (alreadyInflated_) {
            super.onFinishInflate();
            return ;
        }
        alreadyInflated_ = true;
        inflate(getContext(), (R.layout.view_filter_tab_item), this);
        onViewChangedNotifier_.a((a_2) this);
        super.onFinishInflate();
    }

    private void init_() {
        c onViewChangedNotifier_previous = c.a(onViewChangedNotifier_);
        c.a((b_2) this);
        c.a(onViewChangedNotifier_previous);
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
    public void onViewChanged(a_2 hasViews) {
        mSelectedTextView = ((TextView) hasViews.findViewById(android.R.id.text2));
        mNormalTextView = ((TextView) hasViews.findViewById(android.R.id.text1));
    }

}
