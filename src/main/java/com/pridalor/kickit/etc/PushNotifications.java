/*
 * Builds and posts the app's system notifications for post activity, new friends, friend requests,
 * chat messages, plain messages and miscellaneous events. Each tap leads to the home screen or to
 * a profile screen. Each public show method starts its own thread and, where a picture is wanted,
 * downloads it through getBitmapFromURL, which crops it to a circle with getCircleBitmap. It then
 * builds a NotificationCompat notification with a PendingIntent and posts it. The static counters
 * give each kind its own band of ids, so notifications of one kind sit side by side until the band
 * wraps, while chat always uses one fixed id that clearChatNotifications cancels.
 */
package com.pridalor.kickit.etc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.ProfileActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushNotifications {

    /**
     * Next-id counters, one band per kind: comments 100 to 199, new friends 200 to 299, friend
     * requests 300 to 399, plain messages 400 to 499 and misc 1000 to 1050. Posting with an id
     * already on screen replaces that notification, so the bands keep one kind from overwriting
     * another, and each wrap reuses the id posted one full band earlier.
     */
    private static int COMMENT = 100;
    private static int NEW_FRIEND = 200;
    private static int FRIEND_REQUEST_RECEIVED = 300;
    private static int NOTIFICATION = 400;
    private static int MISC = 1000;

    /**
     * Fixed id shared by showChatNotification and clearChatNotifications, so each chat
     * notification replaces the previous one and a single cancel removes it.
     */
    private static final int CHAT_MESSAGE = 3;

    /**
     * Posts a notification about activity on a post that opens the home screen's notifications
     * page at postId, with commentId passed along when given. With collapse true the id is always
     * 199, so repeated collapsed calls update one notification instead of stacking new ones.
     */
    public static void showNotificationForPost(final Context context,
                                               final String message,
                                               final String userProfileUrl,
                                               final String postId,
                                               final String commentId,
                                               final boolean collapse) {
        // The work runs off the caller's thread because getBitmapFromURL does blocking network
        // I/O, which Android refuses on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                // Download profile image
                if (userProfileUrl != null) {
                    bitmap = getBitmapFromURL(userProfileUrl);
                }

                // BigTextStyle repeats the message so the expanded notification shows all of it
                // rather than only the single line of content text.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.misc_notif)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true);
                if (bitmap != null) {
                    mBuilder = mBuilder.setLargeIcon(bitmap);
                }

                int notifId;
                // The lock keeps two worker threads from taking the same id. Here the counter
                // advances before it is read, so the first id is 101 and the sequence runs to 199;
                // at 199 the next increment gives 200, which fails the range check and resets to
                // 100.
                synchronized (PushNotifications.class) {
                    COMMENT++;

                    // Determines whether new notification or updates old
                    if (collapse) {
                        COMMENT = 199;
                    }

                    if (COMMENT >= 200) {
                        COMMENT = 100;
                    }
                    notifId = COMMENT;
                }

                Intent resultIntent = new Intent(context, HomeScreenActivity.class);
                resultIntent.putExtra("page", "notifications");
                resultIntent.putExtra("open_post", postId);

                // With no comment to jump to, the comment_id extra is left out entirely rather
                // than stored as null.
                if (commentId != null) {
                    resultIntent.putExtra("comment_id", commentId);
                }
                // A random action makes each Intent distinct under Intent equality, which ignores
                // extras. Without it, PendingIntents with the same request code 0 would match an
                // earlier one and could carry that earlier post's extras.
                resultIntent.setAction("" + Math.random());

                // The stack builder object will contain an artificial back stack for the
                // started Activity.
                // This ensures that navigating backward from the Activity leads out of
                // your app to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adds the Intent together with its parent back stack
                stackBuilder.addNextIntentWithParentStack(resultIntent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

                // FLAG_ONE_SHOT, used when building the pending intent above, lets it fire only
                // once, which fits auto-cancel removing the notification on the first tap.
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    /**
     * Posts a notification that a user became a friend, filling the notif_new_friend format string
     * with userName and opening that user's ProfileActivity by id.
     */
    public static void showNewFriend(final Context context, final int userId, final String userName, final String profileImageURL) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloaded unconditionally; a failed request or an undecodable response gives
                // null, which is passed to setLargeIcon as is.
                Bitmap bitmap = getBitmapFromURL(profileImageURL);

                String userJoinedString = context.getResources().getString(R.string.notif_new_friend);
                userJoinedString = String.format(userJoinedString, userName);

                int notifId;
                // Unlike COMMENT, this counter is read before it advances, so ids start at 200 and
                // run through 299 before wrapping back to 200.
                synchronized (PushNotifications.class) {
                    notifId = NEW_FRIEND;
                    NEW_FRIEND++;

                    if (NEW_FRIEND >= 300) {
                        NEW_FRIEND = 200;
                    }
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_person_add_white_24dp)
                        .setLargeIcon(bitmap)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(userJoinedString)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(userJoinedString))
                        .setAutoCancel(true);

                Intent resultIntent = new Intent(context, ProfileActivity.class);
                resultIntent.putExtra("id", userId);
                resultIntent.setAction("" + Math.random());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Only the profile intent is placed on the stack, without its parent back stack,
                // unlike the post and message notifications.
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    /**
     * Posts a general notification that opens the home screen, passing landingPage as an extra
     * when given. The person-add icon is used only when icon is exactly "new_friend". Sound,
     * vibration and lights come on only when both shouldVibrate and the user's vibratePref setting
     * allow it.
     */
    public static void showMiscNotif(final Context context,
                                     final String notif,
                                     final boolean shouldVibrate,
                                     final String icon,
                                     final String landingPage) {
        // The id is taken on the calling thread before the worker starts, so it is fixed per call.
        // The reset happens only once the counter passes 1050, so the band is 1000 to 1050
        // inclusive, giving 51 ids.
        int notifId = MISC;

        MISC++;

        if (MISC > 1050) {
            MISC = 1000;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // Read on each call with a default of true, so a user who never touched the
                // setting still gets alerts, and a changed setting applies to the next
                // notification.
                boolean vibrate = sharedPref.getBoolean("vibratePref", true);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notif)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notif))
                        .setAutoCancel(true);

                if (icon != null && icon.equals("new_friend")) {
                    mBuilder = mBuilder.setSmallIcon(R.drawable.ic_person_add_white_24dp);
                } else {
                    mBuilder = mBuilder.setSmallIcon(R.drawable.misc_notif);
                }

                if (vibrate && shouldVibrate) {
                    // DEFAULT_ALL turns on the default sound, vibration and lights together, not
                    // vibration alone.
                    mBuilder.setDefaults(Notification.DEFAULT_ALL);
                }

                boolean addHomeBackStack = false;
                Intent resultIntent;
                // Both branches target HomeScreenActivity; the only difference is whether the
                // landing_page extra is present.
                if (landingPage != null) {
                    resultIntent = new Intent(context, HomeScreenActivity.class);
                    resultIntent.putExtra("landing_page", landingPage);
                } else {
                    resultIntent = new Intent(context, HomeScreenActivity.class);
                }
                resultIntent.setAction("" + Math.random());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                // If we're opening a child page of home screen, add separate back stack
                // for home screen
                if (addHomeBackStack) {
                    Intent homeIntent = new Intent(context, HomeScreenActivity.class);

                    // Adds the back stack
                    stackBuilder = stackBuilder.addNextIntentWithParentStack(homeIntent);
                }
                // Adds the intent together with any parent activities declared for it;
                // FLAG_ONE_SHOT lets the resulting pending intent fire only once.
                PendingIntent resultPendingIntent = stackBuilder.addNextIntentWithParentStack(resultIntent).getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    /**
     * Posts a friend request notification showing the caller's message and opening the sender's
     * profile. It follows the same steps as showNewFriend but draws ids from 300 to 399.
     */
    public static void showFriendRequest(final Context context, final int userId, final String message, final String profileImageURL) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmapFromURL(profileImageURL);

                int notifId;
                synchronized (PushNotifications.class) {
                    notifId = FRIEND_REQUEST_RECEIVED;
                    FRIEND_REQUEST_RECEIVED++;

                    if (FRIEND_REQUEST_RECEIVED >= 400) {
                        FRIEND_REQUEST_RECEIVED = 300;
                    }
                }

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_person_add_white_24dp)
                        .setLargeIcon(bitmap)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true);

                Intent resultIntent = new Intent(context, ProfileActivity.class);
                resultIntent.putExtra("id", userId);
                resultIntent.setAction("" + Math.random());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    /**
     * Posts or replaces the single chat notification, opening the home screen on its messages
     * page. Title, body and picture are read from ChatNotificationsData when the worker thread
     * runs, not when this method is called.
     */
    public static void showChatNotification(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                // Download profile image
                if (ChatNotificationsData.getPicture() != null) {
                    bitmap = getBitmapFromURL(ChatNotificationsData.getPicture());
                }

                // Always id 3, so a newer chat message replaces the one shown rather than adding
                // another.
                int notifId = CHAT_MESSAGE;
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.misc_notif)
                        .setContentTitle(ChatNotificationsData.getTitle())
                        .setContentText(ChatNotificationsData.getFullBody())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(ChatNotificationsData.getFullBody()))
                        .setAutoCancel(true);

                if (bitmap != null) {
                    mBuilder = mBuilder.setLargeIcon(bitmap);
                }

                Intent resultIntent = new Intent(context, HomeScreenActivity.class);
                resultIntent.putExtra("landing_page", "messages");
                resultIntent.setAction("" + Math.random());

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntent(resultIntent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    /**
     * Posts a plain message notification that opens the home screen's notifications page. Its id,
     * from 400 to 499, is taken on the calling thread before the worker starts.
     */
    public static void showNotificationMessage(final Context context, final String message) {
        int notifId = NOTIFICATION;
        NOTIFICATION++;

        if (NOTIFICATION >= 500) {
            NOTIFICATION = 400;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                boolean vibrate = sharedPref.getBoolean("vibratePref", true);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.misc_notif);

                Intent resultIntent = new Intent(context, HomeScreenActivity.class);
                resultIntent.putExtra("page", "notifications");
                resultIntent.setAction("" + Math.random());

                // The stack builder object will contain an artificial back stack for the
                // started Activity.
                // This ensures that navigating backward from the Activity leads out of
                // your app to the Home screen.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // Adds the Intent together with its parent back stack and gets a
                // PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent = stackBuilder.addNextIntentWithParentStack(resultIntent).getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);

                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifId, mBuilder.build());
            }
        }).start();
    }

    // Clears chat notifications
    public static void clearChatNotifications(Context context) {
        // Cancels only the CHAT_MESSAGE id; notifications in the other bands stay on screen.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CHAT_MESSAGE);
    }

    /**
     * Downloads the image at strURL and returns it cropped to a circle, or null when the request
     * throws an IOException. It blocks on the network, so the show methods call it only from their
     * worker threads.
     */
    private static Bitmap getBitmapFromURL(String strURL) {
        Bitmap circleBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            // null when the answer is no image
            if (myBitmap != null) {
                circleBitmap = getCircleBitmap(myBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on both success and failure, so the connection is released either way.
                connection.disconnect();
            }
        }
        return circleBitmap;
    }

    /**
     * Crops the top-left square of bitmap to a circle and recycles the input, so the caller must
     * not use the bitmap it passed in afterwards.
     */
    private static Bitmap getCircleBitmap(Bitmap bitmap) {

        // The square's side is the shorter dimension. For example, a 300x200 image gives size 200,
        // so only its left 200x200 square appears in the circle.
        int size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap.getHeight();

        final Bitmap outputBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, size, size);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Starts fully transparent so that pixels outside the oval stay see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);

        // The colour matters only in being opaque: the oval marks where the picture may show.
        paint.setColor(Color.RED);

        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source pixels only where the oval was already drawn and takes the
        // oval's alpha, which cuts the picture to the circle with the antialiased edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using the same rect as source and destination copies pixels one to one from the top-left
        // corner, without scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return outputBitmap;
    }
}
