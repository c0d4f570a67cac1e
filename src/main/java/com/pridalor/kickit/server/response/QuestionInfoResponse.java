/*
 * Reads a "url" string from a successful reply, leaving it null otherwise.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class QuestionInfoResponse extends StandardResponse {
	public String url;
	
	public QuestionInfoResponse(String response) {
		super(response);
		if (success) {
			try {
				url = res.getString("url");
			} catch (JSONException e) {}
		}
	}
}
