/*
 * Turns the "likes" array of a successful reply into Like objects.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.Like;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikesResponse extends StandardResponse {
	public ArrayList<Like> likes = new ArrayList<Like>();

	public LikesResponse(String response) {
		super(response);
		if (success) {
			try {
				JSONArray likesJSON = new JSONObject(response).getJSONArray("likes");

				for (int i=0; i<likesJSON.length(); i++) {
					JSONObject currentLike = likesJSON.getJSONObject(i);
					// Here name, bg and index are JSON arrays, and only element 0 of each is used.
					// An empty array throws and ends the loop with the likes added so far.
					likes.add(new Like(currentLike.getString("id"),
							currentLike.getJSONArray("name").getString(0),
							currentLike.getJSONArray("bg").getString(0),
							currentLike.getJSONArray("index").getInt(0)));
				}
			} catch (JSONException e) {

			}
		}
	}
}
