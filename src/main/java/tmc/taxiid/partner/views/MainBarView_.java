/*
 * Subclass of MainBarView that supplies its views and preferences. Each constructor creates mPref
 * and registers this instance for view binding. onFinishInflate inflates the bar layout into this
 * view once, then finds the child views, assigns the fields MainBarView reads and calls
 * onAfterViews. The build methods construct an instance and call onFinishInflate directly, so
 * views made in code get the same setup as those inflated from XML.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;

public final class MainBarView_ extends MainBarView implements OnViewChangedListener {

    /**
     * Guards against inflating the layout twice when onFinishInflate is called both by build and
     * by the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainBarView_(Context context) {
        super(context);
        init_();
    }

    public MainBarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MainBarView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Views created in code get no onFinishInflate from a layout inflater, so it is called here.
     */
    public static MainBarView build(Context context) {
        MainBarView_ instance = new MainBarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_main_bar, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so that the registration below binds to it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mPref = new Preferences_(getContext());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MainBarView build(Context context, AttributeSet attrs) {
        MainBarView_ instance = new MainBarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MainBarView build(Context context, AttributeSet attrs, int defStyle) {
        MainBarView_ instance = new MainBarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mMainBarBackground = hasViews.findViewById(R.id.mainBarBackground);
        mLogo = ((ImageView) hasViews.findViewById(R.id.logo));
        mButtonOverflow = ((ImageButton) hasViews.findViewById(R.id.btnOverflow));
        mMainBarTabsContainer = ((LinearLayout) hasViews.findViewById(R.id.mainBarTabsContainer));
        // Runs only after every field above is assigned, since onAfterViews anchors the popup to
        // mButtonOverflow.
        onAfterViews();
    }

}
