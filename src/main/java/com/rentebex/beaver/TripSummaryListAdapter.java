/*
 * Lists TripData entries as rows, with one look for driving (ignition on) and one for parking.
 * ListView reuses rows by the type from getItemViewType, so styling set when a row is inflated
 * stays correct when it is reused, and a ViewHolder kept in the row's tag saves repeated view
 * lookups.
 */
package com.rentebex.beaver;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TripSummaryListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Shares its list with the fragment that fills it.
     */
    private ArrayList<TripData> listData;

    public TripSummaryListAdapter(Context aContext, ArrayList listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    /**
     * Swaps the list reference and asks the ListView to redraw; the fragment passes the list it
     * already shared, so the call mainly triggers the refresh.
     */
    public void changeData(ArrayList<TripData> tripData) {
        this.listData = tripData;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the type values 0 and 1 returned by getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (listData.get(position).ignition) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    static class ViewHolder {
        LinearLayout root;
        TextView speed;
        TextView time;
        TextView duration;
        TextView distance;
        ImageView ivTravalState;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int type = getItemViewType(position);
            // Type styling is applied only here, at inflation: driving rows get a fixed background
            // color and parking rows hide the distance frame.
            convertView = layoutInflater.inflate(R.layout.trip_summary_item, null);
            if (type == 1) {
                convertView.setBackgroundColor(Color.parseColor("#dbede4"));
            } else {
                convertView.findViewById(R.id.distanceFL).setVisibility(View.GONE);
            }
            holder = new ViewHolder();
            holder.root = (LinearLayout) convertView;
            holder.speed = (TextView) convertView.findViewById(R.id.tv_ts_speed);
            holder.time = (TextView) convertView.findViewById(R.id.tv_ts_Time);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_ts_duration);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_ts_distance);
            holder.ivTravalState = (ImageView) convertView.findViewById(R.id.iv_ts_TravalState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind rewrites every shown field, so a reused row keeps no text from its previous
        // item.
        if (listData.get(position).ignition) {
            holder.ivTravalState.setBackgroundResource(R.drawable.state_travel);
            holder.speed.setText("" + listData.get(position).topSpeed);
            holder.time.setText(listData.get(position).getFormatedStartTime());
            holder.duration.setText(listData.get(position).getFormatedDuration());

            // Distance in km with three decimals, the same format as the fragment's total.
            holder.distance.setText(String.format("%.3f", listData.get(position).totalDistance));
        } else {
            holder.ivTravalState.setBackgroundResource(R.drawable.state_parking);
            // Parking rows blank speed and distance.
            holder.speed.setText("");
            holder.time.setText(listData.get(position).getFormatedStartTime());
            holder.duration.setText(listData.get(position).getFormatedDuration());

            holder.distance.setText("");
        }
        return convertView;
    }

}
