/*
 * Builds an FBImage for each entry of the "photos" array, pairing its small and large URLs.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.FBImage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosResponse extends StandardResponse {
	public ArrayList<FBImage> images = new ArrayList<FBImage>();
	public PhotosResponse(String response) {
		super(response);
		if (success) {
			try {
				JSONObject res = new JSONObject(response);
				JSONArray imagesJSON = res.getJSONArray("photos");
				// Each entry needs both small and large keys. A failure keeps the images already
				// added.
				for (int i=0; i<imagesJSON.length(); i++) {
					images.add(new FBImage(imagesJSON.getJSONObject(i).getString("small"), 
							imagesJSON.getJSONObject(i).getString("large")));
				}
			} catch (JSONException e) {}
		}
	}
}
