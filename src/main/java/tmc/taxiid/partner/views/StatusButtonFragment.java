/*
 * Shows a status button whose background, text and tap behaviour follow the poll service's system
 * status, arriving through EventBus events, the saved instance state or a direct query. A tap
 * either rechecks GPS or connectivity or opens a popup to choose free, occupied or offline; the
 * choice is sent with setStatus, passing this fragment as the DataListener. While a change is
 * pending the button is disabled, shows a spinner and carries a "busy" tag, and updateButton
 * leaves the visuals alone until a data callback or the popup closing clears the tag. Whenever a
 * ride is active, taps are disabled by removing the click listener.
 */
package tmc.taxiid.partner.views;

import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.DataListener;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.data.jsonwrappers.RestResult;
import tmc.taxiid.partner.events.OnActiveRitChange;
import tmc.taxiid.partner.events.OnPartnerPollUpdate;
import tmc.taxiid.partner.events.OnRitStatusChange;
import tmc.taxiid.partner.events.OnSystemStatusUpdate;
import tmc.taxiid.partner.events.RitstatusUpdateEvent;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.HttpResponse;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.RestService;

/**
 * MenuBuilder.Callback receives the popup's item selection; DataListener receives the outcome of
 * each setStatus request.
 */
public class StatusButtonFragment extends BaseFragment
        implements MenuBuilder.Callback, DataListener  {

    private Button button;
    /**
     * Kept separately from the button so a visibility set before the view exists is applied in
     * onCreateView.
     */
    private boolean mVisible = true;

    /**
     * Last status handed to updateButton or read in updateStatusButton; it may be null, and it is
     * written to the saved state.
     */
    PartnerPollRestResult.SystemStatus mStatus;

    private MenuPopupHelper mStatusPopupHelper;


    private Preferences_ mPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }

        // The button check skips this restore unless a view already exists; onCreateView repeats
        // it once the button is found.
        if(savedInstanceState != null) {
            PartnerPollRestResult.SystemStatus savedStatus = (PartnerPollRestResult.SystemStatus) savedInstanceState.getSerializable("mStatus");
            if(savedStatus != null && button != null)
                updateButton(savedStatus);
        }

        // Read only for the wifi-only setting in the GPS branch of updateStatusButton.
        mPref = new Preferences_(getContext());
    }

    @Override
    protected boolean hasOverridenEventbusRegistration() {
       return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(final OnPartnerPollUpdate update) {
        // The sticky event is removed only when it is applied, so one arriving before the view
        // exists stays for registerSticky to deliver later.
        if(update.getSystemStatus() != null && button != null) {
            updateButton(update.getSystemStatus());
            EventBus.getDefault().removeStickyEvent(update);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status_button, container, false);

        button = (Button) view.findViewById(R.id.status_button);
        button.setOnClickListener(statusClickListener);

        setVisible(mVisible);

        // Registered after the button is assigned, because registerSticky immediately delivers
        // pending sticky events to the handlers, which use the button.
        EventBus.getDefault().registerSticky(this);

        if(savedInstanceState != null) {
            PartnerPollRestResult.SystemStatus savedStatus = (PartnerPollRestResult.SystemStatus) savedInstanceState.getSerializable("mStatus");
            if(savedStatus != null && button != null)
                updateButton(savedStatus);
            // The saved visibility overrides the one applied just above.
            setVisible((savedInstanceState.getBoolean("mVisible", true)));
        }

        // The live status from the poll service then overrides any saved one; a failure is printed
        // and the view is still returned.
        try {
            updateButton(getPollService().getSystemStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored as a Serializable, matching the casts used when it is restored.
        savedInstanceState.putSerializable("mStatus", mStatus);
        savedInstanceState.putBoolean("mVisible", mVisible);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters what onCreateView registered; clearing the button makes the null-checked
        // handlers and callbacks leave the discarded view alone.
        EventBus.getDefault().unregister(this);
        this.button = null;
    }

    /**
     * Uses the shared app service's poll service and falls back to PollService_.getInstance_ if
     * that lookup throws anything.
     */
    protected PollService getPollService() {
        try {
            return AppService.getSharedInstance().getPollService();
        } catch (Throwable e) {
            return PollService_.getInstance_(getContext());
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(final OnSystemStatusUpdate update) {
        // An update with an error leaves the button unchanged, but the sticky event is removed in
        // both cases so it is not delivered again.
        if (!update.hasError())
            updateButton(update.getSystemStatus());
        EventBus.getDefault().removeStickyEvent(update);
    }

    /**
     * With an active rit, taps are disabled; otherwise the status listener is restored. The two
     * other ride events below apply the same rule.
     */
    public void onEvent(OnRitStatusChange event) {

        if(AppService.getSharedInstance() != null && AppService.getSharedInstance().getActiveRit() != null) {
            if (button != null) {
                button.setOnClickListener(null);
            }
        } else {
            if (button != null)
                button.setOnClickListener(statusClickListener);
        }

    }

    public void onEvent(RitstatusUpdateEvent event) {
            if(AppService.getSharedInstance() != null && AppService.getSharedInstance().getActiveRit() != null) {
                if (button != null)
                    button.setOnClickListener(null);
            } else {
                if (button != null)
                    button.setOnClickListener(statusClickListener);
            }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Forces a poll so a fresh status reaches the button soon after the activity is created.
        if(AppService.getSharedInstance() != null && AppService.getSharedInstance().getPollService() != null)
            AppService.getSharedInstance().getPollService().forceDataPollUpdate();
    }

    public void onEvent(OnActiveRitChange event) {
        if(AppService.getSharedInstance() != null && AppService.getSharedInstance().getActiveRit() != null) {
            if (button != null)
                button.setOnClickListener(null);
        } else {
            if (button != null)
                button.setOnClickListener(statusClickListener);
        }
    }

    /**
     * Attached and removed by the ride events and by updateButton, depending on whether a ride is
     * active.
     */
    private View.OnClickListener statusClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Without GPS or internet a tap checks them again and then goes free
            // (updateStatusButton); otherwise the choices are offered.
            PartnerPollRestResult.SystemStatusCode code = getPollService().getSystemStatus().code;
            if (code == PartnerPollRestResult.SystemStatusCode.gps_off || code == PartnerPollRestResult.SystemStatusCode.no_internet
                    || code == PartnerPollRestResult.SystemStatusCode.unknown) {
                updateStatusButton();
                return;
            }
            showStatusOptions();
        }

    };


    /**
     * mStatus is recorded even while the button is busy, but a non-null tag, such as the "busy"
     * set by setButtonRefreshing, leaves background, text and listener untouched. A colour other
     * than the three keeps the previous background.
     */
    private void updateButton(PartnerPollRestResult.SystemStatus status) {
        mStatus = status;

        if(mStatus == null)
            return;

        if (button.getTag() == null) {
            if (status.color == PartnerPollRestResult.SystemStatusColor.green) {
                button.setBackgroundResource(R.drawable.green_button);
            } else if (status.color == PartnerPollRestResult.SystemStatusColor.red) {
                button.setBackgroundResource(R.drawable.red_button);
            } else if (status.color == PartnerPollRestResult.SystemStatusColor.grey) {
                button.setBackgroundResource(R.drawable.grey_button);
            }

            button.setText(Html.fromHtml(getString(status.status_button_text)));

            // Remove click listener if there is an active rit
            if (status.code == PartnerPollRestResult.SystemStatusCode.active) {
                if (button != null)
                    button.setOnClickListener(null);
            } else {
                if (button != null)
                    button.setOnClickListener(statusClickListener);
            }
        }
    }

    /**
     * Item ids 1, 2 and 3, all in group 0 with order equal to id, are matched in
     * onMenuItemSelected as free, occupied and offline; the popup is anchored on the button.
     */
    public void showStatusOptions() {
        MenuBuilder menuBuilder = new MenuBuilder(getContext());

        menuBuilder.add(0, 1, 1, getString("main_button_text_free"));
        menuBuilder.add(0, 2, 2, getString("main_button_text_occupied"));
        menuBuilder.add(0, 3, 3, getString("main_button_text_offline"));
        mStatusPopupHelper = new MenuPopupHelper(getBaseActivity(), menuBuilder, button);


        mStatusPopupHelper.setCallback(new MenuPresenter.Callback() {

            @Override
            public boolean onOpenSubMenu(MenuBuilder subMenu) {
                return false;
            }

            @Override
            public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

                // When the popup closes, the button is re-enabled and its busy tag and drawables
                // are cleared.
                if (button != null) {
                    button.setEnabled(true);
                    button.setTag(null);
                    button.setCompoundDrawables(null, null, null, null);
                }
            }
        });

        menuBuilder.setCallback(this);

        // Shown only while the fragment is visible; a tap while the popup is already showing
        // dismisses it instead.
        if(isVisible()) {
            if (!mStatusPopupHelper.isShowing())
                mStatusPopupHelper.tryShow();
            else
                mStatusPopupHelper.dismiss();
        }



    }

    /**
     * Turning on disables the button, blanks its text, tags it "busy" so updateButton skips it,
     * pins the width to the current measured width so the blank text does not shrink it, and shows
     * a spinner on the left. Turning off re-enables it and removes the spinner but keeps the tag;
     * the data callbacks clear the tag, and the text comes back with the next updateButton.
     */
    public void setButtonRefreshing(boolean refreshing) {

        if (refreshing) {
            button.setEnabled(false);
            button.setText("");
            button.setTag("busy");

            IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getContext());

            ViewGroup.LayoutParams lp = button.getLayoutParams();

            lp.width = button.getMeasuredWidth();

            button.setLayoutParams(lp);

            button.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);

        } else {

            button.setEnabled(true);

            ViewGroup.LayoutParams lp = button.getLayoutParams();

            lp.width = button.getMeasuredWidth();

            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Only onClick calls this, and only for gps_off, no_internet or unknown, so the free,
     * occupied, offline and accepting branches act only if the status changed between the two
     * reads. For GPS, the request goes ahead when GPS is on or the wifi-only setting is set;
     * otherwise a message is shown and the button is reset.
     */
    private void updateStatusButton() {



        // Fetch the current system status
        mStatus = Application.getAppService(this).getPollService().getSystemStatus();


        if(mStatus.code == PartnerPollRestResult.SystemStatusCode.free)
            Application.getAppService(this).getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.occupied, this);
        else if(mStatus.code == PartnerPollRestResult.SystemStatusCode.occupied) {
            Application.getAppService(this).getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free, this);
        }
        else if(mStatus.code == PartnerPollRestResult.SystemStatusCode.offline) {
            Application.getAppService(this).getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.offline, this);
        }
        else if(mStatus.code == PartnerPollRestResult.SystemStatusCode.gps_off) {
            if(!LocationService.getInstance_(getContext()).checkGpsStatus() && !mPref.wifiOnly().get()) {
                Messages.noGps( getBaseActivity());
                button.setEnabled(true);
                button.setTag(null);
                button.setCompoundDrawables(null, null, null, null);
            } else {
                Application.getAppService(this).getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free, this);
            }
        } else if(mStatus.code == PartnerPollRestResult.SystemStatusCode.unknown || mStatus.code == PartnerPollRestResult.SystemStatusCode.no_internet) {
            // Without a connection an error is shown and the button reset; with one, the status is
            // set to free.
            if (!Application.getAppService(this).checkOnline()) {
                Messages.error(getBaseActivity(), getString("error_message_noconnection"));
                button.setEnabled(true);
                button.setTag(null);
                button.setCompoundDrawables(null, null, null, null);
            } else {
                Application.getAppService(this).getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free, this);
            }
        } else if(mStatus.code == PartnerPollRestResult.SystemStatusCode.accepting) {
            Toast.makeText(getBaseActivity(), "You cannot change status during a ride offer", Toast.LENGTH_LONG).show();
            button.setEnabled(true);
            button.setTag(null);
            button.setCompoundDrawables(null, null, null, null);
        } else {
            button.setEnabled(true);
            button.setTag(null);
            button.setCompoundDrawables(null, null, null, null);
        }
    }


    @Override
    public void onDataUpdateSuccess(Class<?> c) {

        if (button != null) {
            button.setEnabled(true);
            button.setTag(null);
            button.setCompoundDrawables(null, null, null, null);
        }

    }

    @Override
    public void onDataUpdateFailure(Class<?> c, HttpResponse response, RestResult errorResult, RestService.RestFailure failType) {

        if (button != null) {
            button.setEnabled(true);
            button.setTag(null);
            button.setCompoundDrawables(null, null, null, null);
        }

    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if(item.getItemId() == 1) {
            if(Application.getAppService(getBaseActivity()).getPollService().getSystemStatus().code == PartnerPollRestResult.SystemStatusCode.accepting) {
                Toast.makeText(getBaseActivity(), "You cannot change status during a ride offer", Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                button.setTag(null);
                button.setCompoundDrawables(null, null, null, null);
            } else {
                setButtonRefreshing(true);
                getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.free, this);
                getPollService().setDataPollingOn(true);
            }
        } else if(item.getItemId() == 2) {

            if(Application.getAppService(getBaseActivity()).getPollService().getSystemStatus().code == PartnerPollRestResult.SystemStatusCode.accepting) {
                Toast.makeText(getBaseActivity(), "You cannot change status during a ride offer", Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                button.setTag(null);
                button.setCompoundDrawables(null, null, null, null);
            } else {
                setButtonRefreshing(true);

                AppService.getSharedInstance().getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.occupied, this);
                AppService.getSharedInstance().getPollService().setDataPollingOn(true);
            }
        } else if(item.getItemId() == 3) {
            if(Application.getAppService(getBaseActivity()).getPollService().getSystemStatus().code == PartnerPollRestResult.SystemStatusCode.accepting) {
                Toast.makeText(getBaseActivity(), "You cannot change status during a ride offer", Toast.LENGTH_LONG).show();
                button.setEnabled(true);
                button.setTag(null);
                button.setCompoundDrawables(null, null, null, null);
            } else {
                setButtonRefreshing(true);
                getPollService().setStatus(PartnerPollRestResult.SystemStatusCode.offline, this);
                getPollService().setDataPollingOn(false);
            }
        }
        // Returns false for every item, including ids it does not handle.
        return false;
    }

    /**
     * Records the visibility even when there is no button yet, so onCreateView can apply it later;
     * hidden means GONE, so the button takes no space.
     */
    public void setVisible(boolean visible) {
        if(button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        mVisible = visible;
    }
}
