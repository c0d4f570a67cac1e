package com.pridalor.kickit.etc;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The unread chat messages gathered into the one chat notification. They are kept in
 * SharedPreferences as well, so messages that arrive after the process was ended still join the
 * earlier ones; clearAll empties them once the messages have been looked at.
 */
public class ChatNotificationsData {
    private static final String PREFS_NAME = "chat_notifications";
    private static final String MESSAGES = "messages";

    private static List<String> messages = new ArrayList<>();
    private static String picture = null;

    public static synchronized void setChat(Context c, String chatId, String message, String pictureUrl) {
        SharedPreferences prefs = getPrefs(c);

        messages = new ArrayList<>();
        try {
            JSONArray stored = new JSONArray(prefs.getString(MESSAGES, "[]"));
            for (int i = 0; i < stored.length(); i++)
                messages.add(stored.getString(i));
        } catch (JSONException e) {
            Log.d("k", e.toString());
        }

        messages.add(message);
        picture = pictureUrl;

        prefs.edit().putString(MESSAGES, new JSONArray(messages).toString()).apply();
    }

    public static synchronized String getTitle() {
        if (messages.size() <= 1)
            return "New message";

        return messages.size() + " new messages";
    }

    /**
     * @return the unread messages, oldest first, one per line
     */
    public static synchronized String getFullBody() {
        StringBuilder body = new StringBuilder();
        for (String message : messages) {
            if (body.length() > 0)
                body.append('\n');
            body.append(message);
        }
        return body.toString();
    }

    /**
     * @return the picture sent with the latest message, or null
     */
    public static synchronized String getPicture() {
        return picture;
    }

    public static synchronized void clearAll(Context c) {
        messages = new ArrayList<>();
        picture = null;
        getPrefs(c).edit().clear().apply();
    }

    private static SharedPreferences getPrefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
