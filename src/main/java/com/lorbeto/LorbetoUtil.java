/*
 * Static helpers for the SDK. They check names and e-mail addresses, look up typed values in the
 * loose maps decoded from JSON, and convert org.json objects to plain Map/List trees and back.
 * They also read streams, copy headers for HttpURLConnection and turn a Volley NetworkResponse
 * into a LorbetoHttpResponse. The class holds only constants and cannot be instantiated.
 */
package com.lorbeto;

import android.util.Patterns;

import com.android.volley.NetworkResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the actions and the HTTP classes.
 */
final class LorbetoUtil {
	private static final String TAG = LorbetoUtil.class.getName();

	private static final int NAME_MIN_LENGTH = 3;
	private static final int NAME_MAX_LENGTH = 254;

	private LorbetoUtil() {
	}

	static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * A well-formed e-mail address.
	 */
	static boolean isEmailAddress(String value) {
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}

	/**
	 * A name is 3 to 254 characters long and holds no '@'.
	 */
	static boolean isName(String value) {
		// For example, "ann" passes and "an" is one character short. "a@b" fails because of its
		// '@' whatever its length.
		return value != null && value.length() >= NAME_MIN_LENGTH && value.length() <= NAME_MAX_LENGTH
				&& value.indexOf('@') < 0;
	}

	/**
	 * Text holding an '@' was meant as an e-mail address, even when it is not a valid one.
	 */
	static boolean mightBeEmailAddress(String value) {
		// "bob@" is true here, yet isEmailAddress rejects it and isName rejects it for the '@'.
		return value != null && value.indexOf('@') >= 0;
	}

	/**
	 * The value under key when it is there and of the default's type; else the default itself.
	 */
	@SuppressWarnings("unchecked")
	static <T> T tryGet(Map<String, Object> map, String key, T defaultValue) {
		Object value = map.get(key);
		// The default's runtime class decides which type is accepted, so defaultValue must not be
		// null. With default 0 (an Integer), a stored Double 2.5 gives 0, while a stored Integer 7
		// gives 7.
		if (value != null && defaultValue.getClass().isInstance(value)) {
			return (T) value;
		}
		return defaultValue;
	}

	static JSONObject toJSON(Map<String, Object> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			json.put(entry.getKey(), toJSONValue(entry.getValue()));
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	private static Object toJSONValue(Object value) throws JSONException {
		if (value == null) {
			// JSONObject.NULL keeps the key in the output, whereas putting a Java null into a
			// JSONObject would drop the key.
			return JSONObject.NULL;
		} else if (value instanceof Map) {
			return toJSON((Map<String, Object>) value);
		} else if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<Object>) value) {
				array.put(toJSONValue(item));
			}
			return array;
		}
		// Strings, numbers and booleans pass through unchanged.
		return value;
	}

	static Map<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJSONValue(json.get(key)));
		}
		return map;
	}

	private static Object fromJSONValue(Object value) throws JSONException {
		// Mirrors toJSONValue: JSON null becomes a Java null, and nested objects and arrays become
		// a HashMap and an ArrayList, converted all the way down.
		if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJSONValue(array.get(i)));
			}
			return list;
		}
		return value;
	}

	static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// read returns -1 only at end of stream. The stream is left open, so closing it stays with
		// the caller.
		while ((read = input.read(buffer)) != -1) {
			output.write(buffer, 0, read);
		}
		return output.toByteArray();
	}

	static void copyHeaders(Map<String, String> headers, HttpURLConnection connection) {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			// setRequestProperty replaces any earlier value for the same key. HttpURLConnection
			// accepts it only before the connection is made.
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
	}

	/**
	 * Turns Volley's response into ours. A body that is no JSON gives an empty body, as sync()
	 * does; no response at all (no connection was made) gives a failing body with NETWORK_ERROR.
	 */
	static LorbetoHttpResponse parseNetworkResponse(LorbetoHttpProduct product, NetworkResponse response) {
		if (response == null) {
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("status", "fail");
			body.put("error_code", 12); // StatusCodes.NETWORK_ERROR
			// The headers are null because there was no response to take them from.
			return new LorbetoHttpResponse(null, body);
		}

		Map<String, Object> body;
		try {
			// Text that is not JSON, a top-level array or an empty body all make the JSONObject
			// constructor throw, which leads to the empty body below.
			body = toMap(new JSONObject(new String(response.data, "UTF-8")));
		} catch (Exception e) {
			Lorbeto.LOGE(TAG, "Failed to parse the response body; " + e.getMessage());
			body = new HashMap<String, Object>();
		}
		// The HTTP status code is not used here. Callers read the outcome from the body's fields,
		// even when the server answered with an error status.
		return new LorbetoHttpResponse(response.headers, body);
	}
}
