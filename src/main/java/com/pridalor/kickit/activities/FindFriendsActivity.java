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
import com.pridalor.kickit.adapters.FindFriendsAdapter;
import com.pridalor.kickit.data.BasicProfile;
import com.pridalor.kickit.etc.PersistentData;
import com.pridalor.kickit.server.Server;
import com.pridalor.kickit.server.response.FriendsResponse;
import com.pridalor.kickit.server.response.SendFriendRequestResponse;

import java.util.List;

/**
 * Lists people on the app the user is not friends with yet, each with an add friend button
 */
public class FindFriendsActivity extends AppCompatActivity {

    private ProgressBar spinner;
    private RecyclerView mRecyclerView;
    private LinearLayout noPeopleView;
    private FindFriendsAdapter adapter;

    private List<BasicProfile> people;

    private Response.ErrorListener internetError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_friends);

        spinner = findViewById(R.id.activity_find_friends_spinner);
        mRecyclerView = findViewById(R.id.activity_find_friends_recycler_view);
        noPeopleView = findViewById(R.id.activity_find_friends_empty_view);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_back_white_24dp));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // also after someone was added on their profile
        loadPeople();
    }

    public void viewProfile(int pos) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id", people.get(pos).id);
        startActivity(intent);
    }

    public void addFriend(final int pos) {
        // friend requests need an account
        if (!PersistentData.isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Server.sendFriendRequest(people.get(pos).id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (new SendFriendRequestResponse(response).success) {
                    Toast.makeText(getApplicationContext(), R.string.find_friends_request_sent, Toast.LENGTH_SHORT).show();
                    people.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    showEmptyViewIfNeeded();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void loadPeople() {
        Server.getFindFriends(new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                FriendsResponse res = new FriendsResponse(response);
                if (res.success) {
                    people = res.friends;
                    adapter = new FindFriendsAdapter(people, FindFriendsActivity.this);
                    mRecyclerView.setAdapter(adapter);
                    spinner.setVisibility(View.GONE);
                    showEmptyViewIfNeeded();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, internetError);
    }

    private void showEmptyViewIfNeeded() {
        noPeopleView.setVisibility(people.size() == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(people.size() == 0 ? View.GONE : View.VISIBLE);
    }
}
