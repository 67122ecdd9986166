/*
 * Reads values from org.json objects, with helpers for null-aware key checks, two-place decimals
 * and booleans sent as either 0/1 or true/false.
 */
package com.midenex.utils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	private JsonUtil(){}
	
	public static boolean hasValidKey(JSONObject jsonObject,String key){
		return jsonObject.has(key) && !jsonObject.isNull(key);
	}

	public static double readDouble(JSONObject jsonObject,String key) throws JSONException {
		return readDecimal(jsonObject, key).doubleValue();
	}

	public static BigDecimal readDecimal(JSONObject jsonObject,String key) throws JSONException {
		return DecimalUtil.getDecimal(jsonObject.getDouble(key));
	}
	
	/**
	 * A non-negative integer decides first and is true only for 1, so 2 gives false; otherwise the
	 * value is read as a boolean, defaulting to false.
	 */
	public static boolean getStrangeBoolean(JSONObject jsonObject,String key) throws JSONException{
		int intVal=jsonObject.optInt(key,-1);
		if (intVal>=0) return intVal==1;
		return jsonObject.optBoolean(key, false);
	}

	public static String optJSONString(JSONObject jsonObject, String key){
		// Returns null for a null object and for a missing or JSON-null key.
		return jsonObject==null || jsonObject.isNull(key)?null:jsonObject.optString(key);
	}
	
}
