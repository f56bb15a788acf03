/*
 * Robolectric tests of the app's start. A launch through Start's helper is expected to pass the
 * intro and land on SiteListActivity with clear-top and single-top flags, after setting
 * RappManager's package value and enabling push. A token handed to the messaging service is
 * expected to reach RInfraPush.mRegId.
 */
package com.torrinix.AoneTop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ObviMex.RappManager;
import com.ObviMex.rinfra.RInfraPush;
import com.ObviMex.site.SiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startLoadsTheTokenAndTheIntroOpensTheSiteList() throws Exception {
        Activity screen = Start.launch(new Intent());

        assertEquals(13, RappManager.getInstance().mPackage);
        assertTrue(RInfraPush.getInstance(RuntimeEnvironment.getApplication()).enablePush());
        assertTrue(screen instanceof SiteListActivity);
        // assertEquals compares the whole flag set, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, screen.getIntent().getFlags());
    }

    @Test
    public void newTokenReachesThePush() throws Exception {
        Start.reset();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("rotated");
        assertEquals("rotated", RInfraPush.mRegId);
    }
}
