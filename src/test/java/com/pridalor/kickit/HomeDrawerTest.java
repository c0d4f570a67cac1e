/*
 * Tests the home screen's drawer. Each row must start the expected screen, both logged in and
 * logged out, and the feedback row and the cheat-code dialog are covered as well. startHome builds
 * the home screen, drops the intents started during setup and clicks the home menu item; tap then
 * clicks a drawer row by position. It checks the started intent both by class name and by
 * resolving it with the package manager. The positions used are 0 header, 1 friend requests, 2
 * find friends, 3 feedback, 4 cheat code, 5 invites and 6 settings.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.activities.FindFriendsActivity;
import com.pridalor.kickit.activities.FriendRequestsActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.InvitesActivity;
import com.pridalor.kickit.activities.LoginActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.activities.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's side drawer: its screens, feedback and cheat codes. */
public class HomeDrawerTest extends AppTest {
    /**
     * Kept so that the cheat-code test can drive the old home screen through pause, stop and
     * destroy.
     */
    private ActivityController<HomeScreenActivity> homeCtl;
    private HomeScreenActivity home;

    private void startHome() {
        homeCtl = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        home = homeCtl.get();
        // Clears the intents started while the home screen set up, so each tap reads only its own.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(android.R.id.home);
    }

    private RecyclerView drawer() {
        return home.findViewById(R.id.home_drawer);
    }

    /** Taps drawer entry id and answers the screen it started, checked to be one the app declares. */
    private Intent tap(int id, Class<?> screen) {
        row(drawer(), id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // resolveActivity returns null for a screen that the manifest does not declare.
        assertNotNull(app.getPackageManager().resolveActivity(started, 0));
        return started;
    }

    @Test
    public void drawerItemsOpenTheirScreensLoggedIn() throws Exception {
        int me = loggedIn("1001", "Sam").getInt("user_id");
        startHome();
        TextView name = row(drawer(), 0).findViewById(R.id.list_drawer_header_name);
        assertEquals("Sam", name.getText().toString());
        // When logged in, the header row opens the user's own profile.
        assertEquals(me, tap(0, ProfileActivity.class).getIntExtra("id", -1));
        tap(1, FriendRequestsActivity.class);
        tap(2, FindFriendsActivity.class);
        tap(5, InvitesActivity.class);
        tap(6, SettingsActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreensLoggedOut() throws Exception {
        startHome();
        TextView name = row(drawer(), 0).findViewById(R.id.list_drawer_header_name);
        assertEquals("You", name.getText().toString());
        // When logged out, the header and friend-request rows lead to login instead.
        for (int id = 0; id <= 1; id++) {
            tap(id, LoginActivity.class);
            // Each login is started for a result with request code 3.
            ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(3, login.requestCode);
        }
        // Find friends, invites and settings also open when logged out.
        tap(2, FindFriendsActivity.class);
        tap(5, InvitesActivity.class);
        tap(6, SettingsActivity.class);
    }

    @Test
    public void feedbackOpensAnSmsDraft() throws Exception {
        startHome();
        row(drawer(), 3).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // An sms data URI with the body prefilled from feedback_str.
        assertEquals("sms", sms.getData().getScheme());
        assertEquals(app.getString(R.string.feedback_str), sms.getStringExtra("sms_body"));
    }

    @Test
    public void cheatCodeShowsTheMessageAndRestartsHome() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        startHome();
        // Row 4 asks for a code in an input dialog.
        row(drawer(), 4).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("unlock");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The answer dialog replaces the input dialog once the backend replies.
        waitFor(() -> ShadowDialog.getLatestDialog() != input);
        MaterialDialog answer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nearby and messages are unlocked.", answer.getContentView().getText().toString());
        // The backend confirms that nearby is unlocked for this user.
        assertTrue(as(me, "GET", "/feed/nearby").getBoolean("unlocked"));

        // Confirming the answer starts a new home screen and finishes this one.
        answer.getActionButton(DialogAction.POSITIVE).performClick();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // the new home screen comes up before the old one stops and goes, and stays the live one
        homeCtl.pause();
        // Same order as an activity switch: the old screen is paused, the new one set up, then the
        // old one is stopped and destroyed, and that teardown must leave activityRef pointing at
        // the new screen.
        HomeScreenActivity restarted = Robolectric.buildActivity(HomeScreenActivity.class, again).setup().get();
        homeCtl.stop().destroy();
        assertSame(restarted, HomeScreenActivity.activityRef.get());
    }
}
