// Stand-in for Google Maps' Projection: Web Mercator (256 dp tiles) from the camera and the view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final int[] mPadding;
    private final double mWorldSize;

    /** padding is left, top, right, bottom in pixels; the camera target is the middle of the rest. */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
        // Bearing and tilt are not modelled here; the view is taken as flat and north-up.
        mWorldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    /** The part of the view inside the padding. */
    public VisibleRegion getVisibleRegion() {
        int left = mPadding[0], top = mPadding[1], right = mWidth - mPadding[2], bottom = mHeight - mPadding[3];
        LatLng southwest = fromScreen(left, bottom);
        LatLng northeast = fromScreen(right, top);
        if (right - left >= mWorldSize) {
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, 180.0);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private LatLng fromScreen(double x, double y) {
        double centerX = (mPadding[0] + mWidth - mPadding[2]) / 2.0;
        double centerY = (mPadding[1] + mHeight - mPadding[3]) / 2.0;
        double sinLat = Math.sin(Math.toRadians(mCamera.target.latitude));
        double targetX = (mCamera.target.longitude + 180.0) / 360.0;
        double targetY = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        double worldX = targetX + (x - centerX) / mWorldSize;
        double worldY = Math.max(0.0, Math.min(1.0, targetY + (y - centerY) / mWorldSize));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
        return new LatLng(latitude, worldX * 360.0 - 180.0);
    }
}
