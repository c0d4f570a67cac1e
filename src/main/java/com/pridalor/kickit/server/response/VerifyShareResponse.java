package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class VerifyShareResponse extends StandardResponse {
	public boolean shared = false;
	
	public VerifyShareResponse(String response) {
		super(response);
		if (success) {
			try {
				// On a successful reply without "shared", the flag stays false.
				shared = res.getBoolean("shared");
			} catch (JSONException e) {}
		}
	}
}
