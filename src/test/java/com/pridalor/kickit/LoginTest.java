/*
 * Covers login. On a first run Home starts LoginActivity for a result. A Facebook login stores the
 * user in PersistentData and finishes with RESULT_OK. When Home receives that result it starts the
 * location screen with skip shown and a fresh Home, and finishes itself. With the backend stopped,
 * the same button only shows the internet error toast. Skipping login opens find-friends the first
 * time and nothing on a later skip. firstRunLogin verifies Home's login intent and clears Home's
 * started queue first.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pridalor.kickit.activities.FindFriendsActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.LocationPermissionActivity;
import com.pridalor.kickit.activities.LoginActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /** First run: Home opens the login screen for result; answers that screen and the login. */
    private IntentForResult firstRunLogin(HomeScreenActivity home) {
        // Clearing the queue afterwards means later getNextStartedActivity calls on Home see only
        // intents started after the login result arrives.
        IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(LoginActivity.LOGIN, toLogin.requestCode);
        shadowOf(home).clearNextStartedActivities();
        return toLogin;
    }

    @Test
    public void facebookLoginStoresTheUserAndReturnsHome() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        IntentForResult toLogin = firstRunLogin(home);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();

        // The profile name asserted below comes from this preference value, which is written
        // before the button is clicked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fb_standin_name", "Rita Gomez").commit();
        login.findViewById(R.id.activity_login_fb_btn).performClick();
        waitFor(login::isFinishing);

        assertTrue(PersistentData.isLoggedIn());
        // Rebuilds credentials from what login stored, so the profile request runs as the new
        // user.
        JSONObject me = new JSONObject().put("user_id", PersistentData.getUserId()).put("token", PersistentData.getToken());
        JSONObject profile = as(me, "GET", "/users/profile", "profile_id", "" + PersistentData.getUserId());
        // Asking for one's own profile gives friend_status self, which ties the stored id to the
        // stored token.
        assertEquals("self", profile.getString("friend_status"));
        assertEquals("Rita Gomez", profile.getJSONObject("profile").getString("name"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Hands LoginActivity's actual result code and intent back to Home, as the system would on
        // return.
        shadowOf(home).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Both intents come from this one result. The location screen is read first and the new
        // Home second.
        Intent location = shadowOf(home).getNextStartedActivity(); // the last started comes first
        assertEquals(LocationPermissionActivity.class.getName(), location.getComponent().getClassName());
        assertTrue(location.getBooleanExtra("show_skip", false));
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(home.isFinishing());
        home = Robolectric.buildActivity(HomeScreenActivity.class, again).setup().get();
        // Opening the drawer through the home menu item lets its header row be read for the name.
        shadowOf(home).clickMenuItem(android.R.id.home);
        TextView name = row(home.findViewById(R.id.home_drawer), 0).findViewById(R.id.list_drawer_header_name);
        assertEquals("Rita Gomez", name.getText().toString());
    }

    @Test
    public void loginWithTheBackendUnreachableShowsTheInternetError() throws Exception {
        // With the backend stopped, the login request fails and the error path runs.
        backend.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View fbButton = login.findViewById(R.id.activity_login_fb_btn);

        fbButton.performClick();
        waitFor(() -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(PersistentData.isLoggedIn());
        // After the failure, the Facebook button is still visible, the user is not logged in, and
        // the screen stays open.
        assertEquals(View.VISIBLE, fbButton.getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void skippingLoginShowsFindFriendsOnce() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, firstRunLogin(home).intent).setup().get();

        login.findViewById(R.id.activity_login_skip_btn).performClick();
        assertEquals(FindFriendsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(PersistentData.isLoggedIn());

        // This second LoginActivity is built without Home's intent. Its skip starts nothing and
        // only finishes, so find-friends appears only on the first skip.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.activity_login_skip_btn).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }
}
