/*
 * Shows the settings screen: it wires a button that opens the blocked-users list, turns on crash
 * reporting, puts a back arrow in the action bar and reports one screen view to analytics each
 * time the activity is created. When that arrow is tapped, onOptionsItemSelected runs the normal
 * back behaviour.
 */
package com.pridalor.kickit.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pridalor.kickit.R;
import com.pridalor.kickit.server.Analytics;

import io.fabric.sdk.android.Fabric;

public class SettingsActivity extends AppCompatActivity {

    private Tracker mTracker;
    private Button blockedUsersBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        this.blockedUsersBtn = (Button) findViewById(R.id.activity_settings_blocked_users_btn);

        // Inside the anonymous listener `this` would be the listener, so the activity is captured
        // here to build the intent.
        final Activity activity = this;
        this.blockedUsersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BlockedUsersActivity.class);
                startActivity(intent);
            }
        });

        Fabric.with(this, new Crashlytics());

        // setup toolbar back button and styling
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.
                getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        // set screen name for analytics
        mTracker = Analytics.getTracker(getApplication());
        // The name is set on the tracker before sending, so the screen-view hit built on the next
        // line is counted under this screen.
        mTracker.setScreenName(getString(R.string.analytics_screen_settings));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // This id belongs to the up arrow enabled in onCreate; it is treated like the system back
        // button instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
