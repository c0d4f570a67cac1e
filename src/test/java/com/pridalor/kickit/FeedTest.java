/*
 * Exercises the home screen's feed against the test backend: tab ordering, the cached feed shown
 * while the backend is down, nearby unlocking and location, likes by logged-in and anonymous
 * users, deleting one's own post, and sharing. Each test seeds posts as other users and then
 * starts HomeScreenActivity through startHome, which keeps the activity and its feed list in
 * fields. shows() is then polled until the list holds the expected post texts in order. The other
 * helpers drive the UI directly: tab() clicks a tab view, pullToRefresh calls the swipe layout's
 * listener, and gettingLocation walks through the nearby tab's permission screen.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.LocationPermissionActivity;
import com.pridalor.kickit.etc.PersistentData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The feed tab: recent, hot and nearby feeds, likes, deleting and sharing posts. */
public class FeedTest extends AppTest {
    /**
     * Set by startHome and replaced on each call, so the helpers act on the most recently started
     * home screen.
     */
    private HomeScreenActivity home;
    private RecyclerView feed;

    private ActivityController<HomeScreenActivity> startHome() {
        // setup() takes the activity through create, start and resume; the controller is returned
        // so tests can drive later lifecycle steps.
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        home = c.get();
        feed = home.findViewById(R.id.fragment_main_page_recycler_view);
        return c;
    }

    /**
     * Reads the text of view id inside the feed row at pos, found through the base class's row().
     */
    private String text(int pos, int id) {
        return ((TextView) row(feed, pos).findViewById(id)).getText().toString();
    }

    private boolean shows(String... posts) {
        // Returns false while the adapter is unset or its count differs, so waitFor keeps polling.
        // An empty posts array matches an empty adapter.
        if (feed.getAdapter() == null || feed.getAdapter().getItemCount() != posts.length) return false;
        for (int i = 0; i < posts.length; i++)
            if (!posts[i].equals(text(i, R.id.list_feed_post_txt))) return false;
        return true;
    }

    /**
     * The refresh listener is read from the layout's private mListener field by reflection and
     * called directly, in place of a swipe gesture.
     */
    private void pullToRefresh() {
        SwipeRefreshLayout swipe = home.findViewById(R.id.fragment_main_page_swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /**
     * The tab views are the children of the TabLayout's first child; clicking the one at pos
     * selects that tab as a user tap would.
     */
    private void tab(int pos) {
        TabLayout tabs = home.findViewById(R.id.fragment_feed_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(pos).performClick();
    }

    @Test
    public void hotAndRecentFeedsAndPullToRefresh() throws Exception {
        JSONObject ann = person("2001", "Ann"), bob = person("2002", "Bob");
        // This post is older but gets the only vote, so the hot feed ranks it first while the
        // recent feed puts the newer post first.
        String old = as(ann, "POST", "/posts/create", "text", "old and hot").getString("id");
        as(bob, "POST", "/posts/create", "text", "new");
        as(bob, "POST", "/posts/vote", "post_id", old, "vote", "1");
        loggedIn("1001", "Sam");

        startHome();
        waitFor(() -> shows("old and hot", "new")); // the first start opens HOT
        // Tab 0 is the recent feed, newest first.
        tab(0);
        waitFor(() -> shows("new", "old and hot"));
        as(ann, "POST", "/posts/create", "text", "newest");
        // The post created after the last load appears only once the refresh runs.
        pullToRefresh();
        waitFor(() -> shows("newest", "new", "old and hot"));
    }

    @Test
    public void cachedFeedShownFirstOnNextStart() throws Exception {
        as(person("2001", "Ann"), "POST", "/posts/create", "text", "kept");
        loggedIn("1001", "Sam");
        PersistentData.setShowedHotFeed(true);
        startHome();
        waitFor(() -> shows("kept"));

        // With the backend stopped, the second home screen can show only what the first one kept.
        backend.stop();
        startHome();
        // Checked right after setup, before any answer could arrive, so the cached post is on
        // screen from the start.
        assertTrue(shows("kept"));
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.internet_error)));
        // The failed load leaves the cached list in place.
        assertTrue(shows("kept"));
    }

