package com.ObviMex.rinfra;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The RInfra server's client. Each request is sent over HTTP on a worker thread; its callback gets
 * an RspData as Message.obj on the main thread.
 */
public class RInfraCommon {
    /** The RInfra server; this machine unless set otherwise. */
    public static String mServerUrl = "http://localhost:8800";

    private static RInfraCommon mInstance = null;
    private LoginData mLoginData = new LoginData();
    private String mSession = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * result is 0 when the server answered, non-zero when it could not be reached. returnValue is
     * the server's reply, "success" when it did what was asked.
     */
    public static class RspData {
        public int result = 0;
        public String returnValue = "";
    }

    public static class RspDeviceItem {
        public String mac_address;
        public String device_name;
        /** "lat,lon", empty when never set. */
        public String position;
    }

    public static class LoginData {
        public ArrayList<RspDeviceItem> devices = new ArrayList<RspDeviceItem>();
    }

    public static RInfraCommon getInstance() {
        if (mInstance == null) {
            mInstance = new RInfraCommon();
        }
        return mInstance;
    }

    public LoginData getLoginData() {
        return mLoginData;
    }

    /**
     * An accepted login keeps the server's session and fills the login data with the account's
     * devices; a refused one leaves no session.
     */
    public int requestLogin(String id, String password, Handler.Callback callback) {
        request("login", "id=" + encode(id) + "&password=" + encode(password), callback);
        return 0;
    }

    /**
     * Returns 0 when the request is sent. Without a login session nothing is sent, the callback
     * is never called, and the result is -1.
     */
    public int requestSetDevicePosition(String position, String mac, Handler.Callback callback) {
        if (mSession == null) {
            return -1;
        }
        request("position", "session=" + encode(mSession) + "&mac=" + encode(mac) + "&position=" + encode(position), callback);
        return 0;
    }

    private void request(final String path, final String params, final Handler.Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mServerUrl + "/" + path).openConnection();
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(params.getBytes("UTF-8"));
                    out.close();
                    Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                    reply = new JSONObject(scanner.hasNext() ? scanner.next() : "");
                    scanner.close();
                } catch (Exception e) {
                    reply = null;
                }
                final JSONObject answer = reply;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RspData rsp = new RspData();
                        if (answer == null) {
                            rsp.result = -1;
                        } else {
                            rsp.returnValue = answer.optString("result");
                            if (path.equals("login")) {
                                setLogin(answer);
                            }
                        }
                        callback.handleMessage(Message.obtain(null, 0, rsp));
                    }
                });
            }
        }).start();
    }

    private void setLogin(JSONObject answer) {
        mSession = answer.optString("session", null);
        mLoginData = new LoginData();
        JSONArray devices = answer.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            RspDeviceItem item = new RspDeviceItem();
            item.mac_address = device.optString("mac_address");
            item.device_name = device.optString("device_name");
            item.position = device.optString("position");
            mLoginData.devices.add(item);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
