/*
 * Binds a list of SummaryData to rows inflated from item_time_card for a ListView-style widget.
 * Each row caches its TextViews in a ViewHolder stored as the view tag, so recycled rows skip the
 * findViewById lookups. changeData swaps the whole list and triggers a redraw. The vehicle name is
 * shown only when the list holds two or more entries.
 */
package com.rentebex.beaver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SummaryListAdapter extends BaseAdapter
{
	private ArrayList<SummaryData> summaryData;
	private LayoutInflater layoutInflater;

	/**
	 * Accepts a raw ArrayList; its elements must be SummaryData, or getView fails with a
	 * ClassCastException when it reads them. The list must be non-null before getCount is called.
	 */
	public SummaryListAdapter(Context context,ArrayList summaryData) 
	{
		this.summaryData = summaryData;
		layoutInflater = LayoutInflater.from(context);
	}

	public void changeData(ArrayList<SummaryData> summaryData) 
	{
		this.summaryData = summaryData;		
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return summaryData.size();
	}

	public Object getItem(int position) 
	{
		return summaryData.get(position);
	}

	public long getItemId(int position) 
	{
		// The row id is just the position, not the vehicleId.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder created and tagged.
		if (convertView == null) 
		{
			convertView = layoutInflater.inflate(R.layout.item_time_card, null); 
			holder = new ViewHolder();

			holder.vehicleName = (TextView)convertView.findViewById(R.id.itemVehicleName);
			holder.startTimeText = (TextView)convertView.findViewById(R.id.sTime);
			holder.endTimeText = (TextView)convertView.findViewById(R.id.eTime);
			holder.topSpeed = (TextView)convertView.findViewById(R.id.maxSpeed);
			holder.distance = (TextView)convertView.findViewById(R.id.distance);
			holder.trips = (TextView)convertView.findViewById(R.id.noOfTrips);
			holder.travelDuration = (TextView)convertView.findViewById(R.id.travelDuration);
			holder.idleDuration = (TextView)convertView.findViewById(R.id.idleDuration);
			holder.stopDuration = (TextView)convertView.findViewById(R.id.stopDuration);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}



		holder.vehicleName.setText(summaryData.get(position).vehicle);
		holder.startTimeText.setText(summaryData.get(position).getFormattedStartTime());
		holder.endTimeText.setText(summaryData.get(position).getFormattedEndTime());
		// Numbers are concatenated with "" because setText(int) would treat an int as a string
		// resource id.
		holder.distance.setText(""+Utils.round(summaryData.get(position).totalDistance, 2));
		holder.topSpeed.setText(""+summaryData.get(position).topSpeed);
		holder.trips.setText(""+summaryData.get(position).totalTrips);
		holder.travelDuration.setText(summaryData.get(position).totalTravel);
		holder.stopDuration.setText(summaryData.get(position).totalStop);
		holder.idleDuration.setText(summaryData.get(position).totalIdle);

		// With a single summary the vehicle name is hidden. Setting visibility in both branches
		// keeps a recycled row from carrying over a stale state.
		if(getCount()<2){
			holder.vehicleName.setVisibility(View.GONE);
		}else{
			holder.vehicleName.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	static class ViewHolder 
	{
		TextView vehicleName;
		TextView startTimeText;
		TextView endTimeText;
		TextView topSpeed;
		TextView distance;
		TextView trips;

		TextView travelDuration;
		TextView idleDuration;
		TextView stopDuration;
	}

}
