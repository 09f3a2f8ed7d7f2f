/*
 * Keeps one static Timer that stores the current time through SPUtils every 10 seconds, starting
 * immediately. startTimer cancels any earlier timer first, so at most one runs at a time.
 */
package com.android.xlw.singledata.sdk.util;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 回执时间记录定时器封装
 * 
 *
 */
public class TimerHandler {
	
	private static Timer timer;
	
	/**
	 * 初始化定时器
	 */
	private static void initTimer(){
		stopTimer();
		timer=new Timer();
	}
	
	/**
	 * 启动记时器，每10秒记录一次当前时间
	 * @param context
	 */
	public static void startTimer(final Context context){
		initTimer();
		LogUtils.v("SingleDataApi", "启动一个计时器");
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				long time=System.currentTimeMillis();
				LogUtils.d("SingleDataApi", "记录当前时间："+TimeFormatter.format1(time));
				SPUtils.setStickTimerRecordTime(context, time);
			}
		}, 0, 10000L);
	}
	
	/**
	 * 停止定时器
	 */
	public static void stopTimer(){
		// The null check makes repeated stops harmless, and clearing the field lets initTimer
		// build a new Timer, since a cancelled one cannot be scheduled again.
		if(timer!=null){
			timer.cancel();
			timer=null;
			LogUtils.d("SingleDataApi", "计时器取消");
		}
	}
	
}
