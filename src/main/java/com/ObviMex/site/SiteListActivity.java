/*
 * Logs a user into the RInfra server and lists that account's devices as single-choice sites.
 * Tapping a row opens RInfraMapSetup with that device's MAC. mSiteList and the adapter are filled
 * together in the same order, so a row position also indexes the matching DvrSite. The push list
 * opens from its button, or from an intent that carries goPushlist, whether at creation or through
 * onNewIntent. The MAC it returns selects the matching row.
 */
package com.ObviMex.site;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ObviMex.R;
import com.ObviMex.rinfra.RInfraAlert;
import com.ObviMex.rinfra.RInfraCommon;
import com.ObviMex.rinfra.RInfraMapSetup;
import com.ObviMex.rinfra.RInfraPushConf;
import com.ObviMex.rinfra.RInfraPushList;

import java.util.ArrayList;

/**
 * The sites of the RInfra account that logs in here. From it the map setup of a site, the push
 * list and the push settings are opened.
 */
public class SiteListActivity extends Activity {
    /**
     * onActivityResult compares against this code to tell that a result came from the push list.
     */
    private static final int REQUEST_PUSH_LIST = 1;

    /**
     * Entry i is the site shown on row i of the adapter. The test helper polls its size to learn
     * that a login has finished.
     */
    public ArrayList<DvrSite> mSiteList = new ArrayList<DvrSite>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    private RInfraAlert mAlert = new RInfraAlert(this);

    /**
     * Runs on the main thread, after RInfraCommon has replaced its login data from the reply. With
     * no reply (result non-zero) it shows the server warning; a reply other than "success" shows
     * the login-failure text followed by the server's words on a new line. Only on success are the
     * rows rebuilt. The callback returns false in every case.
     */
    private Handler.Callback mLoginCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            RInfraCommon.RspData result = (RInfraCommon.RspData) message.obj;
            if (result.result != 0) {
                mAlert.warningAlert(getString(R.string.rinfra_server_warning));
                return false;
            }
            if (!result.returnValue.equals("success")) {
                mAlert.warningAlert(getString(R.string.rinfra_login_fail) + "\n" + result.returnValue);
                return false;
            }
            // Both are cleared before refilling, so a second login shows none of the first
            // account's rows and the indices stay aligned.
            mSiteList.clear();
            mAdapter.clear();
            for (RInfraCommon.RspDeviceItem device : RInfraCommon.getInstance().getLoginData().devices) {
                mSiteList.add(new DvrSite(device.device_name, device.mac_address));
                mAdapter.add(device.device_name);
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_list);

        // The single-choice row layout lets setItemChecked in onActivityResult mark exactly one
        // site.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        mListView = findViewById(R.id.site_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(SiteListActivity.this, RInfraMapSetup.class);
                // position is valid for mSiteList because the rows were added in the same order as
                // the sites.
                intent.putExtra(RInfraMapSetup.DEVICEMAC, mSiteList.get(position).m_Mac);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String id = ((EditText) findViewById(R.id.rinfra_id)).getText().toString();
                String password = ((EditText) findViewById(R.id.rinfra_password)).getText().toString();
                RInfraCommon.getInstance().requestLogin(id, password, mLoginCallback);
            }
        });
        findViewById(R.id.btn_push_list).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPushList();
            }
        });
        findViewById(R.id.btn_push_conf).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(SiteListActivity.this, RInfraPushConf.class));
            }
        });
        // A launch intent that carries goPushlist goes straight on to the push list.
        checkGoPushList(getIntent());
    }

    /**
     * A tapped push notification comes back here, through the intro, with goPushlist.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent returns this one instead of the launch
        // intent.
        setIntent(intent);
        checkGoPushList(intent);
    }

    private void checkGoPushList(Intent intent) {
        if (intent.getBooleanExtra("goPushlist", false)) {
            openPushList();
        }
    }

    private void openPushList() {
        startActivityForResult(new Intent(this, RInfraPushList.class), REQUEST_PUSH_LIST);
    }

    /**
     * The push list answers with the MAC of the chosen push; that site is selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for an OK result from the push list. A cancel leaves the current
        // selection as it is.
        if (requestCode != REQUEST_PUSH_LIST || resultCode != RESULT_OK) {
            return;
        }
        // If no site has this MAC, for example before any login, nothing is checked. If several
        // sites match, each is checked in turn, and the single-choice list keeps the last one.
        String mac = data.getStringExtra("select_mac");
        for (int i = 0; i < mSiteList.size(); i++) {
            if (mSiteList.get(i).m_Mac.equals(mac)) {
                mListView.setItemChecked(i, true);
            }
        }
    }
}
