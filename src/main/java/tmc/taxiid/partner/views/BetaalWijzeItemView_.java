/*
 * Adds layout inflation to BetaalWijzeItemView. onFinishInflate inflates
 * view_betaalwijze_list_item into the view once, then notifies this view's notifier with
 * findViewById as the lookup. The static build methods construct an instance and call
 * onFinishInflate directly, so rows made in code get their children just as rows inflated from XML
 * do. The alreadyInflated_ flag keeps a repeated onFinishInflate from adding the children twice.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;

public final class BetaalWijzeItemView_
    extends BetaalWijzeItemView
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BetaalWijzeItemView_(Context context) {
        super(context);
        init_();
    }

    public BetaalWijzeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BetaalWijzeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Use the build methods rather than the constructors when creating rows in code. The
     * constructors alone leave the view without the text views that setBetaalWijzeItem looks up.
     */
    public static BetaalWijzeItemView build(Context context) {
        BetaalWijzeItemView_ instance = (new BetaalWijzeItemView_(context));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // On a repeat call only the base behaviour runs, so the layout is not inflated a second
        // time.
        if (alreadyInflated_) {
            super.onFinishInflate();
            return ;
        }
        alreadyInflated_ = true;
        // The third argument makes this view the parent, so the layout's children are attached
        // here before the notifier runs.
        inflate(getContext(), (R.layout.view_betaalwijze_list_item), this);
        onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        super.onFinishInflate();
    }

    /**
     * The inner call installs this view's notifier as the current one and returns the previous
     * one. The outer call puts that previous notifier back, leaving the current notifier as it
     * was.
     */
    private void init_() {
        OnViewChangedNotifier.replaceNotifier(OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_));
    }

    public static BetaalWijzeItemView build(Context context, AttributeSet attrs) {
        BetaalWijzeItemView_ instance = (new BetaalWijzeItemView_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    public static BetaalWijzeItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        BetaalWijzeItemView_ instance = (new BetaalWijzeItemView_(context, attrs, defStyleAttr));
        instance.onFinishInflate();
        return instance;
    }

}
