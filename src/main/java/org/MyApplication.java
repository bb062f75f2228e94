/*
 * Keeps the Application instance in a static field when the platform constructs it, so code
 * without a Context can fetch strings and assets through static helpers.
 */
package org;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

public class MyApplication extends Application {
    private static MyApplication s_instance;
    
    public MyApplication(){
        super();
        s_instance  = this;
    }
    /**
     * Returns null if called before the application object has been constructed.
     */
    public static Context getContext(){
        return s_instance;
    }
    public static String getStr(int resid){
        return getContext().getString(resid);
    }
    
    public static AssetManager getFonts(){
        return getContext().getAssets();
    }
    
}
