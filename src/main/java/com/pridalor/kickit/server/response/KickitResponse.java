/*
 * Parses a single post and its comment thread from the "post" object of a reply. The base
 * constructor first decides success. Only then is the string parsed again to reach the nested
 * post, whose scalar fields and comments are copied into public fields and Comment objects.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KickitResponse extends StandardResponse {
	public String id, timestamp, name, text, pictureUrl, distance, fbLink, twitterShare, otherShare, postPictureUrl;
	public int posterId, score, vote;
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	public KickitResponse(String response) {
		super(response);
		if (success) {
			try {
				// This local res hides the inherited one. The following reads therefore come from
				// the nested post, not from the top-level reply.
				JSONObject res = new JSONObject(response).getJSONObject("post");
				posterId = res.getInt("posterId");
				text = res.getString("text");
				name = res.getString("name");
				timestamp = res.getString("timestamp");
				id = res.getString("id");
				score = res.getInt("score");
				vote = res.getInt("vote");
				distance = res.getString("distance");
				pictureUrl = res.getString("picture_url");
				fbLink = res.getString("fb_link");
				twitterShare = res.getString("twitter_share");
				otherShare = res.getString("other_share");
				// "picture" is optional, so postPictureUrl stays null for a post without one.
				if (res.has("picture")) {
					postPictureUrl = res.getString("picture");
				}
				JSONArray commentsJSON = res.getJSONArray("comments");
				// Comments keep server order. Every listed key is required, and if one is missing
				// the loop stops, keeping the comments already added.
				for (int i=0; i<commentsJSON.length(); i++) {
					Comment comment = new Comment();
					JSONObject currentComment = commentsJSON.getJSONObject(i);
					comment.userId = currentComment.getInt("userId");
					comment.text = currentComment.getString("text");
					comment.timestamp = currentComment.getString("timestamp");
					comment.id = currentComment.getString("id");
					comment.name = currentComment.getString("name");
					comment.pictureUrl = currentComment.getString("picture_url");
					comment.location = currentComment.getString("location");
					comment.vote = currentComment.getInt("vote");
					comment.score = currentComment.getInt("score");
					comments.add(comment);
				}
			} catch (JSONException e) {
				// After logging, fields read before the failing key keep their values, and success
				// stays true.
				Log.d("k", e.toString());
			}
		}
	}
}
