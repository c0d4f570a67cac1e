/*
 * Checks the notifications tab of Home for a user who made a post that another user commented on.
 * The @Before method seeds the post and comment, switches the pager to the notifications page and
 * waits for three rows. The tests then read rows by position. Tapping Ann's comment opens the post
 * page with the post and comment ids. Tapping the question at row 1 starts CreatePostActivity for
 * a result, showing that question.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pridalor.kickit.activities.CreatePostActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.KickitActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Notifications tab: another user's comment on the user's post, and the questions the app asks. */
public class NotificationsTest extends AppTest {
    private HomeScreenActivity home;
    private RecyclerView list;
    private String postId, commentId;

    @Before
    public void annCommentsOnMyPost() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        // The post belongs to Sam, the logged-in user, so Ann's comment on it becomes a
        // notification for Sam.
        postId = as(me, "POST", "/posts/create", "text", "Best tacos?").getString("id");
        commentId = as(person("2001", "Ann"), "POST", "/posts/comment", "post_id", postId, "text", "Try Lupe's")
                .getString("id");

        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_screen_viewpager)).setCurrentItem(HomeScreenActivity.NOTIF_PAGE);
        // The list is looked up only after the pager has moved to the notifications page.
        list = home.findViewById(R.id.fragment_notifications_recycler_view);
        // newest first: Ann's comment, then the questions asked after the post and on joining
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    /**
     * Reads the text of the view with the given id in the row at pos.
     */
    private String text(int pos, int id) {
        return ((TextView) row(list, pos).findViewById(id)).getText().toString();
    }

    @Test
    public void openAPostFromItsNotification() {
        assertEquals("Ann said", text(0, R.id.list_notification_title));
        assertEquals("Try Lupe's", text(0, R.id.list_notification_body));
        row(list, 0).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(KickitActivity.class.getName(), opened.getComponent().getClassName());
        // Both ids travel as string extras: id for the post and comment_id for the comment.
        assertEquals(postId, opened.getStringExtra("id"));
        assertEquals(commentId, opened.getStringExtra("comment_id"));
    }

    @Test
    public void aQuestionOpensCreatePostWithTheQuestion() {
        // The question is read from the list before the click, so it can be compared with what the
        // create screen shows.
        String question = text(1, R.id.list_notification_body);
        assertEquals("Someone asked", text(1, R.id.list_notification_title));
        row(list, 1).performClick();
        IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CreatePostActivity.CREATE_POST, started.requestCode);

        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, started.intent).setup().get();
        TextView shown = create.findViewById(R.id.activity_create_post_question_txt);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(question, shown.getText().toString());
    }
}
