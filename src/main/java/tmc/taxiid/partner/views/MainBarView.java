/*
 * Shows a bar with a logo, a row of tab buttons and an overflow button, and reports tab choices to
 * an OnTabSelectListener. setTabs looks up the titles for the "kaart" and "lijst" sub tabs, then
 * initTabs rebuilds the buttons: tabs that fit beside the logo go in the row, and the rest go into
 * an overflow popup menu. The tab tagged "kaart" also gets a second popup listing its sub tabs,
 * and choosing one relabels that button and calls onSwitchKaart or onSwitchLijst. Both popups
 * report back through the MenuBuilder and MenuPresenter callbacks. The current tab is kept in
 * mCurrentItem, and setSelected reapplies it to the buttons whenever a popup opens or closes. The
 * views and mPref must be assigned, as MainBarView_ does, before setTabs is called.
 */
package tmc.taxiid.partner.views;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.view.menu.MenuPresenter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.LangFileDatabaseHelper;
import tmc.taxiid.partner.data.Preferences_;

public class MainBarView extends RelativeLayout implements MenuBuilder.Callback, MenuPresenter.Callback {

    View mMainBarBackground;


    ImageView mLogo;

    ImageButton mButtonOverflow;

    LinearLayout mMainBarTabsContainer;

    private List<TabItem> mTabItems;
    /**
     * One button per entry of mTabItems, at the same index, including tabs moved to the overflow
     * menu, so an index into mTabs is also an index into mTabItems.
     */
    private ArrayList<Button> mTabs;

    private MenuBuilder mMenuBuilder;
    private MenuPopupHelper mMenuPopupHelper;

    private MenuBuilder mKaartSwitchMenuBuilder;
    private MenuPopupHelper mKaartSwitchPopupHelper;

    private OnTabSelectListener mOnTabSelectListener;
    private ArrayList<TabItem> mOverflowItems;
    /**
     * Index into mTabItems of the selected tab; it starts at 0, and setSelected(-1) clears the
     * highlight without changing it.
     */
    private int mCurrentItem;

    private Button mKaartButton;
    private LayoutInflater mLayoutInflater;

    private String mKaartTitle;
    private String mLijstTitle;

    Preferences_ mPref;

    public MainBarView(Context context) {
        super(context);
        init(context, null);
    }

    public MainBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Init our LayoutInflater
        mLayoutInflater = LayoutInflater.from(context);

        // Init our Generic MenuBuilder
        mMenuBuilder = new MenuBuilder(context);
        // Both builders get this view as callback, so clicks in either popup arrive in
        // onMenuItemSelected, which tells them apart by builder.
        mMenuBuilder.setCallback(this);

