/*
 * Shows the ride the driver is currently working on as a collapsible panel with the departure
 * address, a status action button and a menu button. Refreshes come from a broadcast receiver
 * registered between onStart and onStop, from sticky EventBus events and from onResume. Each of
 * these ends in updateActieveRit, which reads the active ride from AppService, refetches it
 * through DataService and hands the result to setActiveRit. setActiveRit stores mRit, redraws the
 * address and button, and decides visibility through setVisible, which shows the panel only when
 * the stored visibility flag and hasActiveRit() are both true. The tags of the status button and
 * of the menu options are passed to RitMenuHelper to perform the chosen ride action, and the ride
 * is then refreshed again.
 */
package tmc.taxiid.partner.activities.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Driver_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.RawDataListener;
import tmc.taxiid.partner.data.Rit;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.OnActiveRitChange;
import tmc.taxiid.partner.events.OnRitStatusChange;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.RestService;
import tmc.taxiid.partner.views.Messages;

@SuppressLint("NewApi")
public class ActiveRitFragment extends BaseFragment {

	private static final int TOGGLE_DURATION = 750;

	/**
	 * Header strip of the panel; its measured height is the height the panel keeps when collapsed.
	 */
	RelativeLayout frameBovenin;

	/**
	 * Its text and tag are set together in updateStatusButton, and the tag is the action key sent
	 * to RitMenuHelper on click.
	 */
	Button statusButton;

	ImageButton menuButton;
	TextView headerTitle;
	TextView txtAddress;
	ImageButton btnToggleActieveRitOpenClose;

	Driver_ mDriver;

	Preferences_ mPref;
	/* mRit may hold a rit that is no longer active;
	 * use hasActiveRit() to check for the presence of an active rit
	 */
	protected Rit mRit;
	
	/**
	 * Delay in milliseconds before retrying a ride fetch after a connection failure; it is doubled
	 * on each such failure and reset to 625 on any success or on any other kind of failure.
	 */
	int retry_timeout = 625;
	/**
	 * Serves both as the expanded/collapsed state of the toggle and as the requested visibility
	 * passed to setVisible; it is saved and restored with the instance state.
	 */
	private boolean viewVisible = true;

	PollService mPollService;

	DataService mDataService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Runs once the views are bound. Without an AppService the panel is hidden; with one, a known
	 * active ride is shown through setActiveRit, and otherwise the current visibility flag is
	 * reapplied against hasActiveRit().
	 */
	void afterViews() {
		headerTitle.setText(getString("notification_status_active"));

		if (Application.getAppService(this) == null) {
			setVisible(false, false);
		} else {
			Rit nieuwActieveRit = Application.getAppService(this).getActiveRit();
			if (nieuwActieveRit == null) {
				setVisible(viewVisible);
			} else {
				this.setActiveRit(nieuwActieveRit);
			}
		}
	}

	/**
	 * Prevents registering the receiver twice, or unregistering it when it was never registered;
	 * it is set only after registerReceiver returns without throwing.
	 */
	private boolean mActieveRitBroadcastRegistered = false;

