/*
 * Turns a successful reply's "albums" array into Album objects built from id, name and picture
 * strings, in array order. The response text is parsed again locally to reach the array.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.Album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumResponse extends StandardResponse {
    public ArrayList<Album> albums = new ArrayList<>();

    public AlbumResponse(String response) {
        super(response);
        if(success) {
            try {
                JSONObject res = new JSONObject(response);
                JSONArray albumsJSON = res.getJSONArray("albums");
                // A missing field stops the loop with the error swallowed; albums built before it
                // stay. A false success leaves the list empty.
                for(int i=0;i<albumsJSON.length();i++) {

                    albums.add(
                            new Album(
                                    albumsJSON.getJSONObject(i).getString("id"),
                                    albumsJSON.getJSONObject(i).getString("name"),
                                    albumsJSON.getJSONObject(i).getString("picture")
                            )
                    );
                }
            } catch(JSONException e) {

            }
        }
    }
}
