/*
 * Reads AppKey and PayCheckURL from the "parameter" asset, a JSON object whose "M4399-online"
 * child holds the keys AppKey and CheckPayURL. The result is cached in a single static instance.
 * Whichever getInstance overload runs first builds it from its own context, and every later call
 * returns that same instance whatever argument it gets.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ConfigParamEx {
	    protected ConfigParamEx(Application application)
	    {
	    	String code = Utils.getAssers(application, "parameter");
	    	// If the asset cannot be read, the instance is still created and cached, with both
	    	// fields left null.
	    	if (code == null)
	    	{
	    		Logger.LOGE("Please check the file [parameter]", true);
	    		return;
	    	}
	    	setExternalParam(code);
	    }
	    
	    protected ConfigParamEx(Activity activty)
	    {
	    	String code = Utils.getAssers(activty, "parameter");
	    	if (code == null)
	    	{
	    		Logger.LOGE("Please check the file [parameter]", true);
	    		return;
	    	}
	    	setExternalParam(code);
	    }
	    
	    protected void  setExternalParam(String code)
	    {
	    	
	    	JSONTokener jsonTokener = new JSONTokener(code);
			try {
				// 注意此处:[nextValue()既可能是JSONObject，可能是JSONArray],此处获取的是：JSONObject
				JSONObject c = (JSONObject) jsonTokener.nextValue();
				c = c.getJSONObject("M4399-online");

				// AppKey is assigned before CheckPayURL is read, so if CheckPayURL is missing,
				// AppKey keeps its value while PayCheckURL stays null.
				this.AppKey = c.getString("AppKey");
				this.PayCheckURL = c.getString("CheckPayURL");

			} catch (JSONException e) {
				
				Logger.LOGE("app param error[" + e.toString() + "]\n" + code, true);
				e.printStackTrace();
			}
	    }
	    
		private static ConfigParamEx sInstance = null;
		
		public static ConfigParamEx getInstance(Activity activity)
		{
			if (sInstance == null)
			{
				sInstance = new ConfigParamEx(activity);
			}
			
			return sInstance;
		}
		
		public static ConfigParamEx getInstance(Application application)
		{
			if (sInstance == null)
			{
				sInstance = new ConfigParamEx(application);
			}
			
			return sInstance;
		}

	    public String AppKey;
	    public String PayCheckURL;	    
}
