/*
 * Static helpers shared across the package: Android log wrappers, a mapping from LogLevels to
 * those wrappers, file path and delete helpers, and process-wide defaults for notification title,
 * icon, sound and flags. The defaults live in static fields, so a change made through a setter is
 * seen by every later caller.
 */
package com.lorbeto;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

class Lorbeto
{	
    static final String BASE_URL = "https://api1.lorbeto.com";

    static final boolean UNITY_INTERFACE = true;
    public final static String DATA_PATH = "";
    final static boolean DEBUG = true;
    public final static String DEFAULT_PREF_EXT = ".kkp";
    
    private static final String TAG = Lorbeto.class.getName();
    
    private static String _defaultAppTitle = "Unknown App Title";
    private static String _defaultAppIconUri = null;
    private static String _defaultAppSoundUri = null;
    private static int _defaultAppNotificationFlags = 8;
    
    /**
     * Appends the preference extension; for example, "user" becomes "user.kkp".
     */
    public static String createDataPath(String filename) {
    	
    	return filename + Lorbeto.DEFAULT_PREF_EXT;
    }
    
    /**
     * Returns the result of File.delete, so it is false when the file is missing or could not be
     * removed.
     */
    public static boolean tryFileDelete(String path) {
    	return new java.io.File(path).delete();
    }
    
    static void LOGI(String tag, String msg)
    {
        Log.i(tag, msg);
    }
    
    static void LOGV(String tag, String msg)
    {
        Log.v(tag, msg);
    }
    
    static void LOGD(String tag, String msg)
    {
        Log.d(tag, msg);
    }
    
    static void LOGW(String tag, String msg)
    {
        Log.w(tag, msg);
    }  
    
    static void LOGE(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    /**
     * CRITICAL and ERROR both log at error level. Any level not listed falls to default and is
     * dropped.
     */
    static void LOG(LogLevels level, String tag, String msg)
    {
        switch(level)
        {
            case CRITICAL:
                LOGE(tag, msg);
                break;
            case ERROR:
                LOGE(tag, msg);
                break;
            case WARNING:
                LOGW(tag, msg);
                break;
            case DEBUG:
                LOGD(tag, msg);
                break;
            case INFO:
                LOGI(tag, msg);
                break;
            default:
                break;
        }
    }
    
    public static int getDefaultAppIcon(Context context) {
    	int icon = android.R.drawable.ic_menu_gallery;
    	
    	// Without a context or a configured name, the built-in gallery icon is used.
    	if (context != null && _defaultAppIconUri != null) {
    		
            Resources resources = context.getResources();
    		// With a null type argument, the name must carry the type itself, such as
    		// "drawable/icon". getIdentifier returns 0 when nothing matches, which triggers the
    		// fallback below.
    		icon = resources.getIdentifier(_defaultAppIconUri, null, context.getPackageName());
    		
    		if (icon <= 0) {
    			icon = android.R.drawable.ic_menu_gallery;
    			Log.e(TAG, "Failed to locate default icon '" + _defaultAppIconUri + "' with this application. check 'res/drawable*/' for this icon. using default icon");
    		}
    	}
    	
    	return icon;
    }
    
    /**
     * Stores the resource name that the Context overload looks up.
     */
    public static void getDefaultAppIcon(String uri) {
    	_defaultAppIconUri = uri;
    }
    
    public static String getDefaultAppTitle() {
    	return _defaultAppTitle;
    }
    
    public static void setDefaultAppTitle(String appTitle) {
    	_defaultAppTitle = appTitle;
    }
    
    public static int getDefaultAppNotificationFlags() {
    	return _defaultAppNotificationFlags;
    }
    
    public static void setDefaultAppNotificationFlags(int flags) {
    	_defaultAppNotificationFlags = flags;
    }
    
    public static String getDefaultAppSound() {
    	return _defaultAppSoundUri;
    }
    
    public static void setDefaultAppSound(String appSoundUri) {
    	_defaultAppSoundUri = appSoundUri;
    }
}
