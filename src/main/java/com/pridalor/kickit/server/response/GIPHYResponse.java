/*
 * Extracts GIF URLs from a search reply's "data" array without any success flag. Each entry's
 * images.fixed_height URL goes into GIFs. The fixed_height_small URL goes into smallGIFs, falling
 * back to the fixed_height URL when the small version is absent. The fallback keeps the two lists
 * index-aligned, so position i in each refers to the same GIF. A JSONException is logged and ends
 * parsing, keeping earlier entries.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GIPHYResponse {
    public List<String> GIFs = new ArrayList<>();
    public List<String> smallGIFs = new ArrayList<>();

    public GIPHYResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            JSONArray gifJSON = res.getJSONArray("data");
            for(int i=0;i<gifJSON.length();i++) {
                JSONObject currentJSON = gifJSON.getJSONObject(i).getJSONObject("images");
                GIFs.add(currentJSON.getJSONObject("fixed_height").getString("url"));

                if(currentJSON.has("fixed_height_small")) {
                    smallGIFs.add(currentJSON.getJSONObject("fixed_height_small").getString("url"));
                } else {
                    smallGIFs.add(currentJSON.getJSONObject("fixed_height").getString("url"));
                }
            }

        }
        catch(JSONException e) {
            Log.d("k", e.toString());
        }
    }
}
