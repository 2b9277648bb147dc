/*
 * Converts between date strings, Date objects and epoch milliseconds with SimpleDateFormat
 * patterns, optionally in a given time zone. It also shifts times between the device default zone
 * and Asia/Shanghai. Parsing failures print the ParseException and give null, which stringToLong
 * turns into 0 and localChangeEast8Time(String) returns as null. Zone shifts all go through
 * dateTransformBetweenTimeZone, which moves the instant by the difference between the two zones'
 * offsets, so formatting the result in the default zone shows the target zone's wall-clock time.
 */
package com.pelvelin.smarthome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期工具类 Dateutils
 */
public class Dateutils {
    /**
     * yyyy-MM-dd HH:mm:ss*
     */
    public static final String DFYYYYMMDDHHMMSS = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyyMMdd-HHmmss
     *
     */
    public static final String DFYYYYMMDD_HHMMSS = "yyyyMMdd-HHmmss";


    /**
     * yyyy-MM-dd HH:mm*
     */
    public static final String DFYYYYMMDDHHMM = "yyyy-MM-dd HH:mm";

    /**
     * yyyy-MM-dd*
     */
    public static final String DFYYYYMMDD = "yyyy-MM-dd";

    /**
     * HH:mm:ss*
     */
    public static final String DFHHMMSS = "HH:mm:ss";


    /**
     * HHmmss*
     */
    public static final String DFHHMMSS_format = "HHmmss";

    /**
     * MM-dd*
     */
    public static final String DFMMDD = "MM-dd";

    /**
     * HH:mm*
     */
    public static final String DFHHMM = "HH:mm";

    /**
     * HH*
     */
    public static final String DFHH = "HH";

    /**
     * mm*
     */
    public static final String DFMM = "mm";

    //东八区时间转换成本地时间
    public static Date east8ChangeLocalTime(String string) {
        //这一步很重要，设置中国的时区。
        SimpleDateFormat formatter = new SimpleDateFormat(DFYYYYMMDDHHMMSS);
        // The text is read as Shanghai wall time, so a string reading 08:00:00 gives the instant
        // of 00:00:00 UTC on that day.
        formatter.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        Date date = null;
        try {
            // On a parse failure the method falls through and returns null.
            date = formatter.parse(string);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    //本地时间转换成东8区时间
    public static Date localChangeEast8Time(String string) {
    	
    	// With a null zone the string is parsed in the device default zone before being shifted.
    	Date date = stringToDate(string, "yyyy-MM-dd HH:mm:ss", null);
    	if (date == null) {
			return null;
		}
		return dateTransformBetweenTimeZone(date, TimeZone.getDefault(), TimeZone.getTimeZone("Asia/Shanghai"));
    }
    
    
    public static Date localChangeZoneTime(Date date,TimeZone timezon) {
    	// Same shift as localChangeEast8Time, but to any target zone.
    	return dateTransformBetweenTimeZone(date, TimeZone.getDefault(), timezon);
    }

    public static Date localChangeEast8Time(Date date) {
    	return dateTransformBetweenTimeZone(date, TimeZone.getDefault(), TimeZone.getTimeZone("Asia/Shanghai"));
    }
    
    public static Date dateTransformBetweenTimeZone(Date date,TimeZone timezoneOld,TimeZone timezoneNew) {
    	
		// The offsets in effect at that instant are used, so daylight saving is included; e.g. UTC+1
		// to UTC+8 adds 25,200,000 ms.
		Long timeStampDate = date.getTime() - timezoneOld.getOffset(date.getTime()) + timezoneNew.getOffset(date.getTime());
		Date dateOld = new Date(timeStampDate);
		
		return dateOld;
    }
    

    //格式化 时间
    public static String dateToString( Date time, String format,TimeZone zkt )  {
        // Each call makes its own formatter; a null zone leaves the device default zone in place.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        
        if (zkt != null) {
        	sdf.setTimeZone(zkt);
		}
        
       return sdf.format(time);
    }
    
    //格式化时间
    public static String longToString(long dateLong,String format,TimeZone zkt){
    	Date date = longToDate(dateLong, format, zkt);
    	return dateToString(date,  format, zkt);
    }

    //把时间格式化为特定的时间类型 的时间
    public static Date stringToDate(String time, String format,TimeZone zkt){
        // The format must match the whole leading part of the text, or parse throws and null is
        // returned.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        if (zkt != null) {
        	formatter.setTimeZone(zkt);
		}
        
        Date date = null;
        try {
            date = formatter.parse(time);
            return date;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    
    //把long时间格式化为特定的时间类型的时间
    public static Date longToDate(long dateLong,String format,TimeZone zkt){
    	// The long is printed and then parsed back with the same pattern, so fields missing from
    	// the pattern are dropped; with "HH:mm" only the hour and minute survive, on 1970-01-01 in
    	// that zone.
    	Date time = new Date(dateLong);
    	String dateString = dateToString(time,format,zkt);
    	return stringToDate(dateString,format,zkt);
    }
    
    public static long stringToLong(String time, String format,TimeZone zkt) {
    	Date date = stringToDate(time, format, zkt);
    	if (date == null) {
			// 0 means a parse failure here, but it is also the epoch instant, so callers can't
			// tell the two apart.
			return 0;
		}else {
			return dateToLong(date);
		}
    }
    
    public static long dateToLong(Date date) {
    	// A null date throws NullPointerException.
    	return date.getTime();
    }
    



}
