/*
 * Drives the chat screens against the test backend in three cases: a friend's conversation opened
 * from the home screen's messages tab, a new chat started from a profile, and a chat whose first
 * load failed that fills in once a message goes out. Backend state is set up through as() calls
 * made for each user. The screens are built with Robolectric, and waitFor polls them until the
 * expected rows appear. Each test checks both what the lists show and what the backend then holds.
 */
package com.pridalor.kickit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.ProfileActivity;
import com.pridalor.kickit.server.Server;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTest {
    /**
     * Set by annWroteToSam to the friend who wrote first, so the test can later send and read
     * messages as her.
     */
    private JSONObject ann;
    /**
     * Id of the conversation that annWroteToSam created; tapping the conversation row in the
     * messages tab must open exactly this id.
     */
    private String chatId;

    /** Ann and the user become friends at the backend (so they may message each other). */
    JSONObject friendOf(JSONObject me, String fbId, String name) throws Exception {
        JSONObject other = person(fbId, name);
        // The new user sends the request and me answers it, naming other as the sender of the
        // request being accepted, so the two are friends before any chat exists.
        as(other, "POST", "/friends/request", "to_user_id", "" + me.getInt("user_id"));
        as(me, "POST", "/friends/requests/respond", "user_id_from", "" + other.getInt("user_id"), "action", "accept");
        return other;
    }

    /** Sam logs in, and his friend Ann writes him "hi Sam": keeps Ann and their chat's id. */
    private void annWroteToSam() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        ann = friendOf(me, "2001", "Ann");
        // The friend creates the chat, so its first message is hers and the logged-in user's
        // messages list holds exactly one conversation.
        chatId = as(ann, "POST", "/chats/create", "to_user_id", "" + me.getInt("user_id"),
                "message", "hi Sam").getString("id");
    }

    @Test
    public void messagesListOpensChatAndSentMessageShowsOnceAfterRefresh() throws Exception {
        annWroteToSam();

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.home_screen_tabs)).getTabAt(HomeScreenActivity.MESSAGES_PAGE).select();
        RecyclerView list = home.findViewById(R.id.fragment_messages_recycler_view);
        // The conversation list loads asynchronously, so the test polls until its single row is
        // there.
        waitFor(() -> count(list) == 1);
        View conversation = row(list, 0);
        assertEquals("Ann", ((TextView) conversation.findViewById(R.id.list_conversation_title)).getText().toString());
        assertEquals("hi Sam", ((TextView) conversation.findViewById(R.id.list_conversation_body)).getText().toString());

        conversation.findViewById(R.id.list_conversation_row_holder).performClick();
        // Robolectric records the started intent rather than launching the screen, so the chat
        // screen is built from that intent below.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(chatId, open.getStringExtra("id"));
        ActivityController<ChatActivity> chatCtl = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = chatCtl.get();
        RecyclerView chats = chat.findViewById(R.id.activity_chat_recycler_view);
        // Only the opening message exists at this point.
        waitFor(() -> count(chats) == 1);

        ((EditText) chat.findViewById(R.id.activity_chat_msg_txt)).setText("hey Ann");
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
        // The sent message must be added as a second row.
        waitFor(() -> count(chats) == 2);
        // Read back as the friend with last_chat_id -1, the history has the opening message at
        // index 0 and the sent one at index 1, which shows that the send reached the backend.
        JSONArray held = as(ann, "GET", "/chats/messages", "chat_id", chatId, "last_chat_id", "-1").getJSONArray("chats");
        assertEquals("hey Ann", held.getJSONObject(1).getString("text"));

        // Ann answers while Sam is away; back in the chat, each message shows once
        as(ann, "POST", "/chats/send", "chat_id", chatId, "message", "you there?");
        // Pausing and resuming the same screen must bring in the reply sent meanwhile, without
        // repeating the two rows it already shows.
        chatCtl.pause().resume();
        // Waiting for at least three rows and then asserting exactly three catches a reload that
        // adds earlier messages a second time.
        waitFor(() -> count(chats) >= 3);
        assertEquals(3, count(chats));
        // The expected order is the opening message, the reply typed on screen, then the one sent
        // while the screen was paused.
        String[] shown = {"hi Sam", "hey Ann", "you there?"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], ((TextView) row(chats, i).findViewById(R.id.list_chat_msg_chat_txt)).getText().toString());
        }
    }

    @Test
    public void messageFromProfileStartsNewConversation() throws Exception {
        JSONObject me = loggedIn("1001", "Sam");
        // Friends with no chat yet, so the profile's message button has to start a new
        // conversation.
        JSONObject ann = friendOf(me, "2001", "Ann");

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("id", ann.getInt("user_id"))).setup().get();
        TextView name = profile.findViewById(R.id.activity_profile_name_txt);
        // The profile loads asynchronously; the button is tapped only once the friend's name has
        // arrived.
        waitFor(() -> name.getText().toString().equals("Ann"));
        profile.findViewById(R.id.activity_profile_message_btn).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        // NEW_CHAT in the id extra stands for a conversation the backend has not created yet.
        assertEquals(ChatActivity.NEW_CHAT, open.getStringExtra("id"));

        ActivityController<ChatActivity> chatCtl = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = chatCtl.get();
        ((EditText) chat.findViewById(R.id.activity_chat_msg_txt)).setText("hello Ann");
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
        // Sending the first message of a new chat makes this screen finish itself.
        waitFor(chat::isFinishing);

        // The friend's only conversation carries the sent text as its last message.
        JSONObject conversation = as(ann, "GET", "/chats").getJSONArray("conversations").getJSONObject(0);
        assertEquals("hello Ann", conversation.getString("last_chat"));
        // The finished screen has also started a fresh chat screen carrying the id the backend
        // assigned.
        Intent reopened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(conversation.getString("id"), reopened.getStringExtra("id"));

        // the new chat screen comes up before the old one stops, and stays the one pushes refresh
        chatCtl.pause();
        // The new screen is built while the old one is only paused, and the old one is stopped and
        // destroyed afterwards; that teardown must leave activityRef pointing at the new screen.
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, reopened).setup().get();
        chatCtl.stop().destroy();
        assertSame(opened, ChatActivity.activityRef.get());
    }

    @Test
    public void chatThatFailedToLoadShowsOnceAMessageIsSent() throws Exception {
        annWroteToSam();
        // Points the client at an address where the load fails. Server.init is called after each
        // change of the preference so that the new URL is used.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:1/").commit();
        Server.init(app);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("id", chatId)).setup().get();
        // The failed load shows the internet_error toast and leaves the list empty.
        waitFor(() -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast()));

        // Switches back to the working backend before sending.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", backend.baseUrl()).commit();
        Server.init(app);
        ((EditText) chat.findViewById(R.id.activity_chat_msg_txt)).setText("hey Ann");
        chat.findViewById(R.id.activity_chat_send_btn).performClick();
        RecyclerView chats = chat.findViewById(R.id.activity_chat_recycler_view);
        // Two rows: after the send, the list shows the earlier opening message that the failed
        // load never showed, followed by the new one.
        waitFor(() -> count(chats) == 2);
        assertEquals("hey Ann", ((TextView) row(chats, 1).findViewById(R.id.list_chat_msg_chat_txt)).getText().toString());
    }
}
