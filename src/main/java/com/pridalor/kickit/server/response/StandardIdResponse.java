/*
 * Adds the "id" string of a successful reply to the standard fields.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardIdResponse extends StandardResponse {
	public String id;

	public StandardIdResponse(String response) {
		super(response);
		if (success) {
			try {
				// The string is parsed a second time, although the same object is reachable
				// through the inherited res.
				JSONObject res = new JSONObject(response);
				id = res.getString("id");
			} catch (JSONException e) {
				Log.d("k", e.toString());
			}
		}
	}
}
