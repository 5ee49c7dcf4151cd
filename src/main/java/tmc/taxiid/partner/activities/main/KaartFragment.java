/*
 * Drives the main screen, which switches between a map child fragment and a taxi list, and keeps
 * the poll service's query area matched to what is shown. The poll service delivers taxi lists to
 * onTaxiMarkerPoll, either directly as listener while the fragment is resumed or through
 * OnTaxiUpdate events on EventBus, and those lists feed the TaxiAdapter behind the list. Showing
 * the map puts the poll service on a bounding-box query, whose rectangle it reads back through
 * getBoundingBox; showing the list or picking a favorite address switches it to a point query
 * around a longitude and latitude. A focus location requested before the map exists is held in
 * mFocusOnLocationOnLoad and applied at the next point where theMap is known. Taps on rows or call
 * buttons open a confirmation dialog that places a phone call, and the partner poll's bar message
 * is rendered as styled, clickable text.
 */
package tmc.taxiid.partner.activities.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseFragment;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.FavoriteAddressesActivity_;
import tmc.taxiid.partner.activities.map.MapFragment;
import tmc.taxiid.partner.activities.map.MapInterface;
import tmc.taxiid.partner.activities.nieuwerit.NieuweRitActivity_;
import tmc.taxiid.partner.adapters.FilterAdapter;
import tmc.taxiid.partner.adapters.TaxiAdapter;
import tmc.taxiid.partner.data.FavoriteAddress;
import tmc.taxiid.partner.data.Filter;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.data.jsonwrappers.PartnerPollRestResult;
import tmc.taxiid.partner.events.AllowAutoFocusChange;
import tmc.taxiid.partner.events.OnPartnerPollUpdate;
import tmc.taxiid.partner.events.OnTaxiSelected;
import tmc.taxiid.partner.events.OnTaxiUpdate;
import tmc.taxiid.partner.services.DataService;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;
import tmc.taxiid.partner.services.Utils;
import tmc.taxiid.partner.views.FilterTabsView;
import tmc.taxiid.partner.views.StatusButtonFragment;

/**
 * The main screen.
 * <p>
 * It can show a map and a taxi list.
 *
 */

