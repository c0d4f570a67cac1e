/*
 * Builds Chat objects from the "chats" array of the inherited res when success is true. The
 * timestamp is kept as the server's string, not converted. Any missing or mistyped field ends
 * parsing silently, keeping chats added so far.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.Chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatResponse extends StandardResponse {
    public List<Chat> chats = new ArrayList<>();

    public ChatResponse(String response) {
        super(response);
        if(success) {
            try {
                JSONArray chatsJSON = res.getJSONArray("chats");

                for(int i=0;i<chatsJSON.length();i++) {
                    JSONObject current = chatsJSON.getJSONObject(i);
                    int id = current.getInt("id");
                    String timestamp = current.getString("timestamp");
                    String text = current.getString("text");
                    int user_id = current.getInt("user_id");
                    String name = current.getString("name");
                    String picture = current.getString("picture");
                    // Chat's argument order (id, user id, text, timestamp, name, picture) differs
                    // from the order the fields are read above, so the two must be kept in step by
                    // hand.
                    chats.add(
                        new Chat(id, user_id, text, timestamp, name, picture)
                    );
                }
            } catch(JSONException e) {

            }
        }
    }
}
