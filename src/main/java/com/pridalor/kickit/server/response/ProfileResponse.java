/*
 * Reads another user's profile. Bio, name, location, fire, photos and school come from the nested
 * "profile" object. Friend status, block flag, chat id and the direct-message flag come from the
 * top level. The text "null" stands for an absent value.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.UserProfile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileResponse extends StandardResponse {
	public ArrayList<String> photos = new ArrayList<String>();
	public int fire;
	public String bio, name, location, friendStatus, schoolName, chatId;
	public UserProfile profile;
	public boolean blocked, directMessageEnabled;

	public ProfileResponse(String response) {
		super(response);
		if (success) {
			try {
				JSONObject profJson = res.getJSONObject("profile");
				bio = profJson.getString("bio");
				name = profJson.getString("name");
				location = profJson.getString("location");
				fire = profJson.getInt("fire");
				friendStatus = res.getString("friend_status");
				blocked = res.getBoolean("blocked");
				chatId = res.getString("chatId");
				directMessageEnabled = res.getBoolean("directMessageEnabled");
				// The text "null" for chatId means there is no existing chat, and it becomes Java
				// null.
				if (chatId.equals("null")) {
					chatId = null;
				}

				// The HD picture is always first. Each later slot is read only if the one before
				// is not "null". For example, if picture_url_3 is "null", photos holds two URLs,
				// and slots 4 and 5 are never read.
				photos.add(profJson.getString("picture_url_hd"));
				if (!profJson.getString("picture_url_2").equals("null")) {
					photos.add(profJson.getString("picture_url_2"));
					if (!profJson.getString("picture_url_3").equals("null")) {
						photos.add(profJson.getString("picture_url_3"));
						if (!profJson.getString("picture_url_4").equals("null")) {
							photos.add(profJson.getString("picture_url_4"));
							if (!profJson.getString("picture_url_5").equals("null")) {
								photos.add(profJson.getString("picture_url_5"));
							}
						}
					}
				}

				// school_name is optional, and a "null" text value is treated like a missing key.
				if (profJson.has("school_name")) {
					schoolName = profJson.getString("school_name");
					if (schoolName.equals("null")) 
						schoolName = null;
				}

			} catch (JSONException e) {
				// Unlike most sibling classes, a parse failure here clears success, so callers do
				// not use a half-filled profile.
				success = false;
				Log.d("k", e.getMessage());
			}
		}
	}
}
