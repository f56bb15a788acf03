// Stand-in for Firebase's push message: the data of a message that reached FirebaseMessagingService.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = data;
    }

    public Map<String, String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + mData;
    }
}
