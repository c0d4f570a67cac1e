/*
 * Reads the numeric "likes" field of a successful reply into likesPerc; it stays 0 when success is
 * false or the field is missing or not numeric.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerInterestResponse extends StandardResponse {
    public double likesPerc = 0;

    public AnswerInterestResponse(String response) {
        super(response);
        if(success) {
            try {
                JSONObject j = new JSONObject(response);
                likesPerc = j.getDouble("likes");
            } catch(JSONException e) {

            }
        }
    }
}
