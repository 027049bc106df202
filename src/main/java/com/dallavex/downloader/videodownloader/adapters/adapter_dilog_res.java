/*
 * Feeds the resolution dialog's ListView from a list of parsed video entries, one row per entry
 * showing its number, quality and size.
 */
package com.dallavex.downloader.videodownloader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.constants.constant_videoInfo_currently_downloading;

import java.util.ArrayList;

public class adapter_dilog_res extends BaseAdapter {
    ArrayList<constant_videoInfo_currently_downloading>  currentResList;

    public adapter_dilog_res(ArrayList arrayList) {
        // Keeps the caller's list itself, so rows read whatever the caller has added to or cleared
        // from it.
        currentResList = arrayList;
    }

    @Override
    public int getCount() {
        if ( ! currentResList.isEmpty() ){
            return currentResList.size();
        }else {
            return  0;
        }
    }

    @Override
    public Object getItem(int position) {
        if ( ! currentResList.isEmpty() ){
            return currentResList.get(position);
        }else {
            return  0;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row view is reused; only a null convertView inflates a new one.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.item_dilog_res, null);}

            TextView number = (TextView) v.findViewById(R.id.item_number);
            TextView resolution = (TextView) v.findViewById(R.id.quality);
            TextView discription = (TextView) v.findViewById(R.id.item_disc);


        // Row 0 with quality 360p, width 640 and height 360 shows 1:, 360p and Download in
        // 640*360.
        number.setText((position+1) + ":");
        resolution.setText("" + currentResList.get(position).video_quality);
        discription.setText("Download in" + " " + currentResList.get(position).video_width + "*" + currentResList.get(position).video_height);

        return v;
    }
}
