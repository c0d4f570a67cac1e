/*
 * Parses a phone login reply and stores the user's id, profile URL and name in PersistentData. The
 * Context is used to refresh the shared preferences first. On failure it collects the error codes.
 * A JSON error forces success to false.
 */
package com.pridalor.kickit.server.response;

import android.content.Context;
import android.util.Log;

import com.pridalor.kickit.etc.PersistentData;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginResponse {
	public String userName = null;
	public String picture_url = null;
	public boolean success = false;
	public boolean needContacts = false;
	public String token = null;
	public String error = null;
	public String humanReadableError = null;
	public int userId;
	public String birthday = null;
	public String school = null;
	
	// parses the phoneLogin JSON response
	public PhoneLoginResponse(String response, Context con) {
		// This runs before parsing, so the preferences are refreshed even when the reply is
		// unreadable.
		PersistentData.updateSharedPreference(con);
		JSONObject res;
		try {
			res = new JSONObject(response);
			success = res.getBoolean("success");
			if (success) {
				userId = res.getInt("user_id");
				picture_url = res.getString("prof_url");
				userName = res.getString("name");
				token = res.getString("token");
				// The server sends the text "null" for an absent birthday or school. Those fields
				// then stay Java null.
				if (!res.getString("birthday").equals("null")) {
					birthday = res.getString("birthday");
				}
				if (!res.getString("school").equals("null")) {
					school = res.getString("school");
				}
				// need_contacts is optional and defaults to false.
				if (res.has("need_contacts")) {
					needContacts = res.getBoolean("need_contacts");
				}
				// These values are saved only after every required key has been read, so a partial
				// reply saves nothing.
				PersistentData.setUserId(userId);
				PersistentData.setProfileUrl(picture_url);
				PersistentData.setUserName(userName);
			} else {
				if (res.has("error")) {
					error = res.getString("error");
				}
				if (res.has("human_readable_error")) {
					humanReadableError = res.getString("human_readable_error");
				}
			}
		} catch (JSONException e) {
			Log.d("irl", e.getMessage());
			success = false;
		}
	}
}
