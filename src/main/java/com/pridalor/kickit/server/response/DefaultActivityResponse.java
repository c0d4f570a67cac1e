/*
 * Reads the activity and image_url strings from a successful reply. If "activity" is missing
 * neither field is set. If only image_url is missing, activity is kept and imageURL stays null.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultActivityResponse extends StandardResponse {
    public String activity;
    public String imageURL;

    public DefaultActivityResponse(String response) {
        super(response);

        if(success) {
            try {
                JSONObject res = new JSONObject(response);
                activity = res.getString("activity");
                imageURL = res.getString("image_url");
            } catch(JSONException e) {

            }
        }
    }
}
