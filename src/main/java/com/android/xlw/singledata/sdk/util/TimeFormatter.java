/*
 * Converts between epoch milliseconds and several text forms. Each method stands alone with no
 * shared state, and format4 is the only one that parses text back to milliseconds.
 */
package com.android.xlw.singledata.sdk.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间格式化
 * 
 *
 */
public class TimeFormatter {

	/**
	 * 毫秒转化为本地格式的日期时间字符串
	 * @param mil
	 * @return
	 */
	public static String format1(long mil){
		Date date=new Date(mil);
		return date.toLocaleString();
	}
	
	/**
	 * 毫秒转化为小时、分钟、秒格式
	 * @param mil
	 * @return
	 */
	public static String format2(long mil){
		// Example: 3723000 ms gives 3723 s, so hours 1, minutes 2, sec 3, and the result is
		// "1小时,2分,3秒"; zero parts are skipped, so under one second returns an empty string.
		int hours = (int) (mil / 1000/60/60);
		int minutes = (int) (mil / 1000/60%60);
		int sec=(int) (mil/1000%60);
		StringBuffer sb=new StringBuffer();
		if(hours!=0){
			sb.append(hours);
			sb.append("小时,");
		}
		if(minutes!=0){
			sb.append(minutes);
			sb.append("分,");
		}
		if(sec!=0){
			sb.append(sec);
			sb.append("秒");
		}
		return sb.toString();
	}
	
	/**
	 * 毫秒格式化为yyyyMMddhhmmss格式（12小时制）
	 * @param mil
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String format3(long mil){
		Date date = new Date(mil);
		// Lowercase hh is the 12-hour field, giving 01 to 12, with no AM/PM marker in the pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		return sdf.format(date);
	}

	/**
	 * 将yyMMddHHmmss转化为milliseconds
	 * 
	 * @param yyMMddHHss
	 * @return
	 */
	public static long format4(String yyMMddHHss) {
		// Milliseconds are zero; the time is read in the default time zone.
		Calendar cal = Calendar.getInstance();
		// The two-digit year is mapped into 2000 to 2099, and input shorter than 12 characters
		// makes substring throw; "240315083000" becomes 2024-03-15 08:30:00.
		cal.set(Calendar.YEAR, 2000 + Integer.parseInt(yyMMddHHss.substring(0, 2)));
		// Calendar months are zero-based, so "03" must become 2.
		cal.set(Calendar.MONTH, Integer.parseInt(yyMMddHHss.substring(2, 4)) - 1);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yyMMddHHss.substring(4, 6)));
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(yyMMddHHss.substring(6, 8)));
		cal.set(Calendar.MINUTE, Integer.parseInt(yyMMddHHss.substring(8, 10)));
		cal.set(Calendar.SECOND, Integer.parseInt(yyMMddHHss.substring(10, 12)));
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	/**
	 * 毫秒转化为yyyy-MM-dd 即2011-01-01 
	 * @param mil
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String format5(long mil){
		Date date = new Date(mil);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 毫秒转成yyyy-MM-dd HH:mm:ss
	 * @param mil
	 * @return
	 */
	public static String format6(long mil) {
		Date date = new Date(mil);
		// Uppercase HH is the 24-hour field, unlike format3.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	
}
