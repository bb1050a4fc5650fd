package com.ixvavel.sixninexiu.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits an Alipay result string of key=value pairs into a JSONObject. The pairs are separated by
 * the given separator (";" for the outer "resultStatus={..};memo={..};result={..}" string, "&" for
 * the signed content inside result). Each value is kept exactly as written (braces and quotes
 * included) and is cut at the first "=", so base64 values keep their padding.
 */
public class ResultParser {

	public static JSONObject parseToJson(String src, String split) {
		JSONObject json = new JSONObject();
		if (src == null) {
			return json;
		}
		String[] pairs = src.split(split);
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = pair.substring(0, eq).trim();
			String value = pair.substring(eq + 1);
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
