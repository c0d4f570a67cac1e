/*
 * Tests the friend-request and friends-list screens against the backend: one request is accepted
 * and one ignored, then a friend's row opens that friend's profile. Requests are made as the other
 * users, and the screens are driven by tapping row buttons found by name. Results are checked both
 * in the list and in the friends data the backend returns.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridalor.kickit.activities.FriendRequestsActivity;
import com.pridalor.kickit.activities.FriendsActivity;
import com.pridalor.kickit.activities.ProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendsTest extends AppTest {

    @Test
    public void acceptAndIgnoreFriendRequests() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        String myId = "" + me.getInt("user_id");
        JSONObject ann = person("2001", "Ann"), bob = person("2002", "Bob");
        as(ann, "POST", "/friends/request", "to_user_id", myId);
        as(bob, "POST", "/friends/request", "to_user_id", myId);

        FriendRequestsActivity requests = Robolectric.buildActivity(FriendRequestsActivity.class).setup().get();
        RecyclerView list = requests.findViewById(R.id.activity_friend_requests_recycler_view);
        waitForAnswers(); // both loads, from onCreate and onResume
        // One row for each pending request.
        waitFor(() -> count(list) == 2);

        // Accepting one request takes its row out of the list.
        rowNamed(list, R.id.list_friend_request_name_txt, "Ann").findViewById(R.id.list_friend_add_btn).performClick();
        waitFor(() -> count(list) == 1);
        // The remove button drops the second request without making a friendship.
        rowNamed(list, R.id.list_friend_request_name_txt, "Bob").findViewById(R.id.list_friend_remove_btn).performClick();
        waitFor(() -> count(list) == 0);
        assertEquals(View.VISIBLE, requests.findViewById(R.id.activity_friend_requests_empty_view).getVisibility());

        // Only the accepted user became a friend, no request to the user stays pending, and the
        // ignored sender has no friends.
        JSONArray friends = as(me, "GET", "/friends").getJSONArray("data");
        assertEquals(1, friends.length());
        assertEquals(ann.getInt("user_id"), friends.getJSONObject(0).getInt("user_id"));
        assertEquals(0, backend.friendRequestsTo(me.getInt("user_id")).size());
        assertEquals(0, as(bob, "GET", "/friends").getJSONArray("data").length());
    }

    @Test
    public void friendsListOpensProfile() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        JSONObject ann = person("2001", "Ann");
        // The friendship is made at the backend before the screen opens: the other user asks and
        // the logged-in user accepts.
        as(ann, "POST", "/friends/request", "to_user_id", "" + me.getInt("user_id"));
        as(me, "POST", "/friends/requests/respond", "user_id_from", "" + ann.getInt("user_id"), "action", "accept");

        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        RecyclerView list = friends.findViewById(R.id.activity_friends_recycler_view);
        waitFor(() -> count(list) == 1);
        rowNamed(list, R.id.list_friend_name_txt, "Ann").findViewById(R.id.list_friend_holder).performClick();

        Intent open = shadowOf(friends).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), open.getComponent().getClassName());
        // The profile is built from the started intent and then awaited until it shows the
        // friend's name.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.activity_profile_name_txt);
        waitFor(() -> name.getText().toString().equals("Ann"));
    }
}
