/*
 * Shows the user's friends and opens a profile when one is tapped. The friends list is fetched in
 * onCreate and again in every onResume; each successful answer replaces the list, rebuilds the
 * adapter and sets the spinner, list and empty-state visibility. A failed request only shows a
 * toast, so whatever was shown before stays on screen.
 */
package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.FriendsAdapter;
import com.pridalor.kickit.data.BasicProfile;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.FriendsResponse;

import java.util.List;

/**
 * Handles the management of the friends activity - displays the friends screen and
 * manages the animations
 */
public class FriendsActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView mRecyclerView;
    private LinearLayout noFriendsView;
    private FriendsAdapter adapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Replaced whole on each successful load; viewProfile reads it by the adapter's row position.
     */
    private List<BasicProfile> friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friends);

        spinner = findViewById(R.id.activity_friends_spinner);
        mRecyclerView = findViewById(R.id.activity_friends_recycler_view);
        noFriendsView = findViewById(R.id.activity_friends_empty_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        loadFriends();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With the call in onCreate, the first launch fetches twice; each successful answer
        // rebuilds the screen.
        loadFriends();

    }

    public void viewProfile(int pos) {
        // Pass the viewed profile's ID to the profile screen
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", friends.get(pos).id);

        startActivity(intent);
    }

    private void loadFriends() {
        Server.getFriends(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                FriendsResponse res = new FriendsResponse(response);

                if (res.success) {
                    friends = res.friends;
                    renderFriends();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void renderFriends() {
        // A new adapter is made for each load, not an update of the old one.
        adapter = new FriendsAdapter(friends, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setAdapter(adapter);
                // The spinner is hidden after any successful load and never shown again, so later
                // reloads happen without it.
                spinner.setVisibility(View.GONE);
                // An empty list shows the empty-state view in place of the list; any other size
                // shows the list.
                if(friends.size() == 0) {
                    noFriendsView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                else {
                    noFriendsView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
