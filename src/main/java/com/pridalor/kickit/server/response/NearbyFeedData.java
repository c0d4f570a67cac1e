/*
 * Reads the title, explanation, social proof, share links and an integer progress from a
 * successful reply.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import org.json.JSONException;

public class NearbyFeedData extends StandardResponse {
	public String title, explanation, socialProof, fbLink, twitterShare, otherShare;
	public int progress;

	public NearbyFeedData(String response) {
		super(response);
		if (success) {
			try {
				// The reads run in order, so a missing key leaves that field and every later one
				// unset, progress at 0.
				title = res.getString("title");
				explanation = res.getString("explanation");
				socialProof = res.getString("social_proof");
				fbLink = res.getString("fb_link");
				twitterShare = res.getString("twitter_share");
				otherShare = res.getString("other_share");
				progress = res.getInt("progress");
			} catch (JSONException e) {
				Log.d("k", e.toString());
			}
		}
	}
}
