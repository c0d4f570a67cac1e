/*
 * Reads the integer "fire" field of a successful reply; it stays 0 when success is false or the
 * field is missing or not an integer.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class FireResponse extends StandardResponse {
    public int fire = 0;

    public FireResponse(String response) {
        super(response);
        if(success) {
            try {
                JSONObject j = new JSONObject(response);
                fire = j.getInt("fire");
            } catch(JSONException e) {

            }
        }
    }
}
