/*
 * Parses a friend-request reply, taking the error text when the request is refused.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SendFriendRequestResponse {
	public boolean success = false;
	public String error;
	
	public SendFriendRequestResponse (String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			// success is true only when the value's string form equals "true".
			success = obj.getString("success").equals("true") ? true : false;
			if (!success) {
				// error is required on failure. A missing key is logged, and error stays null.
				error = obj.getString("error");
			}
		} catch (JSONException e) {
			Log.d("irl", "error parsing JSON");
		}
	}
}
