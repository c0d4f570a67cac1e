/*
 * Checks creating a post. postFromHome taps Home's post action, posts through CreatePostActivity,
 * and passes RESULT_OK back to Home, once on a fresh Home and once on a recreated one. It then
 * expects the trimmed text in the feed. The GIF test picks the first GIF from GIFActivity, feeds
 * that result into the create screen, and reads the posted picture back from the recent feed. A
 * too-short text gets a toast and the screen stays open.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.kickit.activities.CreatePostActivity;
import com.pridalor.kickit.activities.GIFActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PostTest extends AppTest {

    /**
     * The create screen is built from the given intent, so it gets any extras the caller set, and
     * then the text is typed in.
     */
    private CreatePostActivity write(Intent intent, String text) {
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
        ((EditText) create.findViewById(R.id.activity_create_post_txt)).setText(text);
        return create;
    }

    /**
     * The wait ends when the screen finishes after posting, and RESULT_OK is checked so the caller
     * can hand that result to Home.
     */
    private void post(CreatePostActivity create) throws Exception {
        create.findViewById(R.id.activity_create_post_post_btn).performClick();
        waitFor(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
    }

    @Test
    public void postFromHomeButtonShowsInTheFeed() throws Exception {
        postFromHome(false);
    }

    @Test
    public void postAfterHomeWasTurnedShowsInTheFeed() throws Exception {
        postFromHome(true); // the turned screen's pages are restored by the fragment manager
    }

    private void postFromHome(boolean turned) throws Exception {
        loggedIn("1001", "Sam");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does, and the
        // new instance is the one whose feed is checked.
        HomeScreenActivity home = (turned ? c.recreate() : c).get();
        RecyclerView feed = home.findViewById(R.id.fragment_main_page_recycler_view);
        waitFor(() -> feed.getAdapter() != null);

        shadowOf(home).clickMenuItem(R.id.action_post);
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreatePostActivity.class.getName(), started.intent.getComponent().getClassName());
        // The typed text has spaces around it, and the feed row later shows it trimmed.
        post(write(started.intent, "  Pizza tonight?  "));

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Advancing the main looper by one second lets delayed main-thread tasks run before the
        // feed is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Pizza tonight?", ((TextView) row(feed, 0).findViewById(R.id.list_feed_post_txt)).getText().toString());
    }

    @Test
    public void postWithAGifCarriesThePicture() throws Exception {
        loggedIn("1001", "Sam");
        CreatePostActivity create = write(new Intent(app, CreatePostActivity.class), "Monday mood");
        create.findViewById(R.id.activity_create_post_gif_btn).performClick();
        IntentForResult started = shadowOf(create).getNextStartedActivityForResult();

        GIFActivity gifs = Robolectric.buildActivity(GIFActivity.class, started.intent).setup().get();
        RecyclerView grid = gifs.findViewById(R.id.activity_giphy_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // Tapping the first GIF finishes the picker, and its result is then fed to the create
        // screen by hand.
        row(grid, 0).performClick();
        assertTrue(gifs.isFinishing());
        shadowOf(create).receiveResult(started.intent, shadowOf(gifs).getResultCode(), shadowOf(gifs).getResultIntent());
        assertEquals(View.VISIBLE, create.findViewById(R.id.activity_create_post_gif_img).getVisibility());
        post(create);

        // The text field of a feed entry is an array, and element 0 holds the post text.
        JSONArray feed = api("GET", "/feed/recent").getJSONArray("feed");
        assertEquals("Monday mood", feed.getJSONObject(0).getJSONArray("text").getString(0));
        // The stored picture is the chosen GIF's URL on the test backend.
        assertEquals(backend.baseUrl() + "giphy/media/g1cat.gif", feed.getJSONObject(0).getString("picture"));
    }

    @Test
    public void tooShortPostIsRefused() throws Exception {
        loggedIn("1001", "Sam");
        // The text " ok " is refused on the click itself: the toast is checked right away without
        // waiting, and the screen stays open.
        CreatePostActivity create = write(new Intent(app, CreatePostActivity.class), " ok ");
        create.findViewById(R.id.activity_create_post_post_btn).performClick();
        assertEquals(app.getString(R.string.post_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }
}
