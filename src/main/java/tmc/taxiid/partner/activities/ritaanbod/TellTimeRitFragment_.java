/*
 * Adds view binding to TellTimeRitFragment: it inflates the fragment's layout when the parent
 * supplies no view, then wires each pickup button on it to the matching onClickBtnPickup handler
 * of the parent. onCreate makes this fragment's own notifier the current one, so that init_
 * registers the fragment on it. onViewCreated later fires that notifier, which calls
 * onViewChanged, and onViewChanged finds the buttons through findViewById on contentView_.
 * FragmentBuilder_ creates instances of this subclass with their arguments set, so the binding
 * runs for each of them.
 */
package tmc.taxiid.partner.activities.ritaanbod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;

public final class TellTimeRitFragment_
    extends TellTimeRitFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the fragment from onCreateView until onDestroyView, and the only view that
     * findViewById searches.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TellTimeRitFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ attaches to whichever notifier is current, so the
        // swap must come before init_, and the previous notifier is put back afterwards so code
        // outside this fragment keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, which makes every lookup in
     * onViewChanged fail and skips the binding.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent class wins; only a null result falls back to inflating the
        // layout, unattached (false) because the fragment manager adds it to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_tell_time_rit, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Cleared before the parent tears down, so that later findViewById calls return null and
        // do not reach a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, so the parent's own setup is done before clicks
        // are wired; the notifier then calls onViewChanged with this fragment as HasViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Each button is optional: a null lookup, for example an id absent from the layout, leaves
     * that handler unbound and needs no error handling. The ids map one to one to handlers, e.g.
     * btnPickup15 to onClickBtnPickup15 and btnPickup to onClickBtnPickup.
     */
    public void onViewChanged(HasViews hasViews) {
        View view_btnPickup15 = hasViews.findViewById(R.id.btnPickup15);
        if (view_btnPickup15 != null) {
            view_btnPickup15.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup15();
                }
            });
        }
        View view_btnPickup40 = hasViews.findViewById(R.id.btnPickup40);
        if (view_btnPickup40 != null) {
            view_btnPickup40.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup40();
                }
            });
        }
        View view_btnPickup5 = hasViews.findViewById(R.id.btnPickup5);
        if (view_btnPickup5 != null) {
            view_btnPickup5.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup5();
                }
            });
        }
        View view_btnPickup20 = hasViews.findViewById(R.id.btnPickup20);
        if (view_btnPickup20 != null) {
            view_btnPickup20.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup20();
                }
            });
        }
        View view_btnPickup = hasViews.findViewById(R.id.btnPickup);
        if (view_btnPickup != null) {
            view_btnPickup.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup();
                }
            });
        }
        View view_btnPickup10 = hasViews.findViewById(R.id.btnPickup10);
        if (view_btnPickup10 != null) {
            view_btnPickup10.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup10();
                }
            });
        }
        View view_btnPickup30 = hasViews.findViewById(R.id.btnPickup30);
        if (view_btnPickup30 != null) {
            view_btnPickup30.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup30();
                }
            });
        }
        View view_btnPickup50 = hasViews.findViewById(R.id.btnPickup50);
        if (view_btnPickup50 != null) {
            view_btnPickup50.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TellTimeRitFragment_.this.onClickBtnPickup50();
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, TellTimeRitFragment>
    {


        /**
         * Builds the subclass rather than TellTimeRitFragment, so that the view binding above
         * takes place, and passes on the arguments collected by the builder.
         */
        public TellTimeRitFragment build() {
            TellTimeRitFragment_ fragment_ = new TellTimeRitFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
