package tmc.taxiid.partner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.a.a.c.a_2;
import org.a.a.c.b_2;
import org.a.a.c.c;

import tmc.taxiid.partner.R;

/**
 * Subclass that inflates R.layout.ride_item_view on first finish-inflate and then binds
 * ride_disclosure, item and table and wires the item click.
 */
public final class RideItemView_
    extends RideItemView
    implements a_2, b_2
{

    private boolean alreadyInflated_ = false;
    private final c onViewChangedNotifier_ = new c();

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
        // Guard so the layout is inflated once even when build() and the framework both call
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.ride_item_view, this);
            onViewChangedNotifier_.a((a_2) this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current only while registering, then restores the previous
        // one so nested views keep their own.
        c previousNotifier = c.a(onViewChangedNotifier_);
        c.a((b_2) this);
        c.a(previousNotifier);
    }

    public static RideItemView build(Context context, AttributeSet attrs) {
        RideItemView_ instance = new RideItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(a_2 hasViews) {
        // Runs after inflation; any id missing from the layout leaves its field null.
        ride_disclosure = hasViews.findViewById(R.id.ride_disclosure);
        item = ((android.view.ViewGroup) hasViews.findViewById(R.id.item));
        table = ((android.widget.TableLayout) hasViews.findViewById(R.id.table));
        {
            View view = item;
            // The click listener is attached only when the item view exists in the layout.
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
