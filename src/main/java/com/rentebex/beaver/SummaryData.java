/*
 * Turns one JSON summary object into public fields for a vehicle and its driver, and formats the
 * first-start and last-stop times for display. The two timestamps are parsed as
 * yyyy-MM-dd'T'HH:mm:ss in English locale. Any failure while reading or parsing them leaves the
 * field null instead of failing the whole object. The formatting helpers render dd/MM/yy HH:mm.
 */
package com.rentebex.beaver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryData 
{
	public int vehicleId;
	public String vehicle;
	public String driver;
	public int topSpeed;
	public int totalTrips;
	public Date firstStart;
	public Date lastStop;
	public String totalTravel;
	public Double totalDistance;
	public String totalStop;
	public String totalIdle;




    /**
     * The getInt, getString and getDouble reads throw JSONException when a key is absent or has
     * the wrong type, and that exception propagates to the caller. Only the two date reads are
     * guarded.
     */
    public SummaryData(JSONObject objSummary) throws JSONException, ParseException
    {
        this.vehicleId = objSummary.getInt("VehicleId");
        this.vehicle = objSummary.getString("Vehicle");
        this.driver = objSummary.getString("Driver");
        this.topSpeed = objSummary.getInt("TopSpeed");
        this.totalTrips = objSummary.getInt("TotalTrips");

        try {
            // Any exception (missing key, a JSON null read back as text, or text not matching the
            // pattern) leaves firstStart null.
            this.firstStart = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(objSummary.getString("FirstStart"));
        }catch (Exception e){
            this.firstStart = null;
        }

        try {
            this.lastStop = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(objSummary.getString("LastStop"));

        }catch (Exception e){
            this.lastStop = null;
        }

        this.totalTravel = objSummary.getString("TotalTravel");
        this.totalDistance = objSummary.getDouble("TotalDistance");
        this.totalStop = objSummary.getString("TotalStop");
        this.totalIdle = objSummary.getString("TotalIdle");

    }

    public String getFormattedStartTime() {
        if(this.firstStart != null){
            return this.getFormattedDate(this.firstStart);
        }
        return "";
    }

    public String getFormattedEndTime() {
        // Unlike the start time there is no null check here: a null lastStop makes format throw,
        // getFormattedDate catches it, and "00:00" is returned.
        return this.getFormattedDate(this.lastStop);
    }

    private String getFormattedDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm",Locale.US);

        String finalTime="00:00";
        try
        {
            finalTime = simpleDateFormat.format(date);
        }
        catch(Exception ex)
        {

        }
        return finalTime;
    }

    /**
     * Leaves every reference field null and every int zero, so the formatting helpers return ""
     * for the start time and "00:00" for the end time.
     */
    public SummaryData() {}

}