@SuppressWarnings("WeakerAccess")
public class KaartFragment extends BaseFragment implements 
          TaxiAdapter.OnCallClickListener, PollService.OnTaxiMarkerPollListener, FilterTabsView.FilterTabClickListener {

   /**
    * Taxi list, visible only while the map is hidden; its item clicks and the adapter's call
    * clicks are routed here only in list mode.
    */
   public ListView mListView;
   
   public Button btnNieuweRit;

   Button mNieuweRitButton;

   private StatusButtonFragment btnStatus;

   TextView emptyView;
   
   FilterTabsView mFilterTabsView;
   
   Spinner favoAddressesSpinner;

   TextView freeVersionBar;

   public ViewGroup mMapViewContainer;


   /**
    * Source of the map filter tabs and of the saved favorite addresses.
    */
   DataService mDataService;
   
   /**
    * Taxi marker polling; this fragment is its listener between onResume and onPause, and it
    * chooses between bounding-box and point queries.
    */
   PollService mPollService;

   Preferences_ mPref;


   // The map screen
   MapInterface theMap;
   
   // If the map is currently on top or not.
   boolean mShowMapView = true;


   // Location to focus on as soon as the map is available.
   private Location mFocusOnLocationOnLoad;
   
   // The taxi adapter
   private TaxiAdapter mAdapter;
   
   /**
    * Last taxi list received from a poll, kept by reference; it also becomes the adapter's initial
    * content in afterViews.
    */
   private ArrayList<Taxi> mDataList;

   // Filter tabs
   private FilterAdapter mFilterAdapter;
   /**
    * Filter list whose indexes match the tab positions passed to onClick.
    */
   private List<Filter> mFilters;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
         
      // The saved map/list choice is only applied when a view already exists; otherwise nothing
      // changes here and onActivityCreated repeats the check.
      if (savedInstanceState != null) {
         boolean newValue = savedInstanceState.getBoolean("mShowMapView");
         if (mShowMapView != newValue) {
            if (getView() != null) {
               showMapView(newValue);
            }
         }
      }
   }


   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Pick up the map fragment if it is there.
      try {
         
         // The map is a child fragment in the map container; it replaces theMap only when it is a
         // different instance.
         Fragment mapFragment = getChildFragmentManager().findFragmentById( R.id.mapViewContainer);
         if (mapFragment != null) {
            if (mapFragment != theMap) {
               theMap = (MapInterface) mapFragment;
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

      // A restored state takes priority; a pending focus location is only applied on a fresh start
      // and only once the map is known.
      if (savedInstanceState != null) {
         boolean newValue = savedInstanceState.getBoolean("mShowMapView");
         if (mShowMapView != newValue) {
            if (getView() != null)
               showMapView(newValue);
         }
      } else if (mFocusOnLocationOnLoad != null) {
         if (theMap != null) {
            // Auto focus is switched off before the point is set, and the pending location is
            // cleared afterwards so it is applied only once.
            EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function

            theMap.setFocusPoint(mFocusOnLocationOnLoad);
            mFocusOnLocationOnLoad = null;
         }
      }

      // The new-ride button follows the new-rides setting, which counts as on when unset.
      btnNieuweRit.setVisibility(mPref.appSettingsTabNewRides().getOr(true) ? View.VISIBLE : View.GONE);
   }

   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The key must match the reads in onCreate and onActivityCreated.
      if (outState != null)
         outState.putBoolean("mShowMapView", mShowMapView); // remember whether the map was showing
   }

   /**
    * Shows the map (true) or the taxi list (false).
    */
   public void showMapView(boolean showMap) {
      showMapView(showMap, false);
   }

   /**
    * Both branches use theMap and btnStatus without null checks, so the map and status button
    * child fragments must exist in the child fragment manager before this is called, else it
    * throws a NullPointerException.
    */
   public void showMapView(boolean showMap, boolean wentToMapFromListScreen) {

      // Pick up the map fragment if we don't have it yet.
      if (theMap == null) {
         theMap = (MapInterface) getChildFragmentManager().findFragmentById( R.id.mapViewContainer);
      }

      if (btnStatus == null) {
         btnStatus = (StatusButtonFragment) getChildFragmentManager().findFragmentById( R.id.btnStatus);
      }
      
      // The mode is recorded before any view changes, including when the taxi-list setting below
      // stops the list branch.
      mShowMapView = showMap;
      
      if (showMap)
      {
         theMap.setVisible(true);
         mListView.setVisibility(View.GONE);
         favoAddressesSpinner.setVisibility(View.GONE);
         btnStatus.setVisible(true);

         btnNieuweRit.setVisibility(mPref.appSettingsTabNewRides().getOr(true) ? View.VISIBLE : View.GONE);

         // center it properly via a bounding box:
         if (wentToMapFromListScreen) {
            // nothing -> no auto positioning here

         } else {
            // When coming from showOnMap the caller has already set a point query, so the
            // bounding-box mode is only chosen for other map switches.
            mPollService.useBBoxInsteadOfLatitude(); // on map, with a bbox
         }

         if (mFocusOnLocationOnLoad != null) {
            if (theMap != null) {
               EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function

               theMap.setFocusPoint(mFocusOnLocationOnLoad);
               mFocusOnLocationOnLoad = null;
            }
         }

         // With the map on top, list item clicks and call buttons are detached so they no longer
         // reach this fragment.
         if (mAdapter != null) {
            mAdapter.setOnCallClickListener(null);
         }
         if (mListView != null) {
            mListView.setOnItemClickListener(null);
         }
      }
      else
      {
         // switching to the taxi list can be disabled in the app settings
         if (mPref.appSettingsTabTaxiList().getOr(true)) {
            if (mAdapter != null) {
               mAdapter.setOnCallClickListener(this);
            }
            if (mListView != null) {
               mListView.setOnItemClickListener(this);
            }

            theMap.setVisible(false);

            mListView.setVisibility(View.VISIBLE);
            favoAddressesSpinner.setVisibility(View.VISIBLE);
            btnStatus.setVisible(true);

            // center it around the best last known location:
            android.location.Location theLoc = (LocationService.getInstance_(getContext()) != null ? LocationService.getInstance_(getContext()).getBestLastLocation() : null);
            if (theLoc != null) {
               mPollService.useLatitudeInsteadOfBBox(theLoc.getLongitude(), theLoc.getLatitude());
            } else {
               mPollService.useLatitudeInsteadOfBBox(0, 0);
            }
         }
      }
   }
   
   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);

      // Any Throwable from the bar update is reported silently so the rest of attaching continues.
      try {
         updateFreeVersionBar();
      } catch (Throwable ex) {
         // we don't want to block the execution of the remaining code.
         Application.getErrorReporter().handleSilentException(ex);
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();

      // The child fragment references are dropped so that showMapView and onResume look them up
      // again in the next view.
      theMap = null; // the fragment is taken down and we don't want a dead instance

      mNieuweRitButton = null;
      btnStatus = null;
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Polling is turned on only while resumed; onPause turns it off again and clears the
      // listener.
      mPollService.setTaxiMarkerPollingOn(true);
      mPollService.setOnTaxiMarkerPollListener(this);

      checkGps();

      // Registration here must stay paired with the unregister in onPause; EventBus rejects
      // registering the same subscriber twice.
      EventBus.getDefault().register(this);

      // Apply a pending focus location now that the map may be available.
      if (mFocusOnLocationOnLoad != null) {
         if (theMap != null) {
            EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function

            theMap.setFocusPoint(mFocusOnLocationOnLoad);
            mFocusOnLocationOnLoad = null;
         }
      }


      // Pick up the map fragment if it is there.
      try {

         Fragment mapFragment = getChildFragmentManager().findFragmentById( R.id.mapViewContainer);
         if (mapFragment != null) {
            if (mapFragment != theMap) {
               theMap = (MapInterface) mapFragment;
            }
         }

      } catch (Exception e) {
         Crashlytics.logException(e);
      }


      // initIfNeeded exists only on the MapFragment implementation, so other MapInterface types
      // are left as they are.
      if (theMap != null) {
         if (theMap instanceof MapFragment) {
            ((MapFragment) theMap).initIfNeeded();
         }
      }

   }


   void checkGps() {
      Utils.checkGPS(getBaseActivity());
   }
   
   
   
   /**
    * Stops polling and listener callbacks, and EventBus delivery, while the screen is not in the
    * foreground.
    */
   @Override
   public void onPause() {
      super.onPause();
      
      mPollService.setTaxiMarkerPollingOn(false);
      mPollService.setOnTaxiMarkerPollListener(null);
      
      EventBus.getDefault().unregister(this);
   }
   
   

   public void onEvent(final OnPartnerPollUpdate event) {
      updateFreeVersionBar(); // from partner poll rest result
   }

   /**
    * Forwards broadcast taxi updates into the same path as direct poll callbacks; an event without
    * a taxi list is ignored.
    */
   public void onEvent(final OnTaxiUpdate event) {
      if (event != null && event.taxis != null) {
         onTaxiMarkerPoll(event.taxis, event.filter);
      }
   }


   /**
    * The filter argument is not used here; the list content comes from the taxis argument alone.
    */
   @Override
   public void onTaxiMarkerPoll(List<Taxi> taxis, Filter filter) {
      
      // Collect the taxis that have a real GPS location.
      // It is currently not passed to the view adapter.
      ArrayList<Taxi> realTaxisWithGPS = new ArrayList<Taxi>();
      for (Taxi t : taxis) {
         if (t.distance != 9999 && t.car_id != 0) {
            realTaxisWithGPS.add(t);
         }
      }

      updateFreeVersionBar(); // from partner poll rest result

      // The cast requires the poll to hand over an ArrayList; the adapter then receives the same
      // list.
      mDataList = (ArrayList<Taxi>) taxis;

      if (mAdapter != null) {
         // Distance text is shown again before new content arrives, undoing hideKms from a
         // favorite-address selection.
         showKms();
         mAdapter.setContent( taxis);
      }
   }
   
   
   

   /**
    * Asks for confirmation in a dialog and then calls the selected taxi.
    */
   public void onEvent(final OnTaxiSelected event) {

      if (event != null && event.getTaxi() != null) {

         final Taxi taxi = event.getTaxi();
         
         // The driver's first display field is shown in italics above the localized prompt text.
         final Spanned message = Html.fromHtml(String.format("<i>%s</i><br>%s", 
               ""+taxi.display_field_1, 
               getString("popup_bellen")));

         new AlertDialog.Builder(getBaseActivity())
         .setTitle(getString("popup_call_driver_text"))
         .setMessage(message)
         .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { } })
         .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(Intent.ACTION_CALL);
               // ACTION_CALL dials at once without the dialer screen, which on Android needs the
               // CALL_PHONE permission.
               intent.setData(Uri.parse( "tel:" + taxi.telefoon));
               startActivity(intent);
            }
         }).show();
      }

   }
   
   
   /**
    * Called by the poll service for its bounding-box query; without a map the passed rectangle is
    * returned unchanged.
    */
   @Override
   public RectF getBoundingBox(RectF rect) {
      // ask the map for its current bounding box.
      if (theMap != null) {
         return theMap.getBoundingBox(rect);

      } else {
         // Otherwise, just return the rect back
         return rect;      
      }
   }


   /**
    * Returns true; this fragment registers with EventBus in onResume and unregisters in onPause
    * itself.
    */
   @Override
   protected boolean hasOverridenEventbusRegistration() {
      return true;
   }


   /**
    * Sets up the filter tabs, the taxi list and the favorite addresses spinner once the views exist.
    */
   void afterViews() {

      // Start with the list if the preference says so
      if (mPref.homeStartWithList().get()) {
         // Runs before mAdapter exists, so the list listeners are not set here; they are attached
         // further down once the adapter is built.
         showMapView(false); // Open a list

      } 


      mPollService.setOnTaxiMarkerPollListener(this);

      // Load the filters for the map
      mFilters = mDataService.getFilters(Filter.Type.KAART);

      mFilterAdapter = new FilterAdapter( getBaseActivity(), mFilters);
      mFilterTabsView.setAdapter( mFilterAdapter);
      mFilterTabsView.setTabClickListener(this); // clicking a tab changes the taxi marker filter
      // The first filter becomes the active marker filter; with a null or empty filter list no
      // filter is set.
      if (mFilters != null && mFilters.size()>0) {
         mPollService.setTaxiMarkerFilter(mFilters.get(0)); 
      }


      emptyView.setText(getString("geen_teamview_leden"));
      updateFreeVersionBar();


      // Keeps a list received before the views existed, so the adapter starts with those taxis.
      if (mDataList == null)
         mDataList = new ArrayList<Taxi>();

      mNieuweRitButton.setText("+ " + getString("scherm_new_ride"));


      mAdapter = new TaxiAdapter(getBaseActivity(), mDataList);
      mAdapter.setOnCallClickListener(this);

      mListView.setAdapter( mAdapter);
      mListView.setEmptyView( emptyView);
      mListView.setOnItemClickListener(this);

      // The returned list is added to, so it must be mutable. Example: with no favorites the
      // spinner holds the -1 "---" placeholder and then the id 0 add item; with favorites A and B
      // it holds A, B and then the add item.
      List<FavoriteAddress> favorites = mDataService.getFavoriteAddresses();
      if (favorites.size() == 0) {
         FavoriteAddress favAddress = new FavoriteAddress();
         favAddress.id = -1;
         favAddress.title = "---";
         favorites.add(favAddress);
      }

      FavoriteAddress addAddress = new FavoriteAddress();
      addAddress.id = 0;
      addAddress.title = getString("scherm_home_favoriet_adres_message");

      favorites.add(addAddress); // add the new favorite address item


      ArrayAdapter<FavoriteAddress> adapter = new ArrayAdapter<FavoriteAddress>(getBaseActivity(), android.R.layout.simple_spinner_item, favorites);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      favoAddressesSpinner.setAdapter(adapter);
      favoAddressesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int pos,
               long id) {

            // Entries are told apart by id: 0 opens the favorite address screen, -1 is the
            // placeholder, and any other id moves the point query and the map focus to that
            // address.
            FavoriteAddress address = (FavoriteAddress) favoAddressesSpinner.getSelectedItem();

            if (address.id == 0) {
               // open the favorite address selection instead:
               FavoriteAddressesActivity_.intent(getBaseActivity()).start();
               
            } else if (address.id == -1) {
               // Do nothing - placeholder entry "---"
               
            } else {
               // show the taxis around that favorite address:
               mPollService.useLatitudeInsteadOfBBox(address.longitude, address.latitude);
               // Distance text is hidden until the forced poll delivers taxis around the new
               // point, after which onTaxiMarkerPoll shows it again.
               EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function
               if (theMap != null) 
                  theMap.setFocusPoint(address);

               hideKms();
               mPollService.forceTaxiMarkerPollUpdate();
            }

         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {        
            // Applies the same id rules as onItemSelected to the current selection.
            FavoriteAddress address = (FavoriteAddress) favoAddressesSpinner.getSelectedItem();

            if (address.id == 0) {
               // open the favorite address selection instead:
               FavoriteAddressesActivity_.intent(getBaseActivity()).start();
               
            } else if (address.id == -1) {
               // Do nothing - placeholder entry "---"
               
            } else {
               // show the taxis around that favorite address:
               mPollService.useLatitudeInsteadOfBBox(address.longitude, address.latitude);
               EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function
               if (theMap != null) 
                  theMap.setFocusPoint(address);

               hideKms();
               mPollService.forceTaxiMarkerPollUpdate();
            }
         }
      });


      // Pick up the status button fragment
      try {
         // Takes the status button child fragment only when it is present; a lookup failure is
         // printed and otherwise ignored.
         StatusButtonFragment statusFragment = (StatusButtonFragment) getChildFragmentManager().findFragmentById( R.id.btnStatus);
         if (statusFragment != null) {
            btnStatus = statusFragment;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

      // Show the list of drivers if the map is not wanted (after we've set the filter settings)
      if (!mShowMapView) {
         // A restored list mode is applied again now that the adapter, listeners and filters are
         // set up.
         showMapView(mShowMapView);
      }

   }
   
   private void hideKms() {
      hideShowKms(true);
   }
   
   private void showKms() {
      hideShowKms(false);
   }
   
   
   /**
    * Works only on the rows currently laid out; with hide true the progress view is shown and the
    * distance text hidden, and with false the reverse.
    */
   private void hideShowKms(boolean hide) {
      if ( mListView != null) {
         for (int x = 0; x < mListView.getChildCount(); x++) {
            View child = mListView.getChildAt(x);
            if (child != null) {
               // Only rows that carry a view tagged km_progress are changed; rows without it are
               // skipped.
               View view = child.findViewWithTag("km_progress");
               if (view != null) {
   
                  View progressFind = view.findViewById(R.id.txtDistance_progress);
                  View kmFind = view.findViewById(R.id.txtDistance);
                  if (progressFind != null) {
                     progressFind.setVisibility(hide ? View.VISIBLE : View.GONE);
                  }
                  if (kmFind != null) {
                     kmFind.setVisibility(hide ? View.GONE : View.VISIBLE);
                  }
               }
            }
         }
      
      }
   }



   @Override
   public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
   { 
      // Show the map with the proper car selected on it.  Otherwise call the car with a pop-up.
      Taxi taxi = (Taxi) mAdapter.getItem(pos);
      MainActivity mainActivity = (MainActivity) getBaseActivity();


      // When the map can select the taxi the screen switches to the map; when there is no map or
      // selection fails, a call dialog is shown instead.
      if (theMap == null || !theMap.selectTaxiOnMap(taxi)) { 
         // A null convertView makes the adapter build a fresh row for the dialog instead of
         // reusing one that is already in the list.
         View taxiCopy = mAdapter.getView(pos, null, null); 
         taxiCopy.setBackgroundColor(0xFFF5F5F5);

         new AlertDialog.Builder(getBaseActivity())
         .setTitle( getString("popup_call_driver_text"))
         .setView(taxiCopy)
         .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
         })
         .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(Intent.ACTION_CALL);
               intent.setData(Uri.parse( "tel:" + taxi.telefoon));
               mainActivity.startActivity(intent);
            }
         }).show();
      } else {
         if (mainActivity != null) {
            // The map button is labelled "Home" when useHomeInsteadOfMap holds, and with the
            // settings_kaart text otherwise.
            mainActivity.setKaartButtonText( useHomeInsteadOfMap() ? getHomeString() : getString("settings_kaart"));
         }
         showMapView(true);
      }
   }
   
   @Override
   public void onCallClick( final Taxi taxi, View view) {
      final MainActivity mainActivity = (MainActivity) getBaseActivity();
      
      // In case they press a call button:
      // A separate copy is built because the row view itself already belongs to the list and
      // cannot be placed in the dialog.
      View taxiCopy = mAdapter.createViewCopyForTaxi(taxi, null); 
      // The copy gets a light grey background inside the dialog.
      taxiCopy.setBackgroundColor(0xFFF5F5F5);

      new AlertDialog.Builder(getBaseActivity())
      .setTitle( getString("popup_call_driver_text"))
      .setView(taxiCopy)
      .setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
         }
      })
      .setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse( "tel:" + taxi.telefoon));
            mainActivity.startActivity(intent);
         }
      }).show();
   } 
   
   
   
   /**
    * Note the argument orders: setFocusPoint takes latitude first, while useLatitudeInsteadOfBBox
    * and Location take longitude first.
    */
   public void showOnMap(double longitude, double latitude) {
      if (theMap != null) {
         EventBus.getDefault().post(new AllowAutoFocusChange(false)); // disable auto focus function
         theMap.setFocusPoint(latitude, longitude);
         mPollService.useLatitudeInsteadOfBBox(longitude, latitude);
         // Passing true keeps the point query set just above instead of switching to a bounding
         // box.
         showMapView(true, true);
      } else {
         // Without a map the location is kept and applied later by onActivityCreated, onResume or
         // showMapView.
         mFocusOnLocationOnLoad = new Location(longitude, latitude);
      }
   }


   /** 
    * Shows the bar message from the partner poll above the list, if there is one.
    */
   void updateFreeVersionBar() {

      // Then update the freeVersionBar.
      // Null in case mAppService was stopped.
      if (freeVersionBar != null && Application.getAppService(this) != null && Application.getAppService(this).getPollService() != null) {
         final PartnerPollRestResult.BarMessage mess = Application.getAppService(this).getPollService().getBarMessage();
         // The bar is hidden when there is no message or when any of text, subtitle or title is
         // empty.
         if (mess == null) {
            freeVersionBar.setVisibility(View.GONE);
            return;            
         }

         if (TextUtils.isEmpty(mess.text)
               || TextUtils.isEmpty(mess.subtitle)
               || TextUtils.isEmpty(mess.title)) {
            freeVersionBar.setVisibility(View.GONE);
            return;
         }

         freeVersionBar.setVisibility(View.VISIBLE);

         // The text is built as title, space, subtitle, newline, text. Example: with a
         // five-character title, the bold white span covers 0 to 5 and the blue span covers 5 to
         // the end.
         SpannableStringBuilder barText = new SpannableStringBuilder();
         barText.append(getString(mess.title));
         int end = barText.length();
         MySpannable spanTitle = new MySpannable(getBaseActivity(), true, Color.WHITE, mess.link_2);
         barText.setSpan(spanTitle, 0, end,  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
         barText.append(' ');
         barText.append(getString(mess.subtitle));


         barText.append('\n');

         barText.append(getString(mess.text));
         try {
            barText.setSpan( new MySpannable( freeVersionBar.getContext(), false, getResources().getColor(R.color.text_blue), mess.link_2),
                  end, barText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // SPANNABLE keeps the spans, and LinkMovementMethod lets the text view handle touches
            // on the spanned text.
            freeVersionBar.setText(barText, TextView.BufferType.SPANNABLE);
            freeVersionBar.setMovementMethod(LinkMovementMethod.getInstance());
            freeVersionBar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {

                  // link_2 is opened as given; only when it is empty is link used, passed through
                  // getString, and if both are empty the tap does nothing.
                  String linkUrl = mess.link_2;
                  if (TextUtils.isEmpty(linkUrl)) {
                     linkUrl = mess.link;
                     if (TextUtils.isEmpty(linkUrl))
                        return;

                     linkUrl = getString(linkUrl);
                  }
                  if (TextUtils.isEmpty(linkUrl))
                     return;

                  // Start a link using url intent
                  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                  startActivity(browserIntent);
               }
            });
         } catch (RuntimeException e) {
            // A failure while styling or attaching the bar is reported silently and does not stop
            // the caller.
            Application.getErrorReporter().handleSilentException(e);
         }
      }
   }


   @Override
   public void onClick(FilterTabsView tabs, int pos) {
      // Changing tabs
      PollService_.getInstance_(getBaseActivity()).setTaxiMarkerFilter(mFilters.get(pos));
   }

   /**
    * Character style for the bar message that sets the text colour and optional fake bold, and
    * adds a shadow.
    */
   static class MySpannable extends CharacterStyle {
      Context context;
      boolean bold;
      int color;
      String url;

      public MySpannable(Context context, boolean bold, int color, String url) {        
         this.context = context;
         this.bold = bold;
         this.color = color;
         this.url = url;
      }

      @Override
      public void updateDrawState(TextPaint cs) {
         cs.setColor(color);
         // The shadow has radius 3, no offset, and is black with an alpha of 0x80.
         cs.setFakeBoldText(bold);

         // add a shadow
         cs.setShadowLayer(3.0f, 0, 0, 0x80000000);
      }

   }

   /**
    * Opens the new-ride screen only when the new-rides setting is on, which is the same setting
    * that shows the button.
    */
   public void nieuweRit() {

      if (mPref.appSettingsTabNewRides().getOr(true))
         NieuweRitActivity_.intent(getBaseActivity()).start();
   }

   // naming:
   public String getHomeString() { return "Home"; }
   private boolean useHomeInsteadOfMap() {
      // With both settings unset this gives false, because the logo setting defaults to off and
      // the map setting defaults to on.
      return (mPref.appSettingsTabLogo().getOr(false) && !mPref.appSettingsTabMap().getOr(true));
   }

}
