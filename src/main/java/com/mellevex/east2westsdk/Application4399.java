/*
 * Extends BaseApplication with two overrides, Initialise and attachBaseContext, that each only
 * forward their argument to the superclass and add no behavior.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

public class Application4399  extends BaseApplication
{
    @Override
    public void Initialise(Application app)
    {
        super.Initialise(app);
    }
    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
    }
}
