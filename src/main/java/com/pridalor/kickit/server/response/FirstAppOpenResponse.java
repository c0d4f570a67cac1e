/*
 * Reads anon_id and anon_token from the inherited res when success is true. A missing anon_id
 * throws before the token is read, so both stay unset and the error is logged.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;

public class FirstAppOpenResponse extends StandardResponse {
    public int anonId;
    public String anonToken;

    public FirstAppOpenResponse(String response) {
        super(response);
        if(success) {
            try {
                anonId = res.getInt("anon_id");
                anonToken = res.getString("anon_token");
            } catch(JSONException e) {
                Log.d("k", e.toString());
            }
        }
    }
}
