// Stand-in for Google Maps' map: it keeps what is set on it and draws nothing.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final Context mContext;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private OnMapClickListener mClickListener;
    private OnMarkerDragListener mDragListener;
    private CameraUpdate mCamera;
    private boolean mMyLocationEnabled;

    GoogleMap(Context context) {
        mContext = context;
    }

    /**
     * Listeners are only stored and never called, unlike Google Maps, which calls them on taps and
     * drags.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mDragListener = listener;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Only stores the update; unlike Google Maps, no view ever moves.
     */
    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
        }
        mMyLocationEnabled = enabled;
    }
}
