// Stand-in for Google Maps' marker options.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    String mTitle;
    String mSnippet;
    LatLng mPosition;
    boolean mDraggable;

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        mDraggable = draggable;
        return this;
    }
}
