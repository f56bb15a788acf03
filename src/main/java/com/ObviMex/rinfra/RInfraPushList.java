/*
 * Shows received push messages as a selectable list and returns the chosen one to the caller. Each
 * entry of mPushItems is an Object array of message text, Date and Integer message code. mMacList
 * holds the MAC for the entry at the same index, so the two lists must stay aligned. A tap
 * highlights a row; the connect or play button then returns that row's MAC, plus its time for
 * play, through setResult and closes the activity.
 */
package com.ObviMex.rinfra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ObviMex.R;
import com.ObviMex.RappManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RInfraPushList extends Activity implements android.view.View.OnClickListener {

    /**
     * Indexed in step with mPushItems; onClick reads the MAC at the checked row's position.
     */
    public ArrayList<String> mMacList;

    public ArrayList<Object[]> mPushItems;

    /**
     * Messages with this code are drawn in red in the list.
     */
    public static final int MN_EVENT_REAL_INTRUSION = 0x07040029;

    private class CustomAdapter extends BaseAdapter {

        private ArrayList<Object[]> mData = new ArrayList<Object[]>();
        private LayoutInflater mInflater;
        private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        /**
         * Keeps the caller's list object itself, so getCount and getView always reflect the
         * current contents of mPushItems.
         */
        public CustomAdapter(ArrayList<Object[]> data) {
            mData = data;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(R.layout.rinfra_push_item, null);
            }

            // Expects index 0 to be a String, 1 a Date and 2 an Integer; any other type throws
            // ClassCastException here.
            Object[] items = mData.get(position);
            View itemLayout = v.findViewById(R.id.item_layout);
            TextView pushText = v.findViewById(R.id.push_text);
            TextView pushTime = v.findViewById(R.id.push_time);
            int msgcode = (Integer) items[2];
            // Both colour branches are needed because a recycled convertView keeps the colour of
            // the row it showed before.
            if (msgcode == MN_EVENT_REAL_INTRUSION) {
                pushText.setTextColor(Color.rgb(0xFF, 0x00, 0x00));
            } else {
                pushText.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            }
            pushText.setText((String)items[0]);
            String dataStr = dateToString((Date)items[1]);
            pushTime.setText(dataStr);
            // mPosition is the last tapped row; -1 leaves every row in the lighter background.
            if (mPosition == position) {
                itemLayout.setBackgroundColor(Color.rgb(128, 128, 128));
            } else {
                itemLayout.setBackgroundColor(Color.rgb(224, 224, 224));
            }
            return v;
        }

        /**
         * Joins the localized date, with year and abbreviated month, to the 24-hour clock time
         * from mSimpleDateFormat.
         */
        public String dateToString(Date data) {
            return DateUtils.formatDateTime(RInfraPushList.this, data.getTime(),
                        DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH) + " " + mSimpleDateFormat.format(data);
        }
    }

    public CustomAdapter mAdapter;
    /**
     * -1 means no row has been tapped yet.
     */
    public int mPosition = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rinfra_push_list);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });

        mPushItems = new ArrayList<Object[]>();
        mMacList = new ArrayList<String>();
        ListView lv = findViewById(R.id.push_listview);
        mAdapter = new CustomAdapter(mPushItems);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(mClickListItem);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // getPushList receives the same list object the adapter already reads, together with
        // mMacList, which onClick indexes by row.
        RInfraPush rinfraPush = RInfraPush.getInstance(this);
        rinfraPush.getPushList(mPushItems, mMacList);
        rinfraPush.pushCountReset();
        findViewById(R.id.push_connect).setOnClickListener(this);
        findViewById(R.id.push_play).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        RappManager.activityStop(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        RappManager.activityStart(this, false);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.push_connect ||
                view.getId() == R.id.push_play) {
            ListView lv = findViewById(R.id.push_listview);
            // In single choice mode, a negative position means no row is checked, and the click
            // then does nothing.
            int checkedPosition = lv.getCheckedItemPosition();
            if (checkedPosition < 0)
                return;

            Intent intent = new Intent();
            intent.putExtra("select_mac", mMacList.get(checkedPosition));
            if (view.getId() == R.id.push_play) {
                intent.putExtra("play_time", (Date) mPushItems.get(checkedPosition)[1]);
            }
            // play_time is only added for the play button.
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    private AdapterView.OnItemClickListener mClickListItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            mPosition = position;
            mAdapter.notifyDataSetChanged();
        }
    };
}
