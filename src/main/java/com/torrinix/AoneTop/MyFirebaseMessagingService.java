/*
 * Connects Firebase Cloud Messaging to RInfraPush. Each incoming message's data map goes to
 * pushRecvData together with an intent that relaunches this app. Registration tokens reach
 * setPushToken by two paths: the onNewToken refresh callback, and the asynchronous instance-ID
 * lookup that loadPushToken starts.
 */
package com.torrinix.AoneTop;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ObviMex.rinfra.RInfraPush;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("bcwtest", "onMessageReceived: " + remoteMessage);

        // The launch intent is the app's launcher entry; its flags bring forward an existing
        // instance instead of stacking another, and it is passed to RInfraPush with the message
        // data.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RInfraPush.getInstance(this).pushRecvData(this, remoteMessage.getData(), intent);
    }

    @Override
    public void onNewToken(String token){
        RInfraPush.getInstance(this).setPushToken(token);
    }

    public static void loadPushToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure, setPushToken receives an empty string and the result is
                        // never read, because getResult on a failed task throws.
                        if (!task.isSuccessful()) {
                            RInfraPush.getInstance(context).setPushToken("");
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        RInfraPush.getInstance(context).setPushToken(token);
                    }
                });
    }
}
