/*
 * Adds an optional "fire" count to the id reply returned after sending an SMS invite.
 */
package com.pridalor.kickit.server.response;

import org.json.JSONException;

public class SendSMSInviteResponse extends StandardIdResponse {
	public int incFire;

	public SendSMSInviteResponse(String response) {
		super(response);
		if (success) { 
			try {
				// When "fire" is absent, incFire stays 0.
				incFire = res.getInt("fire");
			} catch (JSONException e) {
				// no fire in response
			}
		}
	}
}
