/*
 * Subclass of NieuweRitActivity that creates mDriver, sets the activity_nieuwe_rit layout and
 * binds the nav bar. onCreate registers this activity with its own notifier and then sets the
 * content view. Each setContentView overload notifies that notifier, whose callback onViewChanged
 * reads the navbar view and calls onAfterViews. IntentBuilder_ builds intents for this activity
 * from a context or either kind of fragment, and starts it for a result through the fragment when
 * one was given.
 */
package tmc.taxiid.partner.activities.nieuwerit;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.views.NavBarView;

public final class NieuweRitActivity_ extends NieuweRitActivity
	implements OnViewChangedListener
{

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The layout is set after super.onCreate, so fragments restored there already exist when
		// onAfterViews checks fragmentContainer.
		setContentView(R.layout.activity_nieuwe_rit);
	}

	private void init_(Bundle savedInstanceState) {
		mDriver = new Driver_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The method reference serves as HasViews, so bound views come from the activity's own
		// view tree.
		onViewChangedNotifier_.notifyViewChanged(this::findViewById);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this::findViewById);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this::findViewById);
	}

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(Fragment fragment) {
		return new IntentBuilder_(fragment);
	}

	public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Older platforms do not call onBackPressed themselves
		if ((org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// The key still goes on to super after onBackPressed.
			this.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Runs after every setContentView call; onAfterViews returns early once the container
		// holds a fragment, so a repeat adds no second AdresFragment.
		mNavBar = ((NavBarView) hasViews.findViewById(R.id.navbar));
		onAfterViews();
	}

	public static class IntentBuilder_
		extends org.androidannotations.api.builder.ActivityIntentBuilder<IntentBuilder_>
	{

		private Fragment fragment_;
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, NieuweRitActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment must be attached, since its activity is the intent's context.
			super(fragment.getActivity(), NieuweRitActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			super(fragment.getActivity(), NieuweRitActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public void startForResult(int requestCode) {
			// The support fragment is checked first, then the platform fragment, so the result
			// reaches the fragment that built the intent; with neither, the context path is used.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			}  else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode);
				} else {
					super.startForResult(requestCode);
				}
			}
		}

	}

}
