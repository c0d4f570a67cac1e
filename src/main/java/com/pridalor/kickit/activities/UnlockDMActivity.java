/*
 * Lets the user unlock direct messages by sharing a link through the Facebook share dialog. On
 * creation it fetches the share URL from the server and keeps a spinner showing until the URL
 * arrives. The share button opens the share dialog and sets a flag, and when the activity resumes
 * that flag starts a verification: a blocking spinner dialog, a three-second delay on the handler,
 * then a server check. A confirmed share ends the activity with RESULT_OK; otherwise a help dialog
 * offers an SMS for help or a retry that runs the verification again.
 */
package com.pridalor.kickit.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pridalor.kickit.R;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.ShareLinkResponse;
import com.pridalor.kickit.server.response.VerifyShareResponse;

public class UnlockDMActivity extends AppCompatActivity {

    /**
     * Set only by a successful loadShareUrl; until then the page content stays hidden behind the
     * spinner.
     */
    private String shareUrl;
    /**
     * Set after the share dialog is shown and cleared in onResume before verifying, so each share
     * is followed by one verification.
     */
    private boolean sharingFbLink = false;
    /**
     * Created during field initialisation on the main thread, so delayed runnables run on the UI
     * thread; onDestroy drops anything still queued.
     */
    private Handler handler = new Handler();
    /**
     * Keeps the latest verification dialog so the server callbacks and onDestroy can dismiss it.
     */
    private MaterialDialog verifyingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_dm);

        findViewById(R.id.activity_unlock_dms_share_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onShare();
                    }
                });

        // setup toolbar back button and styling
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.
                getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        // load share url
        loadShareUrl();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs on first start; the flag limits verification to returns from an
        // opened share. It is cleared first so a later resume does not start a second check.
        if (this.sharingFbLink) {
            this.sharingFbLink = false;
            verifyShare();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A verification still under way ends with the screen
        handler.removeCallbacksAndMessages(null);
        // Null when no verification was ever started on this screen.
        if (verifyingDialog != null) {
            verifyingDialog.dismiss();
        }
    }

    private void loadShareUrl() {
        Server.getShareUrl(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ShareLinkResponse res = new ShareLinkResponse(response);

                // On failure the spinner stays and only a toast appears; nothing on this screen
                // requests the URL again.
                if (res.success) {
                    shareUrl = res.url;
                    showPage();
                } else if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(), R.string.general_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getApplicationContext() != null) {
                    Toast.makeText(getApplicationContext(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPage() {
        // The holder and spinner views are swapped on the UI thread, whatever thread the response
        // callback runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.activity_unlock_dms_holder).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_unlock_dms_spinner).setVisibility(View.GONE);
            }
        });
    }

    private void onShare() {
        try {
            // The flag is set only after show returns, so an exception while building or showing
            // the dialog leaves no verification pending.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(this.shareUrl))
                    .build();

            ShareDialog.show(this, content);
            sharingFbLink = true;
        } catch (Exception e) {
            // sharing failed; nothing to verify
        }
    }

    private void verifyShare() {
        verifyingDialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_verification_title)
                .customView(R.layout.dialog_spinner, true)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();

        // wait for 3 seconds before trying to respond
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Server.verifyFbShare(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The check can finish after the screen has closed; returning early keeps
                        // dialogs from being dismissed or shown on a destroyed activity.
                        if (isDestroyed()) {
                            return;
                        }
                        VerifyShareResponse res = new VerifyShareResponse(response);

                        sharingFbLink = false;

                        verifyingDialog.dismiss();

                        // A share the server has not seen yet leads to the help dialog instead of
                        // ending the screen, so the user can retry.
                        if (res.shared) {
                            finishWithShare();
                        } else {
                            showVerificationHelpDialog();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isDestroyed()) {
                            return;
                        }
                        // A network error is handled like an unconfirmed share, offering help or a
                        // retry.
                        showVerificationHelpDialog();
                        verifyingDialog.dismiss();
                    }
                });
            }
        }, 3000);
    }

    private void showVerificationHelpDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_verification_help_title)
                .negativeText(R.string.okay)
                .positiveText(R.string.help)
                .neutralText(R.string.retry)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens a messaging app through an sms: URI, with the help text placed in
                        // the message body by the sms_body extra.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("sms:+1 (555) 010-0100, (555) 010-0199"));
                        intent.putExtra("sms_body", getString(R.string.share_verification_help_sms));
                        startActivity(intent);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Retry builds a fresh verifying dialog and repeats the same three-second
                        // delayed check.
                        verifyShare();
                    }
                })
                .show();
    }

    /**
     * The result intent carries no extras; RESULT_OK alone tells the caller the share was
     * verified, and it is set on the parent when this activity is embedded in one.
     */
    private void finishWithShare() {
        // create data intent
        Intent data = new Intent();

        // if there is no parent, set the result of this activity
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else { // if there is a parent, set the result of the parent activity
            getParent().setResult(Activity.RESULT_OK, data);
        }

        this.finish();
    }
}
