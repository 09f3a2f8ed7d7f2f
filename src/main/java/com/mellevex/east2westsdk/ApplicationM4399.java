/*
 * Passes application setup straight to BaseApplication; attachBaseContext ignores its Context
 * argument and forwards only the application.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

public class ApplicationM4399 extends  BaseApplication{

	@Override
	public void Initialise(Application application) {
		

		super.Initialise(application);
	}

	
	public void attachBaseContext(Context base,Application application) {

		super.attachBaseContext(application);
	}
	
	
}
