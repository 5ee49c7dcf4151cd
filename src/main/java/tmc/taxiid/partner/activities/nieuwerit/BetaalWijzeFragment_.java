/*
 * Wires BetaalWijzeFragment up in a fixed order. onCreate fills the preference, driver and service
 * fields and registers for view callbacks. onCreateView builds the view tree and keeps it in
 * contentView_. onViewCreated then fires the notifier, whose onViewChanged looks up each view by
 * id, hooks the dispatch button and only then runs onAfterViews. builder() makes new instances
 * with their arguments already set.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.BetaalWijzeItemView;

/**
 * Subclass that injects the services, inflates fragment_betaalwijze, binds the payment rows and
 * the dispatch button, and then calls onAfterViews.
 */
public final class BetaalWijzeFragment_
    extends BetaalWijzeFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Per-instance notifier; only listeners registered while it is installed as the current one,
     * which happens inside onCreate, are told when the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BetaalWijzeFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier before init_ makes the registerOnViewChangedListener
        // call in init_ land on it; the previous notifier is put back afterwards so other
        // components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view tree, so every lookup gives
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may build its own view; only when it returns null is fragment_betaalwijze
        // inflated, with attachToRoot false because the fragment manager adds the view to
        // container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_betaalwijze, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets the old view tree be collected and makes findViewById give
        // null until a new view is made.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is already set when onCreate runs, and onCreate is where init_ is called
        // from.
        mPref = new Preferences_(getActivity());
        mDriver = new Driver_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mDataService = DataService_.getInstance_(getActivity());
        mLoginManager = LoginManager_.getInstance_(getActivity());
        mRestService = RestService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view source, so the lookups go through
        // findViewById above and contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnCall = ((RadioGroup) hasViews.findViewById(R.id.btnCall));
        btnCallYes = ((RadioButton) hasViews.findViewById(R.id.btnCallYes));
        btnCallNo = ((RadioButton) hasViews.findViewById(R.id.btnCallNo));
        btnDispatch = ((Button) hasViews.findViewById(R.id.btnDispatch));
        txtOpmerking = ((EditText) hasViews.findViewById(R.id.txtOpmerking));
        txtBetaalverzoek = ((TextView) hasViews.findViewById(R.id.txtBetaalverzoek));
        mBetaalWijzeItemDebiteur = ((BetaalWijzeItemView) hasViews.findViewById(R.id.mBetaalWijzeItemDebiteur));
        mBetaalWijzeItemPassagier = ((BetaalWijzeItemView) hasViews.findViewById(R.id.mBetaalWijzeItemPassagier));
        mBetaalWijzeItemDatum = ((BetaalWijzeItemView) hasViews.findViewById(R.id.mBetaalWijzeItemDatum));
        mBetaalWijzeItemVoertuigType = ((BetaalWijzeItemView) hasViews.findViewById(R.id.mBetaalWijzeItemVoertuigType));
        mBetaalWijzeItemBetaalWijze = ((BetaalWijzeItemView) hasViews.findViewById(R.id.mBetaalWijzeItemBetaalWijze));
        // A layout without this id leaves btnDispatch null; then no listener is set and the button
        // is simply not wired.
        if (btnDispatch != null) {
            btnDispatch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BetaalWijzeFragment_.this.onBtnDispatch();
                }
            });
        }
        // Called last, so onAfterViews can use every field bound above.
        onAfterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BetaalWijzeFragment>
    {

        @Override
        public BetaalWijzeFragment build() {
            BetaalWijzeFragment_ fragment_ = new BetaalWijzeFragment_();
            // args is the bundle gathered by the builder calls made before build.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
