/*
 * Covers the find-friends and blocked-users screens: sending a friend request from a suggestion
 * row, opening a profile from a row, and lifting a block from the list that settings opens. Users
 * are seeded at the backend and each screen is built with Robolectric. A row is then picked by its
 * name text through rowNamed, and results are checked both on screen and at the backend.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridalor.kickit.activities.BlockedUsersActivity;
import com.pridalor.kickit.activities.FindFriendsActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.activities.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FriendsScreensTest extends AppTest {
    /**
     * Reads the last started intent and checks that it targets ProfileActivity for userId; a
     * missing id extra yields -1 and fails the check.
     */
    private static void assertOpensProfileOf(android.app.Activity from, int userId) {
        Intent profile = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(userId, profile.getIntExtra("id", -1));
    }

    @Test
    public void findFriendsAddsOneAndOpensAnother() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        JSONObject ann = person("2001", "Ann");
        JSONObject bob = person("2002", "Bob");
        FindFriendsActivity screen = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_find_friends_recycler_view);

        // Tapping add on one row sends a request, and the list then drops to a single row.
        rowNamed(list, R.id.list_find_friend_name_txt, "Ann").findViewById(R.id.list_find_friend_add_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(app.getString(R.string.find_friends_request_sent), ShadowToast.getTextOfLatestToast());
        // The backend's pending requests to the other user include the logged-in user.
        assertTrue(backend.friendRequestsTo(ann.getInt("user_id")).contains(me.getInt("user_id")));

        // Tapping the row itself, not its add button, opens the profile.
        rowNamed(list, R.id.list_find_friend_name_txt, "Bob").findViewById(R.id.list_find_friend_holder).performClick();
        assertOpensProfileOf(screen, bob.getInt("user_id"));
    }

    @Test
    public void settingsOpenBlockedUsersWhereUnblockDropsTheBlock() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        JSONObject ann = person("2001", "Ann");
        // The block is set at the backend before settings opens, so the list loads with one entry.
        as(me, "POST", "/blocks/block", "blocked_id", "" + ann.getInt("user_id"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.activity_settings_blocked_users_btn).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(BlockedUsersActivity.class.getName(), opened.getComponent().getClassName());
        // The blocked-users screen is built from the intent that settings started.
        BlockedUsersActivity screen = Robolectric.buildActivity(BlockedUsersActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_blocked_users_recycler_view);

        rowNamed(list, R.id.list_blocked_user_name_txt, "Ann").findViewById(R.id.list_blocked_user_unblock_btn).performClick();
        // After the unblock the list is empty, the empty view shows, and the backend holds no
        // blocks for the user.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_blocked_users_empty_view).getVisibility());
        assertEquals(0, as(me, "GET", "/blocks").getJSONArray("blocks").length());
    }

    @Test
    public void blockedUserTapViewsTheProfile() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        JSONObject ann = person("2001", "Ann");
        as(me, "POST", "/blocks/block", "blocked_id", "" + ann.getInt("user_id"));
        // Built directly, without an intent from settings.
        BlockedUsersActivity screen = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.activity_blocked_users_recycler_view);

        // Taps the row holder instead of its unblock button.
        rowNamed(list, R.id.list_blocked_user_name_txt, "Ann").findViewById(R.id.list_blocked_user_holder).performClick();

        assertOpensProfileOf(screen, ann.getInt("user_id"));
    }
}
