/*
 * Logging goes to Logcat and to LogSaver only while isLogEnabled is true. The saved copy is
 * prefixed with TimeFormatter.format1 local time and a slash.
 */
package com.android.xlw.singledata.sdk.util;

import android.util.Log;

/**
 * 日志工具
 * 
 *
 */
public class LogUtils {

	/**
	 * Off by default, so d, i and v do nothing until a caller sets this true.
	 */
	public static boolean isLogEnabled=false;//测试模式
	
	public static void d(String tag,String msg){
		if(isLogEnabled){
			Log.d(tag, msg);
			LogSaver.saveLog(tag, TimeFormatter.format1(System.currentTimeMillis())+"/"+msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(isLogEnabled){
			Log.i(tag, msg);
			LogSaver.saveLog(tag, TimeFormatter.format1(System.currentTimeMillis())+"/"+msg);
		}
	}

	public static void v(String tag,String msg){
		if(isLogEnabled){
			Log.v(tag, msg);
			LogSaver.saveLog(tag, TimeFormatter.format1(System.currentTimeMillis())+"/"+msg);
		}
	}
	
}
