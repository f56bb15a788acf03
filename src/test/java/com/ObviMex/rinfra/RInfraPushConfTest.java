/*
 * Tests RInfraPushConf in two ways. The first test drives the quiet-time checkbox, which enables
 * or disables both time pickers together and gives the saved start~end string. The second stores
 * quiet windows placed relative to the current minute and asks checkNopushTime whether now falls
 * inside. Windows may end before they start, which wraps them through midnight.
 */
package com.ObviMex.rinfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.ObviMex.R;
import com.ObviMex.site.SiteListActivity;
import com.torrinix.AoneTop.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RInfraPushConfTest {
    @Test
    public void screenSavesTheQuietTimeItShows() throws Exception {
        SiteListActivity list = (SiteListActivity) Start.launch(new android.content.Intent());
        list.findViewById(R.id.btn_push_conf).performClick();
        RInfraPushConf conf = (RInfraPushConf) Start.open(shadowOf(list).getNextStartedActivity());
        CheckBox enable = (CheckBox) conf.findViewById(R.id.push_nopush_time);
        TimePicker start = (TimePicker) conf.findViewById(R.id.push_nopush_starttime);
        TimePicker end = (TimePicker) conf.findViewById(R.id.push_nopush_endtime);
        // A fresh app starts with quiet time off, so both pickers start disabled.
        assertFalse(start.isEnabled() || end.isEnabled());

        enable.performClick();
        assertTrue(RInfraPushConf.getEnableNopushTime(conf));
        assertTrue(start.isEnabled() && end.isEnabled());
        start.setHour(22);
        start.setMinute(5);
        end.setHour(6);
        end.setMinute(0);
        // Two-digit hour and minute, start first, joined by a tilde.
        assertEquals("22:05~06:00", RInfraPushConf.getTimeString(conf));

        enable.performClick();
        assertFalse(RInfraPushConf.getEnableNopushTime(conf));
        assertFalse(start.isEnabled() || end.isEnabled());
    }

    /** Sets the window by minutes of the day counted from now, so that it holds whatever the hour. */
    private static boolean holds(int startFromNow, int endFromNow) {
        Context app = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        int mins = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // floorMod keeps the minute in 0..1439 when an offset crosses midnight. At 00:00, mins is
        // 0 and an offset of -1 gives 1439, which is 23:59.
        int start = Math.floorMod(mins + startFromNow, 1440);
        int end = Math.floorMod(mins + endFromNow, 1440);
        // commit writes the values before checkNopushTime reads them on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("push_nopush_starthour", start / 60).putInt("push_nopush_startmin", start % 60)
                .putInt("push_nopush_endhour", end / 60).putInt("push_nopush_endmin", end % 60).commit();
        return RInfraPushConf.checkNopushTime(app);
    }

    @Test
    public void quietTimeHoldsInsideTheWindowAlsoAcrossMidnight() {
        // The window covers now, but quiet time is still off, so it does not hold.
        assertFalse("disabled", holds(-1, 1));
        RInfraPushConf.setEnableNopushTime(RuntimeEnvironment.getApplication(), true);
        assertTrue("inside", holds(-1, 1));
        // A window that starts two minutes from now does not cover now.
        assertFalse("before", holds(2, 3));
        // End is before start, so the window runs from one minute ago through midnight to three
        // minutes ago. It covers every minute except the two just before now, and now is inside
        // it.
        assertTrue("across midnight", holds(-1, -3));
        // This wrapped window runs from three minutes ahead round to one minute ago, so now falls
        // in the gap.
        assertFalse("outside, across midnight", holds(3, -1));
    }
}
