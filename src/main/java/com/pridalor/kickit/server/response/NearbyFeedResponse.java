/*
 * Reports whether the nearby feed is unlocked and, if it is not, the share links to show.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;

public class NearbyFeedResponse extends StandardResponse {
	public boolean unlocked = false;
	public String shareToFbLink, twitterMessage, socialProof;
	
	public NearbyFeedResponse(String response) {
		super(response);
		if (success) {
			try {
				unlocked = res.getBoolean("unlocked");
				// Share fields are read only while locked, so they stay null once unlocked is
				// true.
				if (!unlocked) {
					shareToFbLink = res.getString("fb_link");
					twitterMessage = res.getString("twitter_share");
					socialProof = res.getString("social_proof");
				}
			} catch (JSONException e) {
				Log.d("k", e.toString());
			}
		}
	}

}
