/*
 * Runs RInfraMapSetup against a live RInfraTestServer. The demo account has row 0 with a saved
 * position of 37.5,127.0 and row 1 with none. Each test logs in through the site list, taps a row,
 * and drives setup. It then checks the position string sent, which uses five decimals with a comma
 * between latitude and longitude, along with the reply dialog and whether the screen finishes.
 */
package com.ObviMex.rinfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.ObviMex.R;
import com.ObviMex.RInfraTestServer;
import com.ObviMex.site.SiteListActivity;
import com.google.android.gms.maps.model.LatLng;
import com.torrinix.AoneTop.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RInfraMapSetupTest {
    /**
     * Before each test the rule starts a fresh server with its own data file and kills it
     * afterwards, so a position saved in one test never reaches another.
     */
    @Rule
    public RInfraTestServer server = new RInfraTestServer();

    /** Taps a site of the list; its map screen opens and the map gets ready. */
    private static RInfraMapSetup openMap(SiteListActivity list, int site) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.site_listview)).performItemClick(site);
        // The row click starts the map screen through the list's listener. The intent it started
        // is taken from the shadow and opened here.
        RInfraMapSetup map = (RInfraMapSetup) Start.open(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    /** Taps setup and waits for the server's answer; gives the dialog that then shows. */
    private static AlertDialog setup(RInfraMapSetup map) throws Exception {
        map.findViewById(R.id.btn_setup).performClick();
        // A ProgressDialog shows while the request is out. The loop runs the main thread until the
        // newest dialog is something else, which is the reply dialog.
        RInfraTestServer.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logs in again through RInfraCommon alone, as a second screen would. */
    private static void relogin(String id, String password) throws Exception {
        final boolean[] answered = {false};
        // setLogin runs before the callback, so once the flag is set the login data already holds
        // the new account's devices.
        RInfraCommon.getInstance().requestLogin(id, password, message -> answered[0] = true);
        RInfraTestServer.await(() -> answered[0]);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void savedPositionIsSetAndComesBackAtTheNextLogin() throws Exception {
        // With no tap, setup sends the saved 37.5,127.0 back, reformatted to 37.50000,127.00000.
        RInfraMapSetup map = openMap(RInfraTestServer.login("demo", "demo1234"), 0);
        assertEquals(map.getString(R.string.rinfra_device_set_success), message(setup(map)));
        assertEquals("37.50000,127.00000", map.mDevice.position);

        // A tap at (1.5, 2.25) moves the marker, and the next setup sends 1.50000,2.25000.
        map.onMapClick(new LatLng(1.5, 2.25));
        AlertDialog notice = setup(map);
        assertEquals("1.50000,2.25000", map.mDevice.position);
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets the OK click run, and that click finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
        relogin("demo", "demo1234");
        // The position comes back from a fresh login, which shows the server stored it for device
        // 0.
        assertEquals("1.50000,2.25000", RInfraCommon.getInstance().getLoginData().devices.get(0).position);
    }

    @Test
    public void aCommaDecimalLocaleStillSendsOneComma() throws Exception {
        Locale before = Locale.getDefault();
        // German formatting writes decimals with a comma. The expected string shows that only the
        // separator is a comma. The finally block restores the locale for the other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            RInfraMapSetup map = openMap(RInfraTestServer.login("demo", "demo1234"), 0);
            map.onMapClick(new LatLng(1.5, 2.25));
            setup(map);
            assertEquals("1.50000,2.25000", map.mDevice.position);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withoutSavedPositionTheGrantedLocationPlacesTheMarker() throws Exception {
        // Row 1 has an empty position, so opening the screen asks for fine location.
        RInfraMapSetup map = openMap(RInfraTestServer.login("demo", "demo1234"), 1);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);
        map.findViewById(R.id.btn_setup).performClick();
        // With no marker, setup sends nothing and shows no dialog, not even the progress one.
        assertNull("no marker, nothing sent", ShadowDialog.getLatestDialog());

        // A denial first places nothing. Then the permission is granted, a last known network
        // location of 37.25,127.125 is stored, and the grant is delivered, so the marker lands
        // there and setup sends 37.25000,127.12500.
        map.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.25);
        here.setLongitude(127.125);
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        map.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        setup(map);
        assertEquals("37.25000,127.12500", map.mDevice.position);
    }

    @Test
    public void unknownDeviceClosesTheScreen() throws Exception {
        SiteListActivity list = RInfraTestServer.login("demo", "demo1234");
        // This MAC is not among the logged-in devices, so opening the screen finishes it at once.
        Intent intent = new Intent(list, RInfraMapSetup.class).putExtra(RInfraMapSetup.DEVICEMAC, "00:00:00:00:00:00");
        assertTrue(Start.open(intent).isFinishing());
    }

    @Test
    public void otherRepliesAndFailuresAreShown() throws Exception {
        RInfraMapSetup map = openMap(RInfraTestServer.login("demo", "demo1234"), 0);
        // The session now belongs to the other account. The server answers "unknown device" for
        // this MAC, the dialog shows rinfra_known followed by that reply, and the screen stays
        // open.
        relogin("other", "other1234");
        AlertDialog reply = setup(map);
        assertEquals(map.getString(R.string.rinfra_known) + "\nunknown device", message(reply));
        assertFalse(map.isFinishing());

        // With the server stopped the request fails, so the server warning shows and the device
        // keeps its unformatted position from the login.
        server.after();
        assertEquals(map.getString(R.string.rinfra_server_warning), message(setup(map)));
        assertEquals("37.5,127.0", map.mDevice.position);
    }
}
