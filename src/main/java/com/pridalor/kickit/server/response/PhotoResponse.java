/*
 * Reads the new picture URL "pic_url" from a successful upload reply, leaving newUrl null on
 * failure.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoResponse extends StandardResponse {
	public String newUrl;
	public PhotoResponse(String response) {
		super(response);
		if (success) {
			try {
				JSONObject res = new JSONObject(response);
				newUrl = res.getString("pic_url");
			} catch (JSONException e) {}
		}
	}
}
