package com.ObviMex;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The app's one manager: its package number and context, the count of its started screens, and
 * the runtime permission check.
 */
public class RappManager {
    private static RappManager mInstance = null;
    private static int mStartedCount = 0;

    public int mPackage;
    public Context mContext;

    public static RappManager getInstance() {
        if (mInstance == null) {
            mInstance = new RappManager();
        }
        return mInstance;
    }

    public void setPackage(int pkg, Context context) {
        mPackage = pkg;
        mContext = context;
    }

    public static void activityStart(Activity activity, boolean isMain) {
        mStartedCount++;
    }

    public static void activityStop(Activity activity) {
        mStartedCount--;
    }

    /**
     * Returns false when the permission is already granted. Otherwise it is asked for, and the
     * answer comes to the activity's onRequestPermissionsResult.
     */
    public static boolean appCheckPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
        return true;
    }
}
