/*
 * Builds one Post per entry of a successful reply's "feed" array, then reads the overall "fire"
 * total. Text, posterId and numComments arrive wrapped in arrays, and only element 0 is used. The
 * post picture is optional; every other field is required. A missing required field logs the error
 * and ends parsing: posts before it are kept, and fire stays 0 because it is read after the loop.
 */
package com.pridalor.kickit.server.response;

import android.util.Log;

import com.pridalor.kickit.data.Post;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedResponse extends StandardResponse {
    public ArrayList<Post> posts = new ArrayList<>();
    public int fire = 0;

    public FeedResponse(String response) {
        super(response);

        if(success) {
            try {
                JSONObject res = new JSONObject(response);
                JSONArray feedJSON = res.getJSONArray("feed");

                for(int i=0;i<feedJSON.length();i++) {
                    Post post = new Post();
                    JSONObject currentPost = feedJSON.getJSONObject(i);
                    post.name = currentPost.getString("name");
                    post.pictureUrl = currentPost.getString("profile_picture");
                    // Only the first array element is used; for example, "text": ["hi", "x"] gives
                    // "hi".
                    post.text =  currentPost.getJSONArray("text").getString(0);
                    post.timestamp = currentPost.getString("timestamp");
                    post.id = currentPost.getString("id");
                    post.distance = currentPost.getString("distance");
                    post.score = currentPost.getInt("score");
                    post.posterId = currentPost.getJSONArray("posterId").getInt(0);
                    post.numComments = currentPost.getJSONArray("numComments").getInt(0);
                    post.vote = currentPost.getInt("vote");
                    post.fbLink = currentPost.getString("fb_link");
                    post.twitterShare = currentPost.getString("twitter_share");
                    post.otherShare = currentPost.getString("other_share");

                    // Posts without a picture leave postPictureUrl as Post initialises it.
                    if(currentPost.has("picture"))
                        post.postPictureUrl = currentPost.getString("picture");

                    posts.add(post);

                }

                // Reached only if every feed entry parses, so any entry error leaves fire at 0.
                fire = res.getInt("fire");

            } catch(JSONException e) {
                Log.d("k", e.toString());
            }
        }
    }
}
