/*
 * Carries one trip's vehicle, driver, speed, time window and totals as public fields that callers
 * fill directly. It formats the start as HH:mm and the trip length as an HH:mm duration.
 */
package com.rentebex.beaver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TripData 
{
	public int vehicleId;
	public String vehicle;
	public String driver;
	public int topSpeed;
	public Date tStart;
	public Date tStop;
	public String totalTravel;
	public Double totalDistance;
	public String totalStop;
	public String totalIdle;
	public boolean ignition;



	public TripData() {
	}

	public String getFormatedStartTime() 
	{
		if(this.tStart != null)
		{
			return this.getFormattedDate(this.tStart);
		}
		return "";
	}

	/**
	 * Only tStart is checked, so tStop must be set whenever tStart is; getDifference dereferences
	 * both.
	 */
	public String getFormatedDuration() 
	{
		if(this.tStart != null){
			return getDifference(this.tStart, this.tStop);
		}
		return "";
	}

    /**
     * Splits the millisecond gap into days, hours, minutes and seconds by repeated division and
     * remainder, but returns only hours and minutes. For example, 5,445,000 ms is 0 days, 1 hour
     * and 30 minutes, giving "01:30". Whole days are not part of the result, so 26 h 5 min gives
     * "02:05".
     */
    public static String getDifference(Date startDate, Date endDate) {
        long different = endDate.getTime() - startDate.getTime();
        System.out.println("startDate : " + startDate);
        System.out.println("endDate : "+ endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        return String.format("%02d",elapsedHours)+":"+String.format("%02d", elapsedMinutes);
    }

    /**
     * A null date makes format throw; the exception is swallowed and "00:00" is returned.
     */
    private String getFormattedDate(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.US);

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

}
