/*
 * Copies the user id, token, name, picture URL and new-user flag from a successful login reply.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;

public class LoginResponse extends StandardResponse {
	public int userId;
	public String token, pictureUrl, name;
	public boolean newUser;
	
	public LoginResponse(String response) {
		super(response);
		// A missing key is only logged, leaving later fields at their defaults while success stays
		// true.
		try {
			if (success) {
				userId = res.getInt("user_id");
				token = res.getString("token");
				name = res.getString("name");
				pictureUrl = res.getString("picture_url");
				newUser = res.getBoolean("new_user");
			}
		} catch (JSONException e) {
			Log.d("k", e.toString());
		}
	}

}
