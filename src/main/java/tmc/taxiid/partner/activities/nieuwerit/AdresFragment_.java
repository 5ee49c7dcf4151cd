/*
 * Adds the view and service wiring around AdresFragment using the AndroidAnnotations helpers.
 * onCreate registers this fragment with its own notifier and fills the data service before the
 * superclass runs. onViewCreated fires the notifier, and onViewChanged binds the search box, list
 * and empty view before calling onAfterViews.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.services.DataService_;

/**
 * Subclass that injects the data service, inflates fragment_adres, binds its views and then calls
 * onAfterViews.
 */
public final class AdresFragment_
    extends AdresFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdresFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with this notifier only while it is current; the previous one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView, lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when AdresFragment supplies no view, and not attached, because the
            // fragment manager adds it.
            contentView_ = inflater.inflate(R.layout.fragment_adres, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null during and after teardown.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is set here because onCreate runs after the fragment is attached.
        mDataService = DataService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view is bound again, so onAfterViews runs once per view creation and rebuilds
        // the adapters.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        txtSearch = ((AutoCompleteTextView) hasViews.findViewById(R.id.txtSearch));
        mListView = ((ListView) hasViews.findViewById(R.id.locationList));
        emptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
        // Runs after the three fields are set, because onAfterViews uses all of them.
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AdresFragment>
    {

        @Override
        public AdresFragment build() {
            AdresFragment_ fragment_ = new AdresFragment_();
            // The builder's arguments become the fragment's arguments, which survive recreation.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
