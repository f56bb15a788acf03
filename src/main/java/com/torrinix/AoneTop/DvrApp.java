/*
 * At process start, gets the RappManager singleton, registers this application with it as package
 * 13, then begins loading the push token.
 */
package com.torrinix.AoneTop;

import android.app.Application;

import com.ObviMex.RappManager;

public class DvrApp extends Application {
    RappManager mRappManager;
    @Override
    public void onCreate() {
        super.onCreate();
        mRappManager = RappManager.getInstance();
        mRappManager.setPackage(13, this);
        MyFirebaseMessagingService.loadPushToken(this);
    }
}
