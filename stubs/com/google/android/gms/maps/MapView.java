// Stand-in for Google Maps' MapView: a plain FrameLayout in a map's ground colour that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int GROUND_COLOUR = 0xFFE8E4D8;

    private GoogleMap mMap;
    private boolean mDestroyed;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(GROUND_COLOUR);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(GROUND_COLOUR);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(GROUND_COLOUR);
    }

    // The lifecycle calls that a MapView must receive: the stand-in has no renderer or tiles to
    // start, pause or free.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public void onLowMemory() {
    }

    /** The map (one per view) reaches the callback on the main thread, unless the view was destroyed by then. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Any thread may call this here; the Maps SDK requires the main thread.
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }
}
