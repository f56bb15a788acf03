/*
 * Feeds data messages to MyFirebaseMessagingService and inspects the results. It reads
 * RInfraPush's pushlist table, the notifications posted, and the removed-site list. Only type 2
 * messages that carry msg are kept. dt is a bracketed list of logcode, time and channel, and any
 * element may be missing. Quiet time stores without notifying, and the table is capped at
 * TABLE_MAX_COUNT rows.
 */
package com.ObviMex.rinfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ObviMex.R;
import com.ObviMex.site.DvrSite;
import com.torrinix.AoneTop.IntroActivity;
import com.torrinix.AoneTop.MyFirebaseMessagingService;
import com.torrinix.AoneTop.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RInfraPushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Start.reset();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A data message as the push server sends it: key, value, key, value. */
    static void push(String... data) {
        Intent intent = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Creates the service with this intent and delivers a single start command, as an arriving
        // message would.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Cursor rows() {
        // Ordering by _id gives insertion order, and the cursor starts on the oldest row.
        Cursor cursor = RInfraPush.getInstance(app).mDB.rawQuery("select * from pushlist order by _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void messageIsStoredAndNotified() {
        // dt gives logcode, time and channel in that order, and the test expects the first value
        // to be stored as MN_EVENT_REAL_INTRUSION.
        push("type", "2", "mac", "m1", "dt", "[117702697,1700000000,3]", "msg", "Intrusion");
        push("type", "2", "mac", "m1", "dt", "[1,1700000001,3]", "msg", "Motion");

        Cursor row = rows();
        assertEquals(2, row.getCount());
        assertEquals("m1", row.getString(row.getColumnIndex("mac")));
        assertEquals(RInfraPushList.MN_EVENT_REAL_INTRUSION, row.getInt(row.getColumnIndex("logcode")));
        assertEquals(1700000000, row.getInt(row.getColumnIndex("time")));
        assertEquals(3, row.getInt(row.getColumnIndex("ch")));
        assertEquals("Intrusion", row.getString(row.getColumnIndex("msg")));

        List<Notification> shown = notifications.getAllNotifications();
        // Two messages give one notification. The second replaces the first, shows the newest text
        // and carries a count of 2.
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("AoneTop", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, notification.number);
        assertEquals("rinfra_narmal2", notification.getChannelId());
        // A tap goes through IntroActivity with goPushlist, the flag that SiteListActivity's
        // checkGoPushList reacts to.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("goPushlist", false));
    }

    @Test
    public void dtElementsAreReadWhenTheyExist() {
        // Only two elements are given, so the channel column is left NULL.
        push("type", "2", "mac", "m1", "dt", "[5,1700000000]", "msg", "a");
        Cursor row = rows();
        assertEquals(5, row.getInt(row.getColumnIndex("logcode")));
        assertEquals(1700000000, row.getInt(row.getColumnIndex("time")));
        assertTrue(row.isNull(row.getColumnIndex("ch")));
    }

    @Test
    public void otherTypesNoTypeAndNoMsgAreDropped() {
        // A type other than 2, a missing type and a missing msg are each dropped, so nothing is
        // stored or notified.
        push("type", "1", "mac", "m1", "msg", "a");
        push("mac", "m1", "msg", "a");
        push("type", "2", "mac", "m1");
        assertEquals(0, rows().getCount());
        assertEquals(0, notifications.size());
    }

    @Test
    public void quietTimeStoresWithoutNotifying() {
        // Only the end minute is changed and the other fields keep their defaults. The test relies
        // on this window covering the current time.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("push_nopush_endmin", 59).commit();
        RInfraPushConf.setEnableNopushTime(app, true);
        RInfraPushConf.setEnablePushForce(app, true);
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.push_alarm_sound);
        // Registers the alarm sound with a 400 ms duration, so the media player can prepare it
        // when a forced push sounds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(400, 0));
        push("type", "2", "mac", "m1", "msg", "quiet");
        assertEquals(1, rows().getCount());
        assertEquals(0, notifications.size());

        RInfraPushConf.setEnableNopushTime(app, false);
        push("type", "2", "mac", "m1", "msg", "forced");
        // Outside quiet time with force on, the alarm channel is used. The count is 1 because the
        // quiet message was never notified.
        assertEquals("rinfra_alarm2", notifications.getAllNotifications().get(0).getChannelId());
        assertEquals(1, notifications.getAllNotifications().get(0).number);
    }

    @Test
    public void tableKeepsTheNewest300() {
        RInfraPush push = RInfraPush.getInstance(app);
        // Rows are inserted straight into the table up to the cap. One more push drops the oldest,
        // "old 0", so 300 rows remain and the first is "old 1".
        for (int i = 0; i < RInfraPush.TABLE_MAX_COUNT; i++) {
            ContentValues values = new ContentValues();
            values.put("mac", "old");
            values.put("msg", "old " + i);
            push.mDB.insert(RInfraPush.TABLE_NAME, null, values);
        }
        push("type", "2", "mac", "m1", "msg", "new");
        Cursor row = rows();
        assertEquals(300, row.getCount());
        assertEquals("old 1", row.getString(row.getColumnIndex("msg")));
    }

    @Test
    public void removedSitesStayUniqueByMac() {
        RInfraPush push = RInfraPush.getInstance(app);
        push.removeSiteAdd(new DvrSite("a", "m1"));
        // A second site with the same MAC is ignored and the first name stays. With removed sites
        // listed, enablePush answers false.
        push.removeSiteAdd(new DvrSite("b", "m1"));
        push.removeSiteAdd(new DvrSite("c", "m2"));
        assertEquals(2, push.mRemoveSiteList.size());
        assertEquals("a", push.mRemoveSiteList.get(0).m_strName);
        assertFalse(push.enablePush());
    }
}
