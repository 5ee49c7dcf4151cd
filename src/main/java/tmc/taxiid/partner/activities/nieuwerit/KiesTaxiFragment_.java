/*
 * Subclass of KiesTaxiFragment that fills its injected fields and binds its views and clicks.
 * onCreate makes this instance's notifier current while init_ creates mPref, fetches the four
 * service singletons and registers this fragment as a view listener. onCreateView keeps or
 * inflates the content view, and onViewCreated then fires onViewChanged, which looks up the views,
 * attaches both click handlers and finally calls afterViews and onAfterViews. findViewById
 * searches only the held content view, which onDestroyView clears, and the nested builder creates
 * instances carrying its arguments.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.services.DataService_;
import tmc.taxiid.partner.services.LoginManager_;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService_;
import tmc.taxiid.partner.views.FilterTabsView;

@SuppressLint("UseSparseArrays")
public final class KiesTaxiFragment_ extends KiesTaxiFragment
	implements HasViews, OnViewChangedListener
{

	/**
	 * Owned by this fragment; init_ adds this fragment to it, so notifyViewChanged in
	 * onViewCreated reaches onViewChanged below.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must come before init_, so registerOnViewChangedListener adds this fragment to
		// this instance's notifier; the earlier notifier is put back after super.onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Before onCreateView or after onDestroyView there is no view, so lookups return null
		// instead of throwing.
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view returned by the parent wins; fragment_kies_taxi is inflated only when the parent
		// returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_kies_taxi, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference releases the old view tree and makes findViewById return null
		// until a new view is created.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		// getActivity() is the host here because onCreate runs after the fragment is attached.
		mPref = new Preferences_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		mPollService = PollService_.getInstance_(getActivity());
		mLoginManager = LoginManager_.getInstance_(getActivity());
		mRestService = RestService_.getInstance_(getActivity());
		mDataService = DataService_.getInstance_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Bindings happen after super.onViewCreated, so the parent's onViewCreated still sees the
		// view fields unset.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A missing id leaves the field null; an id holding another widget type fails the cast
		// with ClassCastException.
		favbutton = ((ImageButton) hasViews.findViewById(R.id.favbutton));
		txtAddress = ((TextView) hasViews.findViewById(R.id.txtAddress));
		mFilterTabsView = ((FilterTabsView) hasViews.findViewById(R.id.filterTabs));
		btnDispatchAutomatisch = ((Button) hasViews.findViewById(R.id.btnDispatchAutomatisch));
		{
			// The handler is attached only when the view exists, so a layout without this button
			// skips it instead of throwing.
			View view = hasViews.findViewById(R.id.btnDispatchAutomatisch);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						KiesTaxiFragment_.this.onBtnDispatchAutomatischClick();
					}
				}
				);
			}
		}
		{
			View view = hasViews.findViewById(R.id.favbutton);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View view) {
						KiesTaxiFragment_.this.favbuttonClicked();
					}
				}
				);
			}
		}
		// Both hooks run last, once every field and click handler is set, and again each time a
		// new view is created.
		afterViews();
		onAfterViews();
	}

	public static class FragmentBuilder_
		extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, KiesTaxiFragment>
	{


		@Override
		public KiesTaxiFragment build() {
			// The arguments collected by the builder go to the new fragment before it is returned,
			// and the subclass is returned, so the bindings above apply.
			KiesTaxiFragment_ fragment_ = new KiesTaxiFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
