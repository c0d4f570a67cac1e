/*
 * Opens a post's page the way the feed does and checks what it shows and sends. The @Before method
 * makes Ann's post with a picture and Bob's comment, then logs in Sam. feedShown waits for the
 * single feed row, and tapThePost builds the KickitActivity from the intent that the row's click
 * started. The tests check the comments, a new comment, a like, the picture link, and the error
 * shown for a post deleted after the feed loaded. comments() reads the backend's view of the post
 * as Sam, separately from the screen.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.KickitActivity;
import com.pridalor.kickit.activities.PhotoViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A post's page, opened as the feed opens it: by tapping the post's row. */
public class PostPageTest extends AppTest {
    private JSONObject ann, me;
    private String postId, picture;

    @Before
    public void aPostWithAComment() throws Exception {
        ann = person("2001", "Ann");
        // The URL points at the test backend, and the photo viewer is expected to receive it
        // unchanged.
        picture = backend.baseUrl() + "img/beach.png";
        postId = as(ann, "POST", "/posts/create", "text", "Beach day", "picture", picture).getString("id");
        as(person("2002", "Bob"), "POST", "/posts/comment", "post_id", postId, "text", "Looks fun");
        // Sam logs in last, so the app runs as Sam while Ann owns the post and Bob wrote the
        // comment.
        me = loggedIn("1001", "Sam");
    }

    private HomeScreenActivity feedShown() throws Exception {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.fragment_main_page_recycler_view);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
        return home;
    }

    private RecyclerView tapThePost(HomeScreenActivity home) {
        row(home.findViewById(R.id.fragment_main_page_recycler_view), 0).performClick();
        // The feed starts the post page for a result, and the intent it built is the one used to
        // open KickitActivity.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        KickitActivity page = Robolectric.buildActivity(KickitActivity.class, opened).setup().get();
        return page.findViewById(R.id.activity_kickit_recycler_view);
    }

    private static String text(RecyclerView list, int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    private JSONArray comments() throws Exception {
        return as(me, "GET", "/posts/get", "post_id", postId).getJSONObject("post").getJSONArray("comments");
    }

    @Test
    public void commentsShownAndANewCommentReachesTheBackend() throws Exception {
        RecyclerView list = tapThePost(feedShown());
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is the post itself and row 1 is Bob's comment, both in list_post_post_txt.
        assertEquals("Beach day", text(list, 0, R.id.list_post_post_txt));
        assertEquals("Looks fun", text(list, 1, R.id.list_post_post_txt));

        KickitActivity page = (KickitActivity) list.getContext();
        ((EditText) page.findViewById(R.id.activity_kickit_comment_txt)).setText("Jealous!");
        page.findViewById(R.id.activity_kickit_send_btn).performClick();
        // After send the list grows from 2 to 3 rows with the new comment last. At the backend it
        // is at index 1, after Bob's comment at index 0.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Jealous!", text(list, 2, R.id.list_post_post_txt));
        assertEquals("Sam", text(list, 2, R.id.list_post_name_txt));
        assertEquals("Jealous!", comments().getJSONObject(1).getString("text"));
        assertEquals(me.getInt("user_id"), comments().getJSONObject(1).getInt("userId"));
    }

    @Test
    public void likeAComment() throws Exception {
        RecyclerView list = tapThePost(feedShown());
        waitFor(() -> list.getAdapter() != null);
        row(list, 1).findViewById(R.id.list_post_like_btn).performClick();
        // The label reads 1 FIRE right after the click, before the backend has answered.
        assertEquals("1 FIRE", text(list, 1, R.id.list_post_like_txt));
        // Index 0 of comments() is Bob's comment, shown as row 1. vote is the caller's vote and
        // score the total, and both are expected to be 1.
        waitFor(() -> comments().getJSONObject(0).getInt("vote") == 1);
        assertEquals(1, comments().getJSONObject(0).getInt("score"));
    }

    @Test
    public void openThePicture() throws Exception {
        RecyclerView list = tapThePost(feedShown());
        waitFor(() -> list.getAdapter() != null);
        KickitActivity page = (KickitActivity) list.getContext();
        row(list, 0).findViewById(R.id.list_post_post_img).performClick();
        Intent photo = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(picture, photo.getStringExtra("pic_url"));
    }

    @Test
    public void aPostDeletedMeanwhileShowsAnError() throws Exception {
        HomeScreenActivity home = feedShown();
        // Ann deletes the post after the feed has loaded it, so the row can still be tapped but
        // the page's own request fails.
        as(ann, "POST", "/posts/delete", "post_id", postId);
        RecyclerView list = tapThePost(home);
        String error = app.getString(R.string.general_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // On that failure the page shows general_error and the list never gets an adapter.
        assertNull(list.getAdapter());
    }
}
