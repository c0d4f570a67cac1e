/*
 * Reads the "fire" count and an "inviteList" array of name, phone and count entries into
 * InvitesContact objects. It builds on the JSON that StandardResponse has already parsed.
 */
package com.pridalor.kickit.server.response;

import com.pridalor.kickit.data.InvitesContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesResponse extends StandardResponse {
	public List<InvitesContact> contacts = new ArrayList<InvitesContact>();
	public int fire;
	public InvitesResponse(String response) {
		super(response);
		if (success) {
			try {
				// This uses the inherited res, which is set whenever success is true. A failure
				// partway through keeps the contacts added so far.
				fire = res.getInt("fire");
				JSONArray invitesJSON = res.getJSONArray("inviteList");
				for (int i=0; i<invitesJSON.length(); i++) {
					JSONObject contactJSON = invitesJSON.getJSONObject(i);
					
					contacts.add(new InvitesContact(contactJSON.getString("name"), contactJSON.getString("phone"), contactJSON.getInt("count")));
				}
			} catch (JSONException e) {}
		}
	}
	
}
