package com.pridalor.kickit.etc;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's UTC timestamps ("yyyy-MM-dd HH:mm:ss", e.g. "2017-03-04 18:30:00") and
 * turns them into local dates and readable strings.
 */
public class DateHandler {
    private static final String UTC_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * @return the moment the UTC timestamp names, or null when it can't be read
     */
    public static Date getDate(String utcTime) {
        if (utcTime == null)
            return null;

        SimpleDateFormat utcFormat = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return utcFormat.parse(utcTime);
        } catch (ParseException e) {
            Log.d("k", e.toString());
            return null;
        }
    }

    /**
     * @return the timestamp in local time: "Today, 6:30 PM", "Tomorrow, 6:30 PM" or
     * "Mar 4, 6:30 PM"; the input itself when it can't be read
     */
    public static String formatUTCToReadableString(String utcTime) {
        Date date = getDate(utcTime);
        if (date == null)
            return utcTime;

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        String time = new SimpleDateFormat("h:mm a", Locale.US).format(date);

        if (sameDay(cal, today))
            return "Today, " + time;
        else if (sameDay(cal, tomorrow))
            return "Tomorrow, " + time;

        return new SimpleDateFormat("MMM d", Locale.US).format(date) + ", " + time;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
