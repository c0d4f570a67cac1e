/*
 * Drives the home screen through Robolectric against the test backend and PersistentData.
 * Onboarding grants hand on to a Home whose feed shows a post made through the backend. A minimum
 * app version above the app's opens a store dialog. The fifth start of Home runs a two-step review
 * prompt. A simulated location fix and page views reach the backend. Each test first seeds backend
 * or PersistentData state, then builds the activity with setup(). Because the app's network work
 * finishes later, results are polled with waitFor, and analytics are checked through event, which
 * scans the backend's recorded events.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.PermissionsOnboardingActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Home's own work: the hand-on from the launcher, version gate, review prompt, location, page views. */
public class HomeScreenTest extends AppTest {

    /** The user taps the onboarding button and allows what the system dialog asks for. */
    private static void allow(PermissionsOnboardingActivity onboarding, int button) {
        // Robolectric records the permission request that the click makes. Granting on the
        // application shadow before calling onRequestPermissionsResult makes later permission
        // checks report granted too, not only the result array handed to the activity.
        onboarding.findViewById(button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(onboarding).getLastRequestedPermission();
        shadowOf(onboarding.getApplication()).grantPermissions(asked.requestedPermissions);
        onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Fails the test unless the latest dialog's title matches, so each step of a dialog chain is
     * checked before one of its buttons is clicked. The cast fails if the latest dialog is not a
     * MaterialDialog.
     */
    private static MaterialDialog dialog(String title) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, d.getTitleView().getText().toString());
        return d;
    }

    /** Whether the backend received an analytics event at path with key=value and the given auth pair. */
    private boolean event(String path, String key, String value, String authKey, String authValue) {
        // An event without the key or the auth field gives null from get, and value.equals(null)
        // is false, so that event is skipped. Each event is still expected to hold a path entry,
        // because e.get("path").equals is called on it.
        for (Map<String, String> e : backend.analyticsEvents())
            if (e.get("path").equals(path) && value.equals(e.get(key)) && authValue.equals(e.get(authKey))) return true;
        return false;
    }

    @Test
    public void launcherHandsOnToHomeWhichShowsTheFeed() throws Exception {
        // Ann's post exists before Home opens, so the feed has exactly one row to wait for.
        as(person("2001", "Ann"), "POST", "/posts/create", "text", "hello from Ann");
        PermissionsOnboardingActivity onboarding =
                Robolectric.buildActivity(PermissionsOnboardingActivity.class).setup().get();
        allow(onboarding, R.id.activity_permission_enable_contacts_btn);
        Button contacts = onboarding.findViewById(R.id.activity_permission_enable_contacts_btn);
        // After the contacts grant the onboarding stays open with that button disabled. Only the
        // second grant, for location, finishes it.
        assertFalse(contacts.isEnabled());
        assertFalse(onboarding.isFinishing());
        allow(onboarding, R.id.activity_permission_enable_location_btn);
        assertTrue(onboarding.isFinishing());

        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        RecyclerView feed = home.findViewById(R.id.fragment_main_page_recycler_view);
        // The adapter can be null until the feed request returns, so it is checked before the
        // count, which must be exactly 1.
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
        TextView text = row(feed, 0).findViewById(R.id.list_feed_post_txt);
        assertEquals("hello from Ann", text.getText().toString());
    }

    @Test
    public void oldAppVersionGetsTheUpdateDialog() throws Exception {
        // A minimum version of 2 makes Home show the too-old dialog on start.
        backend.setMinAppVersion(2);
        loggedIn("1001", "Sam");
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog update = dialog(app.getString(R.string.dialog_app_too_old_title));
        update.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.pridalor.kickit",
                shadowOf(home).getNextStartedActivity().getData().toString());
        // Clicking the positive button opens the store page but leaves the dialog showing.
        assertTrue(update.isShowing());
    }

    /** Starts Home five times, as a user opening the app; only the fifth start asks for a review. */
    private HomeScreenActivity fifthStartOfHome() {
        // Runs four full create-to-destroy cycles, for i = 1 to 4. Each is checked to leave no
        // dialog, so the prompt depends on the count of starts rather than appearing on the first
        // one.
        for (int i = 1; i < 5; i++) {
            Robolectric.buildActivity(HomeScreenActivity.class).setup().pause().stop().destroy();
            assertNull(ShadowDialog.getLatestDialog());
        }
        return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    @Test
    public void fifthStartAsksForAReviewOnce() throws Exception {
        // The id is turned into a string because the recorded analytics events hold string values.
        String me = "" + loggedIn("1001", "Sam").getInt("user_id");
        HomeScreenActivity home = fifthStartOfHome();
        // Yes to the first question leads to the review question, and yes there opens the store
        // page.
        dialog(app.getString(R.string.review_prompt_love_title)).getActionButton(DialogAction.POSITIVE).performClick();
        dialog(app.getString(R.string.review_prompt_review_title)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("market://details?id=com.pridalor.kickit",
                shadowOf(home).getNextStartedActivity().getData().toString());
        waitFor(() -> event("/analytics/do-you-love-kickit", "answer", "yes", "user_id", me)
                && event("/analytics/answered-review-prompt", "answer", "yes", "user_id", me));

        // A sixth start leaves the latest dialog the same object, so the prompt is not shown again
        // once it has been answered.
        Dialog review = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        assertSame(review, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reviewPromptNoLeadsToTheFeedbackDraft() throws Exception {
        String me = "" + loggedIn("1001", "Sam").getInt("user_id");
        HomeScreenActivity home = fifthStartOfHome();
        // No to the first question switches to the feedback question, and its positive button
        // starts an intent with the sms scheme.
        dialog(app.getString(R.string.review_prompt_love_title)).getActionButton(DialogAction.NEGATIVE).performClick();
        dialog(app.getString(R.string.review_prompt_feedback_title)).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("sms", shadowOf(home).getNextStartedActivity().getData().getScheme());
        waitFor(() -> event("/analytics/do-you-love-kickit", "answer", "no", "user_id", me)
                && event("/analytics/answered-feedback-prompt", "responded", "true", "user_id", me));
    }

    @Test
    public void locationReachesTheBackendOnResume() throws Exception {
        int me = loggedIn("1001", "Sam").getInt("user_id");
        // The location permission is granted before Home is set up. The fix simulated afterwards
        // is then expected at the backend.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // backend.location(false, me) stays null until the upload arrives. The 1e-9 tolerance
        // compares 51.5 and -0.12 as doubles.
        waitFor(() -> backend.location(false, me) != null);
        assertArrayEquals(new double[]{51.5, -0.12}, backend.location(false, me), 1e-9);
    }

    @Test
    public void pageViewsReachTheBackend() throws Exception {
        String me = "" + loggedIn("1001", "Sam").getInt("user_id");
        // The hot feed is marked as already shown before Home starts, and the events expected
        // below name the recent feed.
        PersistentData.setShowedHotFeed(true);
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        waitFor(() -> event("/analytics/view-page", "page", "recent feed", "user_id", me)
                && event("/analytics/track-event", "event", "view recent feed", "user_id", me));

        // A user id of -1 together with logged-in false makes the next Home start run without a
        // user, so it obtains an anonymous token.
        PersistentData.setUserId(-1);
        PersistentData.setLoggedIn(false);
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        waitFor(() -> PersistentData.getAnonToken() != null);
        // Pausing and resuming after the anonymous token exists makes Home report the page view
        // again. This time the test expects the view-page event to carry anon_id.
        c.pause().resume();
        String anon = "" + PersistentData.getAnonId();
        waitFor(() -> event("/analytics/view-page", "page", "recent feed", "anon_id", anon));
    }
}
