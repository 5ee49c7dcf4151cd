// Stand-in for Google Maps' GoogleMap: keeps the camera and calls the map's callbacks; no tiles, markers or info windows are drawn.
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final int[] mPadding = new int[4];
    private CameraPosition mCamera = CameraPosition.builder().build();
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Before the view is laid out, the screen's size stands for the view's. */
    public Projection getProjection() {
        DisplayMetrics metrics = mView.getResources().getDisplayMetrics();
        int width = mView.getWidth() > 0 ? mView.getWidth() : metrics.widthPixels;
        int height = mView.getHeight() > 0 ? mView.getHeight() : metrics.heightPixels;
        return new Projection(mCamera, width, height, mPadding.clone(), metrics.density);
    }

    /** No tiles are drawn, so every map type looks alike. */
    public void setMapType(int type) {
    }

    /** No location dot is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding[0] = left;
        mPadding[1] = top;
        mPadding[2] = right;
        mPadding[3] = bottom;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mCamera;
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** The camera jumps; the callback, if any, hears that the move finished. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    /** With no tiles to fetch, the map counts as loaded once its view is attached to a window. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) return;
        mView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /** Markers are not drawn, so no tap can reach this listener. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    /** Info windows are not drawn, so the adapter is never asked for one. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    /** Info windows are not drawn, so no tap can reach this listener. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    /**
     * Play services' interface also has onCancel(); this map never cancels a move.
     */
    public interface CancelableCallback {
        void onFinish();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
