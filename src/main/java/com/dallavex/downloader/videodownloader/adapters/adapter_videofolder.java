/*
 * Shows the shared static video list as rows with a thumbnail, a name and a checkbox. Each
 * checkbox change is written back to that list as 1 for checked and 0 for unchecked, so the
 * selection is kept in the list rather than in the row views, and recycled rows restore it from
 * there.
 */
package com.dallavex.downloader.videodownloader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.constants.constant_video_list;

public class adapter_videofolder extends BaseAdapter {

    @Override
    public int getCount() {
        // Reads the static list on each call, so the count follows whatever the shared list holds
        // when the ListView asks.
        if ( ! constant_video_list.arrayList_videosList.isEmpty() ){
            return constant_video_list.arrayList_videosList.size();
        }else {
            return  0;
        }
    }

    @Override
    public Object getItem(int position) {
        if ( ! constant_video_list.arrayList_videosList.isEmpty() ){
            return constant_video_list.arrayList_videosList.get(position);
        }else {
            return  0;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.item_video_folder, null);}

        // Rows are looked up by position in the static list, so a row shows whichever entry sits
        // at that index now.
        ImageView view = (ImageView) v.findViewById(R.id.item_thumbnail);
        TextView name = (TextView) v.findViewById(R.id.item_video_name);
        CheckBox check = (CheckBox) v.findViewById(R.id.item_checkbox);

        name.setText("" + constant_video_list.arrayList_videosList.get(position).name);
        view.setImageBitmap(constant_video_list.arrayList_videosList.get(position).getBitmap());

        //detach the recycled view's listener before restoring the check state
        check.setOnCheckedChangeListener(null);
        // The stored value decides the box: 1 checks it and any other value clears it.
        if ( constant_video_list.arrayList_videosList.get(position).getCheck() == 1 ) {
            check.setChecked(true);
        }else {
            check.setChecked(false);
        }
        // Without the earlier detach, setChecked above would fire the listener left over from the
        // row this view showed before and overwrite that row's stored value. The new listener
        // captures this row's position.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //on click check box setup
                if ( isChecked ) {
                    constant_video_list.arrayList_videosList.get(position).setCheck(1);
                }else {
                    constant_video_list.arrayList_videosList.get(position).setCheck(0);
                }
            }
        });

            return v;
    }
}
