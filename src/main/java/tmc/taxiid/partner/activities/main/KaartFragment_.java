/*
 * Adds the view and service wiring around KaartFragment using the AndroidAnnotations helpers.
 * onCreate registers this fragment with its own notifier and fills the preference and service
 * fields. onCreateView keeps the root view, and onViewCreated fires the notifier. onViewChanged
 * then binds the fields and the new ride click and calls afterViews. findViewById is limited to
 * the kept root view, and the builder creates this subclass with the given arguments.
 */
package tmc.taxiid.partner.activities.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.views.FilterTabsView;

/**
 * Subclass that injects the services, inflates fragment_kaart, binds its views and the new ride
 * button, and then calls afterViews. The map and the status button are child fragments of the
 * layout, which KaartFragment looks up itself.
 */
public final class KaartFragment_
    extends KaartFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The root view from onCreateView until onDestroyView; findViewById searches only this view.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KaartFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only around init_ and super.onCreate, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            // Before onCreateView or after onDestroyView, lookups return null instead of
            // searching.
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from KaartFragment takes precedence; fragment_kaart is inflated only when it
        // returns null, and it is not attached to the container because the fragment manager adds
        // it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kaart, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // init_ runs inside onCreate, after the fragment is attached, so getActivity() is set
        // here.
        mPref = new Preferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDataService = DataService_.getInstance_(getActivity());
        mPollService = PollService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After super.onViewCreated, so each new view, including one recreated when the fragment
        // comes back from the back stack, is bound again and afterViews runs again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mListView = ((ListView) hasViews.findViewById(R.id.taxiList));
        btnNieuweRit = ((Button) hasViews.findViewById(R.id.btnNieuweRit));
        // Both fields hold the same button; only btnNieuweRit gets the click listener below.
        mNieuweRitButton = ((Button) hasViews.findViewById(R.id.btnNieuweRit));
        emptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
        mFilterTabsView = ((FilterTabsView) hasViews.findViewById(R.id.filterTabs));
        favoAddressesSpinner = ((Spinner) hasViews.findViewById(R.id.favoAddressesSpinner));
        freeVersionBar = ((TextView) hasViews.findViewById(R.id.freeVersionBar));
        mMapViewContainer = ((ViewGroup) hasViews.findViewById(R.id.mapContainer));
        // A layout without the button gets no listener rather than a crash.
        if (btnNieuweRit != null) {
            btnNieuweRit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    KaartFragment_.this.nieuweRit();
                }
            });
        }
        // Runs last, after every field above is set, so afterViews can use them.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, KaartFragment>
    {

        @Override
        public KaartFragment build() {
            KaartFragment_ fragment_ = new KaartFragment_();
            // The builder's arguments become the fragment's arguments, which the fragment manager
            // keeps when it recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
