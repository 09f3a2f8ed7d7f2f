/*
 * Stores game session-duration records in the session_time table through a single shared instance
 * that holds the application context and a DBHelp. insertSessionTime writes a row,
 * querySessionTime reads the rows whose createTime falls in a recent window, and deleteSessionTime
 * empties the table. Inserts, deletes, the query and first creation all lock on EventDao.class, so
 * they never interleave.
 */
package com.android.xlw.singledata.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.xlw.singledata.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDao{
	private DBHelp dbHelp;
	/**application context*/
	private Context mContext;
	private static EventDao dao;
	
	private EventDao(Context context){
		if(null == dbHelp && null != context){
			mContext = context.getApplicationContext();
			dbHelp = DBHelp.getInstance(mContext);
		}
	}
	
	/**
	 * Returns null while no instance exists and context is null; once an instance exists, later
	 * calls ignore their context argument.
	 */
	public static EventDao getInstance(Context context){
		if(null == dao && null != context){
			synchronized (EventDao.class) {
				if(null == dao){
					dao = new EventDao(context);
				}
			}
		}
		return dao;
	}
	/**
	 * 插入数据
	 * @param values
	 * @param table
	 */
	private void insertData(ContentValues values,String table){
		synchronized (EventDao.class) {
			SQLiteDatabase db = dbHelp.getWritableDatabase();
			db.insert(table, null, values);
			LogUtils.d("SingleDataApi", "向数据库中插入一条数据");
		}
	}
	/**
	 * 查询筛选时长
	 * @return
	 */
	private Cursor queryData(){
		SQLiteDatabase db = dbHelp.getReadableDatabase();
		// SQLite's datetime('now') is UTC. At 10:00 on the 5th the window runs from the 3rd at
		// 00:00 to the 6th at 00:00. The comparison is textual, so createTime must use the same
		// yyyy-MM-dd HH:mm:ss form for rows to match.
		return db.rawQuery("select * from session_time where createTime between datetime('now','-2 days','start of day') and datetime('now','1 days','start of day')", null);
	}
	/**
	 * 删除数据
	 * @param table
	 */
	private void deleteData(String table){
		synchronized (EventDao.class) {
			SQLiteDatabase db = dbHelp.getWritableDatabase();
			db.delete(table, null, null);
		}
	}
	
	/**
	 * 插入游戏时长记录
	 * @param gameTimes
	 * @param endDate
	 * @param version
	 */
	public void insertSessionTime(String gameTimes,String endDate,String version,String curTime){
		ContentValues values = new ContentValues();
		values.put("gameTimes", gameTimes);
		LogUtils.d("SingleDataApi", "游戏时长:"+gameTimes);
		values.put("endDate", endDate);
		values.put("version", version);
		values.put("createTime", curTime);
		insertData(values, "session_time");
	}
	
	public List<Map<String, Object>> querySessionTime(){
		synchronized (EventDao.class) {
			Cursor cursor = queryData();
			List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			int count = cursor.getCount();
			LogUtils.d("SingleDataApi", "count:"+count);
			String[] columns = cursor.getColumnNames();
			for(int i=0;i<count;i++){
				cursor.moveToPosition(i);
				Map<String, Object> data = new HashMap<String, Object>();
				for(int j=0;j<columns.length;j++){
					// Every kept column is read as a string; an empty result gives an empty list.
					if(!"createTime".equals(columns[j]) && !"id".equals(columns[j])){//不需要查询日期及自增列
						data.put(columns[j], cursor.getString(j));
					}
				}
				list.add(data);
			}
			cursor.close();
			return list;
		}
	}
	
	public void deleteSessionTime(){
		// Removes every row, not only the rows inside the query window.
		deleteData("session_time");
	}
}
