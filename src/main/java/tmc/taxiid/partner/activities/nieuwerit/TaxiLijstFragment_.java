package tmc.taxiid.partner.activities.nieuwerit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.a.a.c.a_2;
import org.a.a.c.b_2;
import org.a.a.c.c;

import tmc.taxiid.partner.R;

public final class TaxiLijstFragment_ extends TaxiLijstFragment
	implements a_2, b_2
{

	private final c onViewChangedNotifier_ = new c();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The field notifier is current during init_ and the previous one is restored afterwards.
		c previousNotifier = c.a(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		c.a(previousNotifier);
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
		// Falls back to inflating fragment_taxi_lijst without attaching it to the container.
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_taxi_lijst, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// Cleared before super so findViewById returns null from here on.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		c.a((b_2) this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.a((a_2) this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(a_2 hasViews) {
		// Both views are bound before onAfterViews, which needs them to be present.
		emptyView = ((TextView) hasViews.findViewById(R.id.emptyView));
		mListView = ((ListView) hasViews.findViewById(R.id.listView));
		onAfterViews();
	}

	public static class FragmentBuilder_
		extends org.a.a.a.c<FragmentBuilder_, TaxiLijstFragment>
	{


		@Override
		public TaxiLijstFragment build() {
			TaxiLijstFragment_ fragment_ = new TaxiLijstFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
