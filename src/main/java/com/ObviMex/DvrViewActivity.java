package com.ObviMex;

import java.util.TimeZone;

/**
 * Of the DVR view, only the time conversion is part of this app.
 */
public class DvrViewActivity {
    /**
     * A DVR stamps its own wall-clock time as if it were UTC. Taking off the phone's time-zone
     * offset at that moment makes the Date show the DVR's wall-clock time.
     */
    public static long convertLocalTimeToUTC(long msec) {
        return msec - TimeZone.getDefault().getOffset(msec);
    }
}