    @Test
    public void nearbyUnlockedBySharingWithTheLocationSent() throws Exception {
        JSONObject ann = person("2001", "Ann");
        // The poster's location is stored at the backend before her post is created.
        as(ann, "POST", "/users/location", "lat", "40.0", "lon", "-75.0");
        as(ann, "POST", "/posts/create", "text", "close by");
        int me = loggedIn("1001", "Sam").getInt("user_id");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeScreenActivity> c = startHome();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // 0.001 degrees of latitude is about 111 m, roughly 0.07 mi, which the feed row must show
        // as 0.1 mi.
        fix.setLatitude(40.001);
        fix.setLongitude(-75.0);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The simulated fix has to reach the backend before the nearby tab opens, so the test
        // polls the location the backend holds for this user.
        waitFor(() -> backend.location(false, me) != null);

        // Tab 2 is nearby; while it is locked, it shows a layout with a share button and a count
        // of people who shared.
        tab(2);
        View locked = home.findViewById(R.id.fragment_feed_nearby_layout);
        TextView proof = home.findViewById(R.id.fragment_feed_social_proof_txt);
        waitFor(() -> locked.getVisibility() == View.VISIBLE && proof.getText().length() > 0);
        // No one has shared yet, so the count reads 0.
        assertEquals("0 people have unlocked Nearby by sharing their link", proof.getText().toString());

        home.findViewById(R.id.fragment_feed_nearby_share_btn).performClick();
        // Returning from the share screen must unlock nearby without any further tap.
        c.pause().stop().restart().start().resume(); // back from the share
        // Advances the main looper's clock by 3 s so that work queued with a delay on return gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> locked.getVisibility() == View.GONE && shows("close by"));
        assertEquals("0.1 mi", text(0, R.id.list_feed_distance_txt));
    }

    /** Opens the unlocked nearby feed without location access, grants it there, and answers the dialog shown. */
    private Dialog gettingLocation() throws Exception {
        tab(2);
        // Without location access, the nearby tab starts LocationPermissionActivity for a result;
        // this is polled because it may be started asynchronously.
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LocationPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Access is granted only while the result is delivered and is denied again right after;
        // the dialog that appears after the result is the one the caller watches.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void nearbyLocationDialogEndsWhenNoLocationCanBeSent() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        // The cheat code unlocks nearby for this user, so opening tab 2 goes straight to asking
        // for location.
        as(me, "POST", "/cheat-code", "code", "unlock");
        startHome();
        LocationManager locations = app.getSystemService(LocationManager.class);

        // the network provider is off: no location will come
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Dialog gettingLocation = gettingLocation();
        // With no provider to answer, the dialog must still close.
        waitFor(() -> !gettingLocation.isShowing());

        // the location is read but can't reach the backend
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Switching to another tab first lets tab 2 be selected again and run the flow a second
        // time.
        tab(0);
        Dialog sending = gettingLocation();
        // The backend is stopped before the fix arrives, so sending the location fails.
        backend.stop();
        // A fix with default coordinates; only its arrival matters here.
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        waitFor(() -> !sending.isShowing());
    }

