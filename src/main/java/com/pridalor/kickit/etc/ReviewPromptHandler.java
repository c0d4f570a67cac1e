/*
 * Runs a two-step chain of MaterialDialog prompts: the first question's yes branch opens a
 * store-review dialog, and its no branch opens a feedback dialog. Each button callback reports its
 * answer through Analytics before it acts. prompt returns as soon as the first dialog is shown,
 * and each follow-up dialog is built inside a callback, so it appears only after that answer.
 * Every callback captures the same Activity, so it must stay alive while the dialogs are open, and
 * the feedback branch also requires it to be a HomeScreenActivity.
 */
package com.pridalor.kickit.etc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pridalor.kickit.R;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.server.Analytics;

/**
 * Asks "Do you love Kickit?". A yes leads to a prompt to review the app in the store, a no to a
 * prompt to send feedback. Every answer is reported through Analytics.
 */
public class ReviewPromptHandler {

    /**
     * @return whether the prompt was shown
     */
    public static boolean prompt(final Activity activity) {
        // show() does not wait for an answer. The rest of the flow continues in the callbacks
        // below once a button is pressed.
        new MaterialDialog.Builder(activity)
                .title(R.string.review_prompt_love_title)
                .positiveText(R.string.review_prompt_love_yes)
                .negativeText(R.string.review_prompt_love_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Analytics gets the application context rather than the activity. The
                        // analytics call is made before the next dialog is built.
                        Analytics.answerDoYouLoveKickit("yes", activity.getApplicationContext());
                        // The review dialog is opened from inside this callback, so it is only
                        // reached after a yes.
                        showReviewPrompt(activity);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Analytics.answerDoYouLoveKickit("no", activity.getApplicationContext());
                        showFeedbackPrompt(activity);
                    }
                })
                .show();

        // This is always true, because nothing in this method skips building or showing the
        // dialog.
        return true;
    }

    /**
     * This is reached only from the yes callback in prompt. Its own two buttons end the flow.
     */
    private static void showReviewPrompt(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.review_prompt_review_title)
                .content(R.string.review_prompt_review_body)
                .positiveText(R.string.review_prompt_review_yes)
                .negativeText(R.string.review_prompt_no_thanks)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The answer is recorded before the store is opened, so it counts even
                        // when neither link can be opened.
                        Analytics.answeredReviewPrompt("yes");

                        // The store app is tried first; without one, the web store page opens.
                        final String appPackageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            // This runs only when no activity handles the market: scheme. The same
                            // id is then opened as a web page.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining only reports the answer. No further dialog follows.
                        Analytics.answeredReviewPrompt("no");
                    }
                })
                .show();
    }

    /**
     * This is reached only from the no callback in prompt.
     */
    private static void showFeedbackPrompt(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.review_prompt_feedback_title)
                .content(R.string.review_prompt_feedback_body)
                .positiveText(R.string.review_prompt_feedback_yes)
                .negativeText(R.string.review_prompt_no_thanks)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This dialog reports a boolean, unlike the string answers of the other
                        // two dialogs. The cast on the next line throws ClassCastException when
                        // the prompt was started from any other activity.
                        Analytics.answeredFeedbackRequest(true);
                        // the drawer's "Submit feedback" draft; the home screen is the one that prompts
                        ((HomeScreenActivity) activity).submitFeedback();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining only reports false and ends the flow.
                        Analytics.answeredFeedbackRequest(false);
                    }
                })
                .show();
    }
}