	@Override
	public void onStart() {
		super.onStart();
		if (!mActieveRitBroadcastRegistered) {
			try {
				getBaseActivity().registerReceiver(
						mActieveRitBroadcastReceiver,
						new IntentFilter("tmc.taxiid.partner.broadcast.actieveRit"));
				mActieveRitBroadcastRegistered = true;
			} catch (Throwable e) {
			}
		}
		// Sticky registration delivers the most recent sticky OnActiveRitChange right away, so a
		// change posted while the fragment was stopped still reaches it.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	protected boolean hasOverridenEventbusRegistration() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores only when there is saved state, a live activity and a view to update; a ride
		// already held in mRit takes precedence over the saved one.
		if (savedInstanceState != null && this.getActivity() != null && !this.getActivity().isFinishing() && this.getView() != null) {
			if (this.mRit == null)
				this.mRit = (Rit) savedInstanceState.getSerializable("rit");

            setVisible(savedInstanceState.getBoolean("viewVisible"));
			this.setActiveRit(mRit);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("viewVisible", this.viewVisible);
		// The ride is stored as Serializable so that onActivityCreated can put it back when mRit
		// was lost.
		savedInstanceState.putSerializable("rit", this.mRit);
	}

	@Override
	public void onStop() {
		if (mActieveRitBroadcastRegistered) {
			try {
				getBaseActivity().unregisterReceiver(mActieveRitBroadcastReceiver);
				mActieveRitBroadcastRegistered = false;
			} catch (Throwable e) {
//do nothing
			}
		}
		super.onStop();
		// Unregisters after super.onStop(), pairing with registerSticky in onStart so that events
		// are not delivered to a stopped fragment.
		EventBus.getDefault().unregister(this);
	}

	 public void onEventMainThread(OnRitStatusChange ritStatus) {
		android.util.Log.e("BUS", "RitstatusUpdateEvent in ActiveRitFragment");
		// Refreshes only when no ride is stored yet or the new status differs from the stored one,
		// so repeated notifications of the same status cause no fetch.
		if (this.mRit == null || this.mRit.status != ritStatus.getNewStatus()) {
			updateActieveRit(false);
		}
	}

	 public void onEventMainThread(RitstatusUpdateEvent event) {
			android.util.Log.e("BUS", "RitstatusUpdateEvent in ActiveRitFragment");
			// Refreshes when the event is null, asks for all rides to update, no ride is stored,
			// or the event names the stored ride's id.
			if (event == null || event.updateAll || mRit == null || (mRit != null && event.rit_id == mRit.rit_id))
				updateActieveRit(false);
	}

	public void onEventMainThread(OnActiveRitChange event) {
		android.util.Log.e("BUS", "RitstatusUpdateEvent in ActiveRitFragment");
		// Ignored while AppService reports the ride offer as open. Otherwise the event's ride, or
		// null, replaces mRit before the refresh, and the sticky copy is removed once the fragment
		// is added so the next onStart does not replay it.
		if (AppService.getSharedInstance() == null || !AppService.getSharedInstance().isRitAanbodOpen()) {
			if (event.hasActiveRit()) {
				this.mRit = event.getActiveRit();
				updateActieveRit(false);
			} else {
				this.mRit = null;
				updateActieveRit();
			}
			if (this.isAdded())
				EventBus.getDefault().removeStickyEvent(event);
		}
	}

	/**
	 * Shows the cached copy of the ride at once when DataService has it, then fetches a fresh
	 * copy. The error message on failure appears only when no cached copy existed, so a cached
	 * ride stays on screen without a message.
	 */
	public void setActiveRit(final long ritId) {
		
		Rit nieuwActieveRit = mDataService.getRit(ritId);
		if (nieuwActieveRit != null)
			setActiveRit(nieuwActieveRit);

		final Rit rit = nieuwActieveRit;
		mDataService.fetchRit(new RawDataListener<Rit>() {

			@Override
			public void onDataUpdateSuccess(Class<?> originator, List<Rit> resultData) {
				// A success with a list uses its first element.
				setActiveRit(resultData.get(0));
			}

			@Override
			public void onDataUpdateSuccess(Class<?> originator) {
				// A success without data rereads the ride from the DataService cache; if that
				// gives null, setActiveRit hides the panel.
				Rit nieuwActieveRit = mDataService.getRit(ritId);

				setActiveRit(nieuwActieveRit);
				
			}

			@Override
			public void onDataUpdateFailure(Class<?> originator, HttpResponse response, RestResult restResult,
					RestService.RestFailure failure) {

				if (rit == null)
					Messages.error(getBaseActivity(), response, restResult, failure);
			}
		}, ritId, this);
	}

	/**
	 * Stores the ride even when it is no longer active. Only an active ride redraws the address
	 * and button, and visibility follows hasActiveRit().
	 */
	public void setActiveRit(Rit rit) {
		this.mRit = rit;
		if (hasActiveRit())
			updateView();

		this.setVisible(viewVisible, hasActiveRit());
	}

	private void updateView() {
        // Departure address and city go on separate lines, each only if non-empty: "Main 1" and
        // "Town" give "Main 1\nTown", and a city alone gives just "Town". A non-empty
        // dep_synoniem_text replaces both.
        StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(mRit.dep_adress))
			builder.append(mRit.dep_adress);
		if (!TextUtils.isEmpty(mRit.dep_city) && !TextUtils.isEmpty(mRit.dep_adress))
			builder.append("\n");
        if (!TextUtils.isEmpty(mRit.dep_city))
			builder.append(mRit.dep_city);

        if (!TextUtils.isEmpty(mRit.dep_synoniem_text))
			txtAddress.setText(mRit.dep_synoniem_text);
		else
			txtAddress.setText(builder.toString());
		
		updateStatusButton();
	}
	
