/*
 * Date and time formatting helpers. They produce the device's standard UTC offset, a compact local
 * timestamp, and UTC ISO-8601 strings with milliseconds and a literal "Z"; getDate parses that
 * same pattern back into a Date.
 */
package com.sybenex.crashreport.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeStampUtil 
{

	public static String GetCurTimeZoneOffset()
	{
		// current time zone of the device
		Calendar calendar = Calendar.getInstance();
		TimeZone tz = calendar.getTimeZone();
		 
		// The raw offset leaves out daylight saving, so the result is the zone's standard offset.
		int offset = TimeZone.getTimeZone(tz.getID()).getRawOffset();
		
		int hours = offset / (1000*60*60);
        // Integer division truncates toward zero. For example, +5:45 (20700000 ms) gives hours 5
        // and mins 345 % 60 = 45, which formats as "+0545".
        int mins = (offset / (1000*60)) % 60;
        if(mins < 0)
        {
        	mins = -mins;
        }

        String offsetString = null;
		if(hours < 0)
		{
			offsetString = String.format("-%02d%02d", -hours, mins);
		}
		else
		{
			offsetString = String.format("+%02d%02d", hours, mins);
		}
		
		return offsetString;
	}
	
	/**
	 * Returns device local time as 17 digits, yyyyMMddHHmmssSSS, not a count of milliseconds.
	 */
	public static String getCurrentTimeMillis()
	{
		long t = System.currentTimeMillis();
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return s.format(new Date(t));
	}
	
	/**
	 * Returns null for null or empty input, or for text not in the UTC ".SSS'Z'" pattern.
	 */
	public static Date getDate(String formatString)
	{
		
		if (formatString == null || formatString.length() <= 0) return null;
		
		SimpleDateFormat calculatorFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		calculatorFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;

		try
		{
			date = calculatorFormat.parse(formatString);
		}
		catch (ParseException e) 
		{		
			e.printStackTrace();
			date = null;
		}

		return date;
	}
	
	public static String getISO8601StringForCurrentDate()
	{
	    Date now = new Date();
	    return getISO8601StringForDate(now);
	}
	
	/**
	 * A new formatter is made on each call, so no SimpleDateFormat instance is shared between
	 * threads.
	 */
	public static String getISO8601StringForDate(Date date)
	{
	    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return dateFormat.format(date);
	}
}
