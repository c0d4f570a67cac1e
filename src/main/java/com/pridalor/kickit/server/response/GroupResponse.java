/*
 * Parses a group JSON reply into a member list, a privacy flag, an invite flag and a set of user
 * ids to leave un-notified. It parses the raw string itself and does not build on
 * StandardResponse. When success is false, or parsing fails, the lists stay empty and the flags
 * stay false. A missing key throws out of the remaining steps but leaves success as already read.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.BasicProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupResponse {
	public boolean success = false;
	public ArrayList<BasicProfile> members = new ArrayList<BasicProfile>();
	public Map<Integer, Boolean> dontNotify = new HashMap<Integer, Boolean>();
	public boolean isPrivate;
	public boolean inviteable;
	
	public GroupResponse(String response) {
		try {
			JSONObject res = new JSONObject(response);
			success = res.getBoolean("success");
			if (success) {
				JSONObject data = res.getJSONObject("data");
				JSONArray membersJSON = data.getJSONArray("members");
				String communityType = data.getString("type");
				// dont_notify is read from the top-level object, not from data, and before the
				// members loop, so if it is absent the member list stays empty.
				JSONObject dontNotifyJSON = res.getJSONObject("dont_notify");
				isPrivate = communityType.equals("private");
				inviteable = data.getBoolean("inviteable");
				for (int i = 0; i < membersJSON.length(); i++) {
					JSONObject current = membersJSON.getJSONObject(i);
					members.add(new BasicProfile(current.getInt("user_id"), 
							current.getString("name"), current.getString("picture_url")));
				}
				// Each key must be a decimal user id. Every value is true, so the map acts as a
				// set of ids.
				Iterator iterator = dontNotifyJSON.keys();
				while (iterator.hasNext()) {
					dontNotify.put(Integer.parseInt(iterator.next().toString()), true);
				}
			}
		} catch (JSONException e) {
			
		}
	}
}
