/*
 * Static entry points for Unity code. InitPlugin registers through MessagingRegister and sets
 * logging. The getters report the registration state and token, and return the pushJson extra that
 * a tapped notification placed on the launch intent.
 */
package com.minoza.npushplugin;

import com.unity3d.player.UnityPlayer;

public class NPushPlugin {
    public static void InitPlugin(boolean enableLog){
        MessagingRegister.register();
        SetLogEnable(enableLog);
    };

    public static boolean IsInitPlugin() {
        return MessagingRegister.isRegistered();
    }

    public static String GetPushToken()
    {
        return MessagingRegister.getRegistrationId();
    }

    // 유니티로 푸시 json 데이터 전달
    public static String getPushJson(){
        try{
            // Returns null when the activity was not opened from a notification; an exception,
            // such as no current activity, gives an empty string.
            return UnityPlayer.currentActivity.getIntent().getStringExtra("pushJson");
        }
        catch (Exception e){
            Util.LogW("[NPushPlugin]getPushJson Exception: " + e.getMessage());
            return "";
        }
    }

    public static void SetLogEnable(boolean EnableLog)
    {
        Util.SetLogEnable(EnableLog, true);
        Util.LogD("[NPushPlugin]LogEnable: " + (EnableLog ? "True" : "False"));
    }

    public static void SetUseWakeLock(boolean IsUseWakeLock)
    {
        Util.SetUseWakeLock(IsUseWakeLock, true);
        Util.LogD("[NPushPlugin]SetUseWakeLock: " + (IsUseWakeLock ? "True" : "False"));
    }
}
