/*
 * Shows a share dialog for a post with Facebook, Twitter and generic share buttons. Each button
 * closes the dialog, shows a spinner the user cannot dismiss, and reports the share with
 * Server.updateShare. Whether that request succeeds or fails, the spinner is dismissed and the
 * matching share path runs, so a server error never stops the share. Facebook gets a link share
 * dialog for fbUrl, Twitter gets a web intent carrying twitterMessage, and the generic option gets
 * a plain text ACTION_SEND.
 */
package com.pridalor.kickit.etc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pridalor.kickit.R;
import com.pridalor.kickit.server.Server;

public class ShareHandler {

    // Shares post to Facebook, Twitter or Other via a share dialog
    public static void sharePost(final Activity activity,
                                 final String postId,
                                 final String fbUrl,
                                 final String twitterMessage,
                                 final String otherMessage,
                                 final boolean giveReason) {
        // The buttons live in the custom dialog_share layout, so they are looked up only after
        // show() has built the dialog. giveReason only adds the share_post_to_get_more_fire title.
        MaterialDialog.Builder shareDialogBuilder = new MaterialDialog.Builder(activity)
                .customView(R.layout.dialog_share, true);
        if (giveReason) {
            shareDialogBuilder = shareDialogBuilder.title(R.string.share_post_to_get_more_fire);
        }
        final MaterialDialog shareDialog = shareDialogBuilder.show();
        Button fbBtn = (Button) shareDialog.findViewById(R.id.dialog_share_interest_fb_btn);
        Button twitterBtn = (Button) shareDialog.findViewById(R.id.dialog_share_interest_twitter_btn);
        Button otherBtn = (Button) shareDialog.findViewById(R.id.dialog_share_interest_other_btn);

        // For Facebook
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the chooser first leaves only the spinner on screen while the share is
                // being recorded.
                shareDialog.dismiss();

                // Show loading dialog before opening Facebook share dialog
                final MaterialDialog creatingShareDialog = showCreatingShareDialog(activity);

                // Both callbacks do the same thing, so the Facebook dialog opens after the server
                // answers either way; this is also the only place the spinner is closed.
                Server.updateShare(postId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        creatingShareDialog.dismiss();
                        shareToFacebook(activity, fbUrl);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        creatingShareDialog.dismiss();
                        shareToFacebook(activity, fbUrl);
                    }
                });
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();

                // Show loading dialog before opening Twitter intent
                final MaterialDialog creatingShareDialog = showCreatingShareDialog(activity);

                // Same flow as Facebook: the share is recorded first, and Twitter opens on success
                // and on error alike.
                Server.updateShare(postId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        creatingShareDialog.dismiss();
                        shareToTwitter(activity, twitterMessage);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        creatingShareDialog.dismiss();
                        shareToTwitter(activity, twitterMessage);
                    }
                });
            }
        });

        otherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();

                // Show loading dialog before opening share intent
                final MaterialDialog creatingShareDialog = showCreatingShareDialog(activity);

                // Same flow again, ending in the generic text share whatever the server answers.
                Server.updateShare(postId, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        creatingShareDialog.dismiss();
                        shareToOther(activity, otherMessage);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        creatingShareDialog.dismiss();
                        shareToOther(activity, otherMessage);
                    }
                });
            }
        });
    }

    /**
     * The spinner ignores back presses and outside taps, so it stays up until a Server.updateShare
     * callback dismisses it.
     */
    private static MaterialDialog showCreatingShareDialog(Activity activity) {
        MaterialDialog creatingShareDialog = new MaterialDialog.Builder(activity)
                .title(R.string.creating_share)
                .customView(R.layout.dialog_spinner, true)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        return creatingShareDialog;
    }

    private static void shareToFacebook(Activity activity, String fbUrl) {
        // Any exception thrown while building or showing the Facebook dialog is caught here, and
        // nothing is shown in that case.
        try {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(fbUrl))
                    .build();

            ShareDialog.show(activity, content);
        } catch (Exception ex) {

        }
    }

    private static void shareToTwitter(Activity activity, String twitterMessage) {
        // Uri.encode percent-escapes the message so that spaces and characters such as & or # stay
        // inside the text parameter; for example, "a & b" becomes a%20%26%20b.
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?text="
                + Uri.encode(twitterMessage));
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(shareIntent);
    }

    private static void shareToOther(Activity activity, String otherMessage) {
        // The text/plain type lets the system list the apps that accept shared text, and the
        // message travels in EXTRA_TEXT.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, otherMessage);
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }
}
