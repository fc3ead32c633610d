/*
 * Packages one call result as JSON and delivers it through UnityPlayer.UnitySendMessage to
 * onComplete on the game object NAuthPluginCallbackObject. The Builder fixes callback id and
 * status up front and takes method name, error details and response data as optional steps.
 * SendUnityMessage builds a payload of status, method_name, callback_id and result, where result
 * holds data plus an error object with error_code and error_message.
 */
package com.minoza.nauth;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitySenderObject {
	private static final String PLUGIN_NAME = "NAuthPluginCallbackObject";	//CallbackObject Name With Unity
	private static final String CALL_METHOD = "onComplete";
	
	private Integer callbackId;
	private Integer status;
	private String methodName;
	private Integer errorCode;
	private String errorMessage;
	private JSONObject responseDataJSON;
	/**
	 * Extra data merged into responseDataJSON at send time; its keys must be Strings.
	 */
	private Map responseDataMap;
	
	public static class Builder {		
		private final Integer callbackId;
		private final Integer status;
		
		private String methodName;	
		private Integer errorCode;
		private String errorMessage;
		private JSONObject responseDataJSON;
		private Map responseDataMap;
		
		public Builder(Integer callbackId, Integer status) {
			this.callbackId = callbackId;
			this.status = status;
		}
		
		public Builder methodName(String methodName) {
			this.methodName = methodName;
			return this;
		}	
		
		public Builder errorCode(Integer errorCode) {
			this.errorCode = errorCode;
			return this;
		}
		
		public Builder errorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
			return this;
		}
		
		public Builder responseData(Map responseData) {
			this.responseDataMap = responseData;
			return this;
		}
		
		public Builder responseData(JSONObject responseData) {
			this.responseDataJSON = responseData;
			return this;
		}
		
		public UnitySenderObject build() {
			return new UnitySenderObject(this);
		}
	}
	
	public UnitySenderObject(Builder builder) {
		this.callbackId = builder.callbackId;
		this.status = builder.status;	
		this.methodName = builder.methodName;
		this.errorCode = builder.errorCode;
		// This reassigns the field, so an error code of 0 is stored as null; with Android's
		// JSONObject a null value leaves error_code out of the payload.
		if(errorCode != null && errorCode == 0) {
			errorCode = null;
		}
		this.errorMessage = builder.errorMessage;
		this.responseDataJSON = builder.responseDataJSON;
		this.responseDataMap = builder.responseDataMap;
	}
	
	public void SendUnityMessage() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			JSONObject resultJObj = new JSONObject();
			JSONObject errorJObj = new JSONObject();			

			// Defaults to an empty object so result.data is always present.
			if(responseDataJSON == null) {
				responseDataJSON = new JSONObject();
			}
			
			errorJObj.put("error_code", errorCode);
			errorJObj.put("error_message", errorMessage);
			
			
			// The map is merged after any JSON data, so a map key with the same name replaces the
			// JSON value.
			if(responseDataMap != null) {
				mapToJSON(responseDataJSON, responseDataMap);
			}
			resultJObj.put("data", responseDataJSON);
			resultJObj.put("error", errorJObj);
			
			jsonObject.put("status", status);
			jsonObject.put("method_name", methodName);
			jsonObject.put("callback_id", callbackId);
			jsonObject.put("result", resultJObj);
		} catch (JSONException je) {
			Util.LogD("SendUnityMessage : JSONException: " + je.getMessage());
		}	
		
		Util.LogD("SendUnityMessage : methodName: " + methodName + ", Callback: " + jsonObject.toString());
		//Request UnityMessage
		UnityPlayer.UnitySendMessage(PLUGIN_NAME, CALL_METHOD, jsonObject.toString());
	}


	/**
	 * Copies entries recursively: a nested Map becomes a nested JSONObject, and any other value is
	 * put as is. A non-String key throws ClassCastException; a JSONException prints its stack
	 * trace and skips the remaining entries.
	 */
	private void mapToJSON(JSONObject json, Map map){
		try {
			for (String key : (Set<String>) map.keySet()) {
				Object value = map.get(key);
				if (value instanceof Map) {
					JSONObject nestedJson = new JSONObject();
					mapToJSON(nestedJson, (Map) value);
					json.put(key, nestedJson);
				} else {
					json.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getCallbackId() {
		return callbackId;
	}

	public Integer getStatus() {
		return status;
	}	

	public String getMethodName() {
		return methodName;
	}
	
	public Integer getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public JSONObject getResponseData() {
		return responseDataJSON;
	}	
}
