/*
 * Static entry points through which Unity reaches the auth activity. Each method casts
 * UnityPlayer.currentActivity to NAuthUnityActivity and forwards its arguments, so the running
 * activity must be of that type or the cast throws ClassCastException. When there is no current
 * activity, methods that take a callbackEventId report an ActivityNull error back through
 * SendActivityNullCallback. Getters return a fallback, "" or false, and the remaining calls only
 * log. Results for the forwarded calls come from the activity.
 */
package com.minoza.nauth;

import com.unity3d.player.UnityPlayer;

public class NAuth {
    
    /**
     * eMethodType is the name reported back with the error. A callbackEventId of -1 means nothing
     * is sent to Unity and only the log line is written, which is how InitNAuth uses it.
     */
    public static void SendActivityNullCallback(String eMethodType, int callbackEventId) {
        Util.LogD("NAuth : " + eMethodType + ": activity is null");
        if(callbackEventId != -1) {
            UnitySenderMessage.SendUnityMessage(eMethodType, callbackEventId, NAuthResult.eAuthError.ActivityNull, "activity is null");
        }
    }
    
    /**
     * Passes -1 on the missing-activity path because Init has no callback id, so that failure is
     * only logged.
     */
    public static void InitNAuth(String providers, boolean debugMode) {
        Util.LogD("NAuth : InitNAuth: Providers: " + providers + ", DebugMode: " + debugMode);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.InitNAuth(providers, debugMode);
        } else {
            SendActivityNullCallback("Init", -1);
        }
    }
    
    /**
     * The Integer is unboxed when passed to SendActivityNullCallback, so on the missing-activity
     * path it must not be null.
     */
    public static void SetNativeEventReceiver(Integer uniqueEventID) {
        Util.LogD("NAuth : SetNativeEventReceiver: " + uniqueEventID);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.SetNativeEventReceiver(uniqueEventID);
        }
        else {
            SendActivityNullCallback("SetNativeEventReceiver", uniqueEventID);
        }
    }
    
    /**
     * Calling again with the current value does nothing, not even a log line. The confirmation is
     * logged only after the switch has been changed.
     */
    public static void SetLogEnable(boolean bLogEnabled) {
        if (Util.IsLogEnabled() != bLogEnabled) {
            Util.SetLogEnable(bLogEnabled);
            Util.LogD("NAuth : LogEnable: " + (bLogEnabled ? "True": "False"));
        }
    }
    
    /**
     * Returns "" when there is no activity; otherwise returns whatever the activity returns for
     * authPlatform.
     */
    public static String GetPlatformIDToken(final int authPlatform) {
        String idToken = "";
        Util.LogD("NAuth : GetPlatformIDToken: " + authPlatform);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            idToken = activity.GetPlatformIDToken(authPlatform);
        } else {
            Util.LogD("NAuth : GetPlatformIDToken: activity is null");
        }
        return idToken;
    }
    
    /**
     * appStart is forwarded unchanged. A missing activity is logged here and reported to Unity
     * under "GoogleSignIn" with the same callbackEventId.
     */
    public static void GoogleSignIn(final int callbackEventId, final boolean appStart) {
        Util.LogD("NAuth : GoogleSignIn");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.GoogleLogin(callbackEventId, appStart);
        } else {
            Util.LogD("NAuth : GoogleSignIn: activity is null");
            SendActivityNullCallback("GoogleSignIn", callbackEventId);
        }
    }
    
    /**
     * A missing activity is reported under "GoogleSignOut", so Unity can tell it apart from a
     * sign-in failure.
     */
    public static void GoogleSignOut(final int callbackEventId) {
        Util.LogD("NAuth : GoogleSignOut");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.GoogleLogout(callbackEventId);
        } else {
            Util.LogD("NAuth : GoogleSignOut: activity is null");
            SendActivityNullCallback("GoogleSignOut", callbackEventId);
        }
    }
    
    /**
     * Same forwarding pattern; the error is tagged "GoogleSignRevoke".
     */
    public static void GoogleSignRevoke(final int callbackEventId) {
        Util.LogD("NAuth : GoogleSignRevoke");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.GoogleSignRevoke(callbackEventId);
        } else {
            Util.LogD("NAuth : GoogleSignRevoke: activity is null");
            SendActivityNullCallback("GoogleSignRevoke", callbackEventId);
        }
    }
    
    /**
     * Mirrors GoogleSignIn, forwarding appStart unchanged and reporting a missing activity under
     * "FacebookSignIn".
     */
    public static void FacebookSignIn(final int callbackEventId, final boolean appStart) {
        Util.LogD("NAuth : FacebookSignIn");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.FacebookLogin(callbackEventId, appStart);
        } else {
            Util.LogD("NAuth : FacebookSignIn: activity is null");
            SendActivityNullCallback("FacebookSignIn", callbackEventId);
        }
    }
    
    /**
     * A missing activity is reported under "FacebookSignOut".
     */
    public static void FacebookSignOut(final int callbackEventId) {
        Util.LogD("NAuth : FacebookSignOut");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.FacebookLogout(callbackEventId);
        } else {
            Util.LogD("NAuth : FacebookSignOut: activity is null");
            SendActivityNullCallback("FacebookSignOut", callbackEventId);
        }
    }
    
    /**
     * A missing activity is reported under "ShowAchievements".
     */
    public static void ShowAchievements(final int callbackEventId) {
        Util.LogD("NAuth : ShowAchievements");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.ShowAchievements(callbackEventId);
        } else {
            Util.LogD("NAuth : ShowAchievements: activity is null");
            SendActivityNullCallback("ShowAchievements", callbackEventId);
        }
    }
    
    /**
     * Returns false without an activity, so callers can't tell "no activity" apart from "not
     * signed in".
     */
    public static boolean IsSignedInGooglePlayGame() {
        Util.LogD("NAuth : IsSignedInGooglePlayGame");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.IsSignedInPlayGame();
        } else {
            Util.LogD("NAuth : IsSignedInGooglePlayGame: activity is null");
        }
        return false;
    }
    
    /**
     * Returns "" without an activity. Callers should treat an empty id as unknown.
     */
    public static String GetGooglePlayGamesPlayerID() {
        Util.LogD("NAuth : GetGooglePlayGamesPlayerID");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.GetGooglePlayGamesPlayerID();
        } else {
            Util.LogD("NAuth : GetGooglePlayGamesPlayerID: activity is null");
        }
        return "";
    }
    
    /**
     * achievementId and steps are forwarded unchanged. This method and SetAchievementStep differ
     * only in which activity method they call.
     */
    public static void IncrementAchievement(final int callbackEventId, final String achievementId, final int steps) {
        Util.LogD("NAuth : IncrementAchievement: ID: " + achievementId + ". Value: " + steps);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.IncrementAchievement(callbackEventId, achievementId, steps);
        } else {
            Util.LogD("NAuth : IncrementAchievement: activity is null");
            SendActivityNullCallback("IncrementAchievement", callbackEventId);
        }
    }
    
    /**
     * A missing activity is reported under "SetAchievementStep" with the caller's callbackEventId.
     */
    public static void SetAchievementStep(final int callbackEventId, final String achievementId, final int steps) {
        Util.LogD("NAuth : SetAchievementStep: ID: " + achievementId + ". Value: " + steps);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.SetAchievementStep(callbackEventId, achievementId, steps);
        } else {
            Util.LogD("NAuth : SetAchievementStep: activity is null");
            SendActivityNullCallback("SetAchievementStep", callbackEventId);
        }
    }
    
    /**
     * No callback id exists here, so a missing activity is only logged.
     */
    public static void SetFBEnableDebugMode(boolean enable) {
        Util.LogD("NAuth : SetFBEnableDebugMode: " + enable);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.SetFBEnableDebugMode(enable);
        } else {
            Util.LogD("NAuth : SetFBEnableDebugMode: activity is null");
        }
    }
    
    /**
     * The boxed Boolean is forwarded as is, null included, to the activity.
     */
    public static void SetFBActiveAPP(final Boolean enable) {
        Util.LogD("NAuth : SetFBActiveAPP: IsDebugMode: " + enable);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.SetFBActiveAPP(enable);
        } else {
            Util.LogD("NAuth : SetFBActiveAPP: activity is null");
        }
    }
    
    /**
     * No callback id; a missing activity only produces a log line, and the event is not queued.
     */
    public static void FBLogAppEvent(final String eventName, final double value) {
        Util.LogD("NAuth : FBLogAppEvent: Event: " + eventName + ", value: " + value);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.FBLogAppEvent(eventName, value);
        } else {
            Util.LogD("NAuth : FBLogAppEvent: activity is null");
        }
    }
    
    /**
     * parameters is forwarded as a raw string; parsing it, if any, happens in the activity.
     */
    public static void FBLogAppPurchase(final double value, final String currency, final String parameters) {
        Util.LogD("NAuth : FBLogAppPurchase: Amount: " + value + ", Currency: " + currency + ", Params: " + parameters);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.FBLogAppPurchase(value, currency, parameters);
        } else {
            Util.LogD("NAuth : FBLogAppEvent: activity is null");
        }
    }
    
    /**
     * Returns "" without an activity, so an empty id stands for unavailable.
     */
    public static String GetGoogleADID() {
        Util.LogD("NAuth : GetGoogleADID");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.GetGoogleADID();
        } else {
            Util.LogD("NAuth : GetGoogleADID: activity is null");
        }
        return "";
    }
    
    /**
     * Returns false without an activity, the same value as "no rationale needed".
     */
    public static boolean ShouldShowRequestPermissionRationale(final String permission) {
        Util.LogD("NAuth : ShouldShowRequestPermissionRationale: " + permission);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.ShouldShowRequestPermissionRationale(permission);
        } else {
            Util.LogD("NAuth : ShouldShowRequestPermissionRationale: activity is null");
        }
        return false;
    }
    
    /**
     * Returns false without an activity, so a missing activity reads as not granted.
     */
    public static boolean IsPermissionGranted(final String permission) {
        Util.LogD("NAuth : IsPermissionGranted: " + permission);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            return activity.IsPermissionGranted(permission);
        } else {
            Util.LogD("NAuth : IsPermissionGranted: activity is null");
        }
        return false;
    }
    
    /**
     * A missing activity is reported under "RequestPermission" so the Unity request still gets an
     * answer.
     */
    public static void RequestPermission(final int callbackEventId, final String permission) {
        Util.LogD("NAuth : RequestPermission: " + permission);
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.RequestPermission(callbackEventId, permission);
        } else {
            Util.LogD("NAuth : RequestPermission: activity is null");
            SendActivityNullCallback("RequestPermission", callbackEventId);
        }
    }
    
    /**
     * No callback id; a missing activity is only logged and no settings screen opens.
     */
    public static void GotoAppPermissionSetting() {
        Util.LogD("NAuth : GotoAppPermissionSetting");
        NAuthUnityActivity activity = (NAuthUnityActivity) UnityPlayer.currentActivity;
        if (activity != null) {
            activity.GotoAppPermissionSetting();
        } else {
            Util.LogD("NAuth : GotoAppPermissionSetting: activity is null");
        }
    }
}
