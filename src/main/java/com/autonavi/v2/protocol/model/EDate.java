/*
 * Keeps a date string and a time string that must both be non-empty at construction. A static
 * helper formats the current day as a compact date string.
 */
package com.autonavi.v2.protocol.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间数据Model
 * 
 */
public class EDate
{
    private static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd HHmmss");
    private static SimpleDateFormat DATA_FORMAT = new SimpleDateFormat(
            "yyyyMMdd");

    private String mDate;

    private String mTime;

    public EDate(String date, String time) throws IllegalArgumentException,
            ParseException
    {
        // TextUtils.isEmpty treats null and "" alike, so either one for date or time throws here.
        // The setters used afterwards accept any value, including null.
        if (TextUtils.isEmpty(date) || TextUtils.isEmpty(time))
            throw new IllegalArgumentException("Date value or time value not set!");
        setDate(date);
        setTime(time);
    }

    public String getDate()
    {
        return mDate;
    }

    public void setDate(String date)
    {
        this.mDate = date;
    }

    public String getTime()
    {
        return mTime;
    }

    public void setTime(String time)
    {
        this.mTime = time;
    }

    /**
     * Formats the current moment in the default time zone as eight digits, year then month then
     * day, with no separators.
     */
    public static String getCurrentData()
    {
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return DATA_FORMAT.format(date);
    }
}
