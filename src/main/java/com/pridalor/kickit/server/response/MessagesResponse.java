/*
 * Builds one Conversation per entry of the "conversations" array, reading id, last chat text,
 * timestamp, name, picture URL, other user id and unread flag.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesResponse extends StandardResponse {
	public List<Conversation> conversations = new ArrayList<Conversation>();
	
	public MessagesResponse(String response) {
		super(response);
		if (success) {
			try {
				JSONArray convJSON = res.getJSONArray("conversations");
				// Each entry needs all seven keys. A failure keeps the conversations already
				// added.
				for (int i=0; i<convJSON.length(); i++) {
					JSONObject current = convJSON.getJSONObject(i);
					String id = current.getString("id");
					String lastChat = current.getString("last_chat");
					String timestamp = current.getString("timestamp");
					String name = current.getString("name");
					String pictureUrl = current.getString("picture_url");
					int userId = current.getInt("user_id");
					boolean unread = current.getBoolean("unread");
					// The constructor takes userId and unread before name and pictureUrl, which is
					// not the order they are read above.
					conversations.add(new Conversation(id, lastChat, timestamp, userId, unread, name, pictureUrl));
				}
			} catch (JSONException e) {}
		}
	}
}
