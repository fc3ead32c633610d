/*
 * Static helpers for a Unity-hosted Android plugin: a short toast on the UI thread of
 * UnityPlayer.currentActivity, lookups of app resources by name with fallback defaults, logging
 * under one tag behind a global switch, and boolean preferences. The log switch is one static flag
 * shared by every caller. LogD through LogE all pass through the private Log method, which applies
 * that flag. The two preference methods use the same SharedPreferences file, named after the
 * package.
 */
package com.minoza.nandroidplugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
    private static final String TAG = "Unity";
    /**
     * Starts true, so every level is logged until SetLogEnable(false) is called.
     */
    private static boolean bLogEnabled = true;
    
    /**
     * Uses runOnUiThread so it can be called from any thread. UnityPlayer.currentActivity is read
     * both when posting and again when the toast runs.
     */
    static void showToast(final String toastTitle) {
        UnityPlayer.currentActivity.runOnUiThread (new Runnable() {
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity,
                        toastTitle,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Returns an empty string when no string resource has this name.
     */
    public static String GetString(Context context, String resName) {
        return GetString(context, resName, "");
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists, so anything below 1
     * means missing and yields defaultValue. The identifier is looked up a second time for the
     * actual read.
     */
    public static String GetString(Context context, String resName, String defaultValue) {
        if (context.getResources().getIdentifier(resName, "string", context.getPackageName()) < 1)
            return defaultValue;

        return context.getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }

    /**
     * Returns -1 when no integer resource has this name.
     */
    public static int GetInteger(Context context, String resName) {
        return GetInteger(context, resName, -1);
    }

    /**
     * Same lookup as GetString, against the "integer" type. For example, a missing "max_retries"
     * returns defaultValue instead of throwing Resources.NotFoundException.
     */
    public static int GetInteger(Context context, String resName, int defaultValue) {
        int resID = context.getResources().getIdentifier(resName, "integer", context.getPackageName());
        if (resID < 1)
            return defaultValue;

        return context.getResources().getInteger(resID);
    }

    /**
     * Returns false when no bool resource has this name.
     */
    public static boolean GetBoolean(Context context, String resName) {
        return GetBoolean(context, resName, false);
    }

    public static boolean GetBoolean(Context context, String resName, boolean defaultValue) {
        int resID = context.getResources().getIdentifier(resName, "bool", context.getPackageName());
        if (resID < 1)
            return defaultValue;

        return context.getResources().getBoolean(resID);
    }
    
    public static void LogD (String data)
    {
        Log(eLogType.LOG_DEBUG, data);
    }
    
    public static void LogI (String data)
    {
        Log(eLogType.LOG_INFORMATION, data);
    }
    
    public static void LogV (String data)
    {
        Log(eLogType.LOG_VERBOSE, data);
    }
    
    public static void LogW (String data)
    {
        Log(eLogType.LOG_WARNING, data);
    }
    
    public static void LogE (String data)
    {
        Log(eLogType.LOG_ERROR, data);
    }
    
    /**
     * When logging is disabled, only LOG_WARNING and LOG_ERROR get through. Empty messages are
     * dropped at every level. A null message throws NullPointerException at isEmpty.
     */
    private static void Log(eLogType eType, String data) {
        // Warnings and errors are logged even when logging is disabled
        if (bLogEnabled || (!bLogEnabled && (eType == eLogType.LOG_WARNING || eType == eLogType.LOG_ERROR))) {

            if (data.isEmpty())
                return;

            switch (eType) {
            case LOG_DEBUG:
                Log.d(TAG, data);
                break;
            case LOG_INFORMATION:
                Log.i(TAG, data);
                break;
            case LOG_VERBOSE:
                Log.v(TAG, data);
                break;
            case LOG_WARNING:
                Log.w(TAG, data);
                break;
            case LOG_ERROR:
                Log.e(TAG, data);
                break;
            }
        }
    }
    
    /**
     * Only assigns when the value differs, which leaves the same end state as a plain assignment.
     */
    static void SetLogEnable(boolean enable) {
        if (bLogEnabled != enable) {
            bLogEnabled = enable;
        }
    }
    
    static boolean IsLogEnabled() {
        return bLogEnabled;
    }
    
    /**
     * Does nothing when no current activity exists. commit() writes synchronously, so the value is
     * on disk when this returns.
     */
    private static void SetPrefsBoolean(String key, boolean value) {
        if (UnityPlayer.currentActivity != null) {
            SharedPreferences sharedPref = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Activity.MODE_PRIVATE);
            
            sharedPref.edit().putBoolean(key, value).commit();
        }
    }
    
    /**
     * Reads the file that SetPrefsBoolean writes, so a key stored there comes back here. The
     * failure path calls Log.d directly, so it bypasses bLogEnabled.
     */
    public static boolean GetPrefsBoolean(Context context, String key, boolean defaultValue) {
        
        if (context != null && !context.getPackageName().isEmpty()) {
            return context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
        }
        else {
            Log.d(TAG, "[NAndroidPlugin] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
            return defaultValue;
        }
    }
    
    /**
     * Log's switch has one case per constant. A new constant would be dropped silently unless a
     * case is added for it.
     */
    public static enum eLogType {
        LOG_DEBUG,
        LOG_INFORMATION,
        LOG_VERBOSE,
        LOG_WARNING,
        LOG_ERROR
    }
}