	private BroadcastReceiver mActieveRitBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateActieveRit();
		}
	};
	
	void updateActieveRit(){
		updateActieveRit(false);
	}
	
	void updateActieveRit(boolean force) {
		// Blocks in 100 ms steps until AppService exists, so it must run off the main thread; the
		// subclass override runs it through BackgroundExecutor.
		while (AppService.getSharedInstance() == null) {
			try {
				Crashlytics.log("waiting for appservice in ActiveRitFragment");
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
		Log.e("updateActieveRit", "begin (force update? "+Boolean.toString(force));
		final Rit rit = AppService.getSharedInstance().getActiveRit();
		
		// With no active ride the panel is cleared and, when forced, PollService is asked for an
		// immediate poll. Otherwise the ride is refetched by id while the loader named fetchRit is
		// shown.
		if (rit == null) {
			setActiveRit(null);
			if (force) {
				mPollService.forceDataPollUpdate();
				Log.e("updateActieveRit", "forceUpdating");
			}
		} else {
			getLoaderView().show(this, "fetchRit");
            Log.e("updateActieveRit", "fetchingRit");

            mDataService.fetchRit(new RawDataListener<Rit>() {

                @Override
                public void onDataUpdateSuccess(Class<?> originator, List<Rit> resultData) {
                    // Any success resets the retry delay to its base value.
                    retry_timeout = 625;
                    getLoaderView().hide("fetchRit");
                    try {
                        // An exception here, such as get(0) on an empty list, is only printed and
                        // leaves the panel as it was.
                        setActiveRit(resultData.get(0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("updateActieveRit", "end fetching: " + String.valueOf(rit));
                }

                @Override
                public void onDataUpdateSuccess(Class<?> originator) {
                    retry_timeout = 625;
                    getLoaderView().hide("fetchRit");
                    // Without returned data, the ride read from AppService before the fetch is
                    // shown.
                    setActiveRit(rit);
                    Log.e("updateActieveRit", "end fetching: " + String.valueOf(rit));
                }

                @Override
                public void onDataUpdateFailure(Class<?> originator, HttpResponse response, RestResult restResult,
                                                RestService.RestFailure failure) {
                    getLoaderView().hide("fetchRit");
                    // Only connection failures are retried, and the loader is shown again to cover
                    // the wait.
                    if (failure == RestService.RestFailure.CONNECTION) {
                        // retry later with a doubled delay
                        retry_timeout *= 2;
                        getLoaderView().show(ActiveRitFragment.this, "fetchRit");
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                updateActieveRit();
                            }
                        }, retry_timeout);
                        // The delay is reset rather than clamped: starting at 625, the waits are
                        // 1250, 2500, 5000, 10000 and 20000 ms. After that the value drops to
                        // 5000, so later waits alternate between 10000 and 20000 ms.
                        if (retry_timeout > 1000 * 10)
                            retry_timeout = 1000 * 5;
                    } else {
                        // Other failures give up and reset the delay for the next attempt.
                        retry_timeout = 625;
                    }
                }
            }, rit.rit_id, this);
            Log.e("updateActieveRit", "end call");
        }
	}
	
	public void updateStatusButton() {
		if (mRit == null || statusButton == null) return;
		// Active and arrived rides get the first menu action, a picked-up client gets the second
		// and any other status gets the fourth; the tag holds the same key as the label so the
		// click handler can pass it on.
		if (mRit.status == Rit.Status.active || mRit.status == Rit.Status.arrived) {
			statusButton.setText(getString("scherm_ritmenu_button_1"));
			statusButton.setTag("scherm_ritmenu_button_1");
		} else if (mRit.status == Rit.Status.client_pickup) {
			statusButton.setText(getString("scherm_ritmenu_button_2"));
			statusButton.setTag("scherm_ritmenu_button_2");
		} else {
			statusButton.setText(getString("scherm_ritmenu_button_4"));
			statusButton.setTag("scherm_ritmenu_button_4");
		}
	}

	void onStatusButtonClick() {
		// Sends the action stored in the button's tag for the stored ride and refreshes on
		// success; a stored ride is required because mRit.rit_id is read directly.
		RitMenuHelper.performRitMenuAction(getBaseActivity(), mDataService, (String) statusButton.getTag(), mRit.rit_id, new DataListener() {

			@Override
			public void onDataUpdateSuccess(Class<?> originator) {
				updateActieveRit();	
			}
			

			@Override
			public void onDataUpdateFailure(Class<?> originator, HttpResponse response, RestResult restResult,
					RestService.RestFailure failure) {
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
        // Every resume triggers a refetch, which picks up changes made while the fragment was
        // paused.
        updateActieveRit();
	}

	void onMenuButtonClick() {
        // The available options depend on the ride, the preferences and the driver; each option's
        // tag is the action performed when that option is chosen.
        final RitMenuHelper.RitMenuOption[] options = RitMenuHelper.getOptionsForRit(this, mRit, mPref, mDriver);

		AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setTitle(getString("scherm_ritmenu_titel")).setItems(options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RitMenuHelper.performRitMenuAction(getBaseActivity(), mDataService, options[which].tag, mRit.rit_id, new DataListener() {

							@Override
							public void onDataUpdateSuccess(Class<?> originator) {

								updateActieveRit();
								// Also posts a RitstatusUpdateEvent for this ride, so every
								// subscriber, this fragment included, refreshes.
								EventBus.getDefault().post(new RitstatusUpdateEvent(ActiveRitFragment.class, false, mRit.rit_id));
							}

							@Override
							public void onDataUpdateFailure(Class<?> originator, HttpResponse response,
									RestResult restResult, RestService.RestFailure failure) {
                                Messages.error(getBaseActivity(), response, restResult, failure);
							}
						});
					}
				});

		builder.show();
	}

	public void toggleViewActieveRit() {
		// Collapses or expands the panel by changing its layout parameters, without animation.
		toggleViewActieveRitOld();
	}

	private void toggleViewActieveRitNew() {
		if (viewVisible) {
			float yScale = getView().getMeasuredHeight()
					/ frameBovenin.getMeasuredHeight();
			getView().animate().scaleY(yScale).start();
			viewVisible = false;
		} else {
			getView().animate().scaleY(1.00f).start();
			viewVisible = true;
		}
		btnToggleActieveRitOpenClose
				.setImageResource(viewVisible ? R.drawable.arrows_down
						: R.drawable.arrows_up);
	}

	/**
	 * When collapsed, the panel's height is fixed to the header frame's measured height; when
	 * expanded, it wraps its content. The arrow icon points down when expanded and up when
	 * collapsed.
	 */
	private void toggleViewActieveRitOld() {
		if (viewVisible) {
			getView().setLayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							frameBovenin.getMeasuredHeight()));
			viewVisible = false;
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			getView().setLayoutParams(params);
			viewVisible = true;
		}
		btnToggleActieveRitOpenClose
				.setImageResource(viewVisible ? R.drawable.arrows_down
						: R.drawable.arrows_up);
	}

	private void toggleViewActieveRitCrappy() {
		// Hide:
		if (viewVisible) {
			TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
					getView().getHeight() - frameBovenin.getMeasuredHeight());

			animate.setDuration(TOGGLE_DURATION / 2);
			animate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getView().setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									frameBovenin.getMeasuredHeight()));
				}
			});
			getView().startAnimation(animate);
			viewVisible = false;
		} else {
			TranslateAnimation animate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			animate.setDuration(TOGGLE_DURATION);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			getView().setLayoutParams(params);
			getView().startAnimation(animate);
			viewVisible = true;
		}
		btnToggleActieveRitOpenClose
				.setImageResource(viewVisible ? R.drawable.arrows_down
						: R.drawable.arrows_up);
	}

	void show() {
		this.setVisible(true);
	}

	void hide() {
		this.setVisible(false);
	}

	public void setVisible(boolean visible) {
		// Uses the current active-ride check as the second condition.
		this.setVisible(visible, this.hasActiveRit());
	}

	private boolean hasActiveRit() {
		// A ride counts as active only with status active, client_pickup or arrived; any other
		// status, or no ride, counts as inactive.
		return mRit != null
				&& (mRit.status == Rit.Status.active
				|| mRit.status == Rit.Status.client_pickup || mRit.status == Rit.Status.arrived);
	}

	public void setVisible(boolean visible, boolean forceVisible) {
		// The view is VISIBLE only when both arguments are true and GONE otherwise, while
		// viewVisible records only the requested flag, so it is kept through a period without an
		// active ride. Without a view, only the flag changes.
		if (getView() != null)
			getView().setVisibility((visible && forceVisible) ? View.VISIBLE : View.GONE);
		this.viewVisible = visible;
	}
}
