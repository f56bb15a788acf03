/*
 * Shows the intro layout for two seconds, then opens the site list with this activity's launch
 * extras and closes itself. A handler carries the delayed step as a MESSAGE_TO_LIST message, which
 * onDestroy cancels.
 */
package com.torrinix.AoneTop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ObviMex.site.SiteListActivity;

public class IntroActivity extends Activity {
    private static final int MESSAGE_TO_LIST=0;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MESSAGE_TO_LIST)
                toList();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        handler.sendEmptyMessageDelayed(MESSAGE_TO_LIST, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the intro before the delay opens no site list.
        handler.removeMessages(MESSAGE_TO_LIST);
        super.onDestroy();
    }

    public static Intent gotoSiteListIntent(Context context) {
        Intent intent = new Intent(context, SiteListActivity.class);
        // CLEAR_TOP with SINGLE_TOP clears anything stacked above an existing site list and reuses
        // that instance, rather than adding a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }
    private void toList() {
        // Copies every extra the intro was launched with onto the site list intent; finish keeps
        // the intro out of the back stack.
        startActivity(gotoSiteListIntent(this).putExtras(getIntent()));
        finish();
    }
}
