/*
 * Builds BasicProfile entries (user_id, name, picture_url) from the "data" array of the inherited
 * res, in array order, when success is true. The first entry with a missing or mistyped field ends
 * parsing and logs the exception message. Profiles added before that entry stay in the list, and a
 * false success leaves it empty.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.BasicProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestsResponse extends StandardResponse {
    public ArrayList<BasicProfile> friendRequests = new ArrayList<>();

    public FriendRequestsResponse(String response) {
        super(response);

        if(success) {
            try {
                JSONArray requests = res.getJSONArray("data");
                for(int i=0;i<requests.length();i++) {
                    JSONObject person = requests.getJSONObject(i);
                    String name = person.getString("name");
                    int userid = person.getInt("user_id");
                    String pictureUrl = person.getString("picture_url");
                    friendRequests.add(
                            new BasicProfile(
                                    userid,
                                    name,
                                    pictureUrl
                            )
                    );
                }
            }
            catch(JSONException e) {
                Log.d("k", e.getMessage());
            }
        }
    }
}
