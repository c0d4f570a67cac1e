/*
 * Robolectric tests of FCMMessageHandler: push builds a data-only RemoteMessage from key/value
 * pairs, hands it straight to onMessageReceived and returns the one notification that appeared.
 * text reads the notification's content text and tap the intent saved in its content
 * PendingIntent; homeFrom builds the home screen from that intent, and opensPost checks the
 * activity the home screen then starts. Some tests push twice and compare both notifications,
 * which is why push isolates the new one. The last test checks onNewToken instead of a message.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.KickitActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.fragments.FeedFragment;
import com.pridalor.kickit.fragments.MessagesFragment;
import com.pridalor.kickit.services.FCMMessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.List;

/** Each push the backend sends: the system notification it shows, and where its tap leads. */
public class PushTest extends AppTest {
    private JSONObject me;

    @Before
    public void signedIn() throws Exception {
        me = loggedIn("1001", "Sam");
    }

    /** Delivers a push and answers the notification it put up. */
    private Notification push(String... data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("1@gcm.googleapis.com");
        // Arguments alternate key and value, e.g. push("header", "post", "message", "x") adds
        // header=post and message=x; an odd count throws at data[i + 1].
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Snapshot taken first because notifications from an earlier push in the same test stay
        // posted.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Robolectric.setupService(FCMMessageHandler.class).onMessageReceived(message.build());
        // The notification may be posted later than the call returns, so the count is compared
        // until it grows.
        waitFor(() -> shadowOf(manager).size() > before.size());
        List<Notification> now = shadowOf(manager).getAllNotifications();
        // Removing the earlier ones leaves only what this push added; the first of those is
        // returned.
        now.removeAll(before);
        return now.get(0);
    }

    private static String text(Notification n) {
        // Throws NullPointerException if the notification has no content text.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent tap(Notification n) {
        // The saved intent is the one the PendingIntent was created with, read without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static HomeScreenActivity homeFrom(Intent tapped) {
        // Checked before building, so a push whose tap leads elsewhere fails here rather than in
        // setup.
        assertEquals(HomeScreenActivity.class.getName(), tapped.getComponent().getClassName());
        return Robolectric.buildActivity(HomeScreenActivity.class, tapped).setup().get();
    }

    private void opensPost(Notification n, String postId, String commentId) {
        // comment_id is expected to be null when the push carried none, as for a plain post push.
        Intent opened = shadowOf(homeFrom(tap(n))).getNextStartedActivity();
        assertEquals(KickitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(postId, opened.getStringExtra("id"));
        assertEquals(commentId, opened.getStringExtra("comment_id"));
    }

    @Test
    public void postPushOpensThePost() throws Exception {
        Notification n = push("header", "post", "message", "Your post is on fire!", "post_id", "17",
                "aboutFire", "true");
        assertEquals("Your post is on fire!", text(n));
        opensPost(n, "17", null);
    }

    @Test
    public void commentPushOpensThePostAtTheComment() throws Exception {
        Notification n = push("header", "comment", "message", "Ann: Try Lupe's", "post_id", "17",
                "comment_id", "23", "user_prof_url", backend.baseUrl() + "img/user2.png");
        assertEquals("Ann: Try Lupe's", text(n));
        opensPost(n, "17", "23");
    }

    @Test
    public void commentPushWhosePictureIsNoImageStillShows() throws Exception {
        // With invalid image data refused, the user_prof_url below, which serves no image, fails
        // to decode; the notification must still show with its text.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        Notification n = push("header", "comment", "message", "Ann: hi", "post_id", "17", "comment_id", "23",
                "user_prof_url", backend.baseUrl() + "v1.0/app/version?version=1");
        assertEquals("Ann: hi", text(n));
    }

    @Test
    public void chatPushOpensMessages() throws Exception {
        // the app is in the background: no chat or home screen in front
        ChatActivity.activityRef = null;
        HomeScreenActivity.activityRef = null;
        MessagesFragment.fragmentRef = null;
        Notification n = push("header", "chat", "chat_id", "5", "message", "Ann: hey!",
                "picture_url", backend.baseUrl() + "img/user2.png");
        assertEquals("Ann: hey!", text(n));
        // The home screen opened by the tap must be on its messages page.
        assertEquals(HomeScreenActivity.MESSAGES_PAGE, homeFrom(tap(n)).getCurrentPage());
    }

    @Test
    public void notificationsPushOpensTheNotificationsTab() throws Exception {
        Notification n = push("header", "notifications", "message", "Someone asked you a question");
        assertEquals("Someone asked you a question", text(n));
        assertEquals(HomeScreenActivity.NOTIF_PAGE, homeFrom(tap(n)).getCurrentPage());
        Notification next = push("header", "notifications", "message", "Ann liked your answer");
        // PendingIntent.send throws CanceledException for a cancelled intent, so these calls fail
        // the test if either notification's intent was cancelled.
        n.contentIntent.send();
        next.contentIntent.send(); // still opens after the first was tapped
    }

    @Test
    public void miscPushOpensItsLandingPage() throws Exception {
        PersistentData.setShowedHotFeed(true);
        // Misc pushes carry their text under "notif" rather than "message", plus a landing_page
        // and an icon.
        Notification n = push("header", "misc", "notif", "See what's hot today", "landing_page", "hot_feed",
                "icon", "new_friend");
        assertEquals("See what's hot today", text(n));
        TabLayout feedTabs = homeFrom(tap(n)).findViewById(R.id.fragment_feed_tabs);
        // The hot_feed landing page must select the hot feed tab in the home screen's feed.
        assertEquals(FeedFragment.HOT_FEED, feedTabs.getSelectedTabPosition());
        Notification other = push("header", "misc", "notif", "Your friends wrote", "landing_page", "messages");
        // Only the extra on the tap intent is checked here; no screen is built for this one.
        assertEquals("messages", tap(other).getStringExtra("landing_page"));
    }

    @Test
    public void friendPushesOpenTheProfile() throws Exception {
        String picture = backend.baseUrl() + "img/user2.png";
        Notification request = push("header", "friend_request", "message", "Ann wants to be friends",
                "user_id", "2", "picture_url", picture);
        // This push has no message key; its text is built from new_friend_name, giving "Bob joined
        // Kickit. Say hi!" for Bob.
        Notification joined = push("header", "new_friend", "new_friend_id", "3", "new_friend_name", "Bob",
                "new_friend_url", picture);
        assertEquals("Ann wants to be friends", text(request));
        assertEquals("Bob joined Kickit. Say hi!", text(joined));
        assertEquals(ProfileActivity.class.getName(), tap(request).getComponent().getClassName());
        // Ids are sent as text ("2", "3") but must arrive as int extras; the -1 default makes a
        // missing id fail the comparison.
        assertEquals(2, tap(request).getIntExtra("id", -1));
        assertEquals(ProfileActivity.class.getName(), tap(joined).getComponent().getClassName());
        assertEquals(3, tap(joined).getIntExtra("id", -1));
    }

    @Test
    public void newPushTokenReachesTheBackend() throws Exception {
        Robolectric.setupService(FCMMessageHandler.class).onNewToken("fcm-token-1");
        // Passes once the backend stores the new token for Sam.
        waitFor(() -> "fcm-token-1".equals(backend.fcmToken(me.getInt("user_id"))));
    }
}
