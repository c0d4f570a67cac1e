/*
 * Reads "valid" from the inherited res object. The default is true, so a failed reply or a missing
 * field counts as valid.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class AppVersionValidResponse extends StandardResponse {
    public boolean isValid = true;

    public AppVersionValidResponse(String response) {
        super(response);
        if(success) {
            try {
                isValid = res.getBoolean("valid");
            } catch(JSONException e) {

            }
        }
    }
}
