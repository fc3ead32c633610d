/*
 * Wraps an org.json JSONObject so callers can read and write fields without handling
 * JSONException. Each getter catches the exception, logs it through Util.LogD and returns a
 * fallback: false, null or 0. Parse is the non-throwing way to build one from text and returns
 * null on malformed input. getParamsObject wraps a nested object. ConvertBundle flattens top-level
 * keys into string extras for Android APIs that take a Bundle.
 */
package com.minoza.nauth;

import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {

    /**
     * The single backing object, read and mutated by every method. The JSONObject constructor
     * stores the caller's instance itself, so changes are shared with it.
     */
    JSONObject json;

    public JsonParams(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public JsonParams(JSONObject data) {
        json = data;
    }

    /**
     * JSONObject(Map) copies the map's entries, so later changes to the map are not reflected.
     */
    public JsonParams(Map map) {
        json = new JSONObject(map);
    }

    /**
     * Returns null instead of throwing, so callers must null-check. For example, Parse("{oops")
     * logs the error and yields null.
     */
    public static JsonParams Parse(String data) {
        try {
            return new JsonParams(data);
        } catch (JSONException ex) {
            Util.LogD("JsonParams Parse: Data: " + data + ", Execption: " + ex.getMessage());
        }
        return null;
    }

    /**
     * A missing key or a non-boolean value both give false, the same as a stored false.
     */
    public boolean GetBoolean(String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException ex) {
            Util.LogD("JsonParams GetBoolean: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return false;
    }

    /**
     * org.json's getString turns non-string values into text, so a stored 5 comes back as "5".
     * Null is returned only on failure.
     */
    public String GetString(String key) {
        try {
            return json.getString(key);
        } catch (JSONException ex) {
            Util.LogD("JsonParams GetString: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns a boxed Integer, but 0 on failure, never null, so a missing key can't be told from a
     * stored 0. org.json coerces numbers and numeric strings, so 4.7 gives 4 and "42" gives 42.
     */
    public Integer GetInt(String key) {
        try {
            return json.getInt(key);
        } catch (JSONException ex) {
            Util.LogD("JsonParams GetInt: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Falls back to 0 on a missing or non-numeric value, just like GetInt.
     */
    public long GetLong(String key) {
        try {
            return json.getLong(key);
        } catch (JSONException ex) {
            Util.LogD("JsonParams GetLong: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return 0;
    }

    /**
     * Falls back to 0.0 on a missing or non-numeric value.
     */
    public double GetDouble(String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException ex) {
            Util.LogD("JsonParams getDouble: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return 0.0;
    }

    public JsonParams getParamsObject(String key) {
        try {
            // Wraps the nested object without copying it, so Put on the result also changes this
            // object's content.
            return new JsonParams(json.getJSONObject(key));
        } catch (JSONException ex) {
            Util.LogD("JsonParams getParamsObject: Key: " + key + ", Execption: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Failures from org.json, such as a null key or a NaN or infinite double, are logged and the
     * object is left unchanged.
     */
    public void Put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ex) {
            Util.LogD("JsonParams Put: Key: " + key + ", value: " + value.toString() + ", Execption: " + ex.getMessage());
        }
    }

    /**
     * org.json's has returns true even when the key maps to JSONObject.NULL.
     */
    public boolean IsExist(String key) {
        return json.has(key);
    }

    /**
     * Every top-level value becomes a string extra, and nested objects and arrays become their
     * JSON text. For example, {"a":1,"b":true} yields "a"="1" and "b"="true". Keys that fail to
     * read are logged and skipped.
     */
    public Bundle ConvertBundle() {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            try {
                String value = json.getString(key);
                if (value != null) {
                    bundle.putString(key, value);
                }
            } catch (JSONException ex) {
                Util.LogD("JsonParams ConvertBundle Execption: " + ex.getMessage());
            }
        }
        return bundle;
    }
    
    @Override
    public String toString() {
        return json.toString();
    }
}
