/*
 * Static helpers shared by the plugin: toasts on the current Unity activity, lookups of string,
 * integer and boolean resources by name, tagged logging behind a global switch, and typed reads
 * and writes of shared preferences. Resource lookups resolve the name in the app's own package and
 * fall back to a caller default when it is not found. Preferences all use one private file named
 * after the package. Every preference method skips the work or returns the default when the
 * context is null or its package name is empty.
 */
package com.minoza.nauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class Util {
	private static final String TAG = "Unity";
	/**
	 * Global switch read by Log on every call; when false only warnings and errors pass.
	 */
	private static boolean bLogEnabled = true;

	/**
	 * Posts the toast to the UI thread of UnityPlayer.currentActivity, which must be non-null when
	 * called.
	 */
	static void showToast(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static String GetString(Context context, String stringFieldName) {
		return GetString(context, stringFieldName, "");
	}

	/**
	 * getIdentifier returns 0 for an unknown name, so the test against 1 sends missing resources
	 * to defaultValue; the identifier is looked up a second time to load the string.
	 */
	public static String GetString(Context context, String stringFieldName, String defaultValue) {
		if (context.getResources().getIdentifier(stringFieldName, "string", context.getPackageName()) < 1) {
			return defaultValue;
		}
		return context.getString(context.getResources().getIdentifier(stringFieldName, "string", context.getPackageName()));
	}

	/**
	 * A missing integer resource yields -1 unless a default is given.
	 */
	public static int GetInteger(Context context, String intFieldName) {
		return GetInteger(context, intFieldName, -1);
	}

	public static int GetInteger(Context context, String intFieldName, int defaultValue) {
		int res = context.getResources().getIdentifier(intFieldName, "integer", context.getPackageName());
		if (res < 1) {
			return defaultValue;
		}
		return context.getResources().getInteger(res);
	}

	public static boolean GetBoolean(Context context, String boolFieldName) {
		return GetBoolean(context, boolFieldName, false);
	}

	public static boolean GetBoolean(Context context, String boolFieldName, boolean defaultValue) {
		int res = context.getResources().getIdentifier(boolFieldName, "bool", context.getPackageName());
		if (res < 1) {
			return defaultValue;
		}
		return context.getResources().getBoolean(res);
	}

	public static void LogD(String text) {
		Log(eLogType.LOG_DEBUG, text);
	}

	public static void LogI(String text) { Log(eLogType.LOG_INFORMATION, text); }

	public static void LogV(String text) {
		Log(eLogType.LOG_VERBOSE, text);
	}

	public static void LogW(String text) {
		Log(eLogType.LOG_WARNING, text);
	}

	public static void LogE(String text) {
		Log(eLogType.LOG_ERROR, text);
	}

	private static void Log(eLogType argType, String text) {
		// Warnings and errors are logged even when logging is disabled
		boolean isLog =
			(!bLogEnabled &&
				(argType == eLogType.LOG_WARNING ||
				argType == eLogType.LOG_ERROR)
			) ? true : bLogEnabled;

			if (isLog) {
				// Empty text never reaches android.util.Log; text must be non-null, since isEmpty
				// is called on it.
				if (!text.isEmpty()) {
					switch (argType) {
						case LOG_DEBUG:
							Log.d(TAG, text);
							break;
						case LOG_INFORMATION:
							Log.i(TAG, text);
							break;
						case LOG_VERBOSE:
							Log.v(TAG, text);
							break;
						case LOG_WARNING:
							Log.w(TAG, text);
							break;
						case LOG_ERROR:
							Log.e(TAG, text);
							break;
					}
				}
			}
	}

	/**
	 * Writes only when the value changes, which has the same effect as a plain assignment.
	 */
	static void SetLogEnable(boolean enable)
	{
		if(bLogEnabled != enable)
		{
			bLogEnabled = enable;
		}
	}

	static boolean IsLogEnabled() { return bLogEnabled; }

	public enum eLogType {
		LOG_DEBUG,
		LOG_INFORMATION,
		LOG_VERBOSE,
		LOG_WARNING,
		LOG_ERROR,
	}

	/**
	 * commit() writes synchronously on the calling thread; with a null context the value is
	 * silently not stored.
	 */
	public static void SetPrefsBoolean(Context context, String aStrKey, boolean aBoolValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(aStrKey, aBoolValue).commit();
			Log.d(TAG, "[NAuth] SetPrefsBoolean: key: " + aStrKey + ", value: " + aBoolValue);
		}
	}

	/**
	 * Reads the same package-named file the setters write, so keys are shared across the Boolean,
	 * Int and String helpers. Reading a key stored with another type throws ClassCastException.
	 */
	public static boolean GetPrefsBoolean(Context context, String aStrKey, boolean aDefaultValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sharedPref.getBoolean(aStrKey, aDefaultValue);
		} else{
			Log.d(TAG, "[NAuth] GetPrefsBoolean: context Is NULL or context.getPackageName() Is Empty");
			return aDefaultValue;
		}
	}

	// Int.
	public static void SetPrefsInt(Context context, String aStrKey, int aIntValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(aStrKey, aIntValue).commit();
			Log.d(TAG, "[NAuth] SetPrefsInt: key: " + aStrKey + ", value: " + aIntValue);
		}
	}

	public static int GetPrefsInt(Context context, String aStrKey, int aDefaultValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sharedPref.getInt(aStrKey, aDefaultValue);
		} else{
			Log.d(TAG, "[NAuth] GetPrefsInt: context Is NULL or context.getPackageName() Is Empty");
			return aDefaultValue;
		}
	}

	// String.
	public static void SetPrefsString(Context context, String aStrKey, String aStrValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString(aStrKey, aStrValue).commit();
			Log.d(TAG, "[NAuth] SetPrefsString: key: " + aStrKey + ", value: " + aStrValue);
		}
	}

	public static String GetPrefsString(Context context, String aStrKey, String aStrDefValue)
	{
		if(context != null && !context.getPackageName().isEmpty()) {
			SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			return sharedPref.getString(aStrKey, aStrDefValue);
		} else{
			Log.d(TAG, "[NAuth] GetPrefsString: context Is NULL or context.getPackageName() Is Empty");
			return aStrDefValue;
		}
	}

}
