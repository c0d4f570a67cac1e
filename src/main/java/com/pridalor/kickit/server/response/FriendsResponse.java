/*
 * Parses a successful reply's "data" array into BasicProfile friends, each built from user_id,
 * name and picture_url. The text is re-parsed into a local object that shadows the inherited res.
 * A bad entry stops the loop with no logging, keeping entries already added. A false success
 * leaves the list empty.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.BasicProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsResponse extends StandardResponse {
    public ArrayList<BasicProfile> friends = new ArrayList<>();

    public FriendsResponse(String response) {
        super(response);
        if(success) {
            try {
                JSONObject res = new JSONObject(response);
                JSONArray friendsJSON = res.getJSONArray("data");
                for(int i=0;i<friendsJSON.length();i++) {
                    JSONObject current = friendsJSON.getJSONObject(i);
                    friends.add(
                            new BasicProfile(
                                    current.getInt("user_id"),
                                    current.getString("name"),
                                    current.getString("picture_url")
                            )
                    );
                }
            } catch(JSONException e) {

            }
        }
    }
}
