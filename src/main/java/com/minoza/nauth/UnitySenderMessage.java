/*
 * Static helpers that report a native call's outcome to Unity. Every overload forwards to the
 * seven-argument SendUnityMessage, filling absent parts with null. The error code becomes 0, or a
 * code converted from an eAuthError constant or an error string by NAuthResult.GetErrorCode. That
 * method folds event name and type into the response JSON, derives success or failure from the
 * error code, and hands everything to a UnitySenderObject for delivery.
 */
package com.minoza.nauth;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnitySenderMessage {
	protected static final String EVENT_KEY = "event";
	protected static final String EVENT_TYPE_KEY = "eventType";
	protected static final String DATA_KEY = "data";

	/**
	 * Reports success with empty data: error code 0 and no message.
	 */
	protected static void SendUnityMessage(String methodName, Integer callbackId) {
		SendUnityMessage(methodName, callbackId, null, null, null, 0, null);
	}

	protected static void SendUnityMessage(String methodName, Integer callbackId, JSONObject responseData) {
		SendUnityMessage(methodName, callbackId, null, null, responseData, 0, null);
	}
	
	protected static void SendUnityMessage(String methodName, Integer callbackId, NAuthResult.eAuthError errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, null, null, null, NAuthResult.GetErrorCode(errorCode), errorMessage);
	}

	protected static void SendUnityMessage(String methodName, Integer callbackId, Integer errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, null, null, null, errorCode, errorMessage);
	}

	/**
	 * String codes go through substring matching, so ERROR_WRONG_PASSWORD arrives as 12 and an
	 * unmatched string as -999.
	 */
	protected static void SendUnityMessage(String methodName, Integer callbackId, String errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, null, null, null, NAuthResult.GetErrorCode(errorCode), errorMessage);
	}
	
	protected static void SendUnityMessage(String methodName, Integer callbackId, String event, String eventType, JSONObject responseData)
	{
		SendUnityMessage(methodName, callbackId, event, eventType, responseData, 0, null);
	}
	
	protected static void SendUnityMessage(String methodName, Integer callbackId, String event, String eventType, NAuthResult.eAuthError errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, event, eventType, null, NAuthResult.GetErrorCode(errorCode), errorMessage);
	}

	protected static void SendUnityMessage(String methodName, Integer callbackId, String event, String eventType, Integer errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, event, eventType, null, errorCode, errorMessage);
	}

	protected static void SendUnityMessage(String methodName, Integer callbackId, String event, String eventType, String errorCode, String errorMessage)
	{
		SendUnityMessage(methodName, callbackId, event, eventType, null, NAuthResult.GetErrorCode(errorCode), errorMessage);
	}
	
	/**
	 * The caller's responseData object is written to directly, so its eventType and event keys are
	 * added or replaced in place; a null responseData becomes a fresh empty object.
	 */
	protected static void SendUnityMessage(String methodName, Integer callbackId, String event, String eventType, JSONObject responseData, Integer errorCode, String errorMessage) {
		if (responseData == null) {
			responseData = new JSONObject();
		}
		
		try {
			// Keys are added only for non-empty values.
			if(!TextUtils.isEmpty(eventType)) {
				responseData.put(EVENT_TYPE_KEY, eventType);
			}			
			if(!TextUtils.isEmpty(event)) {
				responseData.put(EVENT_KEY, event);
			}
		} catch(JSONException je) {
			Util.LogD("UnitySenderMessage: SendUnityMessage : JSONException: " + je.getMessage());
			// If either key cannot be written, nothing is sent to Unity.
			return;
		}

		// A null or 0 error code means success. So code 5 gives API_FAILED (0), while the 0 passed
		// by the success overloads gives API_SUCCESS (1).
		int status = errorCode == null || errorCode == 0 ? NAuthResult.API_SUCCESS : NAuthResult.API_FAILED;
				
		UnitySenderObject.Builder builder = new UnitySenderObject.Builder(callbackId, status);
		builder.methodName(methodName);
		builder.responseData(responseData);	
		builder.errorCode(errorCode);
		builder.errorMessage(errorMessage);		
		
		//Send
		UnitySenderObject unitySenderObject = builder.build();
		unitySenderObject.SendUnityMessage();
	}
	
	protected static Activity getActivity() {
		return UnityPlayer.currentActivity;
	}
}
