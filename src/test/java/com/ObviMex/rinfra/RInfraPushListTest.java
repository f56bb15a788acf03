/*
 * Sends two pushes through the messaging service, then opens the push list for result from the
 * site list. It checks the order of rows, the colour of each row, the shown DVR time, and what the
 * list returns on play. Opening the list resets RInfraPush's unread count. Play returns the chosen
 * push's MAC and its time converted the same way as DvrViewActivity.convertLocalTimeToUTC.
 */
package com.ObviMex.rinfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ObviMex.R;
import com.ObviMex.site.SiteListActivity;
import com.torrinix.AoneTop.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RInfraPushListTest {
    @Test
    public void listsPushesNewestFirstAndAnswersTheChosenOne() throws Exception {
        // A zone with a non-zero offset makes the conversion visible, since under UTC the shifted
        // and unshifted times would be equal.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        SiteListActivity list = (SiteListActivity) Start.launch(new android.content.Intent());
        RInfraPushTest.push("type", "2", "mac", "m1", "dt", "[117702697,1700000000,1]", "msg", "Intrusion");
        // The second push is 60 seconds later, so it is the newest and lands on row 0.
        RInfraPushTest.push("type", "2", "mac", "m2", "dt", "[1,1700000060,1]", "msg", "Motion");
        RInfraPush push = RInfraPush.getInstance(list);
        assertEquals(2, push.mPushCount);

        list.findViewById(R.id.btn_push_list).performClick();
        RInfraPushList pushList = (RInfraPushList) Start.open(shadowOf(list).getNextStartedActivityForResult().intent);
        // Opening the list clears the unread count that the two pushes raised to 2.
        assertEquals(0, push.mPushCount);
        ListView rows = (ListView) pushList.findViewById(R.id.push_listview);
        View newest = rows.getAdapter().getView(0, null, rows);
        View intrusion = rows.getAdapter().getView(1, null, rows);
        assertEquals("Motion", ((TextView) newest.findViewById(R.id.push_text)).getText().toString());
        assertEquals(Color.BLACK, ((TextView) newest.findViewById(R.id.push_text)).getCurrentTextColor());
        // The row for m1, whose logcode the test sets to the intrusion code, is red, and the other
        // row is black.
        assertEquals(Color.RED, ((TextView) intrusion.findViewById(R.id.push_text)).getCurrentTextColor());
        // 1700000000 is 2023-11-14 22:13:20 on the DVR's own clock, whatever the phone's zone.
        assertTrue(((TextView) intrusion.findViewById(R.id.push_time)).getText().toString().endsWith(" 22:13:20"));

        pushList.findViewById(R.id.push_play).performClick();
        // With no row chosen, play keeps the list open.
        assertFalse(pushList.isFinishing());

        shadowOf(rows).performItemClick(1);
        View chosen = rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_layout);
        // The chosen row is highlighted in mid grey.
        assertEquals(Color.rgb(128, 128, 128), ((ColorDrawable) chosen.getBackground()).getColor());
        pushList.findViewById(R.id.push_play).performClick();
        assertTrue(pushList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pushList).getResultCode());
        assertEquals("m1", shadowOf(pushList).getResultIntent().getStringExtra("select_mac"));
        // The expected time is 1700000000 seconds times 1000, less the zone offset at that
        // instant. In Seoul that offset is 9 hours.
        assertEquals(new Date(1700000000000L - TimeZone.getDefault().getOffset(1700000000000L)),
                shadowOf(pushList).getResultIntent().getSerializableExtra("play_time"));
    }
}
