/*
 * Stores incoming push messages in a local SQLite table and shows a system notification for each
 * one. One shared instance, from getInstance, owns a writable database opened through
 * RinfraSQLiteOpenHelper. The map form of pushRecvData accepts only type 2 payloads and builds a
 * row from the mac, the msg and the numbers in the "dt" array. The four-argument pushRecvData then
 * inserts that row, trims the table to the newest ids and posts the notification. getPushList
 * reads the rows back newest first. The class also keeps the push token and a list of sites with
 * no repeated MAC.
 */
package com.ObviMex.rinfra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ObviMex.DvrViewActivity;
import com.ObviMex.R;
import com.ObviMex.site.DvrSite;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The database is the persistent part. mPushCount and mRemoveSiteList live only in memory and are
 * lost with the process.
 */
public class RInfraPush {

    public static final String DB_FILE_NAME = "rinfrapush.db";
    public static final int DB_VER = 1;
    public static final String TABLE_NAME = "pushlist";

    /**
     * The autoincrement key grows in insert order. dbCheckCount trims by it and getPushList sorts
     * on it to get newest first.
     */
    public static final String ID = "_id";
    public static final String TYPE = "type";
    public static final String MAC = "mac";
    public static final String LOGCODE = "logcode";
    public static final String TIME = "time";
    public static final String MSG = "msg";
    public static final String CH  = "ch";

    private static RInfraPush mInstanceRInfraPush = null;
    private Context mContext;
    public SQLiteDatabase mDB;
    public RinfraSQLiteOpenHelper mHelper;

    /**
     * Static, so every instance sees the same token; it stays empty until setPushToken is called.
     */
    public static String mRegId = "";
    public ArrayList<DvrSite> mRemoveSiteList = new ArrayList<DvrSite>();

    /**
     * Bounds both the number of rows the table keeps and the number shown on the notification.
     */
    public static final int TABLE_MAX_COUNT = 300;

    /**
     * Counts notifications since the last pushCountReset and is passed to setNumber; it rises by
     * one per shown notification and caps at TABLE_MAX_COUNT.
     */
    public int mPushCount = 0;

    /**
     * On Android 8 and later the type picks both the channel id and how sound is played; each type
     * has its own channel.
     */
    static final int PUSH_NOTI_TYPE_NORMAL = 0;
    static final int PUSH_NOTI_TYPE_ALARM = 1;
    static final int PUSH_NOTI_TYPE_ALARM2 = 2;


    /**
     * getWritableDatabase creates the file, and the table through the helper's onCreate, the first
     * time the instance is built.
     */
    private RInfraPush(Context context) {
        mContext = context;
        mHelper = new RinfraSQLiteOpenHelper(context, DB_FILE_NAME, null, DB_VER);
        mDB = mHelper.getWritableDatabase();
    }

    /**
     * Lazily creates the single instance. The Context from the first call is the one kept; later
     * contexts are ignored.
     */
    public static RInfraPush getInstance(Context context) {
        if (mInstanceRInfraPush == null) {
            mInstanceRInfraPush = new RInfraPush(context);
        }
        return mInstanceRInfraPush;
    }

