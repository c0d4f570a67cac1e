/*
 * Base parser for server replies. It reads "success", then either an optional message or optional
 * error codes. It keeps the parsed object in res for subclasses, which read their own keys after
 * super returns.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardResponse {
	protected JSONObject res;
	public boolean success;
	public String error, humanReadableError, message;
	
	public StandardResponse (String response) {
		try {
			// If the string is not valid JSON, res stays null and success stays false. Subclasses
			// check success first, so they never read a null res.
			res = new JSONObject(response);
			success = res.getBoolean("success");
			if (success) {
				if (res.has("message")) {
					message = res.getString("message");
				}
			} else {
				if (res.has("error")) {
					error = res.getString("error");
				}
				if (res.has("human_readable_error")) {
					humanReadableError = res.getString("human_readable_error");
				}
			}
		} catch (JSONException e) {
			Log.d("k", "Error parsing standard response");
		}
	}
}
