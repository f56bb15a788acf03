// Stand-in for Google Maps' map controls: it keeps the flags set on it.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mZoomControlsEnabled;
    private boolean mMyLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
