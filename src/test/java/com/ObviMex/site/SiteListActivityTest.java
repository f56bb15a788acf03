/*
 * Robolectric tests of the site list screen. A login through RInfraTestServer.login yields the
 * SiteListActivity, and its list, row click and two buttons are checked by the activities they
 * start. A refused login is expected to leave the list empty, show an alert and leave no session
 * for a position request. The goPushlist extra is checked twice: on a cold launch through Start,
 * and on a new intent sent to a screen already shown.
 */
package com.ObviMex.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ObviMex.R;
import com.ObviMex.RInfraTestServer;
import com.ObviMex.rinfra.RInfraCommon;
import com.ObviMex.rinfra.RInfraMapSetup;
import com.ObviMex.rinfra.RInfraPushConf;
import com.ObviMex.rinfra.RInfraPushList;
import com.torrinix.AoneTop.IntroActivity;
import com.torrinix.AoneTop.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SiteListActivityTest {
    @Rule
    public RInfraTestServer server = new RInfraTestServer();

    @Test
    public void loginListsTheSitesAndOpensEachScreen() throws Exception {
        SiteListActivity list = RInfraTestServer.login("demo", "demo1234");
        ShadowActivity shadow = shadowOf(list);
        ListView sites = (ListView) list.findViewById(R.id.site_listview);
        assertEquals(2, sites.getAdapter().getCount());
        assertEquals("Front door", sites.getAdapter().getItem(0));
        // The adapter's items are names, so the second site's MAC is checked on mSiteList instead,
        // whose order the test expects to match the rows.
        assertEquals("00:11:22:33:44:66", list.mSiteList.get(1).m_Mac);

        shadowOf(sites).performItemClick(0);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each later check
        // sees only what the next click started; the clicks must stay in this order.
        Intent map = shadow.getNextStartedActivity();
        assertEquals(RInfraMapSetup.class.getName(), map.getComponent().getClassName());
        assertEquals(RInfraTestServer.MAC, map.getStringExtra(RInfraMapSetup.DEVICEMAC));

        list.findViewById(R.id.btn_push_conf).performClick();
        assertEquals(RInfraPushConf.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        list.findViewById(R.id.btn_push_list).performClick();
        // The push list is started for a result, so it is read with
        // getNextStartedActivityForResult, which also keeps the request code that receiveResult
        // needs below.
        Intent pushList = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RInfraPushList.class.getName(), pushList.getComponent().getClassName());
        // Returning the second site's MAC as select_mac is expected to check row 1, the row whose
        // MAC was read above.
        shadow.receiveResult(pushList, Activity.RESULT_OK, new Intent().putExtra("select_mac", "00:11:22:33:44:66"));
        assertEquals(1, sites.getCheckedItemPosition());
    }

    @Test
    public void refusedLoginWarns() throws Exception {
        SiteListActivity list = RInfraTestServer.login("demo", "wrong");
        assertEquals(0, list.mSiteList.size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue("no session, nothing sent", RInfraCommon.getInstance().requestSetDevicePosition("1,2", RInfraTestServer.MAC, null) != 0);
    }

    @Test
    public void goPushlistOpensThePushList() throws Exception {
        Activity list = Start.launch(new Intent().putExtra("goPushlist", true));
        assertEquals(RInfraPushList.class.getName(),
                shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Intent again = IntroActivity.gotoSiteListIntent(RuntimeEnvironment.getApplication()).putExtra("goPushlist", true);
        // Built without an intent and then given one, so the flag reaches this screen only through
        // newIntent, which Robolectric delivers as onNewIntent.
        SiteListActivity reused = Robolectric.buildActivity(SiteListActivity.class).setup().newIntent(again).get();
        assertEquals(RInfraPushList.class.getName(),
                shadowOf(reused).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
