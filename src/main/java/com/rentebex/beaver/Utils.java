/*
 * Static helpers for two-digit padding, decimal rounding, haversine distance and "HH:mm"
 * durations. The private constructor keeps the class from being instantiated.
 */
package com.rentebex.beaver;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Utils {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private Utils() {
    }

    /**
     * Pads to two digits: 5 gives "05".
     */
    public static String doubleDigit(int value) {
        return String.format("%02d", value);
    }

    /**
     * BigDecimal.valueOf starts from the double's shortest decimal string. So 2.675 rounded to 2
     * places gives 2.68, not the 2.67 of its binary value. A null value throws
     * NullPointerException on unboxing.
     */
    public static double round(Double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Great-circle (haversine) distance between two points, in km.
     */
    public static double getDistanceInKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // One degree of latitude at the same longitude comes out as about 6371 × π/180 ≈ 111.19
        // km.
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * "HH:mm" of a duration, as TripData.getDifference gives it.
     */
    public static String getFormattedDuration(long millis) {
        // Leftover seconds are truncated: 5,430,000 ms is 90.5 minutes, so 90 minutes, giving
        // "01:30". Hours past 99 print more than two digits.
        long minutes = millis / (60 * 1000);
        return doubleDigit((int) (minutes / 60)) + ":" + doubleDigit((int) (minutes % 60));
    }
}
