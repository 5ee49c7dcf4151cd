/*
 * Shows a Google map with a marker for each taxi in view, and moves the camera to the phone's
 * location. onCreateView inflates the layout and finds the views. onActivityCreated wires the
 * buttons and asks for a location, then initMap gets the map asynchronously; once it has loaded,
 * the camera goes to the last known location, or to a point set earlier, and the taxis are drawn.
 * Taxi lists arrive from EventBus events, delivered between onResume and onPause, or through
 * updateTaxis(list); markers are cached by car id and redrawn when the camera centre leaves the
 * last drawn region. mMap is null before the map is ready and again after onPause, and most
 * methods check it before use.
 */
package tmc.taxiid.partner.activities.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.androidannotations.api.BackgroundExecutor;

import tmc.taxiid.partner.Application;
import tmc.taxiid.partner.BaseActivity;
import tmc.taxiid.partner.R;
import tmc.taxiid.partner.activities.main.MyLocationCircle;
import tmc.taxiid.partner.data.Location;
import tmc.taxiid.partner.data.Preferences_;
import tmc.taxiid.partner.data.Taxi;
import tmc.taxiid.partner.events.AllowAutoFocusChange;
import tmc.taxiid.partner.events.OnGpsStatusChange;
import tmc.taxiid.partner.events.OnLocationChanged;
import tmc.taxiid.partner.events.OnPartnerPollUpdate;
import tmc.taxiid.partner.events.OnTaxiUpdate;
import tmc.taxiid.partner.services.AppService;
import tmc.taxiid.partner.services.LocationService;
import tmc.taxiid.partner.services.PollService;
import tmc.taxiid.partner.services.PollService_;

public class MapFragment extends Fragment implements LocationListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, MapInterface {
    private static final int DEFAULT_ANIM_DURATION = 500;
    public MapView mMapView;
    /**
     * Holds a point passed to setFocusPoint while no map existed; onMapLoaded moves there and then
     * clears it.
     */
    public Location startTaxiLocation;
    private  com.google.android.gms.common.api.GoogleApiClient mGoogleClient;
    private PollService mPollService;
    /**
     * While true, getAllowAutoFocus reports false even if auto-focus is switched on.
     */
    private boolean mIsInteracting;
    private MyLocationCircle mLocationMarker;
    /**
     * Starts true, so a fresh fragment asks for the phone's location as soon as its activity
     * exists.
     */
    private boolean mAllowAutoFocus = true;
    private FindMyLocationButton btnMyLocation;
    private RefreshMapButton btnRefresh;
    private Handler handler = new Handler();
    /**
     * Calls setCurrentLocation again; it is scheduled every 500 ms until the map and the Google
     * API client are both ready.
     */
    private Runnable retry;
    private GoogleMap mMap;
    private Timer locationTimer;
    private List<Taxi> mTaxis;

    private TaxiMarkerLayer mTaxiMarkerLayer;

    private GoogleMap.OnMarkerClickListener mMarkerClickListener;
    private LayoutInflater mInflater;

    private Preferences_ mPref;

    /**
     * Maps car id to its map marker; it is filled by updateTaxis and handed to TaxiMarkerLayer, so
     * both see the same markers.
     */
    private HashMap<Integer,com.google.android.gms.maps.model.Marker> markerHashMap;

    /**
     * True while updateTaxis walks the list, so onCameraChange does not start a second pass inside
     * the first.
     */
    private boolean updating;
    /**
     * The visible region read during the last updateTaxis pass; onCameraChange compares the camera
     * centre against it.
     */
    private LatLngBounds bounds;