        // Init our MenuPopupHelper
        mMenuPopupHelper = new MenuPopupHelper(context, mMenuBuilder) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onItemClick(parent, view, position, id);
            }
        };

        mKaartSwitchMenuBuilder = new MenuBuilder(context);
        mKaartSwitchMenuBuilder.setCallback(this);
        mKaartSwitchPopupHelper = new MenuPopupHelper(context, mKaartSwitchMenuBuilder);
        // The overflow popup gets its callback in onAfterViews instead, once its anchor button
        // exists.
        mKaartSwitchPopupHelper.setCallback(this);
    }

    /**
     * Must run after mButtonOverflow is bound, because the overflow popup is anchored to it.
     */
    void onAfterViews() {
        mMenuPopupHelper.setAnchorView(mButtonOverflow);
        mMenuPopupHelper.setCallback(this);
    }

    public List<TabItem> getTabs() {
        return mTabItems;
    }

    /**
     * Titles are looked up before initTabs, because the sub tab menu built there uses mKaartTitle
     * and mLijstTitle; if the lookup throws, both keep their earlier values.
     */
    public void setTabs(List<TabItem> tabs) {
        mTabItems = tabs;

        try {
            LangFileDatabaseHelper dbHelper = LangFileDatabaseHelper.OpenHelperManager.getHelper(getContext(), LangFileDatabaseHelper.class);
            // Uses the fixed "Home" string as the key when the logo setting is on and the map
            // setting is off, otherwise "settings_kaart".
            mKaartTitle = dbHelper.getString(useHomeInsteadOfMap() ? getHomeString() : "settings_kaart");
            mLijstTitle = dbHelper.getString("settings_lijst");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        initTabs();
    }

    private String getHomeString() {
        return "Home";
    }

    private boolean useHomeInsteadOfMap() {
        if (mPref == null) {
            // Created lazily here; initTabs later reads mPref without a null check.
            mPref = new Preferences_(getContext());
        }
        return mPref.appSettingsTabLogo().getOr(false) && !mPref.appSettingsTabMap().getOr(true);
    }

    /**
     * A negative position clears every button's highlight but keeps mCurrentItem, which lets
     * openOverflowMenu unhighlight the tabs and closeOverflowMenu restore them. Before any buttons
     * exist, only mCurrentItem is stored.
     */
    public void setSelected(int position) {
        if (mTabs == null || mTabs.size() == 0) {
            if (position >= 0) {
                mCurrentItem = position;
            }
            return;
        }
        TabItem curTab = null;
        if (position >= 0) {
            mCurrentItem = position;
            curTab = mTabItems.get(position);
        }

        boolean isSelected = false;
        for (int i = 0; i < mTabs.size(); i++) {
            // Buttons are matched to the tab by identity of their tag object, which initTabs sets
            // to the TabItem itself.
            if (position >= 0 && mTabs.get(i).getTag() == curTab) {
                mTabs.get(i).setSelected(true);
                isSelected = true;
            } else {
                mTabs.get(i).setSelected(false);
            }
        }
    }

    public OnTabSelectListener getOnTabSelectListener() {
        return mOnTabSelectListener;
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        mOnTabSelectListener = onTabSelectListener;
    }

    /**
     * Measures with unspecified specs so the logo and overflow button report widths before the
     * tabs are laid out; the overflow split below depends on these measured values and on the
     * bar's laid-out width.
     */
    private void initTabs() {
        this.measure(0, 0);

        // initTabs runs on every setTabs call, so the old buttons, overflow list and both menus
        // are cleared before rebuilding.
        mMainBarTabsContainer.removeAllViews();
        mOverflowItems = new ArrayList<>();
        mMenuBuilder.clearAll();
        mKaartSwitchMenuBuilder.clearAll();

        mTabs = new ArrayList<>();
        if (mTabItems != null) {

            // Tabs that no longer fit next to the logo go into the overflow menu
            int width = getWidth() - mLogo.getRight();
            int used = mButtonOverflow.getMeasuredWidth();

            // -1 marks the separator as not yet measured; all separators share one layout, so it
            // is measured only once.
            int separatorWidth = -1;
            for (int i = 0; i < mTabItems.size(); i++) {
                final TabItem item = mTabItems.get(i);
                // Inflated without attaching, so a view joins the container only when its tab
                // fits.
                final Button but = (Button) mLayoutInflater.inflate(R.layout.view_main_bar_item, mMainBarTabsContainer, false);
                final ImageView seperator = (ImageView) mLayoutInflater.inflate(R.layout.view_main_bar_seperator, mMainBarTabsContainer, false);
                but.setText(item.getTitle());
                but.setTag(item);
                final int index = i;
                but.setFocusable(true);
                but.setClickable(true);
                but.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mButtonOverflow.setSelected(false);
                        closeOverflowMenu();
                        onTabSelected(but, index);

                    }
                });

                // Sub tabs are made afresh on every initTabs call, from the current settings.
                if ("kaart".equals(item.getTag())) {
                    item.mSubTabs = null;
                    item.addSub("kaart");
                    if (mPref.appSettingsTabTaxiList().getOr(true)) {
                        item.addSub("lijst");
                    }

                    if (item.getSubTabsCount() > 1) {
                        but.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                        // Left padding of 5 and right padding of 10 density-independent pixels,
                        // converted with the screen density to leave room for the arrow icon.
                        but.setPadding((int) (5.0f * getResources().getDisplayMetrics().density), 0, (int) (10.0f * getResources().getDisplayMetrics().density), 0);
                    }

                    mKaartButton = but;
                }

                mTabs.add(but);

                but.measure(0, 0);

                if (separatorWidth == -1) {
                    seperator.measure(0, 0);
                    separatorWidth = seperator.getMeasuredWidth();
                }

                int curW = separatorWidth + but.getMeasuredWidth();

                // The overflow button width is counted from the start, so a tab is shown only if
                // it fits alongside it. Once one tab overflows, later narrower tabs can still fit,
                // because only the shown tabs count in used.
                if (used + curW < width) {
                    used += curW;
                    mMainBarTabsContainer.addView(seperator);
                    mMainBarTabsContainer.addView(but);
                } else {
                    mOverflowItems.add(item);
                    mMenuBuilder.add(item.getTitle());
                }

                // Each sub tab becomes a menu item whose id and order are its index, with the
                // display title as its title and the raw key ("kaart" or "lijst") kept in the
                // condensed title for matching in onMenuItemSelected.
                if (item.getTag().equals("kaart")) {
                    mKaartButton = but;
                    int subnum = 0;
                    for (String s : item.getSubTabs()) {

                        String title = s;
                        if ("kaart".equals(s)) {
                            title = mKaartTitle;
                        }
                        if ("lijst".equals(s)) {
                            title = mLijstTitle;
                        }


                        mKaartSwitchMenuBuilder.add(0, subnum, subnum, title);
                        mKaartSwitchMenuBuilder.getItem(subnum).setTitleCondensed(s);
                        subnum++;
                    }
                }
            }

            // A final separator and the overflow button are added after the tabs that fit, so the
            // button sits at the end of the row.
            mMainBarTabsContainer.addView(mLayoutInflater.inflate(R.layout.view_main_bar_seperator, mMainBarTabsContainer, false));
            mMainBarTabsContainer.addView(mButtonOverflow);
            mButtonOverflow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button's selected flag tracks whether the overflow menu is treated as
                    // open, so each click toggles it.
                    if (mButtonOverflow.isSelected()) {
                        mButtonOverflow.setSelected(false);
                        closeOverflowMenu();
                    } else {
                        mButtonOverflow.setSelected(true);
                        openOverflowMenu();
                    }
                }
            });

            if (mKaartButton != null) {
                mKaartButton.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!mKaartSwitchPopupHelper.isShowing()) {
                            openKaartSubMenu();
                        } else {
                            closeKaartSubMenu();
                        }
                        return true;
                    }
                });

                // Replaces the generic click listener set above: a tap on the already current
                // "kaart" tab toggles its sub tab popup, and any other tap selects it like a
                // normal tab.
                mKaartButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentItem != -1 && mTabItems.get(mCurrentItem) == mKaartButton.getTag()) {
                            if (!mKaartSwitchPopupHelper.isShowing()) {
                                openKaartSubMenu();
                            } else {
                                closeKaartSubMenu();
                            }
                        } else {
                            mButtonOverflow.setSelected(false);
                            closeOverflowMenu();
                            closeKaartSubMenu();
                            int position = -1;
                            // Looks up the button's index, which equals its tab's index in
                            // mTabItems.
                            for (int i = 0; i < mTabs.size(); i++) {
                                if (mKaartButton == mTabs.get(i)) {
                                    position = i;
                                    break;
                                }
                            }
                            if (position >= 0) {
                                onTabSelected(mKaartButton, position);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Lets a hardware menu key toggle the overflow menu through the same click handler.
     */
    public void handleMenuButtonPressed() {
        mButtonOverflow.performClick();
    }

    /**
     * Called when tabs are selected. Allow us to handle onTabSelected with more functionality
     */
    protected void onTabSelected(Button tab, int index) {
        if (mOnTabSelectListener != null) {
            // Must be read before setSelected, which overwrites mCurrentItem with index. Nothing
            // happens, not even highlighting, when no listener is set.
            boolean switchTab = mCurrentItem != index;
            setSelected(index);
            // A repeat tap on the "kaart" tab toggles its highlight and sub tab popup instead of
            // notifying the listener again.
            if ("kaart".equals(mTabItems.get(index).getTag()) && !switchTab) {
                if (mTabs.get(index).isSelected()) {
                    mTabs.get(index).setSelected(false);
                    closeKaartSubMenu();
                } else {
                    mTabs.get(index).setSelected(true);
                    openKaartSubMenu();
                }
            } else if (switchTab) {
                mOnTabSelectListener.onTabSelected((TabItem) tab.getTag(), index);
            }
        }
    }

    public void setKaartButtonText(String text) {
        mKaartButton.setText(text);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // Sub tab items are matched by their condensed key, not the shown title. The listener
        // hears onTabSelected first only when the "kaart" tab was not already current, then the
        // matching switch callback.
        if (menu == mKaartSwitchMenuBuilder) {

            int kaartPosition = -1;

            for (int i = 0; i < mTabs.size(); i++) {
                if (mKaartButton == mTabs.get(i)) {
                    kaartPosition = i;
                    break;
                }
            }

            for (String s : ((TabItem) mKaartButton.getTag()).getSubTabs()) {
                if (s.equals(item.getTitleCondensed())) {
                    mKaartButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    if ("kaart".equals(s)) {
                        mKaartButton.setText(mKaartTitle);
                        if (mCurrentItem != kaartPosition) {
                            mOnTabSelectListener.onTabSelected(mTabItems.get(kaartPosition), kaartPosition);
                        }
                        setSelected(kaartPosition);
                        mOnTabSelectListener.onSwitchKaart();
                    }
                    // The "lijst" choice applies only while the taxi list setting is on; a
                    // matching item returns true either way.
                    if (mPref.appSettingsTabTaxiList().getOr(true) && "lijst".equals(s)) {
                        if (mCurrentItem != kaartPosition) {
                            mOnTabSelectListener.onTabSelected(mTabItems.get(kaartPosition), kaartPosition);
                        }
                        setSelected(kaartPosition);
                        mKaartButton.setText(mLijstTitle);
                        mOnTabSelectListener.onSwitchLijst();
                    }
                    return true;
                }
            }
            // No matching sub tab: fall through to the regular tab lookup
        }
        if (mOnTabSelectListener != null) {
            // Overflow items carry only a title, so the tab is found by equal title; with
            // duplicate titles the first one wins.
            for (int i = 0; i < mTabItems.size(); i++) {
                TabItem tab = mTabItems.get(i);
                if (tab.getTitle().equals(item.getTitle())) {
                    mOnTabSelectListener.onTabSelected(tab, i);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Dismissing the sub tab popup only resets the "kaart" button; any other close unselects
        // the overflow button and restores the tab highlight.
        if (menu == mKaartSwitchMenuBuilder) {
            closeKaartSubMenu();
        } else {
            mButtonOverflow.setSelected(false);
            closeOverflowMenu();
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        return false;
    }

    /**
     * Called when we want to open the overflow menu
     */
    protected void openOverflowMenu() {
        setSelected(-1);
        if (!mMenuPopupHelper.isShowing()) {
            mMenuPopupHelper.show();
        }
    }

    /**
     * Called when we want to close the overflow menu
     */
    protected void closeOverflowMenu() {
        setSelected(mCurrentItem);
    }

    protected void openKaartSubMenu() {
        // With the taxi list setting off only one sub tab exists, so no popup is shown.
        if (!mPref.appSettingsTabTaxiList().getOr(true)) {
            return;
        }

        if (!mKaartSwitchPopupHelper.isShowing()) {
            // The up arrow marks the popup as open; closeKaartSubMenu sets it back to the down
            // arrow.
            mKaartButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
            mKaartSwitchPopupHelper.setAnchorView(mKaartButton);
            mKaartSwitchPopupHelper.show();
        }
    }

    protected void closeKaartSubMenu() {
        mKaartButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
        setSelected(mCurrentItem);
    }

    public interface OnTabSelectListener {
        void onTabSelected(TabItem tabItem, int index);
        void onSwitchKaart();
        void onSwitchLijst();
    }

    /**
     * A tab's id, title and tag, plus an optional list of sub tab keys that is created on the
     * first addSub.
     */
    public static class TabItem {
        int mId;
        String mTitle;
        String mTag;

        private ArrayList<String> mSubTabs;

        public TabItem(int itemId, String title, String tag) {
            mId = itemId;
            mTitle = title;
            mTag = tag;
        }

        public int getItemId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getTag() {
            return mTag;
        }

        /**
         * Returns an empty list rather than null when no sub tabs were added, so callers can
         * iterate without a check.
         */
        public Iterable<? extends String> getSubTabs() {
            return mSubTabs == null ? Collections.<String>emptyList() : mSubTabs;
        }

        public int getSubTabsCount() {
            return mSubTabs != null ? mSubTabs.size() : 0;
        }

        public void addSub(String s) {
            if (mSubTabs == null) {
                mSubTabs = new ArrayList<>();
            }
            mSubTabs.add(s);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mButtonOverflow.onTouchEvent(event);
        if (!handled && mKaartButton != null) {
            handled = mKaartButton.onTouchEvent(event);
        }
        return handled;
    }
}
