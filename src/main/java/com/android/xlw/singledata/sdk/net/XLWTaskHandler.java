/*
 * Runs XLWHttpUtils.doPost on AsyncTask's background thread, then passes the response data and
 * message to an XLWRequestCallBack in onPostExecute, which AsyncTask runs on the main thread.
 */
package com.android.xlw.singledata.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.xlw.singledata.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XLWTaskHandler extends AsyncTask<Map<String, Object>, Integer, Map<String, String>> {
	
	private Context context;
	private String url;
	private XLWRequestCallBack callback;
	
	public XLWTaskHandler(Context context, String url, XLWRequestCallBack callback){
		this.context = context;
		this.url = url;
		this.callback = callback;
	}
	
	@Override
	protected Map<String, String> doInBackground(Map<String, Object>... params) {
		// Only the first map is sent; executing with no arguments throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Object> postParams = params[0];
		XLWHttpUtils.ResultObject result = XLWHttpUtils.doPost(context, url, postParams);
		
		String msg = result.getErrorMsg();
		String data = result.getData();
		Map<String, String> map = new HashMap<String, String>();
		// The ResultCode is dropped, so the callback can tell failure only from msg and data, for
		// example null data after an exception.
		map.put("msg", msg);
		map.put("data", data);
		LogUtils.i("222", "data:"+map.get("data"));
		return map;
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		
		super.onPostExecute(result);

		String data = result.get("data");
		String msg = result.get("msg");
		if(null != callback){
			callback.onCallback(data, msg);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Shared static pools: one worker thread, a fixed pool of seven, and an unbounded cached pool.
	 */
	public static ExecutorService SINGLE_TASK_EXECUTOR = Executors.newSingleThreadExecutor();

	public static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);

	public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

}
