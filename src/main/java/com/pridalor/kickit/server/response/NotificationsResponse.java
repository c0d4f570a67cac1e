/*
 * Parses the "notifications" array into Notification objects of two kinds, post and question. It
 * does its own parsing rather than using StandardResponse. Each entry's "type" string picks the
 * branch, and each branch fills a different set of fields. Entries of any other type are skipped,
 * so the list can be shorter than the array.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.Notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsResponse {
	public boolean success = false;
	public List<Notification> notifications = new ArrayList<Notification>();

	public NotificationsResponse(String response) {
		try {
			JSONObject res = new JSONObject(response);
			success = res.getBoolean("success");
			if (success) {
				JSONArray notifArray = res.getJSONArray("notifications");
				for (int i=0; i<notifArray.length(); i++) {
					JSONObject currNotif = notifArray.getJSONObject(i);
					Notification notification = new Notification();
					// For posts, text and postId arrive as arrays, and only element 0 is kept.
					// Timestamp, id, name and picture URL are plain strings.
					if (currNotif.getString("type").equals("post")) {
						notification.text = currNotif.getJSONArray("text").getString(0);
						notification.postId = currNotif.getJSONArray("postId").getString(0);
						notification.timestamp = currNotif.getString("timestamp");
						notification.id = currNotif.getString("id");
						notification.name = currNotif.getString("name");
						notification.pictureUrl = currNotif.getString("picture_url");
						notification.type = Notification.POST;
					} else if (currNotif.getString("type").equals("question")) {
						notification.text = currNotif.getString("text");
						notification.timestamp = currNotif.getString("timestamp");
						notification.type = Notification.QUESTION;
					} else {
						// a type this app can't show
						continue;
					}
					notifications.add(notification);
				}
			}
		} catch (JSONException e) {
			// A bad entry ends the loop, so only earlier notifications are kept, while success
			// stays true.
			Log.e("k" ,e.toString());
		}
	}
}
