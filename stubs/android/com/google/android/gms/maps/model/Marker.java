// Stand-in for Google Maps' marker: it keeps its title, snippet, position and info-window state.
package com.google.android.gms.maps.model;

public class Marker {
    private final String mTitle;
    private final boolean mDraggable;
    private String mSnippet;
    private LatLng mPosition;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mPosition = options.mPosition;
        mDraggable = options.mDraggable;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    /**
     * Only sets a flag, unlike Google Maps, which opens the marker's info window.
     */
    public void showInfoWindow() {
        mInfoWindowShown = true;
    }
}