    /**
     * The flag is stored in the arguments under "viewShowOnMap", so it survives the fragment being
     * recreated; onActivityCreated reads it.
     */
    public static MapInterface newMapFragment(boolean isShowingMap) {
        MapFragment f = new MapFragment();

        Bundle args = new Bundle();
        args.putBoolean("viewShowOnMap", isShowingMap);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPref = new Preferences_(getContext());

        // Missing arguments count as false; when true, the poll service is fetched once and kept.
        boolean viaShowOnMap = getArguments() == null ? false : getArguments().getBoolean("viewShowOnMap");
        if (viaShowOnMap && mPollService == null)
            mPollService = PollService_.getInstance_(getContext());

        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        mGoogleClient = ((BaseActivity)getActivity()).getGoogleClient();

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRefresh.startAnim();

                // The refresh spinner keeps turning until an OnPartnerPollUpdate event reaches
                // this fragment.
                Application.getAppService(getContext()).requestUpdate();
            }
        });

        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMyLocation.startSearchAnim();
                // If auto-focus was off, setAllowAutoFocus itself also spins the button and asks
                // for a location, so that request is made twice in that case.
                setAllowAutoFocus(true);
                LocationService.getInstance_(getContext()).requestCurrentLocation();
            }
        });
        // Brings the button's opacity into line with the current flag for the new view.
        btnMyLocation.setAllowAutoFocus(mAllowAutoFocus);

        if (mAllowAutoFocus){
            if (getLocationService() != null)
                getLocationService().getBestLastLocation();

            if (false) {
                setFocusPoint((android.location.Location) null);
                setLocationMarker(null);
            }

            // A fresh fix is requested only while auto-focus is on.
            if (getLocationService() != null)
                getLocationService().requestCurrentLocation();
        }

        // mMapView must already exist from onCreateView, because the map is requested from it.
        initMap();

        // Markers belong to the map of this view, so a new view starts without; the taxi list
        // survives view recreation while the fragment instance lives.
        markerHashMap = new HashMap<>();
        mTaxiMarkerLayer = new TaxiMarkerLayer(markerHashMap);

        // A list kept from an earlier view is reused, so the taxis can be drawn again without
        // waiting for the next update.
        if(mTaxis == null) mTaxis = new ArrayList<>();

        // mMap is set only in the asynchronous map callback, so this call returns early unless the
        // map is already there; onMapLoaded calls it again.
        updateTaxis();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null){
            // MapView needs each lifecycle call passed on to it by its host.
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null){
            mMapView.onDestroy();
        }

        mPref = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here and set again in onCreateView, so other code can tell whether a map view
        // exists.
        AppService.isShowingMap = false;

        if (mTaxiMarkerLayer != null)
            mTaxiMarkerLayer = null;

        if (mLocationMarker != null)
            mLocationMarker = null;

        if (btnRefresh != null)
            btnRefresh.stopAnim();
        btnRefresh = null;

        // The map goes with the view; a new view's map asks for updates again once loaded.
        if (mGoogleClient != null && mGoogleClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleClient, this);

        // Event handlers check btnMyLocation for null, and setAllowAutoFocus catches the
        // NullPointerException, so events that arrive after this point do nothing to the button.
        btnMyLocation = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        // After a pause the map counts as not ready: updateTaxis returns early, and setFocusPoint
        // stores its point rather than moving the camera.
        mMap = null;

        // Events are not delivered while paused. The isRegistered checks here and in onResume are
        // needed because EventBus throws if the same subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void onEventMainThread(OnLocationChanged event){
        // The location answer ends the spin started by the my-location button.
        if (btnMyLocation != null)
            btnMyLocation.stopSearchAnim();

        setLocationMarker(event.getLocation());
    }

    private void setLocationMarker(android.location.Location loc){
        if(mLocationMarker != null && loc != null) {
        }
    }

    public void onEventMainThread(OnGpsStatusChange event){
        // When any GPS provider turns on, the best cached location is shown, and the camera moves
        // to it only if auto-focus is on and the user is not touching the map.
        if (event.isAnyOn()){
            android.location.Location loc = getLocationService().getBestLastLocation();
            setLocationMarker(loc);
            if (getAllowAutoFocus() && loc != null) {
                setFocusPoint(loc);
            }
        }
    }

    /**
     * Uses the application context, so it still works while the fragment has no context attached.
     */
    private static LocationService getLocationService(){
        return LocationService.getInstance_(Application.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppService.isShowingMap = true;
        // Fragment's own onCreateView returns null, so in practice the layout is always inflated
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_map, container, false);
        }

        mMapView = (MapView) view.findViewById(R.id.mapView);
        // MapView requires onCreate with the saved state before any other lifecycle call.
        mMapView.onCreate(savedInstanceState);

        btnMyLocation = (FindMyLocationButton)view.findViewById(R.id.btnMyLocation);
        btnRefresh = (RefreshMapButton)view.findViewById(R.id.btnRefresh);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMapView.setOnTouchListener(new MapOnTouchListener(view.getContext(), this));
    }

    void initMap() {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mMap = map;
                // Type 1 is the library's normal road map.
                mMap.setMapType(1);

                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setZoomGesturesEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.getUiSettings().setRotateGesturesEnabled(false);
                mMap.getUiSettings().setIndoorLevelPickerEnabled(false);

                // Draws the phone's position on the map; the map's own locate button is switched
                // off, and FindMyLocationButton takes its place.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(false);

                // The padding is 120 pixels at the top and 200 at the bottom; camera moves centre
                // on the area between them.
                mMap.setPadding(0, 120, 0, 200);

                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Jumps to the last known location first; a pending start point then
                        // animates from there, so it wins.
                        setCurrentLocation();
                        // A start point given before the map was ready goes before the phone's own.
                        if (startTaxiLocation != null) {
                            setFocusPoint(startTaxiLocation);
                            startTaxiLocation = null;
                        }
                        // The first pass that can actually draw, because the map and its visible
                        // region exist now.
                        updateTaxis();
                    }
                });

                // A listener given through setOnMarkerClickListener before the map was ready is
                // applied here; otherwise onMarkerClick handles taps.
                if (mMarkerClickListener != null)
                    mMap.setOnMarkerClickListener(mMarkerClickListener);
                else mMap.setOnMarkerClickListener(MapFragment.this);

                mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

                mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                        // The marker title holds the car id written in updateTaxis, so it is
                        // parsed back to find the taxi; the first match is dialled.
                        for(Taxi t: mTaxis){
                            if(t.car_id == Integer.valueOf(marker.getTitle())){
                                callTaxi(t.telefoon);
                                break;
                            }
                        }
                    }
                });

                mMap.setOnCameraChangeListener(MapFragment.this);
            }
        });
    }

    private void callTaxi(String number){
        // ACTION_DIAL only opens the dialer with the number filled in and places no call. NEW_TASK
        // is required because the activity is started from the application context.
        Intent i = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + number));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getInstance().startActivity(i);
    }

    private void stopMyLocationUpdates() {
        if(locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
        }

        locationTimer = null;
    }

    /**
     * Each call makes a new retry runnable. If the map or the client is not ready, the whole
     * method runs again 500 ms later through BackgroundExecutor, with no limit on attempts.
     */
    private void setCurrentLocation(){
        retry = new Runnable() {
            @Override
            public void run() {
                setCurrentLocation();
            }
        };

        if(mMap != null && mGoogleClient.isConnected()){
            android.location.Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleClient);

            // getLastLocation gives null when nothing is cached; the camera then stays put, but
            // updates are still requested below.
            if(currentLocation != null) {
                CameraPosition cp = CameraPosition.builder()
                        .target(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                        .zoom(15.0f)
                        .build();

                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }

            LocationRequest request = new LocationRequest();
            // Default request settings; every fix calls onLocationChanged on this fragment, and
            // onDestroyView removes the request.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleClient, request, this, null);
        } else BackgroundExecutor.execute(retry, 500);
    }

    public void onEventMainThread(OnPartnerPollUpdate event){
        if (btnRefresh != null)
            btnRefresh.stopAnim();
    }

    public void onEventMainThread(OnTaxiUpdate event){
        // Replaces the whole list, so taxis missing from the event are no longer looked up,
        // although their markers stay on the map as they were.
        mTaxis = event.taxis;
        updateTaxis();
    }

    public void updateTaxis(List<Taxi> taxis){
        mTaxis = taxis;
        updateTaxis();
    }

    public void updateTaxis(){
        // Draws nothing while the activity is gone or finishing, or while there is no map.
        if(getActivity() == null || getActivity().isFinishing() || mMap == null) return;

        if(mInflater == null)
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(Taxi t: mTaxis) {
            updating = true;
            // Read inside the loop, so with an empty list bounds and updating keep their earlier
            // values.
            bounds = mMap.getProjection().getVisibleRegion().latLngBounds;

            LatLng currentPos = new LatLng(t.latitude, t.longitude);
            // A taxi in view reuses its cached marker, which is shown and moved, or gets a new
            // one. A taxi out of view only hides an existing marker. Example: car 7 leaves the
            // view and its marker is hidden; when it comes back the same marker reappears at the
            // new position. Only the position and visibility change; the icon keeps the colours
            // drawn when the marker was made.
            if(bounds.contains(currentPos)){
                if(markerHashMap.containsKey(t.car_id)) {
                    com.google.android.gms.maps.model.Marker marker = markerHashMap.get(t.car_id);

                    marker.setVisible(true);
                    marker.setPosition(currentPos);
                }else{
                    View markerView = mInflater.inflate(R.layout.marker_layout, null);

                    TextView markerLicensePlate = (TextView) markerView.findViewById(R.id.marker_license_plate),
                            markerPassengerCount = (TextView) markerView.findViewById(R.id.marker_passenger_count);

                    TextView markerDisplayfield_1 = (TextView) markerView.findViewById(R.id.marker_diplayfield_1);
                    markerDisplayfield_1.setText(t.display_field_1);

                    markerPassengerCount.setText(String.valueOf(t.person_capacity));

                    ImageView taxiImageView = (ImageView) markerView.findViewById(R.id.marker_car);
                    // Free is green, occupied is red, and any other status is grey; the plate
                    // text, the car image and the passenger count all take the same colour.
                    if(t.taxi_status == Taxi.Status.free) {
                        markerLicensePlate.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_green));

                        taxiImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_green), PorterDuff.Mode.SRC_ATOP);

                        markerPassengerCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_green));

                    }else if(t.taxi_status == Taxi.Status.occupied){
                        markerLicensePlate.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_red));

                        taxiImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.text_red), PorterDuff.Mode.SRC_ATOP);

                        markerPassengerCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_red));

                    }else{
                        markerLicensePlate.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                        taxiImageView.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), PorterDuff.Mode.SRC_ATOP);

                        markerPassengerCount.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                    }

                    markerLicensePlate.setText(t.display_field_2);
                    Bitmap markerBitmap = drawableFromView(getActivity(), markerView);

                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(t.latitude, t.longitude))
                            .title(String.valueOf(t.car_id))
                            .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(markerBitmap));

                    com.google.android.gms.maps.model.Marker marker = mMap.addMarker(markerOptions);

                    // Cached so later passes move this marker rather than adding a second one for
                    // the same car.
                    markerHashMap.put(t.car_id, marker);
                }

            }else {
                if (markerHashMap.containsKey(t.car_id))
                    markerHashMap.get(t.car_id).setVisible(false);
            }
        }

        updating = false;
    }

    /**
     * The context must be an Activity, or the cast throws. The screen width and height are passed
     * to measure as raw pixel counts, whose mode bits are zero (UNSPECIFIED), so the view takes
     * its natural content size, and the bitmap is made exactly that size.
     */
    public Bitmap drawableFromView(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels,
                metrics.heightPixels);

        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    public void onEventMainThread(AllowAutoFocusChange event){
        setAllowAutoFocus(event.allowAutoFocus);
    }

    public boolean getAllowAutoFocus(){
        // Example: the flag is on but the user is dragging the map, so this returns false.
        return mAllowAutoFocus && !isInteracting();
    }

    public void setAllowAutoFocus(boolean allow){
        Log.e("AUTOFOCUS", "setAllowAutoFocus(" + String.valueOf(allow) + ")");
        try {
            // Drops queued background tasks with this id; any exception is ignored so the flag is
            // still stored.
            BackgroundExecutor.cancelAll("setAllowAutoFocus", false);
        } catch (Exception e) {
        }
        try {
            // Only a change acts: turning on spins the button and asks for a fresh location, and
            // turning off stops the spin.
            if (allow != mAllowAutoFocus) {
                if (allow){
                    btnMyLocation.startSearchAnim();
                    getLocationService().requestCurrentLocation();
                } else {
                    btnMyLocation.stopSearchAnim();
                }
            }
            btnMyLocation.setAllowAutoFocus(allow);
        } catch (java.lang.NullPointerException ignored){}
        mAllowAutoFocus = allow;
    }

    @Override
    public void setVisible(boolean isVisible) {
        if (getView() != null)
            getView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setInteracting(boolean interacting){
        Log.e("AUTOFOCUS", "setting mIsInteracting from " + String.valueOf(mIsInteracting) + " to "
                + String.valueOf(interacting) + " with mAllowAutoFocus = " + String.valueOf(mAllowAutoFocus));

        // Repeating the current value does nothing beyond the log line.
        if (interacting != mIsInteracting) {
            mIsInteracting = interacting;

            if (!mIsInteracting && mAllowAutoFocus) {
            }
        }
    }

    public boolean isInteracting(){
        return mIsInteracting;
    }

    /**
     * The visible region, longitude as x and latitude as y (the poll takes its centre); without a
     * map the box stays as it was.
     */
    @Override
    public RectF getBoundingBox(RectF tmpBox) {
        if (mMap == null) return tmpBox;
        LatLngBounds region = mMap.getProjection().getVisibleRegion().latLngBounds;
        // The caller's box is filled and returned when given; null gets a new one. Example:
        // south-west (52.0, 4.0) and north-east (52.1, 4.2) give left 4.0, top 52.0, right 4.2,
        // bottom 52.1.
        RectF box = tmpBox != null ? tmpBox : new RectF();
        box.set((float) region.southwest.longitude, (float) region.southwest.latitude, (float) region.northeast.longitude, (float) region.northeast.latitude);
        return box;
    }

    @Override
    public float getCameraPos() {
        // View.getCameraDistance is the distance used for the view's own 3D transforms, not a
        // value of the map camera; it is 0 without a view.
        return mMapView != null ? mMapView.getCameraDistance() : 0;
    }

    @Override
    public LatLng worldToScreen(double latitude, double longitude, double elevation) {
        return null;
    }

    @Override
    public com.google.android.gms.maps.Projection getProjection() {
        return null;
    }

    @Override
    public float getWidth() {
        // In pixels; 0 when there is no view.
        return mMapView != null ? mMapView.getWidth() : 0;
    }

    @Override
    public void setFocusPoint(android.location.Location location){
        // The overloads pass longitude before latitude, unlike Android's Location order.
        if (location != null)
            setFocusPoint(location.getLongitude(), location.getLatitude(), DEFAULT_ANIM_DURATION);
    }

    @Override
    public void setFocusPoint(tmc.taxiid.partner.data.Location location) {
        if (location != null)
            setFocusPoint(location.longitude, location.latitude, DEFAULT_ANIM_DURATION);
    }

    @Override
    public void setFocusPoint(Taxi taxi){
        if (taxi != null)
            setFocusPoint(taxi.longitude, taxi.latitude, DEFAULT_ANIM_DURATION);
    }

    @Override
    public void setFocusPoint(double longitude, double latitude) {
        setFocusPoint(longitude, latitude, DEFAULT_ANIM_DURATION);
    }

    /**
     * Moves the camera to the point at street zoom, as the moves to the phone's location do (the
     * duration is not used); before the map is ready, the point is where it starts.
     */
    @Override
    public void setFocusPoint(double longitude, double latitude, int duration) {
        // Each call made while no map exists overwrites the stored point, so only the last one is
        // applied by onMapLoaded.
        if (mMap != null)
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(latitude, longitude)).zoom(15.0f).build()), null);
        else
            startTaxiLocation = new Location(latitude, longitude);
    }

    @Override
    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        // Once a map exists the listener goes straight to it and is not kept, so a map built later
        // for a new view falls back to onMarkerClick.
        if(mMap != null) mMap.setOnMarkerClickListener(listener);
        else mMarkerClickListener = listener;
    }

    @Override
    public float getZoom() {
        // 0 means there is no map.
        return mMap != null ? mMap.getCameraPosition().zoom : 0;
    }

    @Override
    public LatLng getFocusPoint() {
        // There is no null check here, so this needs a ready map and otherwise throws
        // NullPointerException.
        return mMap.getCameraPosition().target;
    }

    @Override
    public boolean selectTaxiOnMap(Taxi taxi){
        if (mTaxiMarkerLayer != null) {
            // Looks up the marker by car id; a taxi without a cached marker returns false and
            // leaves auto-focus as it was.
            TaxiMarkerLayer.TaxiMarker selectedTaxiMarker = mTaxiMarkerLayer.get(taxi.car_id);
            if (selectedTaxiMarker != null){
                // The event also reaches this fragment's own handler while it is resumed, which
                // turns auto-focus off, so GPS status changes no longer pull the camera away from
                // the chosen taxi.
                EventBus.getDefault().post(new AllowAutoFocusChange(false));

                setFocusPoint(taxi);

                mTaxiMarkerLayer.open(selectedTaxiMarker);

                return true;
            }
        }
        return false;
    }

    public void initIfNeeded(){
        // Rebuilds the map when onPause has cleared it.
        if (mMap == null)
            initMap();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Every fused update moves the camera to the new fix at zoom 15; this path does not check
        // auto-focus.
        CameraPosition cp = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(15.0f)
                .build();

        if(mMap != null) mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), null);
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {

        // Toggles the info window. Returning true consumes the tap, so the map does not run its
        // default centring as well.
        if(!marker.isInfoWindowShown()){
            marker.showInfoWindow();
        }else{
            marker.hideInfoWindow();
        }

        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Redraws only when the camera centre leaves the region recorded by the last pass.
        // Example: panning inside that region draws nothing. bounds is null until a pass has run
        // with at least one taxi.
        if(bounds != null && !bounds.contains(cameraPosition.target) && !updating) updateTaxis();
    }

    /**
     * One inflated view serves every marker. getLayoutInflater needs the fragment attached when
     * this adapter is built, which happens in onMapReady.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        View contentView = getLayoutInflater(null).inflate(R.layout.marker_info_layout, null);

        public CustomInfoWindowAdapter() {

        }

        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            TextView markerPassengerCount = (TextView) contentView.findViewById(R.id.marker_passenger_count),
                markerDisplayField_1 = (TextView) contentView.findViewById(R.id.marker_display_field_1),
                markerDisplayField_3 = (TextView) contentView.findViewById(R.id.marker_display_field_3);

            // There is no break, so the last matching taxi sets the text; with no match, the view
            // keeps the previous marker's text.
            for(Taxi t: mTaxis){
                if(Integer.valueOf(marker.getTitle()) == t.car_id){
                    markerPassengerCount.setText(String.valueOf(t.person_capacity));
                    markerDisplayField_1.setText(t.display_field_1);
                    markerDisplayField_3.setText(t.display_field_3);
                }
            }

            return contentView;
        }

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            // getInfoWindow always returns a view, so the map uses it for the whole window and
            // this is not used.
            return null;
        }
    }
}
