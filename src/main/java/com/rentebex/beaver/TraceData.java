/*
 * Holds one tracked position of a vehicle, built from a JSON object or filled through setters.
 * Besides plain accessors, it derives display values from the stored data. State icons and map
 * markers come from ignition, speed and the age of the fix. Time strings depend on whether the fix
 * is from today. Battery text comes from the mains voltage. compareTo orders instances by tracking
 * time, so a sorted list runs oldest first.
 */
package com.rentebex.beaver;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceData implements Comparable<TraceData>, Device
{
	private int vehicleId;
	private String vehicle;
	private String driver;
	private String plateNumber;
	private int speed;
	private Date subExpiry;
	private Date trackingTime;
	private boolean ignition;
	private String address;
	private double latitude;
	private double longitude;
	private double distance;
	private double odometer;
	public int id;

	public TraceData() 
	{

	}

	/**
	 * Unlike SummaryData, the date fields are parsed without a guard, so a missing or malformed
	 * TrackingTime or SubExpiry throws ParseException or JSONException to the caller.
	 */
	public TraceData(JSONObject objTrace) throws JSONException, ParseException 
	{		
		vehicleId = objTrace.getInt("VehicleId");
		vehicle = objTrace.getString("VehicleName");
		driver = objTrace.getString("DriverName");
		plateNumber = objTrace.getString("PlateNumber");

		// isNull is true for both an absent key and an explicit JSON null; either case yields
		// speed 0.
		if(objTrace.isNull("Speed"))
		{
			this.speed = 0;
		}
		else
		{
			this.speed = objTrace.getInt("Speed");
		}

		this.ignition = objTrace.getBoolean("Ignition");

		this.address = objTrace.getString("Address");
		this.latitude = objTrace.getDouble("Latitude");
		this.longitude = objTrace.getDouble("Longitude");
		this.distance = objTrace.getDouble("Distance");
		this.trackingTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(objTrace.getString("TrackingTime"));
		this.subExpiry = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(objTrace.getString("SubExpiry"));
		this.mainsVolt = objTrace.getDouble("MainsVolt");
		// The value is read through getInt, so any fractional part is dropped before it is stored
		// in the double field.
		this.odometer = objTrace.getInt("Odometer");

	}

	public double getOdometer() {
		return odometer;
	}

	public String getVehicle() 
	{
		return vehicle;
	}

	public int getVehicleId() 
	{
		return vehicleId;
	}

	public void setVehicle(String vehicle) 
	{
		this.vehicle = vehicle;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public int getSpeed() {
		return this.speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public double getMainsVolt() {
		return mainsVolt;
	}

	public void setMainsVolt(double mainsVolt) {
		this.mainsVolt = mainsVolt;
	}

	/**
	 * Drives getBatteryStatus: exactly 0 gives "Disconnected", and any other value, negative
	 * included, gives "Connected".
	 */
	private double mainsVolt;

	public Date getSubExpiry() {
		return subExpiry;
	}

	public void setSubExpiry(Date subExpiry) {
		this.subExpiry = subExpiry;
	}

	public Date getTrackingTime() {
		return trackingTime;
	}
	/**
	 * The cutoff is today's midnight. Points before it show the date as well as the time.
	 */
	public String getFormatedTrackingTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date todayDate = cal.getTime();
		String dateFormat;
		// For example, a fix at 23:50 yesterday renders as dd/MM/yy HH:mm, and one at 00:05 today
		// renders as just HH:mm.
		if(trackingTime.before(todayDate)){
			dateFormat = "dd/MM/yy HH:mm";
		}else{
			dateFormat = "HH:mm";
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.US);

		return simpleDateFormat.format(trackingTime);
	}

	public String getFormatedSubscriptionDate() {
		String dateFormat = "dd/MM/yy";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat,Locale.US);

		return simpleDateFormat.format(subExpiry);
	}

	public String getBatteryStatus() {
		String batteryStatus = "Connected";
		if(mainsVolt == 0){
			batteryStatus = "Disconnected";
		}
		return batteryStatus;
	}
	public void setTrackingTime(Date trackingTime) {
		this.trackingTime = trackingTime;
	}

	public boolean isIgnition() {
		return ignition;
	}

	public void setIgnition(boolean ignition) {
		this.ignition = ignition;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getDistance() 
	{
		return distance;
	}

	public void setDistance(double distance) 
	{
		this.distance = distance;
	}

	public LatLng getLatLng() 
	{
		return new LatLng(latitude, longitude);
	}

	/**
	 * Returns a drawable resource id. The age test comes first: a fix more than 24 hours old gives
	 * error even while moving. Otherwise ignition off gives stop, ignition on with speed above 2
	 * gives travel, and anything else gives idle. For example, ignition on at speed 2 is idle, and
	 * at speed 3 it is travel.
	 */
	public int getVehicleState()
	{
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH,-1);
		if(trackingTime.before(cal.getTime()))
		{
			return R.drawable.error;
		}
		else if(!ignition)
		{
			return R.drawable.stop;
		}
		else
		{
			if(ignition && speed > 2)
			{
				return R.drawable.travel;
			}
			else
			{
				return R.drawable.idle;
			}
		}

	}

	/**
	 * Uses the same ignition and speed rule as getVehicleState but without the age test, so a
	 * stale fix still gets a stop, play or idle marker.
	 */
	public BitmapDescriptor getMarkerImage()
	{
		if(!ignition)
		{
			return BitmapDescriptorFactory.fromResource(R.drawable.marker_stop);
		}
		else
		{
			if(ignition && speed > 2)
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.marker_play);	
			}
			else
			{
				return BitmapDescriptorFactory.fromResource(R.drawable.marker_idle);
			}	
		}
	}

	/**
	 * Uses the same threshold as the icon methods: running means ignition on and speed strictly
	 * above 2.
	 */
	public Boolean isRunning()
	{
		return isIgnition() && speed > 2;
	}

	public BitmapDescriptor getCarIcon()
	{
		return BitmapDescriptorFactory.fromResource(R.drawable.car_icon);
	}
	
	

	/**
	 * Both instances need a non-null trackingTime; ordering is ascending by time.
	 */
	@Override
	public int compareTo(TraceData another) 
	{
		return this.trackingTime.compareTo(another.getTrackingTime());
	}

}
