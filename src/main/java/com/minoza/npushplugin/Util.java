package com.minoza.npushplugin;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Util {

    private static final String TAG = "Unity";

    private static boolean bLogEnabled = true;
    private static boolean bUseWakeLock = false;

    public static String GetString(Context context, final String a_strKey) {
        // getIdentifier returns 0 when no string of that name exists, so < 1 means missing.
        if (context.getResources().getIdentifier(a_strKey, "string", context.getPackageName()) < 1)
            return "";

        return context.getString(context.getResources().getIdentifier(a_strKey, "string", context.getPackageName()));
    }

    public static void LogD(final String a_Message) {Log(Util.eLogType.LOG_DEBUG, a_Message);}
    public static void LogW(final String a_Message) {Log(Util.eLogType.LOG_WARNING, a_Message);}

    private static void Log(Util.eLogType a_logType, final String a_Message)
    {
        // Debug logs follow bLogEnabled; warnings are never blocked.
        if (bLogEnabled == false && a_logType != eLogType.LOG_WARNING)
            return;

        if (a_Message.isEmpty())
            return;

        if (a_logType == eLogType.LOG_WARNING)
            Log.w(TAG, a_Message);
        else
            Log.d(TAG, a_Message);
    }

    public enum eLogType {
        LOG_DEBUG, LOG_WARNING
    }

    /**
     * With a_bSave the value is also stored under "IsEnablePushLog", where MessagingService reads
     * it back for each message.
     */
    static void SetLogEnable(boolean bEnable, boolean a_bSave) {
        bLogEnabled = bEnable;
        if (a_bSave)
            SetPrefsBoolean("IsEnablePushLog", bEnable);
    }

    static boolean IsLogEnabled() {
        return bLogEnabled;
    }

    /**
     * With a_bSave the value is also stored under "IsUseWakeLock", where MessagingService reads it
     * back for each message.
     */
    static void SetUseWakeLock(boolean bUse, boolean a_bSave) {
        bUseWakeLock = bUse;
        if (a_bSave)
            SetPrefsBoolean("IsUseWakeLock", bUse);
    }

    static boolean IsUseWakeLock() {
        return bUseWakeLock;
    }

    private static void SetPrefsBoolean(final String a_Key, final boolean a_Value) {

        if(null != UnityPlayer.currentActivity)
        {
            // The same package-named private file that GetPrefsBoolean reads. Without a current
            // activity nothing is stored.
            UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(a_Key, a_Value).commit();
        }
    }

    public static boolean GetPrefsBoolean(Context context,final String a_Key, final boolean a_defValue) {

        if(null != context && context.getPackageName().isEmpty() == false)
        {
            return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean(a_Key, a_defValue);
        }

        android.util.Log.d(TAG, "[NPushPlugin] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");

        return a_defValue;
    }
}
