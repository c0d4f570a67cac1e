/*
 * Lists incoming friend requests and lets the user accept or ignore each one, or open the sender's
 * profile. The requests are loaded in onCreate and again on every onResume and swipe-to-refresh;
 * each success replaces the list and builds a new adapter. The adapter calls handleResponse and
 * viewProfile with row positions into the shared friendRequests list. A successful answer removes
 * that row and brings up the empty-state view when none remain.
 */
package com.pridalor.kickit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pridalor.kickit.R;
import com.pridalor.kickit.adapters.FriendRequestsAdapter;
import com.pridalor.kickit.data.BasicProfile;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.FriendRequestsResponse;
import com.pridalor.kickit.server.response.StandardResponse;

import java.util.List;

/**
 * Handles the layout and animations for the friend requests screen
 */
public class FriendRequestsActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private LinearLayout noFriendRequestsView;
    private FriendRequestsAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced whole on each successful load; it is null until the first load succeeds.
     */
    private List<BasicProfile> friendRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_requests);

        mRecyclerView = findViewById(R.id.activity_friend_requests_recycler_view);
        swipeRefreshLayout = findViewById(R.id.activity_friend_requests_swipe_refresh_layout);
        noFriendRequestsView = findViewById(R.id.activity_friend_requests_empty_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriendRequests();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));

        loadFriendRequests();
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

        // Together with the call in onCreate, this means the first launch sends two requests; the
        // later answer decides what is shown.
        loadFriendRequests();

    }

    /**
     * add true sends "accept" and false sends "ignore" for the profile at pos; both remove the row
     * only after the server reports success.
     */
    public void handleResponse(final int pos, boolean add) {
        // The profile is read when the tap happens, so its id is fixed before the request is sent.
        final BasicProfile profile = friendRequests.get(pos);
        if(add) {
            Server.postFriendRequest(profile.id, "accept", new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    StandardResponse res = new StandardResponse(response);
                    if(res.success) {
                        removeFriendRequest(pos);
                    }
                    else {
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
        else {
            Server.postFriendRequest(profile.id, "ignore", new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    StandardResponse res = new StandardResponse(response);
                    if(res.success) {
                        removeFriendRequest(pos);
                    }
                    else {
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
    }

    public void viewProfile(int pos) {

        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", friendRequests.get(pos).id);

        startActivity(intent);

    }

    private void loadFriendRequests() {
        // The spinner starts through the layout's own message queue, in the same way
        // stopRefreshAnimation turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });


        Server.getFriendRequests(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                FriendRequestsResponse res = new FriendRequestsResponse(response);

                // Called before the result is checked, so the spinner stops on failure too.
                stopRefreshAnimation();

                if (res.success) {
                    friendRequests = res.friendRequests;
                    renderFriendRequests();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopRefreshAnimation();
                Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the adapter but does not attach it; stopRefreshAnimation's posted runnable does that.
     */
    private void renderFriendRequests() {
        adapter = new FriendRequestsAdapter(friendRequests, this);
        showEmptyViewIfNeeded();
    }

    private void stopRefreshAnimation() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                // The adapter field is read when the posted runnable runs, not when it was posted.
                // On error no new adapter is made, so any earlier one is set again.
                mRecyclerView.setAdapter(adapter);
            }
        });
    }

    /**
     * The item leaves the list before the adapter is told about the removal, so the row count it
     * sees matches the list.
     */
    private void removeFriendRequest(final int pos) {
        friendRequests.remove(pos);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemRemoved(pos);
            }
        });
        // Rechecks the empty state after each removal, so removing the last request shows the
        // empty view.
        showEmptyViewIfNeeded();
    }

    private void showEmptyViewIfNeeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(friendRequests.size() == 0) {
                    noFriendRequestsView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                else {
                    noFriendRequestsView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
