/*
 * Stores and applies a do-not-push time window kept in the default SharedPreferences. The activity
 * shows a checkbox and two time pickers. Picker changes are written straight back through
 * saveStartTime and saveEndTime. The checkbox writes the enable flag and enables or disables the
 * pickers. The static helpers read and write the same preference keys, so other code can query the
 * window without opening the activity. checkNopushTime combines the flag and the stored times to
 * tell whether the current local time falls inside the window.
 */
package com.ObviMex.rinfra;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.ObviMex.R;

import java.util.Calendar;
import java.util.Date;

public class RInfraPushConf extends Activity {

    private CheckBox mNopushEnableTime;
    private TimePicker mNopushStartTime;
    private TimePicker mNopushEndTime;

    /**
     * Listeners are attached before loadTimePicker fills the pickers from the stored window. The
     * checkbox click both saves its state and refreshes which pickers accept input.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rinfra_push_conf);
        mNopushEnableTime = findViewById(R.id.push_nopush_time);
        mNopushStartTime = findViewById(R.id.push_nopush_starttime);
        mNopushEndTime = findViewById(R.id.push_nopush_endtime);

        mNopushStartTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Log.d("bcwtest", "start onTimeChanged = " + hourOfDay+"," + minute);
                saveStartTime(hourOfDay, minute);
            }
        });
        mNopushEndTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Log.d("bcwtest", "end onTimeChanged = " + hourOfDay+"," + minute);
                saveEndTime(hourOfDay, minute);
            }
        });
        loadTimePicker();

        // The checkbox state must be set before resetEnableTimes, which enables the pickers only
        // while the checkbox is checked.
        mNopushEnableTime.setChecked(getEnableNopushTime(this));
        resetEnableTimes();

        //add onClickListener
        mNopushEnableTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setEnableNopushTime(RInfraPushConf.this, mNopushEnableTime.isChecked());
                resetEnableTimes();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });
    }

    /**
     * The pickers can be edited only while the checkbox is checked; the stored times are kept
     * either way.
     */
    public void resetEnableTimes() {
        mNopushStartTime.setEnabled(mNopushEnableTime.isChecked());
        mNopushEndTime.setEnabled(mNopushEnableTime.isChecked());
    }

    /**
     * Writes the start hour and minute under two keys and commits synchronously, so getNopushTime
     * sees the new values as soon as this returns.
     */
    public void saveStartTime(int hour, int minute) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt("push_nopush_starthour", hour);
        editor.putInt("push_nopush_startmin", minute);
        editor.commit();
    }

    public void saveEndTime(int hour, int minute) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("push_nopush_endhour", hour);
        edit.putInt("push_nopush_endmin", minute);
        edit.commit();
    }

    /**
     * API 23 and later use setHour and setMinute; older versions fall back to setCurrentHour and
     * setCurrentMinute with the same values.
     */
    public void loadTimePicker() {
        PushTimes pushtime = getNopushTime(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mNopushStartTime.setHour(pushtime.starthour);
            mNopushStartTime.setMinute(pushtime.startmin);
            mNopushEndTime.setHour(pushtime.endhour);
            mNopushEndTime.setMinute(pushtime.endmin);
        } else {
            mNopushStartTime.setCurrentHour(pushtime.starthour);
            mNopushStartTime.setCurrentMinute(pushtime.startmin);
            mNopushEndTime.setCurrentHour(pushtime.endhour);
            mNopushEndTime.setCurrentMinute(pushtime.endmin);
        }
    }

    /**
     * Holds one window: hours 0 to 23 as the pickers report them through hourOfDay, and minutes 0
     * to 59.
     */
    static public class PushTimes {
        public int starthour;
        public int startmin;
        public int endhour;
        public int endmin;
    }

    /**
     * Missing keys fall back to a default window of 00:00 to 23:29.
     */
    static public PushTimes getNopushTime(Context context) {
        PushTimes pushtime = new PushTimes();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pushtime.starthour = pref.getInt("push_nopush_starthour", 0);
        pushtime.startmin = pref.getInt("push_nopush_startmin", 0);
        pushtime.endhour = pref.getInt("push_nopush_endhour", 23);
        pushtime.endmin = pref.getInt("push_nopush_endmin", 29);
        return pushtime;
    }

    /**
     * Formats the stored window as zero-padded start~end, for example 22:00~06:05 for a window
     * from 22:00 to 06:05.
     */
    static public String getTimeString(Context context) {
        PushTimes time = getNopushTime(context);
        return String.format("%02d:%02d~%02d:%02d", time.starthour, time.startmin, time.endhour, time.endmin);
    }

    /**
     * The window counts as off unless this flag has been saved as true.
     */
    static public boolean getEnableNopushTime(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("push_nopush_time", false);
    }

    /**
     * The push_force flag is false by default and is separate from the no-push window;
     * checkNopushTime does not read it.
     */
    static public boolean getEnablePushForce(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("push_force", false);
    }

    static public void setEnablePushForce(Context context, boolean enable) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("push_force", enable);
        edit.commit();
    }

    static public void setEnableNopushTime(Context context, boolean enable) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("push_nopush_time", enable);
        edit.commit();
    }

    /**
     * Returns false whenever the window is disabled. Otherwise it compares minutes since midnight,
     * with both ends of the window inclusive.
     */
    static public boolean checkNopushTime(Context context) {
        if (getEnableNopushTime(context) == false)
            return false;

        PushTimes pushtime = getNopushTime(context);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Each time becomes minutes since midnight, for example 22:30 gives 22*60+30 = 1350.
        int ckMins = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int startMins = pushtime.starthour * 60 + pushtime.startmin;
        int endMins = pushtime.endhour * 60 + pushtime.endmin;

        Log.d("bcwtest", "........................... startMins = " + startMins);
        Log.d("bcwtest", "........................... endMins = " + endMins);
        Log.d("bcwtest", "........................... ckMins = " + ckMins);

        // A start later than the end means the window crosses midnight. With start 22:00 (1320)
        // and end 06:00 (360), 23:15 (1395) passes the first test, 05:00 (300) passes the second,
        // and 12:00 (720) passes neither.
        if (startMins > endMins) {
            if (ckMins >= startMins) {
                Log.d("bcwtest", "........................... checkNopushTime 1");
                return true;
            }
            if (ckMins <= endMins) {
                Log.d("bcwtest", "........................... checkNopushTime 2");
                return true;
            }
        } else if (startMins <= ckMins && ckMins <= endMins) {
            Log.d("bcwtest", "........................... checkNopushTime 3");
            return true;
        }
        return false;
    }
}
