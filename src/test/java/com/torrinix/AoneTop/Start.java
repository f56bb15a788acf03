package com.torrinix.AoneTop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ObviMex.rinfra.RInfraCommon;
import com.ObviMex.rinfra.RInfraPush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app's start, with Robolectric as its host: the Application from the manifest, then the
 * manifest's launcher activity; after the 2-second intro it prints the screen then showing.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Starts the launcher activity with the given extras and returns the screen it opens. */
    public static Activity launch(Intent extras) throws Exception {
        reset();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtras(extras);
        Activity intro = open(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return open(shadowOf(intro).getNextStartedActivity());
    }

    /** Does the host's part for an intent that an activity started: creates and shows its activity. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A new process: the app's singletons of an earlier test are dropped. */
    public static void reset() throws Exception {
        for (Class<?> type : new Class<?>[]{RInfraPush.class, RInfraCommon.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RInfraPush.mRegId = "";
    }

    @Test
    public void start() throws Exception {
        System.out.println("Showing: " + launch(new Intent()).getClass().getName());
    }
}
