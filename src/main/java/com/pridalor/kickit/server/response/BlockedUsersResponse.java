/*
 * Builds a list of BasicProfile entries (user_id, name, picture_url) from a successful reply's
 * "blocks" array, in array order. The first entry with a missing or mistyped field ends parsing
 * with a logged error, and profiles added before it are kept. A false success leaves the list
 * empty.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.BasicProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUsersResponse extends StandardResponse {
    public ArrayList<BasicProfile> blockedUsers = new ArrayList<>();

    public BlockedUsersResponse(String response) {
        super(response);
        if(success) {
            try {
                // This local res hides the inherited field and re-parses the same text.
                JSONObject res = new JSONObject(response);
                JSONArray blocksJSON = res.getJSONArray("blocks");
                for(int i=0;i<blocksJSON.length();i++) {
                    JSONObject current = blocksJSON.getJSONObject(i);
                    blockedUsers.add(
                            new BasicProfile(
                                    current.getInt("user_id"),
                                    current.getString("name"),
                                    current.getString("picture_url")
                            )
                    );
                }

            } catch(JSONException e) {
                Log.d("k", e.toString());
            }
        }
    }
}
