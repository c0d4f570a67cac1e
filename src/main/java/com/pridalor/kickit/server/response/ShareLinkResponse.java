/*
 * Reads a share "url" string from a successful reply, leaving it null otherwise.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class ShareLinkResponse extends StandardResponse {
	public String url;
	
	public ShareLinkResponse(String response) {
		super(response);
		if (success) {
			try {
				url = res.getString("url");
			} catch (JSONException e) {}
		}
	}
}
