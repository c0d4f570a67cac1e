/*
 * Adds an optional picture_url to what StandardIdResponse parses; pictureUrl stays null when
 * success is false or the field is absent.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class CreatePostResponse extends StandardIdResponse {

    public String pictureUrl;

    public CreatePostResponse(String response) {
        super(response);

        if(success) {
            try {
                if(res.has("picture_url"))
                    pictureUrl = res.getString("picture_url");
            } catch(JSONException e) {

            }
        }
    }
}
