package tmc.taxiid.partner.activities.main;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.BerichtenActivity_;
import tmc.taxiid.partner.activities.InstellingenActivity_;
import tmc.taxiid.partner.activities.nieuwerit.NieuweRitActivity_;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.services.Utils;
import tmc.taxiid.partner.views.MainBarView;

/**
 * The main screen: a bar of tabs above one content fragment, the active ride and a GPS warning.
 * Which tabs the bar has follows the server's app settings; the map tab shows KaartFragment (map
 * or taxi list), the rides tab RitOverzichtFragment, and the other tabs open their own screens.
 */
public class MainActivity extends BaseActivity implements MainBarView.OnTabSelectListener {

    /**
     * Set by the broadcast offer when the ride went to this driver; the next intent that opens the
     * rides tab opens this ride, and it is then cleared.
     */
    public static long gotoRitAfterBroadcastHack = 0;

    static final String TAB_KAART = "kaart";
    static final String TAB_RITTEN = "ritten";
    static final String TAB_NIEUWE_RIT = "nieuwerit";
    static final String TAB_BERICHTEN = "berichten";
    static final String TAB_INSTELLINGEN = "instellingen";

    Preferences_ mPref;
    DownloadManager mDownloadManager;
    MainBarView mMainBarView;
    RelativeLayout gpsStatusContainer;
    FrameLayout mFragmentContainer;
    TextView gpsStatus;
    ActiveRitFragment mActieveRitFragment;

    private ArrayList<MainBarView.TabItem> mTabs;
    private String mCurrentTab;

