/*
 * Reads the optional prof_url and name fields only when success is true. Each field is checked
 * with has, so one absent field stays null without affecting the other.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class FBTokenResponse extends StandardResponse {
    public String profileUrl;
    public String name;

    public FBTokenResponse(String response) {
        super(response);

        try {
            // The text is parsed before the success check, so malformed JSON is caught here even
            // on failure replies.
            JSONObject res = new JSONObject(response);
            if(success) {
                if(res.has("prof_url"))
                    profileUrl = res.getString("prof_url");
                if(res.has("name"))
                    name = res.getString("name");
            }
        } catch(JSONException e) {

        }
    }
}
