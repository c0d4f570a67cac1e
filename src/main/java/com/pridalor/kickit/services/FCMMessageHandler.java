/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed device token is stored, and it is also
 * sent to the server when a user is logged in. Incoming data messages become screen refreshes or
 * system notifications. The message's "header" value picks a case, and each case reads its own
 * keys from the data map and passes them to PushNotifications. For chat messages, the open chat
 * screen, the messages list and the home screen are first looked up through their static weak
 * references to decide whether a notification is needed.
 */
package com.pridalor.kickit.services;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalor.kickit.activities.ChatActivity;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.etc.ChatNotificationsData;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.etc.PushNotifications;
import com.pridalor.kickit.fragments.MessagesFragment;
import com.pridalor.kickit.server.Server;

import java.lang.ref.WeakReference;
import java.util.Map;

public class FCMMessageHandler extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Kept for HomeScreenActivity to re-send on launch; sent now when a user is logged in.
        PersistentData.updateSharedPreference(getApplicationContext());
        // The token is stored before the login check, so it is kept even when no user is logged
        // in.
        PersistentData.setFCMToken(token);
        if (PersistentData.isLoggedIn()) {
            // Server is initialised from the application context right before the request, because
            // the service can run with no activity open.
            Server.init(getApplicationContext());
            // Both listeners ignore the outcome, so a failed registration is not retried here. The
            // stored token remains for a later send.
            Server.registerFCMToken(token, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // do nothing
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // PersistentData is refreshed from the application context before any handling, the same
        // way as in onNewToken.
        PersistentData.updateSharedPreference(getApplicationContext());

        Map<String, String> data = remoteMessage.getData();
        String header = data.get("header");

        // A message with no header is dropped silently, and so is any header that matches no case
        // below.
        if (header == null) return;

        switch (header) {
            case "chat":
                // The sender must include chat_id, message and picture_url. Calling toString() on
                // a missing key throws before anything is shown.
                String chat_id = data.get("chat_id").toString();
                String chat_message = data.get("message").toString();
                String picture_url = data.get("picture_url").toString();

                // Each screen is read once: it may go away while this runs
                WeakReference<ChatActivity> chatRef = ChatActivity.activityRef;
                ChatActivity chat = chatRef != null ? chatRef.get() : null;
                // If ChatActivity is open on chat "42" and chat_id is "42", that screen is
                // refreshed and no notification is shown. If chat_id is "7", handling falls to the
                // else branch.
                if (chat != null
                        && chat.getChatId() != null
                        && chat.getChatId().equals(chat_id)) {
                    //refresh if we are currently in this activity
                    chat.refreshChat();
                } else {
                    // The messages list is refreshed whenever the matching chat is not open,
                    // whether or not a notification follows.
                    WeakReference<MessagesFragment> messagesRef = MessagesFragment.fragmentRef;
                    MessagesFragment messages = messagesRef != null ? messagesRef.get() : null;
                    if (messages != null) {
                        messages.refresh();
                    }

                    boolean showNotification = true;
                    WeakReference<HomeScreenActivity> homeRef = HomeScreenActivity.activityRef;
                    HomeScreenActivity home = homeRef != null ? homeRef.get() : null;
                    // The notification is suppressed only when the home screen is on its messages
                    // page. A ChatActivity open on a different chat still gets one.
                    if (home != null
                            && home.getCurrentPage() == HomeScreenActivity.MESSAGES_PAGE) {
                        showNotification = false;
                    }

                    if (showNotification) {
                        // showChatNotification receives only a context, so the chat details reach
                        // it through ChatNotificationsData, set just before.
                        ChatNotificationsData.setChat(getBaseContext(), chat_id, chat_message, picture_url);
                        PushNotifications.showChatNotification(getBaseContext());
                    }
                }
                break;
            case "notifications":
                String notification_message = data.get("message").toString();
                PushNotifications.showNotificationMessage(getBaseContext(), notification_message);
                break;
            case "friend_request":
                String friend_request_picture_url = data.get("picture_url").toString();
                String friend_request_message = data.get("message").toString();
                String user_id = data.get("user_id").toString();
                // user_id must be numeric. Integer.parseInt throws NumberFormatException
                // otherwise.
                PushNotifications.showFriendRequest(getBaseContext(), Integer.parseInt(user_id), friend_request_message, friend_request_picture_url);
                break;
            case "post":
                String post_message = data.get("message").toString();
                String post_id = data.get("post_id").toString();
                // aboutFire is true only for the exact string "true", so "True" or "1" give false.
                boolean aboutFire = data.get("aboutFire").toString().equals("true");
                // Post notifications pass null for the profile picture and the comment id. The
                // comment case below fills both and always passes false for aboutFire.
                PushNotifications.showNotificationForPost(getBaseContext(), post_message, null, post_id, null, aboutFire);
                break;
            case "comment":
                String comment_message = data.get("message").toString();
                String user_prof_url = data.get("user_prof_url").toString();
                String comment_post_id = data.get("post_id").toString();
                String comment_id = data.get("comment_id").toString();
                PushNotifications.showNotificationForPost(getBaseContext(), comment_message, user_prof_url, comment_post_id, comment_id, false);
                break;
            case "misc":
                String notif = data.get("notif").toString();
                String landingPage = null;
                String icon = null;

                // landing_page and icon are optional. Each stays null when absent and is passed
                // through as null.
                if (data.containsKey("landing_page")) {
                    landingPage = data.get("landing_page").toString();
                }

                if (data.get("icon") != null) {
                    icon = data.get("icon").toString();
                }

                PushNotifications.showMiscNotif(getBaseContext(), notif, false, icon, landingPage);
                break;
            case "new_friend":
                String new_friend_id = data.get("new_friend_id").toString();
                String new_friend_name = data.get("new_friend_name").toString();
                String new_friend_url = data.get("new_friend_url").toString();
                // new_friend_id is parsed the same way as user_id and must be numeric.
                PushNotifications.showNewFriend(getBaseContext(), Integer.parseInt(new_friend_id), new_friend_name, new_friend_url);
                break;
        }
    }
}