    public void pushCountReset() {
        mPushCount = 0;
    }
    private void pushNotification(Context context, String msg, Intent intent) {
        // During the quiet period it returns before the wake lock and the counter change, so the
        // message is still stored but not counted or shown.
        if (RInfraPushConf.checkNopushTime(context)) {
            return;
        }
        Uri notifyAlarm = null;
        // The force setting is the only thing that sets notifyAlarm, and a non-null notifyAlarm
        // selects the alarm handling in each API branch.
        if (RInfraPushConf.getEnablePushForce(context)) {
            String pname = context.getPackageName();
            notifyAlarm = Uri.parse("android.resource://" + pname + "/" + R.raw.push_alarm_sound);
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen is woken and held for about one second, until the sleep at the end of this
        // method completes.
        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "YourServie");
        wakelock.acquire();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count is shown as the notification number and stops at TABLE_MAX_COUNT.
        mPushCount++;
        if (mPushCount > TABLE_MAX_COUNT) {
            mPushCount = TABLE_MAX_COUNT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder;
            int alarmType = PUSH_NOTI_TYPE_NORMAL;
            if (notifyAlarm != null) {
                alarmType = PUSH_NOTI_TYPE_ALARM2;
            }

            // Id of the plain channel, used when the force setting is off.
            String channelId = "rinfra_narmal2";
            switch (alarmType) {
                case PUSH_NOTI_TYPE_ALARM : {
                    AudioManager amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    amanager.setStreamVolume(AudioManager.STREAM_ALARM,amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    channelId = "rinfra_channel1";
                } break;
                case PUSH_NOTI_TYPE_ALARM2 : {
                    AudioManager amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                    amanager.setStreamVolume(AudioManager.STREAM_ALARM,amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                    // The ALARM2 channel is created without sound, so the bundled sound is played
                    // here directly as an alarm-usage ringtone after the alarm stream is set to
                    // its maximum volume.
                    Ringtone r = RingtoneManager.getRingtone(context, notifyAlarm);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        r.setVolume(1.0f);
                    r.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    r.play();
                    channelId = "rinfra_alarm2";

                } break;
            }
            // A channel is created only when its id does not exist yet. Android keeps a channel's
            // sound and vibration from the time it was created, so changing those settings needs a
            // new channel id.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                switch (alarmType) {
                    case PUSH_NOTI_TYPE_ALARM: {
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                        channel = new NotificationChannel(channelId, "Alarm Notification", NotificationManager.IMPORTANCE_HIGH);
                        channel.setSound(notifyAlarm, audioAttributes);
                        channel.enableVibration(true);
                        long[] vibrate = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                        channel.setVibrationPattern(vibrate);
                    }
                    break;
                    case PUSH_NOTI_TYPE_ALARM2: {
                        channel = new NotificationChannel(channelId, "Alarm Notification2", NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(true);
                        channel.setSound(null, null);
                        long[] vibrate = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                        channel.setVibrationPattern(vibrate);
                    }
                    break;
                    case PUSH_NOTI_TYPE_NORMAL:
                    default: {
                        channel = new NotificationChannel(channelId, "Normal Notification2", NotificationManager.IMPORTANCE_HIGH);
                    } break;
                }
                notificationManager.createNotificationChannel(channel);
            }

            builder = new Notification.Builder(context, channel.getId());
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(msg);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(msg);
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setNumber(mPushCount);
            // All three branches use the same id, 42412, so each push replaces the notification
            // already shown, and the number carries the running count.
            notificationManager.notify(42412, builder.build());
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker(msg);
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(msg);
            builder.setSmallIcon(R.drawable.icon);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setNumber(mPushCount);

            if (notifyAlarm != null) {
                AudioManager amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamVolume(AudioManager.STREAM_ALARM,amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSound(notifyAlarm, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                } else {
                    builder.setSound(notifyAlarm, AudioManager.STREAM_ALARM);
                }
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }
            notificationManager.notify(42412, builder.getNotification());
        }
        else {
            // On the oldest APIs a custom RemoteViews layout is used, and the default sound and
            // vibration are applied whether or not the force setting is on.
            Notification noti = new Notification(R.drawable.icon, msg, System.currentTimeMillis());
            String contentTitle = context.getString(R.string.app_name);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            noti.contentView = new RemoteViews(context.getPackageName(), R.layout.noti_layout);
            noti.contentView.setTextViewText(R.id.noti_title, contentTitle);
            noti.contentView.setTextViewText(R.id.noti_text, msg);
            noti.contentIntent = pendingIntent;
            noti.flags |= Notification.FLAG_AUTO_CANCEL;
            noti.defaults |= Notification.DEFAULT_SOUND;
            noti.defaults |= Notification.DEFAULT_VIBRATE;
            notificationManager.notify(42412, noti);
        }
        // Blocks the calling thread for one second so the wake lock stays held before it is
        // released.
        try { Thread.sleep(1000, 0); } catch (Exception e) { }
        wakelock.release();
    }

    /**
     * Adds the site only when no listed site has the same m_Mac, so the first entry for a MAC is
     * the one kept.
     */
    public void removeSiteAdd(DvrSite site) {
        boolean isInclude = false;
        for (DvrSite i : mRemoveSiteList) {
            if (site.m_Mac.equals(i.m_Mac)) {
                isInclude = true;
                break;
            }
        }
        if (isInclude == false) {
            mRemoveSiteList.add(site);
        }
    }

    /**
     * The ContentValues keys match the table's column names. A missing "type" means nothing
     * happens, and a non-numeric value makes Integer.parseInt throw NumberFormatException. Only
     * type 2 goes on; every other type returns without storing anything.
     */
    public void pushRecvData(Context context, Map<String, String> pushData, Intent notiIntent) {
        ContentValues values = new ContentValues();
        String strType = pushData.get("type");
        if (strType == null)
            return;

        int type = Integer.parseInt(strType);

        switch (type) {
            case 2 : {
                values.put("type", type);
                String mac = pushData.get("mac");
                if (mac != null) {
                    values.put("mac",mac);
                }
                String dtstr = pushData.get("dt");
                if (dtstr != null) {
                    try {
                        // Wrapping the raw array as "{data:...}" lets it be read as the value of
                        // an object key, since JSONTokener accepts the unquoted key. For example,
                        // dt "[7,100,2]" gives logcode 7, time 100 and ch 2. An element that is
                        // not parsed as an Integer throws ClassCastException. The catch below then
                        // leaves that field and later ones unset, while fields already put remain.
                        JSONObject job1 = new JSONObject(new JSONTokener("{data:" + dtstr + "}"));
                        JSONArray jarray = (JSONArray) job1.get("data");
                        if (jarray.length() > 0) {
                            int logcode = ((Integer) jarray.get(0)).intValue();
                            values.put("logcode", logcode & 0xFFFFFFFF);
                        }
                        if (jarray.length() > 1) {
                            int time = ((Integer) jarray.get(1)).intValue();
                            values.put("time", time & 0xFFFFFFFF);
                        }
                        if (jarray.length() > 2) {
                            int ch = ((Integer) jarray.get(2)).intValue();
                            values.put("ch", ch & 0xFFFFFFFF);
                        }
                    } catch (Exception e) {
                    }

                }
            } break;
            default:
                return;
        }

        // Without msg, nothing is stored or shown; msg is also a not-null column.
        String msg = pushData.get("msg");
        if (msg != null) {
            values.put("msg", msg);
            // The intent that the notification opens is reused if its activity is already on top,
            // and it carries the goPushlist flag as true.
            notiIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notiIntent.putExtra("goPushlist", true);
            RInfraPush.getInstance(context).pushRecvData(context, msg, values, notiIntent);
        }
    }

    /**
     * Insert, trim, then notify, in that order. SQLiteDatabase.insert returns -1 instead of
     * throwing when a not-null column such as mac is missing, and the notification is still
     * posted.
     */
    public void pushRecvData(Context context, String msg, ContentValues values, Intent notiIntent) {
        mDB.insert(TABLE_NAME, null, values);
        dbCheckCount();
        pushNotification(context, msg, notiIntent);
    }

    /**
     * Treats time as seconds, so time 100 becomes 100000 ms before
     * DvrViewActivity.convertLocalTimeToUTC adjusts it.
     */
    public Date getDvrDate(int time) {
        long msec = (time & 0xFFFFFFFF) * 1000L;
        msec = DvrViewActivity.convertLocalTimeToUTC(msec);
        return new Date(msec);
    }

    /**
     * Appends to the caller's two lists in parallel, so index i of datalistMac is the MAC of
     * datalist entry {msg, Date, logcode} at i. The lists are not cleared first, and an empty
     * table adds nothing.
     */
    public void getPushList(ArrayList<Object[]> datalist, ArrayList<String> datalistMac) {
        Cursor cursor = mDB.rawQuery("select * from " + RInfraPush.TABLE_NAME + " order by " + RInfraPush.ID + " desc", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String msg = cursor.getString(cursor.getColumnIndex(RInfraPush.MSG));
            Date dt = getDvrDate(cursor.getInt(cursor.getColumnIndex(RInfraPush.TIME)));
            int logcode = cursor.getInt(cursor.getColumnIndex(RInfraPush.LOGCODE));
            datalist.add(new Object[]{msg,dt,logcode});
            String mac = cursor.getString(cursor.getColumnIndex(RInfraPush.MAC));
            datalistMac.add(mac);
            cursor.moveToNext();
        }
        cursor.close();
    }

    /**
     * After each insert, a table over 300 rows loses every id at or below max id minus 300. For
     * example, with max id 350, ids up to 50 are deleted, leaving at most ids 51 to 350.
     */
    private void dbCheckCount() {
        Cursor cursor = mDB.rawQuery("select count(*)as CNT from " + RInfraPush.TABLE_NAME, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        if (count <= TABLE_MAX_COUNT)
            return;

        cursor = mDB.rawQuery("select max(" + RInfraPush.ID + ")as " + RInfraPush.ID + " from " + RInfraPush.TABLE_NAME, null);
        cursor.moveToFirst();
        int idmax = cursor.getInt(0);
        cursor.close();
        String sql = "delete from " + RInfraPush.TABLE_NAME +
                " where " + RInfraPush.ID + " <= " + (idmax - RInfraPush.TABLE_MAX_COUNT);
        mDB.execSQL(sql);
    }

    /**
     * Stores the token in the shared static field that enablePush checks.
     */
    public void setPushToken(String token) {
        mRegId = token;
        Log.d("bcwtest","DvrPush setPushToken");
    }

    /**
     * True only when a non-empty push token has been set.
     */
    public boolean enablePush() {
        if (mRegId == null || mRegId.length() == 0)
            return false;
        return true;
    }

    public class RinfraSQLiteOpenHelper extends SQLiteOpenHelper {
        public RinfraSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // Every row needs mac and msg; type, logcode, time and ch may be left out.
            sqLiteDatabase.execSQL("create table " + TABLE_NAME + "(" +
                    ID + " integer primary key autoincrement" +
                    ", " + MAC + " text not null" +
                    ", " + TYPE + " integer" +
                    ", " + LOGCODE + " integer" +
                    ", " + TIME + " integer" +
                    ", " + MSG + " text not null" +
                    ", " + CH + " integer" +

                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        }
    }
}
