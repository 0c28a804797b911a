/*
 * Reads values out of server JSON responses with org.json and turns JSON arrays into typed lists
 * with Gson. isSuccess checks the top-level status field. GetStringByLevel and GetJsonArrayByLevel
 * both walk a chain of object keys through the private getByLevel and then format what they find.
 * GetEntityS takes array text, such as the output of GetJsonArrayByLevel, and binds each element
 * to a class. Each method catches exceptions and returns a fallback value instead of throwing.
 */
package com.bm.dingdongteacher.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回的json解析工具：{"status":0,"msg":"...","data":{"object":...}}
 */
public class JsonUtil {

	/**
	 * status 为 0（数字或字符串）时表示成功
	 */
	public static boolean isSuccess(String json) {
		try {
			// optString turns a numeric 0 into "0", so both 0 and "0" pass; a missing status, null
			// input or unparseable text gives false.
			return "0".equals(new JSONObject(json).optString("status"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 按层级取值，如 GetStringByLevel(json, "data", "object", "token")。
	 * 数字按原样转成字符串；取不到或值为null时返回""
	 */
	public static String GetStringByLevel(String json, String... keys) {
		Object value = getByLevel(json, keys);
		if (value == null) {
			return "";
		}
		// Non-string values become their text: 5 gives "5", true gives "true", and a nested object
		// or array gives its JSON text.
		return value.toString();
	}

	/**
	 * 按层级取json数组的文本，取不到时返回"[]"
	 */
	public static String GetJsonArrayByLevel(String json, String... keys) {
		Object value = getByLevel(json, keys);
		if (value instanceof JSONArray) {
			return value.toString();
		}
		return "[]";
	}

	/**
	 * 把json数组解析成对象列表，解析失败时返回空列表
	 */
	public static <T> List<T> GetEntityS(String jsonArray, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		try {
			JsonElement element = JsonParser.parseString(jsonArray);
			if (element != null && element.isJsonArray()) {
				Gson gson = new Gson();
				JsonArray array = element.getAsJsonArray();
				for (JsonElement item : array) {
					T t = gson.fromJson(item, cls);
					if (t != null) {
						list.add(t);
					}
				}
			}
		} catch (Exception e) {
		}
		// If an element fails to bind, the exception ends the loop and the list keeps only the
		// items converted before it.
		return list;
	}

	private static Object getByLevel(String json, String... keys) {
		if (json == null) {
			return null;
		}
		try {
			// nextValue accepts any top-level value, so with no keys the root itself (object,
			// array or primitive) is returned.
			Object current = new JSONTokener(json).nextValue();
			for (String key : keys) {
				if (!(current instanceof JSONObject)) {
					return null;
				}
				current = ((JSONObject) current).opt(key);
			}
			// A JSON null counts as missing, the same as an absent key.
			if (current == null || current == JSONObject.NULL) {
				return null;
			}
			return current;
		} catch (Exception e) {
			return null;
		}
	}
}