    @Test
    public void unlikeFailingAfterHomeWasLeftDoesNotCrash() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        String id = as(person("2001", "Ann"), "POST", "/posts/create", "text", "liked").getString("id");
        as(me, "POST", "/posts/vote", "post_id", id, "vote", "1");
        PersistentData.setShowedHotFeed(true);
        ActivityController<HomeScreenActivity> c = startHome();
        waitFor(() -> shows("liked"));
        // The backend is down, so the unlike request fails, and the screen is destroyed before
        // that failure comes back.
        backend.stop();
        row(feed, 0).findViewById(R.id.list_feed_like_btn).performClick();
        c.pause().stop().destroy();
        // Lets pending answers reach the destroyed screen; the test passes as long as nothing
        // throws.
        waitForAnswers();
    }

    /** "score vote" of a post as the backend holds it for the caller. */
    private static String likes(JSONObject answer) throws Exception {
        JSONObject post = answer.getJSONObject("post");
        return post.getInt("score") + " " + post.getInt("vote");
    }

    @Test
    public void likeAndUnlikeLoggedInKeepsTheFireOnRefresh() throws Exception {
        JSONObject ann = person("2001", "Ann");
        String kept = as(ann, "POST", "/posts/create", "text", "keep me").getString("id");
        // Created last, so the recent feed shows it at row 0 and the other post at row 1.
        String id = as(ann, "POST", "/posts/create", "text", "like me").getString("id");
        JSONObject me = loggedIn("1001", "Sam");
        PersistentData.setShowedHotFeed(true);
        startHome();
        waitFor(() -> shows("like me", "keep me"));
        TextView fire = home.findViewById(R.id.fragment_main_page_fire_txt);

        // Likes both posts, which brings the fire counter to 2.
        row(feed, 1).findViewById(R.id.list_feed_like_btn).performClick();
        row(feed, 0).findViewById(R.id.list_feed_like_btn).performClick();
        // The label changes at once, before the backend answers.
        assertEquals("1 FIRE", text(0, R.id.list_feed_like_txt));
        assertEquals("2", fire.getText().toString());
        // Polled until the backend holds the like: score 1 and this user's vote 1.
        waitFor(() -> likes(as(me, "GET", "/posts/get", "post_id", id)).equals("1 1"));
        // A second tap unlikes the post, so its label goes back to LIKE and the counter drops to
        // 1, since only the other post is still liked.
        row(feed, 0).findViewById(R.id.list_feed_like_btn).performClick();
        assertEquals("LIKE", text(0, R.id.list_feed_like_txt));
        waitFor(() -> likes(as(me, "GET", "/posts/get", "post_id", id)).equals("0 0")
                && likes(as(me, "GET", "/posts/get", "post_id", kept)).equals("1 1"));

        assertEquals("1", fire.getText().toString());
        as(ann, "POST", "/posts/create", "text", "newest");
        // A refresh reloads the feed but must leave the counter at 1.
        pullToRefresh();
        waitFor(() -> shows("newest", "like me", "keep me"));
        assertEquals("1", fire.getText().toString());
    }

    @Test
    public void leavingHomeBeforeItsAnswersArriveDoesNotCrash() throws Exception {
        as(person("2001", "Ann"), "POST", "/posts/create", "text", "late");
        loggedIn("1001", "Sam");
        synchronized (backend) { // the backend answers only after Home is left
            startHome().pause().stop().destroy();
        }
        // Tap the screen's refresh only after the answers were let through.
        waitForAnswers(); // the feed's and notifications' answers reach the left screen
    }

    @Test
    public void anonymousLikeCarriesTheFetchedAnonId() throws Exception {
        String id = as(person("2001", "Ann"), "POST", "/posts/create", "text", "like me").getString("id");
        startHome();
        // The anonymous token arrives in the background; the like is tapped only after it is
        // stored, so the request can carry it.
        waitFor(() -> shows("like me") && PersistentData.getAnonToken() != null);

        row(feed, 0).findViewById(R.id.list_feed_like_btn).performClick();
        assertEquals("1 FIRE", text(0, R.id.list_feed_like_txt));
        // Read back with the stored anon id and token, the post shows score 1 and this anonymous
        // user's vote 1.
        waitFor(() -> likes(api("GET", "/posts/get", "post_id", id, "anon_id", "" + PersistentData.getAnonId(),
                "anon_token", PersistentData.getAnonToken())).equals("1 1"));
    }

    @Test
    public void deleteOwnPost() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        String id = as(me, "POST", "/posts/create", "text", "mine").getString("id");
        startHome();
        waitFor(() -> shows("mine"));

        // Tapping the picture of one's own post opens a confirm dialog for deleting it.
        row(feed, 0).findViewById(R.id.list_feed_picture).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_delete_post_title), confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> {
            // Each poll also advances the main looper by 500 ms, so delayed work queued by the
            // removal runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return feed.getAdapter().getItemCount() == 0;
        });
        // With the list empty, the placeholder is shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_posts_yet_holder).getVisibility());
        // The backend no longer returns the deleted post.
        assertEquals(false, api("GET", "/posts/get", "post_id", id).getBoolean("success"));
    }

    @Test
    public void sharePostToFacebookTwitterAndOtherApps() throws Exception {
        int id = as(person("2001", "Ann"), "POST", "/posts/create", "text", "share me").getInt("id");
        loggedIn("1001", "Sam");
        startHome();
        waitFor(() -> shows("share me"));
        int[] buttons = {R.id.dialog_share_interest_fb_btn, R.id.dialog_share_interest_twitter_btn,
                R.id.dialog_share_interest_other_btn};
        // One round per share target: tap share, pick the target, then wait until the backend
        // counts one more share and the dialog has closed.
        for (int i = 0; i < 3; i++) {
            row(feed, 0).findViewById(R.id.list_feed_share_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
            // Copied into a final local so that the lambda can use it.
            final int shares = i + 1;
            waitFor(() -> backend.shares(id) == shares && !ShadowDialog.getLatestDialog().isShowing());
        }

        // The expected share link is built from the backend's base URL and the post id.
        String link = backend.baseUrl() + "p/" + id;
        // Started intents are taken back last first: the share to other apps, then the tweet.
        Intent other = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertEquals("text/plain", other.getType());
        assertEquals("share me " + link, other.getStringExtra(Intent.EXTRA_TEXT));
        Intent tweet = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // Only the part before the query string is compared; the text parameter is checked on its
        // own and must be the quoted post text followed by the link.
        assertEquals("https://twitter.com/intent/tweet", tweet.getData().toString().split("\\?")[0]);
        assertEquals("\"share me\" " + link, tweet.getData().getQueryParameter("text"));
    }
}
