package com.ixvavel.sixninexiu.lib.http;

/**
 * The app's request parameters: android-async-http's RequestParams (served library) plus the
 * one member the app adds, {@link #getRelevantParams(String[])}, which gives the text that the
 * request signature ("ncode") is computed from.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

	private static final long serialVersionUID = 1L;

	public RequestParams() {
		super();
	}

	/**
	 * Numbers, booleans and characters are sent as their text; the library would otherwise
	 * keep them aside as objects and leave them out of the query and the form body.
	 */
	@Override
	public void put(String key, Object value) {
		if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			put(key, String.valueOf(value));
		} else {
			super.put(key, value);
		}
	}

	/**
	 * The values of the named parameters, in the order given, joined without separator.
	 * A name that was not put adds nothing.
	 */
	public String getRelevantParams(String[] names) {
		StringBuilder sb = new StringBuilder();
		if (names == null) {
			return sb.toString();
		}
		for (String name : names) {
			if (name == null) {
				continue;
			}
			String value = urlParams.get(name);
			if (value == null) {
				Object object = urlParamsWithObjects.get(name);
				if (object != null) {
					value = String.valueOf(object);
				}
			}
			if (value != null) {
				sb.append(value);
			}
		}
		return sb.toString();
	}
}
