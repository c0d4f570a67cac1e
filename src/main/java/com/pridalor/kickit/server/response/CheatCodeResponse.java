/*
 * Reads a "message" string and an optional "restart" flag without any success check. If "message"
 * is missing, the exception skips the restart check too, leaving "" and false.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheatCodeResponse {
    public String message = "";
    public boolean restart = false;

    public CheatCodeResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            message = res.getString("message");
            // Restart is set only when the key is present and true; an absent key reads as false.
            if(res.has("restart") && res.getBoolean("restart")) {
                restart = true;
            }
        } catch(JSONException e) {

        }
    }
}
