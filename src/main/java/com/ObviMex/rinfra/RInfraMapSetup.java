/*
 * Lets the user pick a device's location on a Google map and send it to the server as a "lat,lon"
 * string. onCreate finds the device by the MAC passed in the intent, then loads the map
 * asynchronously. onMapReady places a marker at the stored position, if there is one, and may then
 * try the phone's last known location. The one draggable marker is the shared state: its snippet
 * holds the position text, the map click, drag, search and location paths all update it, and the
 * setup button sends that snippet. The reply handler copies the snippet into the device entry only
 * when the server answers "success".
 */
package com.ObviMex.rinfra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ObviMex.R;
import com.ObviMex.RappManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RInfraMapSetup extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {
    public static final String DEVICEMAC = "DEVICEMAC";
    private ProgressDialog mProgressDialog = null;
    /**
     * Holds the same object that sits in RInfraCommon's login-data device list, not a copy, so
     * writing its position here also changes that list entry.
     */
    RInfraCommon.RspDeviceItem mDevice;
    public RInfraAlert mAlert = new RInfraAlert(this);
    private GoogleMap mMap;
    /**
     * Stays null until a position is first set. While it is null the setup button does nothing,
     * and once it is set enableMyLocation leaves it alone.
     */
    private Marker mMarker;
    /**
     * Assigned only in onMapReady, so the search box can only geocode after the map has loaded.
     */
    private Geocoder mGeocoder;

    /**
     * Runs with the server reply in message.obj and first dismisses the progress dialog that the
     * setup button opened. A nonzero result shows the server warning. "success" stores the
     * position and finishes the screen after the notice; any other text is shown to the user under
     * a generic heading.
     */
    private Handler.Callback mSetDevicePositionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            mProgressDialog.dismiss();
            RInfraCommon.RspData result = (RInfraCommon.RspData) message.obj;
            if (result.result != 0) {
                mAlert.warningAlert(getString(R.string.rinfra_server_warning));
                return false;
            }
            if (result.returnValue.equals("success")) {
                // The snippet is exactly the string that was sent, so copying it keeps the local
                // entry matching what the server accepted.
                mDevice.position = mMarker.getSnippet();
                mAlert.noticeAlertWithFinish(getString(R.string.rinfra_device_set_success));
            }
            else {
                mAlert.noticeAlert(getString(R.string.rinfra_known)+"\n" + result.returnValue);
            }
            return false;
        }
    };

    @Override
    public void onMarkerDragStart(Marker marker) {
        // The drag callbacks ignore their parameter and use mMarker, because it is the only marker
        // this screen adds; the snippet follows the marker while it moves.
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setMarker(latLng);
    }

    /**
     * Builds the "lat,lon" text that is sent to the server and later split on "," in onMapReady,
     * so both sides must keep exactly one comma. Example: 37.5665, 126.978 gives
     * "37.56650,126.97800". Locale.US keeps the decimal point in every device locale; the
     * grouping flag never adds commas, since no coordinate reaches 1000.
     */
    String position2String(LatLng latLng) {
        return String.format(Locale.US, "%,.5f,%,.5f",latLng.latitude, latLng.longitude);
    }

    /**
     * Adds the marker the first time and moves it after that, so the map never holds more than
     * one; the title is the device name.
     */
    void setMarker(LatLng latLng) {
        String snippet = position2String(latLng);
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(mDevice.device_name);
            markerOptions.snippet(snippet);
            markerOptions.position(latLng);
            markerOptions.draggable(true);
            mMarker = mMap.addMarker(markerOptions);
        }
        else {
            mMarker.setSnippet(snippet);
            mMarker.setPosition(latLng);
        }
        mMarker.showInfoWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String mac;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rinfra_map_setup);

        mac = getIntent().getStringExtra(DEVICEMAC);
        // Looks up the device by MAC in the device list of the current login data; the first match
        // wins.
        for (RInfraCommon.RspDeviceItem device : RInfraCommon.getInstance().getLoginData().devices) {
            if (device.mac_address.equals(mac)) {
                mDevice = device;
                break;
            }
        }
        // With no matching MAC, or no extra at all, the screen closes before any map or listener
        // is set up.
        if (mDevice == null) {
            finish();
            return;
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMarker == null) {
                    return;
                }
                // Only a request result of 0 opens the progress dialog. The dialog cannot be
                // cancelled, so it stays until mSetDevicePositionCallback dismisses it.
                int requestResult = RInfraCommon.getInstance().requestSetDevicePosition(mMarker.getSnippet(),mDevice.mac_address,mSetDevicePositionCallback);
                if (requestResult == 0) {
                    mProgressDialog = ProgressDialog.show(RInfraMapSetup.this, null, getString(R.string.rinfra_waiting), true, false);
                }
            }
        });

        // Search box
        EditText editText = findViewById(R.id.search_text);
        editText.clearFocus();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft-keyboard search action arrives with a null event. A hardware Enter
                // arrives twice (down and up), so filtering on ACTION_DOWN runs the search once
                // per press.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (v.getText().toString().length() == 0)
                            return false;

                        String findName = v.getText().toString();
                        List<Address> addr = null;
                        try {
                            // Asks for up to 10 matches but uses only the first one with both
                            // coordinates. An IOException leaves addr null, and then nothing
                            // moves.
                            addr = mGeocoder.getFromLocationName(findName, 10);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (addr != null) {
                            if (addr.size() > 0) {
                                if (addr.get(0).hasLongitude() && addr.get(0).hasLatitude()) {
                                    LatLng latlng = new LatLng(addr.get(0).getLatitude(), addr.get(0).getLongitude());
                                    moveToLatitude(latlng);
                                }
                            }
                        }
                        // Returning false leaves the editor action unconsumed, so the default
                        // handling still runs.
                        return false;
                    }

                }
                return false;
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGeocoder = new Geocoder(this);
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // The stored text must split into exactly two parts. For example, "37.56650,126.97800"
        // gives two, while an empty or differently shaped value is skipped and the map keeps its
        // default view.
        if (mDevice.position != null && mDevice.position.length() > 0) {

            String[] params = mDevice.position.split(",");
            if (params.length == 2) {
                LatLng latLng = new LatLng(Double.parseDouble(params[0]), Double.parseDouble(params[1]));
                moveToLatitude(latLng);
            }
        }

        // This runs after the stored position is applied, and enableMyLocation returns when a
        // marker exists, so a saved position takes priority over the phone's location.
        checkMyLocation();
    }

    void moveToNone() {
        if (mMarker != null) {
        }
    }

    /**
     * Centres the camera at zoom 15 and puts the marker there, so the camera and the snippet to be
     * sent always agree.
     */
    void moveToLatitude(LatLng latLng) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        setMarker(latLng);
    }

    /**
     * Turns on the blue my-location layer and asks the fused provider for its last known fix. That
     * fix can be null when the device has none, and then no marker is placed. Any exception thrown
     * here, for example without location permission, is swallowed.
     */
    @SuppressLint("MissingPermission")
    void enableMyLocation() {
        if (mMarker != null) {
            return;
        }
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful()) {
                        Location location = task.getResult();
                        if (location != null) {
                            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                            moveToLatitude(latLng);
                        }
                        else
                            moveToNone();
                    } else {
                        moveToNone();
                    }
                }
            });


        } catch (Exception e) {
        }
    }

    void checkMyLocation() {
        // When RappManager.appCheckPermission returns true, nothing is enabled here; the location
        // layer is then enabled only from onRequestPermissionsResult.
        if (RappManager.appCheckPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        enableMyLocation();
    }

    /**
     * Ignores requestCode and reads only the first grant result. A denial leaves the map without
     * the location layer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults == null) {
            return;
        }
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            moveToNone();
            return;
        }
        enableMyLocation();
    }
}
