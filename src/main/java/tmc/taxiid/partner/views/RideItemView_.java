/*
 * Inflates the ride_item_view layout into this view once, finds three child views by id and sends
 * taps on the item child to onItemClick. Construction runs init_, which registers this view with
 * its own notifier; onFinishInflate inflates the layout and fires that notifier, which calls
 * onViewChanged to bind the fields. Views built in code are not inflated from XML, so the build
 * factories call onFinishInflate themselves.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;

public final class RideItemView_
    extends RideItemView
    implements OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that a later call, for example from the framework after
     * build has already called it, does not inflate the layout a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RideItemView_(Context context) {
        super(context);
        init_();
    }

    public RideItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RideItemView build(Context context) {
        RideItemView_ instance = new RideItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ride_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps this view's notifier in as the static current one, registers there, then restores
        // the previous notifier, so the registration lands only on this view's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RideItemView build(Context context, AttributeSet attrs) {
        RideItemView_ instance = new RideItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ride_disclosure = hasViews.findViewById(R.id.ride_disclosure);
        item = ((android.view.ViewGroup) hasViews.findViewById(R.id.item));
        table = ((android.widget.TableLayout) hasViews.findViewById(R.id.table));
        {
            View view = item;
            // If the layout has no item view, no click listener is attached.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RideItemView_.this.onItemClick(view);
                    }

                }
                );
            }
        }
    }

}
