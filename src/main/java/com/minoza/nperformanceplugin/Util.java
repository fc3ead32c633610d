/*
 * Android helpers for Unity-side code. They look up string, integer and bool resources by name
 * with a fallback, write logs under one tag behind a static switch, and read or write booleans in
 * a private preferences file named after the package. LogD through LogE all funnel into Log, which
 * applies the switch and drops empty messages before choosing the android.util.Log level.
 */
package com.minoza.nperformanceplugin;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Util {

    private static final String TAG = "Unity";

    private static boolean bLogEnabled = true;

    public static String GetString(Context context, final String a_strKey) {
        // Falls back to an empty string when no string resource has this name.
        return GetString(context, a_strKey, "");
    }
    public static String GetString(Context context,final String a_strKey, final String a_strDefVal) {
        // getIdentifier returns 0 when no resource of that name and type exists, so the default is
        // returned. Otherwise the identifier is looked up again to read the value. For example,
        // GetInteger(ctx, "missing") returns -1.
        if (context.getResources().getIdentifier(a_strKey, "string", context.getPackageName()) < 1)
            return a_strDefVal;

        return context.getString(context.getResources().getIdentifier(a_strKey, "string", context.getPackageName()));
    }

    public static int GetInteger(Context context,final String a_strKey){
        return GetInteger(context,a_strKey, -1);
    }

    public static int GetInteger(Context context,final String a_strKey, final int a_DefVal){
        if(context.getResources().getIdentifier(a_strKey, "integer", context.getPackageName()) < 1)
            return a_DefVal;

        return context.getResources().getInteger(context.getResources().getIdentifier(a_strKey, "integer", context.getPackageName()));
    }

    public static boolean GetBoolean(Context context,final String a_strKey){
        return GetBoolean(context, a_strKey, false);
    }

    public static boolean GetBoolean(Context context,final String a_strKey, final boolean a_DefVal){
        if(context.getResources().getIdentifier(a_strKey, "bool", context.getPackageName()) < 1)
            return a_DefVal;

        return context.getResources().getBoolean(context.getResources().getIdentifier(a_strKey, "bool", context.getPackageName()));
    }

    /**
     * Every level is written under the single tag "Unity".
     */
    public static void LogD(final String a_Message) {Log(Util.eLogType.LOG_DEBUG, a_Message);}
    public static void LogI(final String a_Message) {Log(Util.eLogType.LOG_INFORMATION, a_Message);}
    public static void LogV(final String a_Message) {Log(Util.eLogType.LOG_VERBOSE, a_Message);}
    public static void LogW(final String a_Message) {Log(Util.eLogType.LOG_WARNING, a_Message);}
    public static void LogE(final String a_Message) {Log(Util.eLogType.LOG_ERROR, a_Message);}

    private static void Log(Util.eLogType a_logType, final String a_Message)
    {
        // With the switch on, all five levels print. With it off, only warning and error print.
        // For example, after SetLogEnable(false), LogD("x") is dropped while LogE("x") is still
        // written.
        boolean l_bIsLog = bLogEnabled;

        if( bLogEnabled == false )
        {
            // Debug와 Info 로그는 기본적으로 막지만 Warning과 Error는 막지 않는 원칙
            if( a_logType == eLogType.LOG_WARNING || a_logType == eLogType.LOG_ERROR )
                l_bIsLog = true;
        }

        if (l_bIsLog == false)
            return;

        // An empty message is dropped at every level, even warning and error.
        if (a_Message.isEmpty())
            return;

        switch (a_logType)
        {
            case LOG_DEBUG:
                Log.d(TAG, a_Message);
                break;

            case LOG_INFORMATION:
                Log.i(TAG, a_Message);
                break;

            case LOG_VERBOSE:
                Log.v(TAG, a_Message);
                break;

            case LOG_WARNING:
                Log.w(TAG, a_Message);
                break;

            case LOG_ERROR:
                Log.e(TAG, a_Message);
                break;
        }
    }

    public enum eLogType {
        LOG_DEBUG, LOG_INFORMATION, LOG_VERBOSE, LOG_WARNING, LOG_ERROR
    }

    /**
     * Package-private, so only code in this package can toggle logging.
     */
    static void SetLogEnable(boolean bEnable) {
        if (bLogEnabled != bEnable) {
            bLogEnabled = bEnable;
        }
    }

    static boolean IsLogEnabled() {
        return bLogEnabled;
    }

    private static void SetPrefsBoolean(final String a_Key, final boolean a_Value) {

        if(null != UnityPlayer.currentActivity)
        {
            // The preferences file is named after the package, in private mode. commit
            // writes synchronously. Without a current activity nothing is stored.
            UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(a_Key, a_Value).commit();
        }
    }

    /**
     * Reads from the same file name and mode that SetPrefsBoolean writes to.
     */
    public static boolean GetPrefsBoolean(Context context,final String a_Key, final boolean a_defValue) {

        // 1. context Null 체크
        // 2. context.getPackageName() 문자열 대입 확인

        if(null != context )
        {
            if(context.getPackageName().isEmpty() == false )
            {
                return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(a_Key, a_defValue);
            }
        }

        // Written directly through android.util.Log, so this line appears even when the static log
        // switch is off.
        android.util.Log.d(TAG, "[NPerformancePlugin] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");

        return a_defValue;
    }



}