    void afterViews() {
        // The map tab is always there (the bar keeps its map / list switch on it); it is titled
        // "Home" when only the logo tab is on.
        mTabs = new ArrayList<>();
        // Example: logo on and map setting unset (default true) gives the map title, not "Home".
        boolean home = mPref.appSettingsTabLogo().getOr(false) && !mPref.appSettingsTabMap().getOr(true);
        // Each tab's index is the list size when it is added, so indices stay 0..n-1 when optional
        // tabs are left out. Example: rides off and new ride on gives kaart 0, nieuwerit 1,
        // berichten 2, instellingen 3.
        mTabs.add(new MainBarView.TabItem(mTabs.size(), getString(home ? "Home" : "settings_kaart"), TAB_KAART));
        if (mPref.appSettingsTabRides().getOr(true)) {
            mTabs.add(new MainBarView.TabItem(mTabs.size(), getString("tab_ritten"), TAB_RITTEN));
        }
        if (mPref.appSettingsTabNewRides().getOr(true)) {
            mTabs.add(new MainBarView.TabItem(mTabs.size(), getString("scherm_new_ride"), TAB_NIEUWE_RIT));
        }
        mTabs.add(new MainBarView.TabItem(mTabs.size(), getString("tab_teamview"), TAB_BERICHTEN));
        mTabs.add(new MainBarView.TabItem(mTabs.size(), getString("tab_setting"), TAB_INSTELLINGEN));
        mMainBarView.setOnTabSelectListener(this);
        // The bar splits its tabs between itself and the overflow menu by its laid-out width, so
        // they are set once it has one; the tab chosen meanwhile is then highlighted.
        mMainBarView.post(new Runnable() {
            @Override
            public void run() {
                mMainBarView.setTabs(mTabs);
                // indexOf gives -1 while no tab has been chosen yet.
                mMainBarView.setSelected(indexOf(mCurrentTab));
            }
        });

        gpsStatusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.checkGPS(MainActivity.this);
            }
        });

        // Runs after mTabs is filled, because handleIntent looks tabs up in it.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent, which afterViews reads, returns this intent from now on.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Opens the rides tab (and a ride) when asked, else the first tab; shows a refused dispatch.
     */
    private void handleIntent(Intent intent) {
        // 0 means no ride. Only then is the ride stored by the broadcast used.
        long ritId = intent.getLongExtra("rit_id", 0);
        if (ritId == 0) {
            ritId = gotoRitAfterBroadcastHack;
        }
        // Only when the rides tab exists. Otherwise the stored broadcast ride stays set for a
        // later intent.
        if ((intent.getBooleanExtra("rides", false) || ritId != 0) && indexOf(TAB_RITTEN) >= 0) {
            // Cleared before the tab is shown, so the ride is opened only once.
            gotoRitAfterBroadcastHack = 0;
            RitOverzichtFragment ritten = (RitOverzichtFragment) showTab(TAB_RITTEN);
            if (ritId != 0) {
                ritten.gotoRide(ritId);
            }
        } else if (mCurrentTab == null && !mTabs.isEmpty()) {
            // Only while no tab is current, so a later intent without a ride keeps the tab the
            // user is on.
            showTab(mTabs.get(0).getTag());
        }

        // Shown whichever tab was chosen above.
        if ("dispatchRefused".equals(intent.getStringExtra("action")) && intent.getStringExtra("message") != null) {
            new AlertDialog.Builder(this).setMessage(intent.getStringExtra("message"))
                    .setNeutralButton(android.R.string.ok, null).show();
        }
    }

    private int indexOf(String tag) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).getTag().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the tab's fragment in the container, reusing the one the fragment manager already has
     * (after a recreation). Tabs without a fragment start their screen and keep the current tab.
     */
    private Fragment showTab(String tag) {
        if (TAB_NIEUWE_RIT.equals(tag)) {
            NieuweRitActivity_.intent(this).start();
        } else if (TAB_BERICHTEN.equals(tag)) {
            BerichtenActivity_.intent(this).start();
        } else if (TAB_INSTELLINGEN.equals(tag)) {
            InstellingenActivity_.intent(this).start();
        }
        // Screens started above leave the bar's highlight on the current tab.
        if (!TAB_KAART.equals(tag) && !TAB_RITTEN.equals(tag)) {
            mMainBarView.setSelected(indexOf(mCurrentTab));
            return null;
        }

        // Looked up by tag first, so a fragment the manager restored is reused rather than added
        // twice.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            fragment = TAB_KAART.equals(tag) ? KaartFragment_.builder().build() : RitOverzichtFragment_.builder().build();
        }
        // Replaced only when the tab changes or the fragment is not attached yet; reselecting the
        // shown tab does nothing.
        if (!tag.equals(mCurrentTab) || !fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment, tag)
                    .commitAllowingStateLoss();
            // Run at once so the fragment is added before it is returned and used, for example by
            // gotoRide.
            getSupportFragmentManager().executePendingTransactions();
        }
        mCurrentTab = tag;
        mMainBarView.setSelected(indexOf(tag));
        return fragment;
    }

    private KaartFragment getKaartFragment() {
        if (indexOf(TAB_KAART) < 0) {
            return null;
        }
        // Also makes the map tab the current one, since showTab switches to it.
        return (KaartFragment) showTab(TAB_KAART);
    }

    @Override
    public void onTabSelected(MainBarView.TabItem tabItem, int index) {
        showTab(tabItem.getTag());
    }

    @Override
    public void onSwitchKaart() {
        showKaart(true);
    }

    @Override
    public void onSwitchLijst() {
        showKaart(false);
    }

    /**
     * Before the map tab has its views, the mode is only stored; its afterViews applies it.
     */
    private void showKaart(boolean map) {
        KaartFragment kaart = getKaartFragment();
        if (kaart == null) {
            return;
        }
        if (kaart.getView() != null) {
            kaart.showMapView(map);
        } else {
            kaart.mShowMapView = map;
        }
    }

    /**
     * The rides tab, for a push that asks for the rides overview.
     */
    public void showRides() {
        if (indexOf(TAB_RITTEN) >= 0) {
            showTab(TAB_RITTEN);
        }
    }

    /**
     * Latitude first; KaartFragment.showOnMap takes the two in this order too (its parameter
     * names say otherwise, but it hands them on as latitude, longitude).
     */
    public void showOnMap(double latitude, double longitude) {
        KaartFragment kaart = getKaartFragment();
        if (kaart != null) {
            kaart.showOnMap(latitude, longitude);
        }
    }

    public void setKaartButtonText(String text) {
        mMainBarView.setKaartButtonText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS state is a sticky event, so the bar shows it at once and then follows changes.
        OnGpsStatusChange gps = EventBus.getDefault().getStickyEvent(OnGpsStatusChange.class);
        // Null until a GPS status has been posted.
        if (gps != null) {
            onEventMainThread(gps);
        }
    }

    public void onEventMainThread(OnGpsStatusChange event) {
        // Events can arrive before the views are bound; they are then dropped.
        if (gpsStatusContainer == null) {
            return;
        }
        if (event.shouldShowGPSWarning()) {
            gpsStatus.setText(getString("error_message_nogps"));
            gpsStatusContainer.setVisibility(View.VISIBLE);
        } else {
            gpsStatusContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key opens the bar's menu and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mMainBarView.handleMenuButtonPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
