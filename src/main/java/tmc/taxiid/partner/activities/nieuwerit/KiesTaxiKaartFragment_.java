/*
 * Subclass of KiesTaxiKaartFragment that sets mPref and supplies the content view. onCreate
 * creates the preferences while this instance's notifier is current, onCreateView keeps the
 * parent's view or inflates fragment_kies_taxi_kaart, and findViewById searches only that held
 * view, which onDestroyView clears. The nested builder creates instances carrying the builder's
 * arguments.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Preferences_;

@SuppressLint("UseSparseArrays")
public final class KiesTaxiKaartFragment_ extends KiesTaxiKaartFragment
	implements HasViews
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ runs while this instance's notifier is current; the earlier notifier is restored
		// after super.onCreate.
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
		// Inflated only when the parent's onCreateView returns null.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_kies_taxi_kaart, container, false);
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
		// getActivity() is the host here because onCreate runs after the fragment is attached.
		mPref = new Preferences_(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_
		extends org.androidannotations.api.builder.FragmentBuilder<FragmentBuilder_, KiesTaxiKaartFragment>
	{


		@Override
		public KiesTaxiKaartFragment build() {
			// The builder's arguments are set on the new subclass instance before it is returned.
			KiesTaxiKaartFragment_ fragment_ = new KiesTaxiKaartFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
