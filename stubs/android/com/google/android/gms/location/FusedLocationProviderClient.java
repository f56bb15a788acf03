// Stand-in for Google's fused location client: the last location that Android's LocationManager
// knows, from GPS, else from the network, else null.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager mManager;

    FusedLocationProviderClient(Context context) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        Location location = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return Tasks.forResult(location);
    }
}
