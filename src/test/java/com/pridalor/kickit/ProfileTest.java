/*
 * Robolectric tests of another user's profile as seen by Sam: people creates Sam (signed in) and
 * Ann before each test, and openAnnsProfile opens Ann's profile and keeps its controller and
 * activity in fields. Each test taps one profile button and checks both the button's new text and
 * what the backend recorded. The messaging test runs two unlock screens from the same intent: the
 * first is destroyed while its share is being verified, the second completes after the looper
 * clock is advanced, and its result is handed back to the stopped profile, which is restarted and
 * polled until Message opens a chat.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.activities.UnlockDMActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class ProfileTest extends AppTest {
    JSONObject me, ann;
    /**
     * Kept so the messaging test can pause and stop the profile while the unlock screen is in
     * front, then restart it.
     */
    ActivityController<ProfileActivity> profileCtl;
    ProfileActivity profile;

    @Before
    public void people() throws Exception {
        me = loggedIn("1001", "Sam");
        ann = person("2001", "Ann");
    }

    /** Opens Ann's profile and waits until it shows. */
    void openAnnsProfile() throws Exception {
        profileCtl = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("id", ann.getInt("user_id"))).setup();
        profile = profileCtl.get();
        TextView name = profile.findViewById(R.id.activity_profile_name_txt);
        // Buttons are only tapped after this, once the loaded name is on screen.
        waitFor(() -> name.getText().toString().equals("Ann"));
    }

    @Test
    public void addFriendSendsRequest() throws Exception {
        openAnnsProfile();
        Button add = profile.findViewById(R.id.activity_profile_add_btn);
        assertEquals("Add friend", add.getText().toString());
        add.performClick();
        waitFor(() -> add.getText().toString().equals("Request sent"));
        assertFalse(add.isEnabled());
        // singletonList checks that exactly one request reached Ann, and that it came from Sam.
        assertEquals(Collections.singletonList(me.getInt("user_id")), backend.friendRequestsTo(ann.getInt("user_id")));
    }

    @Test
    public void refusedFriendRequestShowsError() throws Exception {
        // Ann blocks Sam before the profile opens, so the friend request is refused.
        as(ann, "POST", "/blocks/block", "blocked_id", "" + me.getInt("user_id"));
        openAnnsProfile();
        profile.findViewById(R.id.activity_profile_add_btn).performClick();
        // getTextOfLatestToast is null until some toast is shown, so this waits for the first
        // toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        // The refused request must leave nothing stored on the backend.
        assertTrue(backend.friendRequestsTo(ann.getInt("user_id")).isEmpty());
    }

    @Test
    public void blockUser() throws Exception {
        openAnnsProfile();
        Button block = profile.findViewById(R.id.activity_profile_block_btn);
        assertEquals("Block", block.getText().toString());
        block.performClick();
        waitFor(() -> block.getText().toString().equals("Unblock"));
        // Sam's block list on the backend must start with Ann.
        assertEquals(ann.getInt("user_id"), as(me, "GET", "/blocks").getJSONArray("blocks").getJSONObject(0).getInt("user_id"));
    }

    @Test
    public void messagingUnlockedBySharingLink() throws Exception {
        openAnnsProfile();
        Button message = profile.findViewById(R.id.activity_profile_message_btn);
        message.performClick();
        // With messaging still locked, Message starts UnlockDMActivity instead of a chat.
        Intent unlockIntent = shadowOf(profile).getNextStartedActivity();
        assertEquals(UnlockDMActivity.class.getName(), unlockIntent.getComponent().getClassName());
        // Stopped as if covered by the unlock screen; it is restarted only after the unlock result
        // arrives.
        profileCtl.pause().stop();

        // a first try, left while its share is being verified, ends its wait with the screen
        ActivityController<UnlockDMActivity> leftCtl = Robolectric.buildActivity(UnlockDMActivity.class, unlockIntent).setup();
        waitFor(() -> leftCtl.get().findViewById(R.id.activity_unlock_dms_holder).isShown());
        leftCtl.get().findViewById(R.id.activity_unlock_dms_share_btn).performClick();
        // Pausing and resuming mimics coming back from the share, which starts verification and
        // shows the dialog read on the next line.
        leftCtl.pause().resume();
        Dialog verifying = ShadowDialog.getLatestDialog();
        // Destroying the screen mid-verification must close that dialog rather than leave it
        // showing.
        leftCtl.pause().stop().destroy();
        assertFalse(verifying.isShowing());

        ActivityController<UnlockDMActivity> unlockCtl = Robolectric.buildActivity(UnlockDMActivity.class, unlockIntent).setup();
        UnlockDMActivity unlock = unlockCtl.get();
        waitFor(() -> unlock.findViewById(R.id.activity_unlock_dms_holder).isShown());
        unlock.findViewById(R.id.activity_unlock_dms_share_btn).performClick();
        // back from Facebook, the share is verified after 3 s
        unlockCtl.pause().resume();
        // Advances the main looper's clock by 3 s, so the delayed verification runs at once
        // instead of after real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(unlock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // The result is delivered by hand, then restart().resume() brings the stopped profile back
        // to the front.
        shadowOf(profile).receiveResult(unlockIntent, Activity.RESULT_OK, shadowOf(unlock).getResultIntent());
        profileCtl.restart().resume();
        // once the profile has reloaded, Message opens a new chat with Ann
        waitFor(() -> {
            message.performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            return next.getComponent().getClassName().equals(ChatActivity.class.getName());
        });
        // The backend must now report direct messages as enabled for Sam on Ann's profile.
        assertTrue(as(me, "GET", "/users/profile", "profile_id", "" + ann.getInt("user_id")).getBoolean("directMessageEnabled"));
    }
}
