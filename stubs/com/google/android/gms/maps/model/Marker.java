// Stand-in for Google Maps' Marker: keeps its position, title, visibility and info-window state (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng mPosition;
    private final String mTitle;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) mInfoWindowShown = false;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /** A hidden marker shows no info window. */
    public void showInfoWindow() {
        mInfoWindowShown = mVisible;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    @Override
    public String toString() {
        return "Marker{title=" + mTitle + ", position=" + mPosition + ", visible=" + mVisible + "}";
    }
}
