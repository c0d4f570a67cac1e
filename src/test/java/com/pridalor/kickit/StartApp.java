/*
 * Robolectric test that drives the app's real start-up as a runnable demo: start points the app's
 * server and giphy preferences at the chosen URL, then follows each started intent by hand from
 * onboarding to the home screen, through login if home asks for it. It then waits for the feed or
 * its empty holder, creates two posts through Server if empty and rebuilds the home screen, lets
 * pictures arrive, and outputs the visible texts and a screenshot. texts walks a view tree depth
 * first and collects the text of every visible, non-empty TextView.
 */
package com.pridalor.kickit;

import static com.pridalor.kickit.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.activities.HomeScreenActivity;
import com.pridalor.kickit.activities.LoginActivity;
import com.pridalor.kickit.activities.PermissionsOnboardingActivity;
import com.pridalor.kickit.server.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the app in its host, Robolectric,
 * against the backend replacement at -Dbackend.url (default http://localhost:8080/). It launches the
 * manifest's launcher with the permissions granted, signs in with the Facebook stand-in when the app
 * asks, posts twice through the app's Server when the feed is empty, then prints the texts the home
 * screen shows, and those of a dialog showing over it, and saves target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Falls back to the default when -Dbackend.url is not given.
        String url = System.getProperty("backend.url", "http://localhost:8080/");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_url", url).putString("giphy_url", url + "giphy/").commit();
        // Granted before onboarding is built, so its permission checks find both already granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);

        Activity onboarding = Robolectric.buildActivity(PermissionsOnboardingActivity.class).setup().get();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                shadowOf(onboarding).getNextStartedActivity()).setup().get();

        Intent login = shadowOf(home).getNextStartedActivity();
        // home may start nothing (null) or another screen; only a LoginActivity intent triggers
        // sign-in.
        if (login != null && login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
            loginActivity.findViewById(R.id.activity_login_fb_btn).performClick();
            // The login screen finishing marks sign-in as done.
            waitFor(loginActivity::isFinishing);
            // The result goes back to the first home screen by hand; the home screen it then
            // starts replaces it below.
            shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent());
            home = Robolectric.buildActivity(HomeScreenActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
        }

        // Copied into final locals because home is reassigned and lambdas need effectively final
        // variables.
        final HomeScreenActivity shown = home;
        final RecyclerView feed = shown.findViewById(R.id.fragment_main_page_recycler_view);
        // Either outcome ends the wait: an empty feed shows its holder, a filled one has adapter
        // items.
        waitFor(() -> shown.findViewById(R.id.no_posts_yet_holder).getVisibility() == View.VISIBLE
                || (feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0));
        if (shown.findViewById(R.id.no_posts_yet_holder).getVisibility() == View.VISIBLE) {
            // One-element array as a counter that the anonymous listener can change.
            final int[] posted = {0};
            for (String text : new String[] {"Anyone up for a run by the river tonight?",
                    "The new coffee place on Main St is great"}) {
                Server.createPost(text, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        posted[0]++;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Turns a failed post into an exception naming the URL being used.
                        throw new IllegalStateException("backend replacement not reachable at " + url);
                    }
                });
                // Each post is awaited and the counter reset, so the two posts are created one
                // after the other in order.
                waitFor(() -> posted[0] > 0);
                posted[0] = 0;
            }
            // A fresh home screen so the feed is loaded again, now with the new posts.
            home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        }

        final HomeScreenActivity last = home;
        final RecyclerView posts = last.findViewById(R.id.fragment_main_page_recycler_view);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 0);
        // 50 rounds of idling the main looper with 20 ms sleeps give at least about 1 s of real
        // time for picture downloads and run their callbacks on the main thread.
        for (int i = 0; i < 50; i++) { // let the pictures arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("---- home screen ----\n" + texts(last.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen or be closed already, so it is printed
        // only while showing.
        if (dialog != null && dialog.isShowing())
            System.out.println("---- dialog over it ----\n" + texts(dialog.getWindow().getDecorView()));

        View root = last.getWindow().getDecorView();
        // Sized to the decor view; with the w360dp-h640dp-xhdpi qualifiers (density 2) that is
        // about 720 by 1280 pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels because the class runs in NATIVE graphics mode.
        root.draw(new Canvas(shot));
        // The target directory must exist; otherwise FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home-screen.png");
    }

    /**
     * A view that is not VISIBLE cuts off its whole subtree; buttons are TextViews, so their
     * labels are included, in child order.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
