/*
 * Subclass of TaxiLijstFragment that binds emptyView and mListView. onCreate registers this
 * fragment with its own notifier, onCreateView keeps the parent's view or inflates
 * fragment_taxi_lijst, and onViewCreated fires onViewChanged, which looks up both views and calls
 * onAfterViews. findViewById searches only the held content view, cleared in onDestroyView, and
 * the nested builder creates instances carrying its arguments.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;

public final class TaxiLijstFragment_ extends TaxiLijstFragment
	implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must come before init_, so registration lands on this instance's notifier; the
		// earlier notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		if (contentView_ == null) {
			return null;
		}
		return contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflated only when the parent's onCreateView returns null.
			contentView_ = inflater.inflate(R.layout.fragment_taxi_lijst, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Cleared first so findViewById returns null once the view is gone.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// onAfterViews uses both views without null checks, so the layout must contain the
		// emptyView and listView ids.
		emptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
		mListView = ((ListView) hasViews.findViewById(R.id.listView));
		onAfterViews();
	}

	public static class FragmentBuilder_
		extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, TaxiLijstFragment>
	{


		@Override
		public TaxiLijstFragment build() {
			// The builder's arguments are set on the new subclass instance before it is returned.
			TaxiLijstFragment_ fragment_ = new TaxiLijstFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
